/*
 * Shows the two draggable handles that mark the start and end of a text selection, as image
 * sublayers whose positions are set inside animation transactions. Callers move the handles with
 * setStartPoint and setEndPoint, and switch their orientation with setTextDirection. They hit-test
 * the handles through getStartHandleRect and getEndHandleRect, which apply each handle's transform
 * around its anchor point to get an on-screen box. The grab-point offset and the two moving flags
 * are only stored here and read back by callers.
 */
package jp.co.sydatra.ebook.core.view.layer;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.AnimationTransaction;
import jp.co.sydatra.animation.graphics.MutableTransform;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Point3;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Transform;
import jp.co.sydatra.animation.layer.generic.GenericLayer;
import jp.co.sydatra.animation.layer.generic.ImageLayer;
import jp.co.sydatra.animation.layer.generic.NopLayer;
import jp.co.sydatra.ebook.core.HBCoreUtil;
import jp.co.sydatra.ebook.core.R;

/**
 * テキスト選択カーソルレイヤ
 */
public class TextSelectHandleLayer extends NopLayer {

    /**
     * Each handle image is its own sublayer, so the two can be moved, transformed and faded
     * independently.
     */
    private final ImageLayer mStartHandleLayer = new ImageLayer();
    private final ImageLayer mEndHandleLayer = new ImageLayer();

    // アニメーション中（移動中）フラグ
    private boolean mStartHandleMoving = false;
    /**
     * Only the begin and end methods below write these two flags. Each begin method sets one flag
     * and clears the other, so at most one is true at a time.
     */
    private boolean mEndHandleMoving = false;
    private boolean mEnabled = true;

    private PointF mGrabPointOffset = new PointF();

    /**
     * テキストの流れる向き
     */
    public enum TextDirection {
        HORIZONTAL,    // 横書き
        VERTICAL,    // 縦書き
    }

    public TextSelectHandleLayer() {
        mStartHandleLayer.setImage(BitmapFactory.decodeResource(
                HBCoreUtil.getResources(), R.drawable.text_select_handle_left));
        mEndHandleLayer.setImage(BitmapFactory.decodeResource(
                HBCoreUtil.getResources(), R.drawable.text_select_handle_right));

        // Both handles share a 47 x 58 dp frame; only their images and anchor points differ.
        mStartHandleLayer.setFrame(new Rect2(0, 0, HBCoreUtil.getDP(47), HBCoreUtil.getDP(58)));
        mEndHandleLayer.setFrame(new Rect2(0, 0, HBCoreUtil.getDP(47), HBCoreUtil.getDP(58)));

        // 画像に合わせたアンカーポイント
        mStartHandleLayer.setAnchorPoint(new Point2(.75f, .0625f));
        mEndHandleLayer.setAnchorPoint(new Point2(.25f, .0625f));

        addSublayer(mStartHandleLayer);
        addSublayer(mEndHandleLayer);

    }

