/*
 * Computes a polar decomposition of a 3x3 affine matrix in double precision. The Gram matrix Lt *
 * L of the linear part is diagonalized with the SymmetricMatrix3x3Double helpers, and its
 * eigenvalues and eigenvectors give the stretch, its inverse and then the rotation. eigenvectors
 * handles distinct, once-repeated and triple eigenvalues in turn.
 */
package jp.co.sydatra.animation.math;

/**
 * Double precision work for Matrix3x3. Matrices are nine values in the same column-major layout
 * (index = column * 3 + row, translation in elements 6 and 7).
 */
class Matrix3x3Double {
	/**
	 * Splits src into translation * rotate * scale. translation holds src's elements 6 and 7,
	 * scale is the symmetric stretch sqrt(Lt * L) of the remaining linear part L, and rotate is
	 * L * scale^-1, an orthogonal matrix. A singular L has no unique rotation and gives
	 * non-finite values in rotate.
	 */
	static void polarDecompose(double[] scale, double[] rotate, double[] translation, double[] src) {
		for (int i = 0; i < 9; i++) {
			// Indices 0, 4 and 8 are the diagonal, so translation starts as the identity before
			// taking src's translation.
			translation[i] = (i % 4 == 0) ? 1 : 0;
		}
		translation[6] = src[6];
		translation[7] = src[7];

		double[] linear = src.clone();
		linear[6] = 0;
		linear[7] = 0;

		// b = Lt * L: element (row r, column c) is the dot product of columns r and c of L.
		double[] b = new double[9];
		for (int c = 0; c < 3; c++) {
			for (int r = 0; r < 3; r++) {
				b[c * 3 + r] = linear[r * 3] * linear[c * 3] + linear[r * 3 + 1] * linear[c * 3 + 1] + linear[r * 3 + 2] * linear[c * 3 + 2];
			}
		}
		// Passes the three diagonal entries of the symmetric b, then its (1, 2), (2, 0) and (0, 1)
		// entries.
		double[] values = SymmetricMatrix3x3Double.eigenvalue(b[0], b[4], b[8], b[7], b[2], b[3]);
		double[][] vectors = new double[3][3];
		eigenvectors(values, b, vectors);

		// scale = V * sqrt(D) * Vt and its inverse V * D^-1/2 * Vt, from the eigenvectors V.
		double[] inverse = new double[9];
		for (int c = 0; c < 3; c++) {
			for (int r = 0; r < 3; r++) {
				double s = 0;
				double t = 0;
				for (int i = 0; i < 3; i++) {
					// Clamped at zero because rounding can leave tiny negative eigenvalues. For
					// example, L = diag(2, 3, 1) gives b = diag(4, 9, 1), scale diag(2, 3, 1),
					// inverse diag(0.5, 1/3, 1) and rotate the identity.
					double root = Math.sqrt(Math.max(values[i], 0));
					s += root * vectors[i][r] * vectors[i][c];
					t += vectors[i][r] * vectors[i][c] / root;
				}
				scale[c * 3 + r] = s;
				inverse[c * 3 + r] = t;
			}
		}
		for (int c = 0; c < 3; c++) {
			for (int r = 0; r < 3; r++) {
				// Computes rotate = L * inverse, using L with its translation entries zeroed.
				rotate[c * 3 + r] = linear[r] * inverse[c * 3] + linear[3 + r] * inverse[c * 3 + 1] + linear[6 + r] * inverse[c * 3 + 2];
			}
		}
	}

	/**
	 * Fills vectors with unit eigenvectors of the symmetric b and reorders values to match them.
	 */
	private static void eigenvectors(double[] values, double[] b, double[][] vectors) {
		// vectors[i] is the eigenvector for values[i], and any false from the eigenvector helpers
		// falls through to the next, more degenerate case.
		double a00 = b[0], a11 = b[4], a22 = b[8], a12 = b[7], a20 = b[2], a01 = b[3];
		// Three distinct values: the rows of (b - other1 I)(b - other2 I) lie along the vector of
		// the remaining value.
		if (SymmetricMatrix3x3Double.eigenvector(values[1], values[2], a00, a11, a22, a12, a20, a01, vectors, 0, 0)
				&& SymmetricMatrix3x3Double.eigenvector(values[0], values[2], a00, a11, a22, a12, a20, a01, vectors, 0, 1)
				&& SymmetricMatrix3x3Double.eigenvector(values[0], values[1], a00, a11, a22, a12, a20, a01, vectors, 0, 2)) {
			return;
		}
		// One value twice (values holds largest, smallest, middle): the rows of b - repeated I lie
		// along the single value's vector, those of b - single I span the repeated plane.
		boolean largestRepeated = Math.abs(values[0] - values[2]) <= Math.abs(values[1] - values[2]);
		double single = largestRepeated ? values[1] : values[0];
		double repeated = values[2];
		if (SymmetricMatrix3x3Double.eigenvector(repeated, a00, a11, a22, a12, a20, a01, vectors, 0, 0)
				&& SymmetricMatrix3x3Double.eigenvector(single, a00, a11, a22, a12, a20, a01, vectors, 0, 1)
				&& SymmetricMatrix3x3Double.eigenvector(single, a00, a11, a22, a12, a20, a01, vectors, 0, 2)) {
			// Reordered so that values[0] matches the single value's vector in vectors[0] and the
			// other two match the vectors of the repeated plane.
			values[0] = single;
			values[1] = repeated;
			values[2] = repeated;
			return;
		}
		// One value three times: b is a multiple of the identity and every axis is a vector.
		for (int i = 0; i < 3; i++) {
			vectors[i][0] = (i == 0) ? 1 : 0;
			vectors[i][1] = (i == 1) ? 1 : 0;
			vectors[i][2] = (i == 2) ? 1 : 0;
			// Each value becomes the mean of the diagonal, which for a multiple of the identity is
			// that multiple.
			values[i] = (a00 + a11 + a22) / 3;
		}
	}
}
