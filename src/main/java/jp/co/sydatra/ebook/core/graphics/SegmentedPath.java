/*
 * Records every lineTo, quadTo and cubicTo as a segment object alongside the native Android path,
 * so the geometry can be read back through getSegments and getFirstPoint, rebuilt by the copying
 * constructor, hit-tested or simplified. Segment type codes 0, 1 and 2 carry one, two and three
 * points. The last point of each segment is where the next one starts, and the chain begins at the
 * point of the latest moveTo. hitTest walks that chain and samples each piece in CurveHitTester
 * after scaling its normalized coordinates by a path size. createSimplified hands the path to
 * PathSimplifier, which takes one point per segment and refits those points with cubic curves by
 * least squares, splitting recursively where a fit misses its error bound.
 */
package jp.co.sydatra.ebook.core.graphics;

import android.graphics.Path;
import android.graphics.PointF;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.sydatra.ebook.core.hidden.data.HBAnnotation;

/**
 * 追加したセグメント（直線・2次/3次ベジエ曲線）を保持するPath
 */
public class SegmentedPath extends Path implements HBAnnotation.HBPath {
    // 主な属性
    private final PointF mFirstPoint = new PointF(0f, 0f);
    /**
     * Segments in the order they were added; each override below appends here before forwarding to
     * Path, which keeps the list and the drawn path in step.
     */
    private final List<HBAnnotation.HBSegment> mSegments;

    // ヒットテスト
    private static final int CURVEHITTEST_SEGMENTS = 40;

    /**
     * コンストラクタ
     */
    public SegmentedPath() {
        super();

        mSegments = new ArrayList<>();
    }

    /**
     * コンストラクタ
     */
    public SegmentedPath(HBAnnotation.HBPath src) {
        super();

        // Copies the coordinates, so later changes to the source's point do not move this path's
        // start.
        mFirstPoint.set(src.getFirstPoint());
        super.moveTo(mFirstPoint.x, mFirstPoint.y);

        mSegments = new ArrayList<HBAnnotation.HBSegment>(Arrays.asList(src.getSegments()));
        // Segments are replayed through the super calls, not through the overrides in this class,
        // because the overrides would append every segment a second time to the list just copied.
        // A segment with null points stays in the list but draws nothing, and an unknown type code
        // adds nothing to the drawn path.
        for (HBAnnotation.HBSegment s : mSegments) {
            PointF[] pts = s.getPoints();
            if (pts == null) {
                continue;
            }
            switch (s.getType()) {
                case 0:
                    super.lineTo(pts[0].x, pts[0].y);
                    break;
                case 1:
                    super.quadTo(pts[0].x, pts[0].y, pts[1].x, pts[1].y);
                    break;
                case 2:
                    super.cubicTo(pts[0].x, pts[0].y, pts[1].x, pts[1].y, pts[2].x, pts[2].y);
                    break;
            }
        }
    }

    /**
     * Keeps only the latest start point; earlier subpath starts are not stored, and both hitTest
     * and the simplifier begin from this point.
     */
    @Override
    public void moveTo(float x, float y) {
        mFirstPoint.set(x, y);
        super.moveTo(x, y);
    }

    /**
     * Type 0 stores the end point only, because the start is the previous segment's end. Each
     * getPoints call builds new PointF objects, so callers can change them without altering the
     * segment.
     */
    @Override
    public void lineTo(final float x, final float y) {
        mSegments.add(new HBAnnotation.HBSegment() {
            @Override
            public PointF[] getPoints() {
                return new PointF[]{
                        new PointF(x, y),
                };
            }

            @Override
            public int getType() {
                return 0;
            }
        });
        super.lineTo(x, y);
    }

    /**
     * Type 1 stores the control point, then the end point.
     */
    @Override
    public void quadTo(final float x1, final float y1, final float x2, final float y2) {
        mSegments.add(new HBAnnotation.HBSegment() {
            @Override
            public PointF[] getPoints() {
                return new PointF[]{
                        new PointF(x1, y1),
                        new PointF(x2, y2),
                };
            }

            @Override
            public int getType() {
                return 1;
            }
        });
        super.quadTo(x1, y1, x2, y2);
    }