    /**
     * テキストの流れる向きを変更する
     *
     * @param textDirection テキストの向き
     */
    public void setTextDirection(TextSelectHandleLayer.TextDirection textDirection) {

        // Horizontal text restores the identity transform, which undoes any earlier vertical
        // setting.
        if (textDirection == TextSelectHandleLayer.TextDirection.HORIZONTAL) {
            mStartHandleLayer.setTransform(Transform.staticIdentityTransform);
            mEndHandleLayer.setTransform(Transform.staticIdentityTransform);

        } else {
            // 90°回転
            MutableTransform transform = new MutableTransform();
            // A 90° rotation about z is followed by a mirror of x. Applied around the anchor in
            // calcLayerRealFrame, it turns the 47 x 58 frame into a box 58 wide and 47 tall.
            transform.postRotate(90.0f, 0, 0, 1);
            transform.postScale(-1, 1, 1);
            mStartHandleLayer.setTransform(transform);

            transform = new MutableTransform();
            transform.postRotate(90.0f, 0, 0, 1);
            transform.postScale(-1, 1, 1);
            mEndHandleLayer.setTransform(transform);
        }
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        // Disabled handles stay visible at half opacity; the flag itself is only reported through
        // isEnabled.
        mStartHandleLayer.setAlpha(enabled ? 1.0f : 0.5f);
        mEndHandleLayer.setAlpha(enabled ? 1.0f : 0.5f);
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * スタート選択ポイントを設定する
     *
     * @param point 位置
     */
    public void setStartPoint(PointF point) {
        setStartPoint(point, true);

    }

    public void setStartPoint(PointF point, boolean animation) {
        // begin() opens a transaction whose animation switch follows the flag, so with false the
        // handle jumps straight to the point. commit() must follow to close it.
        AnimationTransaction.begin().setAnimationEnabled(animation);
        // The handle is placed by its position, with z fixed at 0, so the anchor point chosen in
        // the constructor decides which spot of the image lands on the point.
        mStartHandleLayer.setPosition(new Point3(point.x, point.y, 0));
        AnimationTransaction.commit();
    }

    public PointF getStartPoint() {
        // Builds a new PointF from the layer's current position on each call, dropping z.
        return new PointF(mStartHandleLayer.getPosition().getX(), mStartHandleLayer.getPosition().getY());
    }

    /**
     * 終了選択ポイントを設定する
     *
     * @param point 位置
     */
    public void setEndPoint(PointF point) {
        setEndPoint(point, true);

    }

    public void setEndPoint(PointF point, boolean animation) {
        AnimationTransaction.begin().setAnimationEnabled(animation);
        mEndHandleLayer.setPosition(new Point3(point.x, point.y, 0));
        AnimationTransaction.commit();
    }

    public PointF getEndPoint() {
        return new PointF(mEndHandleLayer.getPosition().getX(), mEndHandleLayer.getPosition().getY());
    }

    public RectF getStartHandleRect() {
        // The result is the transformed bounding box, so in vertical mode it is 58 wide and 47
        // tall rather than 47 x 58.
        return calcLayerRealFrame(mStartHandleLayer);
    }

    public RectF getEndHandleRect() {
        return calcLayerRealFrame(mEndHandleLayer);
    }

    public void setGrabPointOffset(float offsetDx, float offsetDy) {
        mGrabPointOffset.set(offsetDx, offsetDy);
    }

    public PointF getGrabPointOffset() {
        // Returns the stored instance itself, so a caller that changes it alters the offset kept
        // here.
        return mGrabPointOffset;
    }

    /**
     * 再描画
     */
    @Override
    protected void renderInContext(AnimationContext context, GenericLayer.RenderingContext renderingContext) {
        super.renderInContext(context, renderingContext);
    }

    private static RectF calcLayerRealFrame(GenericLayer layer) {

        Rect2 frame = layer.getFrame();

        float left = frame.getOrigin().getX();
        float top = frame.getOrigin().getY();
        float right = frame.getOrigin().getX() + frame.getSize().getWidth();
        float bottom = frame.getOrigin().getY() + frame.getSize().getHeight();

        RectF rect = new RectF(left, top, right, bottom);

        // アンカーポイントを論理座標系で取得。
        Point2 anchor = layer.getAnchorPoint();

        // アンカーポイントに対するトランスフォーメーション
        // lx = frame.x + frame.width * anchor.x
        // ly = frame.y + frame.height * anchor.y

        float lx = left + frame.getSize().getWidth() * anchor.getX();
        // Example: a frame at (0, 0) sized 47 x 58 dp with anchor (.75, .0625) pivots at (35.25,
        // 3.625) dp.
        float ly = top + frame.getSize().getHeight() * anchor.getY();

        // Builds translate(lx, ly) · layer transform · translate(-lx, -ly), so the layer's
        // rotation and mirror act about the anchor point instead of the frame origin.
        MutableTransform mt = new MutableTransform(Transform.staticIdentityTransform);
        mt.preTranslate(lx, ly, 0);
        mt.preConcat(layer.getTransform());
        mt.preTranslate(-lx, -ly, 0);

        Matrix transform = transformToMatrix(mt);
        // mapRect replaces rect with the axis-aligned bounding box of its mapped corners.
        transform.mapRect(rect);

        return rect;
    }

    /**
     * Transform(4x4) を Matrix(3x3) に変換。
     */
    private static Matrix transformToMatrix(Transform transform) {
        // Keeps the x, y and w rows and columns of the 4x4 values. tv[12] and tv[13] land in
        // Matrix's translate-X and translate-Y slots (2 and 5), tv[3], tv[7] and tv[15] fill the
        // perspective row, and every z entry is dropped.
        float[] v = new float[9];
        float[] tv = transform.getValues();

        v[0] = tv[0];
        v[1] = tv[4];
        v[2] = tv[12];
        v[3] = tv[1];
        v[4] = tv[5];
        v[5] = tv[13];
        v[6] = tv[3];
        v[7] = tv[7];
        v[8] = tv[15];

        Matrix m = new Matrix();
        m.setValues(v);

        return m;
    }

    /**
     * エンドハンドル移動アニメーション開始
     */
    public void beginEndHandleMoving() {
        mStartHandleMoving = false;
        mEndHandleMoving = true;
    }

    /**
     * スタートハンドル移動アニメーション開始
     */
    public void beginStartHandleMoving() {
        mStartHandleMoving = true;
        mEndHandleMoving = false;
    }

    /**
     * 移動アニメーションが終了したらフラグをリセットする。
     */
    public void endHandleMoving() {
        mEndHandleMoving = false;
        mStartHandleMoving = false;
    }

    public boolean isEndHandleMoving() {
        return mEndHandleMoving;
    }

    public boolean isStartHandleMoving() {
        return mStartHandleMoving;
    }


}
