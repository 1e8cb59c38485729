/*
 * Eigen helpers for a real symmetric 3x3 matrix, given as its six distinct entries (three
 * diagonal, then a12, a20, a01) in double precision. eigenvalue solves the characteristic cubic.
 * Each eigenvector overload fills one slot of a caller-owned array of 3-vectors: it takes a row of
 * a matrix built from the eigenvalues, removes its components along the slots already filled in
 * its range, and normalizes it. Filling slots in increasing order makes each new vector orthogonal
 * to the earlier ones.
 */
package jp.co.sydatra.animation.math;

class SymmetricMatrix3x3Double {
	//定数
	private static final double staticZeroThreshold = 0.0000000000001;
	
	//static method(utility)

	public static double dot3(final double[] aLhsVector3d, final double[] aRhsVector3d) {
		return aLhsVector3d[0] * aRhsVector3d[0] + aLhsVector3d[1] * aRhsVector3d[1] + aLhsVector3d[2] * aRhsVector3d[2];
	}
	public static double length3(final double[] aVector3d) {
		return Math.sqrt(dot3(aVector3d,aVector3d));
	}

	//static method
	public static double[] eigenvalue(final double a00, final double a11, final double a22, final double a12, final double a20, final double a01) {
		// The coefficients are those of det(A - λI) = -λ³ + trace·λ² + cλ + det(A), where c is
		// minus the sum of the principal 2x2 minors. Example: diag(1, 2, 3) gives -λ³ + 6λ² - 11λ
		// + 6, whose roots come back as {3, 1, 2}.
		return solveCubicEquation(-1, a00 + a11 + a22, -(a00 * a11 + a11 * a22 + a22 * a00) + a12 * a12 + a20 * a20 + a01 * a01,
				a00 * a11 * a22 + 2 * a12 * a20 * a01 - a00 * a12 * a12 - a11 * a20 * a20 - a22 * a01 * a01);
	}
	/**
	 * Because A is symmetric, every row of A - λI is orthogonal to each eigenvector of λ. The
	 * first row still longer than staticZeroThreshold after projection is normalized into slot
	 * aStartIndex+aSubOffset, and true is returned. Example: diag(1, 2, 3) with λ = 1 and
	 * aSubOffset = 0 skips the zero row 0 and stores (0, 1, 0).
	 */
	public static boolean eigenvector(double aEigenValue, final double a00, final double a11, final double a22, final double a12, final double a20, final double a01,
			double[][] ioEigenVectors3x3, int aStartIndex, int aSubOffset) {
		double[] b0 = {a00 - aEigenValue, a01, a20};
		double[] b1 = {a01, a11 - aEigenValue, a12};
		double[] b2 = {a20, a12, a22 - aEigenValue};
		double[][] this_elements = {b0, b1, b2};

		for (int i = 0;i < 3;i++) {
			double[] e = this_elements[i];
			double[] r = e.clone();

			// Each projection uses the dot product with the original row e rather than the running
			// r. This removes the right amount only if the earlier slots are unit length and
			// mutually orthogonal.
			for (int j = aStartIndex;j < aStartIndex + aSubOffset;j++) {
				double v = dot3(e, ioEigenVectors3x3[j]);

				r[0] -= v * ioEigenVectors3x3[j][0];
				r[1] -= v * ioEigenVectors3x3[j][1];
				r[2] -= v * ioEigenVectors3x3[j][2];
			}

			double lf = length3(r);

			if (lf > staticZeroThreshold) {
				ioEigenVectors3x3[aStartIndex + aSubOffset][0] = r[0] / lf;
				ioEigenVectors3x3[aStartIndex + aSubOffset][1] = r[1] / lf;
				ioEigenVectors3x3[aStartIndex + aSubOffset][2] = r[2] / lf;
				return true;
			}
		}
		// All three rows projected to near zero, and the target slot is left unchanged.
		return false;
	}
	// rows of (A - aEigenValue0 * I)(A - aEigenValue1 * I), used for a repeated eigenvalue
	public static boolean eigenvector(double aEigenValue0, double aEigenValue1, final double a00, final double a11, final double a22, final double a12, final double a20, final double a01,
			double[][] ioEigenVectors3x3, int aStartIndex, int aSubOffset) {
		// The product of these commuting symmetric matrices is itself symmetric, so only the three
		// off-diagonal values f10, f20 and f21 are needed. Row selection, projection and the false
		// case match the single-value overload.
		final double pow_a20 = a20 * a20;
		final double pow_a01 = a01 * a01;
		final double pow_a12 = a12 * a12;

		final double f21 = (a11 + a22 - aEigenValue0 - aEigenValue1) * a12 + a20 * a01;
		final double f10 = (a00 + a11 - aEigenValue0 - aEigenValue1) * a01 + a12 * a20;
		final double f20 = (a22 + a00 - aEigenValue0 - aEigenValue1) * a20 + a12 * a01;
		double[] b0 = {(a00 - aEigenValue0) * (a00 - aEigenValue1) + pow_a20 + pow_a01, f10, f20};
		double[] b1 = {f10, (a11 - aEigenValue0) * (a11 - aEigenValue1) + pow_a12 + pow_a01, f21};
		double[] b2 = {f20, f21, (a22 - aEigenValue0) * (a22 - aEigenValue1) + pow_a12 + pow_a20};
		double[][] this_elements = {b0, b1, b2};

		for (int i = 0;i < 3;i++) {
			double[] e = this_elements[i];
			double[] r = e.clone();

			for (int j = aStartIndex;j < aStartIndex + aSubOffset;j++) {
				double v = dot3(e, ioEigenVectors3x3[j]);

				r[0] -= v * ioEigenVectors3x3[j][0];
				r[1] -= v * ioEigenVectors3x3[j][1];
				r[2] -= v * ioEigenVectors3x3[j][2];
			}

			double lf = length3(r);

			if (lf > staticZeroThreshold) {
				ioEigenVectors3x3[aStartIndex + aSubOffset][0] = r[0] / lf;
				ioEigenVectors3x3[aStartIndex + aSubOffset][1] = r[1] / lf;
				ioEigenVectors3x3[aStartIndex + aSubOffset][2] = r[2] / lf;
				return true;
			}
		}
		return false;
	}
	// trigonometric solution of a*x^3 + b*x^2 + c*x + d = 0
	private static double[] solveCubicEquation(final double a, double b, double c, double d) {
		// Divides through by a, then shifts x = y + p to remove the squared term, leaving y³ + r·y
		// + q = 0. For a symmetric matrix r is never positive, and f = sqrt(-r³/27).
		double ba = b / a;
		double ba2 = ba * ba;
		double ca = c / a;
		double p = -ba / 3;
		double q = (ba2 * 2 * ba - 9 * ba * ca + d / a * 27) / 27;
		double r = (ca * 3 - ba2) / 3;
		double f = Math.sqrt(Math.pow(-r / 3, 3));

		if (f > 0) {
			// The acos argument is clamped to [-1, 1] because rounding can push it just outside,
			// where Math.acos returns NaN. The three cosines order the roots as a0 ≥ a2 ≥ a1; for
			// diag(1, 2, 3), q = 0, r = -1 and t = π/2 give roots 3, 1, 2.
			double t = Math.acos(Math.min(Math.max(-1, -q / 2 / f), 1));
			double cbf = Math.cbrt(f) * 2;

			double a0 = cbf * Math.cos(t / 3) + p;
			double a1 = cbf * Math.cos((2 * Math.PI + t) / 3) + p;
			double a2 = cbf * Math.cos((t + 4 * Math.PI) / 3) + p;

			return new double[] {a0, a1, a2};
		} else {
			// f > 0 fails when r is 0, the triple-root case, so the single real cube-root solution
			// is repeated in all three entries.
			double cbd = p + Math.cbrt(-q);

			return new double[] {cbd, cbd, cbd};
		}
	}
}