    /**
     * Type 2 stores the two control points, then the end point.
     */
    @Override
    public void cubicTo(final float x1, final float y1, final float x2, final float y2, final float x3, final float y3) {
        mSegments.add(new HBAnnotation.HBSegment() {
            @Override
            public PointF[] getPoints() {
                return new PointF[]{
                        new PointF(x1, y1),
                        new PointF(x2, y2),
                        new PointF(x3, y3),
                };
            }

            @Override
            public int getType() {
                return 2;
            }
        });
        super.cubicTo(x1, y1, x2, y2, x3, y3);
    }

    /**
     * 当たり判定
     *
     * @param rpos     ヒットテストする点
     * @param pathSize Path全体の大きさ（正規化された座標を戻すために必要）
     * @param cx       ヒットテストする範囲（半径）
     * @return ヒットした場合true
     */
    public boolean hitTest(PointF rpos, PointF pathSize, float cx) {
        // Start of the current piece. After each piece it moves to that piece's last point; for
        // example, after a cubic with points c1, c2, e, the next piece starts at e.
        PointF pt = mFirstPoint;
        for (HBAnnotation.HBSegment s : mSegments) {
            PointF[] spt = s.getPoints();
            switch (s.getType()) {
                case 0:
                    // Segment points are stored normalized, while rpos and cx are compared in
                    // scaled space; the testers multiply only the path points by pathSize before
                    // measuring.
                    if (CurveHitTester.hitTestLine(rpos, pt, spt[0],
                            CURVEHITTEST_SEGMENTS, cx, pathSize)) {
                        return true;
                    }
                    pt = spt[0];
                    break;
                case 1:
                    if (CurveHitTester.hitTestQuad(rpos, pt, spt[0], spt[1],
                            CURVEHITTEST_SEGMENTS, cx, pathSize)) {
                        return true;
                    }
                    pt = spt[1];
                    break;
                case 2:
                    if (CurveHitTester.hitTestCubic(rpos, pt, spt[0], spt[1], spt[2],
                            CURVEHITTEST_SEGMENTS, cx, pathSize)) {
                        return true;
                    }
                    pt = spt[2];
                    break;
            }
        }
        return false;
    }

    /**
     * Returns a new path and leaves this one unchanged. The simplifier reads the first point of
     * each segment, which is the end point for a line and the first control point for a curve.
     */
    public SegmentedPath createSimplified() {
        return new PathSimplifier(this).simplify();
    }

    /**
     * 構成要素の配列取得
     */
    @Override
    public HBAnnotation.HBSegment[] getSegments() {
        // Returns a new array, but the segment objects in it are the ones held here.
        return mSegments.toArray(new HBAnnotation.HBSegment[mSegments.size()]);
    }

    /**
     * 始点取得
     *
     * @return 始点
     */
    @Override
    public PointF getFirstPoint() {
        // Returns the stored instance, not a copy, so changing the returned point moves the
        // recorded start without updating the drawn Path.
        return mFirstPoint;
    }

    /*
    * Point計算
    */
    private static PointF add(PointF a, PointF b) {
        // Each helper returns a new PointF and leaves its arguments unchanged.
        return new PointF(a.x + b.x, a.y + b.y);
    }

    private static PointF subtract(PointF a, PointF b) {
        return new PointF(a.x - b.x, a.y - b.y);
    }

    private static PointF multiply(PointF a, float b) {
        return new PointF(a.x * b, a.y * b);
    }

    private static PointF divide(PointF a, float b) {
        return new PointF(a.x / b, a.y / b);
    }

    private static PointF negate(PointF a) {
        return new PointF(-a.x, -a.y);
    }

    private static PointF normalize(PointF a) {
        return normalize(a, 1f);
    }

    /**
     * Rescales a to length distance while keeping its direction, and a negative distance flips it.
     * For (3,4) and distance 10, l is 5 and the result is (6,8).
     */
    private static PointF normalize(PointF a, float distance) {
        float l = (float) Math.sqrt(a.x * a.x + a.y * a.y);
        float scale = 0f;
        // A zero vector has no direction, so it stays (0,0) instead of dividing by zero.
        if (l > 0) {
            scale = distance / l;
        }
        return new PointF(a.x * scale, a.y * scale);
    }

    private static float dot(PointF a, PointF b) {
        return a.x * b.x + a.y * b.y;
    }

