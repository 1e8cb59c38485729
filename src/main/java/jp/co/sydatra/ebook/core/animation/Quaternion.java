/*
 * Stores a rotation as a quaternion in the order x, y, z, w, starting at the identity (0,0,0,1).
 * It converts between that quaternion and the rotation block of a column-major Matrix3D or float
 * array. Instance methods forward to static forms that take the target array explicitly.
 * fromMatrix reads only the upper-left 3×3 elements and toMatrix writes only those, and the two
 * use matching sign conventions, so converting a unit quaternion to a matrix and back gives the
 * same rotation (the quaternion or its negation).
 */
package jp.co.sydatra.ebook.core.animation;

public class Quaternion {

	private final float[] values = new float[] { 0f, 0f, 0f, 1f };

	public Quaternion() {}

	public Quaternion(Quaternion q) {
		copyFrom(q);
	}

	public Quaternion(float[] q) {
		setValues(q);
	}

	public Quaternion(float[] q, int offset) {
		setValues(q, offset);
	}

	public void copyTo(Quaternion q) {
		q.setValues(values);
	}

	public void copyFrom(Quaternion q) {
		setValues(q.values);
	}

	public void getValues(float[] q) {
		getValues(q, 0);
	}

	public void getValues(float[] q, int offset) {
		System.arraycopy(values, 0, q, offset, values.length);
	}

	public void setValues(float[] q) {
		setValues(q, 0);
	}

	public void setValues(float[] q, int offset) {
		System.arraycopy(q, offset, values, 0, values.length);
	}

	public void setValues(float rotx, float roty, float rotz, float rotw) {
		values[0] = rotx;
		values[1] = roty;
		values[2] = rotz;
		values[3] = rotw;
	}

	/**
	 * Returns the backing array; writing to it changes this quaternion.
	 */
	public float[] getValues() {
		return values;
	}

	public void fromMatrix(Matrix3D m) {
		fromMatrix(values, m);
	}

	public void fromMatrix(float[] m) {
		fromMatrix(values, m);
	}

	public void fromMatrix(float[] m, int offset) {
		fromMatrix(values, m, offset);
	}

	public void fromMatrix(
			float xx, float xy, float xz,
			float yx, float yy, float yz,
			float zx, float zy, float zz) {
		fromMatrix(values, xx, xy, xz, yx, yy, yz, zx, zy, zz);
	}

	public void toMatrix(Matrix3D q) {
		toMatrix(q, values);
	}

	public void toMatrix(float[] q) {
		toMatrix(q, values);
	}

	public void toMatrix(float[] m, int offset) {
		toMatrix(m, offset, values);
	}

	public static float dot(Quaternion q1, Quaternion q2) {
		return dot(q1.values, q2.values);
	}

	public static float dot(float[] q1, float[] q2) {
		return dot(q1, 0, q2, 0);
	}

	/**
	 * Plain four-component dot product; for unit quaternions it is the cosine of the angle between
	 * them in four dimensions.
	 */
	public static float dot(
			float[] q1, int q1_offset, float[] q2, int q2_offset) {
		return q1[q1_offset] * q2[q2_offset]
				+ q1[q1_offset + 1] * q2[q2_offset + 1]
				+ q1[q1_offset + 2] * q2[q2_offset + 2]
				+ q1[q1_offset + 3] * q2[q2_offset + 3];
	}

	public static void fromMatrix(float[] q, Matrix3D m) {
		fromMatrix(q, m.getValues());
	}

	public static void fromMatrix(float[] q, float[] m) {
		fromMatrix(q, m, 0);
	}

	public static void fromMatrix(float[] q, float[] m, int offset) {
		// The offsets skip 3, 7 and 11 (the fourth row), so the nine arguments are the first three
		// columns in order; a triple such as xx, xy, xz is one column.
		fromMatrix(
				q,
				m[offset],
				m[offset + 1],
				m[offset + 2],
				m[offset + 4],
				m[offset + 5],
				m[offset + 6],
				m[offset + 8],
				m[offset + 9],
				m[offset + 10]);
	}

	public static void fromMatrix(
			float[] q,
			float xx,
			float xy,
			float xz,
			float yx,
			float yy,
			float yz,
			float zx,
			float zy,
			float zz) {
		// Each candidate is the magnitude of one component, taken from the diagonal. For the
		// identity, q0 = q1 = q2 = 0 and q3 = 1, so the w branch yields (0,0,0,1); for a 180° turn
		// about x (diagonal 1, −1, −1), q0 = 1 and q3 = 0, so the x branch yields (1,0,0,0).
		float q0 = (float) (Math.sqrt(xx - yy - zz + 1f) / 2.0);
		float q1 = (float) (Math.sqrt(-xx + yy - zz + 1f) / 2.0);
		float q2 = (float) (Math.sqrt(-xx - yy + zz + 1f) / 2.0);
		float q3 = (float) (Math.sqrt(xx + yy + zz + 1f) / 2.0);

		// The w branch is taken when w is the largest candidate. Otherwise the largest of x, y and z
		// becomes the divisor, keeping it away from zero.
		if (q3 > 0f && !(q3 < q0) && !(q3 < q1) && !(q3 < q2)) {
			// A tie between w and another candidate lands here, since the tests are !(q3 < …)
			// rather than strict greater-than.
			float divisor = 4f * q3;
			// Differences of mirrored off-diagonal elements match the signs toMatrix writes: there
			// m[6] − m[9] = 4wx, so dividing by 4w recovers x.
			q[0] = (yz - zy) / divisor;
			q[1] = (zx - xz) / divisor;
			q[2] = (xy - yx) / divisor;
			q[3] = q3;
		} else if (q0 > q1 && q0 > q2) {
			float divisor = 4f * q0;
			q[0] = q0;
			q[1] = (xy + yx) / divisor;
			q[2] = (zx + xz) / divisor;
			q[3] = (yz - zy) / divisor;
		} else if (q1 > q2) {
			float divisor = 4f * q1;
			q[0] = (xy + yx) / divisor;
			q[1] = q1;
			q[2] = (yz + zy) / divisor;
			q[3] = (zx - xz) / divisor;
		} else {
			float divisor = 4f * q2;
			q[0] = (zx + xz) / divisor;
			q[1] = (yz + zy) / divisor;
			q[2] = q2;
			q[3] = (xy - yx) / divisor;
		}
	}

	public static void toMatrix(Matrix3D m, float[] q) {
		toMatrix(m.getValues(), q);
	}

	public static void toMatrix(float[] m, float[] q) {
		toMatrix(m, 0, q);
	}

	public static void toMatrix(float[] m, int offset, float[] q) {
		// Expects a unit quaternion; the entries such as 1 − 2(y² + z²) form a pure rotation only
		// when x² + y² + z² + w² = 1. Elements 3, 7, 11 and 12–15 are left untouched. Example:
		// (0,0,0.7071,0.7071) gives m[0] = 0, m[1] = 1, m[4] = −1, a 90° turn about z.
		float xx = 2f * q[0] * q[0];
		float yy = 2f * q[1] * q[1];
		float zz = 2f * q[2] * q[2];
		float xy = 2f * q[0] * q[1];
		float yz = 2f * q[1] * q[2];
		float zx = 2f * q[2] * q[0];
		float wx = 2f * q[3] * q[0];
		float wy = 2f * q[3] * q[1];
		float wz = 2f * q[3] * q[2];

		m[offset] = 1f - yy - zz;
		m[offset + 1] = xy + wz;
		m[offset + 2] = zx - wy;
		m[offset + 4] = xy - wz;
		m[offset + 5] = 1f - zz - xx;
		m[offset + 6] = yz + wx;
		m[offset + 8] = zx + wy;
		m[offset + 9] = yz - wx;
		m[offset + 10] = 1f - xx - yy;
	}
}