    private static float distance(PointF a, PointF b) {
        float x = a.x - b.x;
        float y = a.y - b.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 当たり判定ユーティリティークラス
     */
    private static class CurveHitTester {
        /**
         * Samples the segment at t = 0, 1/resolution, ..., 1 and reports a hit as soon as one
         * sample lies within radius cx of rpos. Points between samples are not checked; with
         * resolution 40 on a 400-unit line, the samples are 10 units apart.
         */
        public static boolean hitTestLine(PointF rpos, PointF p0, PointF p1,
                                          int resolution, float cx, PointF pathSize) {
            // 渡されるのは正規化されたデータ
            // それぞれの座標をパスに基づいた正規化をする
            float ax = p0.x * pathSize.x;
            float ay = p0.y * pathSize.y;
            float bx = p1.x * pathSize.x;
            float by = p1.y * pathSize.y;

            // Squaring the radius lets the loop compare squared distances without a square root.
            cx *= cx;
            for (int i = 0; i <= resolution; i++) {
                float t = (float) i / resolution;
                float iT = 1 - t;
                float x = rpos.x - (iT * ax + t * bx);
                float y = rpos.y - (iT * ay + t * by);
                if (x * x + y * y <= cx) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Uses the same sampling as hitTestLine with the quadratic weights (1-t)², 2(1-t)t and t²;
         * at t = 0.5 these are 0.25, 0.5 and 0.25.
         */
        public static boolean hitTestQuad(PointF rpos, PointF p0, PointF p1, PointF p2,
                                          int resolution, float cx, PointF pathSize) {
            // 渡されるのは正規化されたデータ
            // それぞれの座標をパスに基づいた正規化をする
            float ax = p0.x * pathSize.x;
            float ay = p0.y * pathSize.y;
            float bx = p1.x * pathSize.x;
            float by = p1.y * pathSize.y;
            float cxx = p2.x * pathSize.x;
            float cyy = p2.y * pathSize.y;

            cx *= cx;
            for (int i = 0; i <= resolution; i++) {
                float t = (float) i / resolution;
                float iT = 1 - t;
                float iTP = iT * iT;
                float iTT = 2 * iT * t;
                float tP = t * t;
                float x = rpos.x - (iTP * ax + iTT * bx + tP * cxx);
                float y = rpos.y - (iTP * ay + iTT * by + tP * cyy);
                if (x * x + y * y <= cx) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Uses the same sampling with the cubic weights (1-t)³, 3(1-t)²t, 3(1-t)t² and t³, which
         * sum to 1 for every t.
         */
        public static boolean hitTestCubic(PointF rpos, PointF p0, PointF p1, PointF p2, PointF p3,
                                           int resolution, float cx, PointF pathSize) {
            // 渡されるのは正規化されたデータ
            // それぞれの座標をパスに基づいて正規化をする
            float ax = p0.x * pathSize.x;
            float ay = p0.y * pathSize.y;
            float bx = p1.x * pathSize.x;
            float by = p1.y * pathSize.y;
            float cxx = p2.x * pathSize.x;
            float cyy = p2.y * pathSize.y;
            float dx = p3.x * pathSize.x;
            float dy = p3.y * pathSize.y;

            cx *= cx;
            for (int i = 0; i <= resolution; i++) {
                float t = (float) i / resolution;
                float iT = 1 - t;
                float iTP = iT * iT * iT;
                float iTT = 3 * iT * iT * t;
                float iTTT = 3 * iT * t * t;
                float tP = t * t * t;
                float x = rpos.x - (iTP * ax + iTT * bx + iTTT * cxx + tP * dx);
                float y = rpos.y - (iTP * ay + iTT * by + iTTT * cyy + tP * dy);
                if (x * x + y * y <= cx) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Path簡略化のためのカーブフィッティングベジエ曲線アルゴリズム
     */
    private static class PathSimplifier {
        /**
         * Default bound on the squared distance between a point and its fitted curve, so 0.0001
         * allows a distance of about 0.01 in the input coordinates.
         */
        private static final float ERROR = 0.0001f;
        /**
         * TOLERANCE is the smallest Newton denominator findRoot will divide by; EPSILON guards the
         * determinant and the handle lengths in generateBezier.
         */
        private static final float TOLERANCE = (float) Math.pow(10, -6);
        private static final float EPSILON = (float) Math.pow(10, -12);

        /**
         * mPoints are the samples being fitted, in order, and mPath collects the fitted curves.
         */
        private final float mError;
        private final PointF[] mPoints;
        private final SegmentedPath mPath;

        public PathSimplifier(HBAnnotation.HBPath src) {
            mPath = new SegmentedPath();

            List<PointF> tmp = new ArrayList<PointF>();
            tmp.add(src.getFirstPoint());
            HBAnnotation.HBSegment[] segs = src.getSegments();
            for (HBAnnotation.HBSegment s : segs) {
                PointF[] pts = s.getPoints();
                // Only the first point of each segment is taken, so the fit sees the start point
                // plus one point per segment.
                tmp.add(pts[0]);
            }

            mPoints = tmp.toArray(new PointF[tmp.size()]);
            mError = ERROR;
        }

        public PathSimplifier(PointF[] pts, float error) {
            mPath = new SegmentedPath();

            mPoints = pts;
            mError = error;
        }

        public PathSimplifier(PointF[] pts) {
            this(pts, ERROR);
        }

        /**
         * With fewer than two points nothing is fitted and the returned path is empty. Otherwise
         * each outer tangent points from an end toward its neighbour; for the points (0,0), (1,0),
         * ..., (5,0), tanL is (1,0) and tanR is (-1,0).
         */
        public SegmentedPath simplify() {
            int numPts = mPoints.length;
            if (numPts > 1) {
                PointF tanL, tanR;

                tanL = normalize(subtract(mPoints[1], mPoints[0]));
                tanR = normalize(subtract(mPoints[numPts - 2], mPoints[numPts - 1]));

                fitCubic(0, numPts - 1, tanL, tanR);
            }

            return mPath;
        }

        /**
         * Fits points firstIdx..lastIdx with one cubic whose end handles follow tanL and tanR,
         * both pointing into the span. If the fit is not close enough, it splits at the worst
         * point and fits each half. The halves share the split point and the left half is fitted
         * first, so curves are appended to mPath end to end in point order.
         */
        private void fitCubic(int firstIdx, int lastIdx, PointF tanL, PointF tanR) {
            int numPts = lastIdx - firstIdx + 1;
            // With two points no least-squares fit is possible, so the handles sit a third of the
            // chord along each tangent. For (0,0) to (3,0) with tanL (1,0) and tanR (-1,0), the
            // control points are (1,0) and (2,0). Coincident points produce no curve.
            if (numPts == 2) {
                PointF p0 = mPoints[firstIdx];
                PointF p3 = mPoints[lastIdx];
                float distance = distance(p0, p3) / 3;
                if (distance > 0) {
                    addCurve(new PointF[]{
                            p0, add(p0, normalize(tanL, distance)),
                            add(p3, normalize(tanR, distance)), p3
                    });
                }
                return;
            }

            // Parameter of each point in the span, indexed from 0 relative to firstIdx.
            float[] uPrime = chordLengthParameterize(firstIdx, lastIdx);

            // With the default ERROR of 0.0001 this value is also 0.0001, the same as mError. A
            // first fit that misses the bound therefore also meets the break condition below, and
            // the span is split without reparameterizing.
            float maxError = Math.max(mError, mError * mError);
            Pair<Float, Integer> maxErrAndSplitPt;
            boolean parametersInOrder = true;
            int splitPt = 0;

            // Allows up to five fit attempts, where each later attempt would use parameters
            // refined by one Newton step per point.
            for (int i = 0; i <= 4; i++) {
                PointF[] curve = generateBezier(firstIdx, lastIdx, uPrime, tanL, tanR);
                maxErrAndSplitPt = findMaxError(firstIdx, lastIdx, curve, uPrime);
                if (maxErrAndSplitPt.first < mError) {
                    addCurve(curve);
                    return;
                }
                splitPt = maxErrAndSplitPt.second;
                // Stops refining when the error did not fall below the previous attempt's error
                // while the parameters were still in order.
                if (maxErrAndSplitPt.first >= maxError && parametersInOrder) {
                    break;
                }
                // If the Newton steps leave the parameters out of order, the next pass cannot
                // break on a worse error and keeps refining.
                parametersInOrder = reparameterize(firstIdx, lastIdx, uPrime, curve);
                maxError = maxErrAndSplitPt.first;
            }

            // 誤差が最大となる点で分割して再帰的にフィッティングする
            PointF v1 = subtract(mPoints[splitPt - 1], mPoints[splitPt]);
            PointF v2 = subtract(mPoints[splitPt], mPoints[splitPt + 1]);
            PointF tanC = normalize(divide(add(v1, v2), 2));

            fitCubic(firstIdx, splitPt, tanL, tanC);
            fitCubic(splitPt, lastIdx, negate(tanC), tanR);
        }

        /**
         * Path.isEmpty is true until a curve is added, so only the first curve sets the start.
         * Later curves continue from the previous end, which is the shared split point.
         */
        private void addCurve(PointF[] pts) {
            if (mPath.isEmpty()) {
                mPath.moveTo(pts[0].x, pts[0].y);
            }
            mPath.cubicTo(pts[1].x, pts[1].y, pts[2].x, pts[2].y, pts[3].x, pts[3].y);
        }

        /**
         * Keeps the end points and handle directions fixed and picks the handle lengths alpha0 and
         * alpha1 by least squares, so the curve evaluated at each point's parameter comes close to
         * that point.
         */
        private PointF[] generateBezier(int firstIdx, int lastIdx, float[] uPrime, PointF tanL, PointF tanR) {
            int p0Idx = firstIdx;
            int p1Idx = lastIdx;
            PointF p0 = mPoints[p0Idx];
            PointF p1 = mPoints[p1Idx];

            float[][] A = new float[][]{{0f, 0f}, {0f, 0f}};
            float[] X = new float[]{0f, 0f};
            int numPts = lastIdx - firstIdx + 1;
            for (int i = 0; i < numPts; i++) {
                float u0 = uPrime[i];
                float u1 = 1 - u0;

                // b0 and b1 are the Bernstein weights 3u(1-u)² and 3u²(1-u) of the two inner
                // control points; at u = 0.5 both equal 0.375.
                float b = 3 * u0 * u1;
                float b0 = u1 * b;
                float b1 = b * u0;

                PointF a0Tmp = normalize(tanL, b0);
                PointF a1Tmp = normalize(tanR, b1);

                // Subtracts the part of the curve fixed by the end points from the point, using
                // weight (1-u)³ + b0 on p0 and b1 + u³ on p1.
                PointF tmp = subtract(subtract(mPoints[firstIdx + i], multiply(p0, (u1 * u1 * u1) + b0)),
                        multiply(p1, b1 + u0 * u0 * u0));
                // Accumulates the 2x2 normal equations A · (alpha0, alpha1) = X.
                A[0][0] += dot(a0Tmp, a0Tmp);
                A[0][1] += dot(a0Tmp, a1Tmp);
                A[1][0] = A[0][1];
                A[1][1] += dot(a1Tmp, a1Tmp);
                X[0] += dot(a0Tmp, tmp);
                X[1] += dot(a1Tmp, tmp);
            }

            // Solves for the two handle lengths by Cramer's rule when the matrix is not near
            // singular.
            float detC0C1 = A[0][0] * A[1][1] - A[1][0] * A[0][1];
            float alpha0, alpha1;
            if (Math.abs(detC0C1) > EPSILON) {
                float detC0X = A[0][0] * X[1] - A[1][0] * X[0];
                float detXC1 = X[0] * A[1][1] - X[1] * A[0][1];
                alpha0 = detXC1 / detC0C1;
                alpha1 = detC0X / detC0C1;
            } else {
                // In the near-singular case, one shared length comes from whichever row sum is
                // non-zero, or 0 if neither is, which then triggers the fallback below.
                float c0c1 = A[0][0] + A[0][1];
                float c1c1 = A[1][0] + A[1][1];
                alpha0 = Math.abs(c0c1) > EPSILON ? X[0] / c0c1 : (Math.abs(c1c1) > EPSILON ? X[1] / c1c1 : 0);
                alpha1 = alpha0;
            }

            float segLen = distance(p1, p0);
            float eps = EPSILON * segLen;
            PointF h1, h2;
            // Handles that are too short or reversed fall back to a third of the chord; for end
            // points 9 apart, each handle becomes 3 long.
            if (alpha0 < eps || alpha1 < eps) {
                h1 = normalize(tanL, segLen / 3);
                h2 = normalize(tanR, segLen / 3);
            } else {
                h1 = normalize(tanL, alpha0);
                h2 = normalize(tanR, alpha1);
                // Also falls back when the handles' projections onto the chord, left minus right,
                // exceed the squared chord length.
                if ((dot(h1, subtract(p1, p0)) - dot(h2, subtract(p1, p0))) > (segLen * segLen)) {
                    h1 = normalize(tanL, segLen / 3);
                    h2 = normalize(tanR, segLen / 3);
                }
            }

            return new PointF[]{p0, add(p0, h1), add(p1, h2), p1};
        }

        /**
         * Replaces each parameter with one Newton step toward the nearest point on the curve, then
         * reports whether the parameters still increase strictly.
         */
        private boolean reparameterize(int firstIdx, int lastIdx, float[] uPrime, PointF[] curve) {
            for (int i = firstIdx; i <= lastIdx; i++) {
                int uidx = i - firstIdx;
                uPrime[uidx] = findRoot(curve, mPoints[i], uPrime[uidx]);
            }
            for (int i = 1; i < uPrime.length; i++) {
                if (uPrime[i] <= uPrime[i - 1]) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Takes one Newton–Raphson step on f(u) = (Q(u) - p) · Q'(u), which is zero where the
         * curve is nearest to p, and returns u - numerator/denominator using the dot products
         * below.
         */
        private float findRoot(PointF[] curve, PointF p, float u) {
            // Generate control vertices for Q'
            PointF[] curve1 = new PointF[]{new PointF(), new PointF(), new PointF()};
            for (int i = 0; i <= 2; i++) {
                curve1[i] = multiply(subtract(curve[i + 1], curve[i]), 3);
            }

            // Generate differences of the control vertices, scaled by 2
            PointF[] curve2 = new PointF[]{new PointF(), new PointF()};
            for (int i = 0; i <= 1; i++) {
                curve2[i] = multiply(subtract(curve[i + 1], curve[i]), 2);
            }

            // Evaluate Q(u), Q'(u) and the scaled differences at u
            PointF pt = evaluate(3, curve, u);
            PointF pt1 = evaluate(2, curve1, u);
            PointF pt2 = evaluate(1, curve2, u);
            PointF pt3 = subtract(pt, p);

            float numerator = dot(pt3, pt1);
            float denominator = dot(pt1, pt1) + dot(pt3, pt2);

            // A denominator below TOLERANCE in magnitude would blow up the step, so u is returned
            // unchanged.
            return Math.abs(denominator) < TOLERANCE ? u : u - (numerator / denominator);
        }

        /**
         * Evaluates by de Casteljau: it repeatedly interpolates between neighbouring control
         * points until one remains. For degree 1 with (0,0) and (2,2) at t = 0.5, the result is
         * (1,1).
         */
        private PointF evaluate(int degree, PointF[] curve, float t) {
            PointF[] tmp = new PointF[curve.length];
            // Works on a copy of the array so the caller's control points are not overwritten.
            System.arraycopy(curve, 0, tmp, 0, tmp.length);

            for (int i = 1; i <= degree; i++) {
                for (int j = 0; j <= degree - i; j++) {
                    tmp[j] = add(multiply(tmp[j], (1 - t)), multiply(tmp[j + 1], t));
                }
            }

            return tmp[0];
        }

        /**
         * Gives each point its cumulative distance along the polyline divided by the total, so the
         * first point gets 0 and the last gets 1. For (0,0), (3,4), (6,8) the result is 0, 0.5, 1.
         */
        private float[] chordLengthParameterize(int firstIdx, int lastIdx) {
            // Sized lastIdx + 1, which is larger than the span when firstIdx > 0; only the first
            // lastIdx - firstIdx + 1 entries are filled.
            float[] u = new float[lastIdx + 1];

            Arrays.fill(u, 0);
            for (int i = firstIdx + 1; i <= lastIdx; i++) {
                u[i - firstIdx] = u[i - firstIdx - 1] + distance(mPoints[i], mPoints[i - 1]);
            }

            for (int i = 1; i <= lastIdx - firstIdx; i++) {
                u[i] /= u[lastIdx - firstIdx];
            }

            return u;
        }

        /**
         * Returns the largest squared distance between an interior point and the curve at that
         * point's parameter, together with the point's absolute index. End points are skipped
         * because the curve passes through them.
         */
        private Pair<Float, Integer> findMaxError(int firstIdx, int lastIdx, PointF[] curve, float[] u) {
            int splitIdx = (int) Math.floor((lastIdx - firstIdx + 1) * 0.5);
            float maxError = 0;
            for (int i = firstIdx + 1; i < lastIdx; i++) {
                PointF t = evaluate(3, curve, u[i - firstIdx]);
                PointF v = subtract(t, mPoints[i]);
                float dist = v.x * v.x + v.y * v.y;
                // Because the comparison uses >= and maxError starts at 0, the first interior
                // point always replaces the default index, and ties move the split to the later
                // point; the default survives only for spans with no interior point.
                if (dist >= maxError) {
                    maxError = dist;
                    splitIdx = i;
                }
            }

            return new Pair<Float, Integer>(maxError, splitIdx);
        }
    }
}
