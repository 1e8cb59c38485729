package jp.co.sydatra.animation.math;

import android.graphics.Matrix;

/**
 * 3x3の変換を行なう行列です。
 * <p>
 * 要素の並びは<br>
 * |<br>
 * + col 0 + col 1 + col 2 +<br>
 * row 0 | m[0] m[3] m[6] |<br>
 * row 1 | m[1] m[4] m[7] |<br>
 * row 2 | m[2] m[5] m[8] |<br>
 * |<br>
 * を想定して定義します。<br>
 * 1つの行列の要素数は9、従って数値配列はfloat[9]となります。
 * </p>
 *
 * <p>
 * 宣言は
 *
 * <pre>
 * // 例
 * float[] matrix = Matrix3x3.newTranslation(1.0f,2.0f);
 * matrix = Matrix3x3.newScale(1.0f,2.0f);
 * matrix = Matrix3x3.newRotation(45.0f,0.0f,100.0f);
 * matrix = Matrix3x3.newIdentity();
 * </pre>
 *
 * など。
 * </p>
 */
public class Matrix3x3 {

    /**
     * 行列1つの数値配列の長さ
     */
    public static final int staticLength = 9;
    /**
     * 行列1つの縦サイズ
     */
    public static final int staticRowLength = 3;
    /**
     * 行列1つの横サイズ
     */
    public static final int staticColumnLength = 3;

    //! identity matrix
    protected static final float[] staticIdentityMatrix = new float[] {
            1.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 1.0f
    };

    /**
     * 4x4行列の左上3x3部分から3x3行列を設定します。
     * @param dst3x3 3x3 matrix
     * @param src4x4 4x4 matrix
     */
    public static void from4x4(float[] dst3x3, float[] src4x4) {
        // src4x4 is indexed as column-major 4x4 (index = column*4 + row), and only its upper-left
        // 3x3 is copied. Elements 3, 7, 11 and 12..15 are never read, so src4x4 needs at least 11
        // elements.
        dst3x3[0] =  src4x4[0];
        dst3x3[3] =  src4x4[4];
        dst3x3[6] =  src4x4[8];
        dst3x3[1] =  src4x4[1];
        dst3x3[4] =  src4x4[5];
        dst3x3[7] =  src4x4[9];
        dst3x3[2] =  src4x4[2];
        dst3x3[5] =  src4x4[6];
        dst3x3[8] =  src4x4[10];
    }

    /**
     * 行列を代入します。
     * <dl>
     * <dt><b>例</b></dt>
     * <dd>{@code Matrix3x3.assign(matrix,saveMatrix); }</dd>
     * </dl>
     * @param dst destination matrix
     * @param src source matrix
     */
    public static void assign(float[] dst,float[] src) {
        assign(dst,0,src,0);
    }

    /**
     * 行列を代入します。
     * <dl>
     * <dt><b>例</b></dt>
     * <dd>{@code Matrix3x3.assign(matrix,saveMatrix); }</dd>
     * </dl>
     * @param dst destination matrix
     * @param src source matrix
     * @param srcOffset 何要素目から転送するかを指定します。
     */
    public static void assign(float[] dst,float[] src, int srcOffset) {
        assign(dst,0,src,srcOffset);
    }

    /**
     * 行列を代入します。
     * <dl>
     * <dt><b>例</b></dt>
     * <dd>{@code Matrix3x3.assign(matrix,saveMatrix); }</dd>
     * </dl>
     * @param dst destination matrix
     * @param src source matrix
     * @param dstOffset 何要素目から上書きするかを指定します。
     */
    public static void assign(float[] dst, int dstOffset,float[] src) {
        assign(dst,dstOffset,src,0);
    }

    /**
     * 行列を代入します。
     * <dl>
     * <dt><b>例</b></dt>
     * <dd>{@code Matrix3x3.assign(matrix,saveMatrix); }</dd>
     * </dl>
     * @param dst destination matrix
     * @param src source matrix
     * @param dstOffset 何要素目から上書きするかを指定します。
     * @param srcOffset 何要素目から転送するかを指定します。
     */
    public static void assign(float[] dst, int dstOffset, float[] src, int srcOffset) {
        // Exactly nine elements are always copied. Both arrays need nine elements from their
        // offsets, or System.arraycopy throws. Overlapping ranges in one array are copied as if
        // through a temporary buffer.
        System.arraycopy(src, srcOffset, dst, dstOffset, staticLength);
    }

    /**
     * 行列のコピーを生成します。
     * @param src source matrix
     * @return 同じ内容の行列のコピー
     */
    public static float[] copy(float[] src) {
        return copy(src,0);
    }

    /**
     * 単位行列を得ます。
     * @return 単位行列
     */
    public static float[] newIdentity() {
        // using cached identity matrix
        return copy(staticIdentityMatrix);
    }

    /**
     * 指定した行列のコピーを作成します。
     * <dl>
     * <dt><b>例</b></dt>
     * <dd>{@code float[] copy = Matrix3x3.copy(original); }</dd>
     * </dl>
     * @param src source matrix
     * @param srcOffset 何要素目からコピーするか
     * @return 行列のコピー
     */
    public static float[] copy(float[] src,int srcOffset) {
        // The result is always a new 9-element array starting at index 0, whatever srcOffset is.
        return new float[] {
                		src[srcOffset + 0],src[srcOffset + 1],src[srcOffset + 2],
                		src[srcOffset + 3],src[srcOffset + 4],src[srcOffset + 5],
                		src[srcOffset + 6],src[srcOffset + 7],src[srcOffset + 8]
                		};

    }

    /**
     * 縮小・拡大行列を作成します。
     * <dl>
     * <dt><b>例</b></dt>
     * <dd>{@code float[] matrix = Matrix3x3.newScale(0.5f,2.0f); }</dd>
     * </dl>
     * @param sx 水平方向の拡大率
     * @param sy 垂直方向の拡大率
     * @return 縮小・拡大行列
     */
    public static float[] newScale(float sx, float sy) {
    	// setScale writes all nine elements, so the fresh zeroed array needs no further setup.
    	float[] matrix = new float[staticLength];
        setScale(matrix,0, sx, sy);
        return matrix;
    }

    /**
     * 平行移動行列を作成します。
     * <dl>
     * <dt><b>例</b></dt>
     * <dd>{@code float[] matrix = Matrix3x3.newTranslation(10,20);}</dd>
     * </dl>
     * @param dx x方向への移動のピクセル数
     * @param dy y方向への移動のピクセル数
     * @return 平行移動行列
     */
    public  static float[] newTranslation(float dx, float dy) {
        // The translation goes into column 2, e.g. (10, 20) gives {1,0,0, 0,1,0, 10,20,1}.
        float[] matrix = new float[staticLength];
        setTranslate(matrix,0, dx, dy);
        return matrix;
    }

    /**
     * 回転行列を作成します。
     * <dl>
     * <dt><b>例</b></dt>
     * <dd>
     * {@code float[] matrix = newRotation(360,64,64);}
     * </dd>
     * </dl>
     * @param degrees 回転角度。左回転が正です。
     * @param px 回転軸のx座標
     * @param py 回転軸のy座標
     * @return 回転行列
     */
    public static float[] newRotation(float degrees, float px, float py) {
    	// The rotation comes from android.graphics.Matrix and is stored column-major by setRotate.
    	float[] matrix = new float[staticLength];
        setRotate(matrix, 0, degrees, px, py);
        return matrix;
    }

    /**
     * 単位行列かどうかを調べます。
     * @param matrix matrix source
     * @param matrixOffset 何要素から調べるか
     * @return 単位行列のときtrue
     */
    public static boolean isIdentity(float[] matrix,int matrixOffset) {
        // The comparison is exact. A matrix that differs from the identity by any rounding error,
        // such as one built from trigonometric values, returns false.
        for (int column = 0; column < staticIdentityMatrix.length; column++) {
            if (matrix[matrixOffset + column] != staticIdentityMatrix[column]) return false;
        }
        return true;
    }

    /**
     * ベクトルに変換行列のみを適用します。
     * @param m 変換行列
     * @param v 入出力兼用のベクトル
     */
    public static void mapVector(float[] m, float[] v) {
        mapVector(m,0,v,0);
    }

    /**
     * ベクトルに変換行列のみを適用します。
     * @param m 変換行列
     * @param matrixOffset 何要素目の行列を使うか
     * @param v 入出力兼用のベクトル
     * @param vOffset 計算を開始するv配列の要素数
     */
    public static void mapVector(float[] m, int matrixOffset, float[] v, int vOffset) {
        // v is read into a copy first because each output element needs all three original inputs
        // and v is overwritten in place. Three elements from vOffset are required.
        float[] src = new float[3];
    	src[0] = v[vOffset + 0];
    	src[1] = v[vOffset + 1];
    	src[2] = v[vOffset + 2];

    	// This computes v = M * v with v as a column. With v[2] = 1 the translation in m[6], m[7]
    	// is added; with v[2] = 0 only the upper-left 2x2 acts.
    	v[vOffset + 0] = m[matrixOffset + 0]*src[0] + m[matrixOffset + 3]*src[1] + m[matrixOffset + 6]*src[2];
    	v[vOffset + 1] = m[matrixOffset + 1]*src[0] + m[matrixOffset + 4]*src[1] + m[matrixOffset + 7]*src[2];
    	v[vOffset + 2] = m[matrixOffset + 2]*src[0] + m[matrixOffset + 5]*src[1] + m[matrixOffset + 8]*src[2];
    }

    /**
     * 逆行列を作成して、上書きします。
     * @param matrix 逆行列に変換する行列
     * @return 逆行列に変換された
     */
    public static boolean invert(float[] matrix) {
        return invert(matrix,0);
    }

    /**
     * 逆行列を作成して、上書きします。
     * @param matrix 逆行列に変換する行列
     * @param offset 何要素目の行列を対象とするか
     * @return 判定
     */
    public static boolean invert(float[] matrix,int offset) {
        // A copy is passed as the source, so reading and writing never touch the same storage. On
        // failure the matrix keeps its values.
        return setInvert(matrix,offset,copy(matrix,offset),0);
    }

    /**
     * 転置行列を上書きします。
     * @param matrix 行列
     */
    public static void transpose(float[] matrix) {
        transpose(matrix,0);
    }

    /**
     * 転置行列を作成して、上書きします。
     * @param matrix 行列
     * @param offset offset
     */
    public static void transpose(float[] matrix,int offset) {
        // The copy is needed because the target is also the source.
        setTranspose(matrix,offset,copy(matrix,offset),0);
    }

    /**
     * 2つの行列の掛け算を行ないます。
     * @param dst 乗算結果 (base * mul)
     * @param base 左側の行列
     * @param mul 右側の行列
     */
    public static void setConcat(float[] dst, float[] base, float[] mul) {
        setConcat(dst,0,base,0,mul,0);
    }

    /**
     * 2つの行列の掛け算を行ないます。
     * <dl>
     * <dt><b>例</b></dt>
     * <dd><pre>
     * float[] base = new float[] {0,0,0,0,0,0,0,0,0};
     * float[] mul = new float[] {0,0,0,0,0,0,0,0,0};
     * float[] result = new float[] {0,0,0,0,0,0,0,0,0};
     *
     * Matrix3x3.setConcat(result, 0, base, 0, mul, 0);
     * // result == base * mul
     * </pre></dd>
     * </dl>
     */
    public static void setConcat(float[] dst, int dstOffset,float[] base,int baseOffset, float[] mul,int mulOffset) {
        // 1列目
        dst[dstOffset + 0] = base[baseOffset + 0] * mul[mulOffset+0] + base[baseOffset+3] * mul[mulOffset+1] + base[baseOffset+6] * mul[mulOffset+2];
        // dst must not be the same storage as base or mul. dst[0], written just above, is read
        // again as base[0] for dst[3] and dst[6], so aliasing would mix old and new values. The
        // pre/post helpers copy the target first for this reason.
        dst[dstOffset + 1] = base[baseOffset + 1] * mul[mulOffset+0] + base[baseOffset+4] * mul[mulOffset+1] + base[baseOffset+7] * mul[mulOffset+2];
        dst[dstOffset + 2] = base[baseOffset + 2] * mul[mulOffset+0] + base[baseOffset+5] * mul[mulOffset+1] + base[baseOffset+8] * mul[mulOffset+2];
        // 2列目
        dst[dstOffset + 3] = base[baseOffset + 0] * mul[mulOffset+3] + base[baseOffset+3] * mul[mulOffset+4] + base[baseOffset+6] * mul[mulOffset+5];
        dst[dstOffset + 4] = base[baseOffset + 1] * mul[mulOffset+3] + base[baseOffset+4] * mul[mulOffset+4] + base[baseOffset+7] * mul[mulOffset+5];
        dst[dstOffset + 5] = base[baseOffset + 2] * mul[mulOffset+3] + base[baseOffset+5] * mul[mulOffset+4] + base[baseOffset+8] * mul[mulOffset+5];
        // 3列目
        dst[dstOffset + 6] = base[baseOffset + 0] * mul[mulOffset+6] + base[baseOffset+3] * mul[mulOffset+7] + base[baseOffset+6] * mul[mulOffset+8];
        dst[dstOffset + 7] = base[baseOffset + 1] * mul[mulOffset+6] + base[baseOffset+4] * mul[mulOffset+7] + base[baseOffset+7] * mul[mulOffset+8];
        dst[dstOffset + 8] = base[baseOffset + 2] * mul[mulOffset+6] + base[baseOffset+5] * mul[mulOffset+7] + base[baseOffset+8] * mul[mulOffset+8];

    }

    /**
     * 単位行列を上書きします。
     * @param matrix 単位行列にする行列
     */
    public static void setIdentity(float[] matrix) {
        setIdentity(matrix,0);
    }

    /**
     * 単位行列を上書きします。
     * @param matrix 単位行列にする行列
     * @param matrixOffset 何要素目から上書きするか
     */
    public static void setIdentity(float[] matrix,int matrixOffset) {
        assign(matrix,matrixOffset,staticIdentityMatrix);
    }

    /**
     * 逆行列を得ます。
     * @param src source matrix
     * @param dst 逆行列
     * @return 逆行列の変換成功
     */
    public static boolean setInvert(float[] dst,float[] src) {
        return setInvert(dst,0,src,0);
    }

    /**
     * 逆行列を得ます。
     * @param src source matrix
     * @param dst 逆行列
     * @param dstOffset dst offset of the destination matrix
     * @param srcOffset src offset of the source matrix
     * @return 逆行列の変換成功
     */
    public static boolean setInvert(float[] dst, int dstOffset,float[] src, int srcOffset) {
    	// android.graphics.Matrix reads and writes its nine values row-major, so this column-major
    	// array is loaded transposed. Since inverse(Mᵀ) equals (inverse M)ᵀ, reading the result
    	// back with getValues turns it into the column-major inverse. No explicit transpose is
    	// needed here, unlike setRotate.
    	float[] matrix = copy(src,srcOffset);
        Matrix matrix4x4 = new Matrix();
        matrix4x4.setValues(matrix);
        Matrix dstMatrix = new Matrix();
        boolean result = matrix4x4.invert(dstMatrix);
        // When the matrix is singular, dst is left untouched and false is returned. Callers must
        // check the result rather than assume dst changed.
        if (result) {
            dstMatrix.getValues(matrix);
        	assign(dst,dstOffset,matrix);
        }
        return result;
    }

    /**
     * 転置行列を作成します。
     * @param dst destination matrix
     * @param src source matrix
     */
    public static void setTranspose(float[] dst,float[] src) {
        setTranspose(dst,0,src,0);
    }

    /**
     * 転置行列を作成します。
     * @param dst destination matrix
     * @param dstOffset destination offset
     * @param src source matrix
     * @param srcOffset source offset
     */
    public static void setTranspose(float[] dst, int dstOffset,float[] src,int srcOffset) {
        dst[dstOffset + 0] = src[srcOffset + 0];
        dst[dstOffset + 4] = src[srcOffset + 4];
        dst[dstOffset + 8] = src[srcOffset + 8];

        // Each off-diagonal pair is swapped through a temporary, so dst and src may be the same
        // array at the same offset. The diagonal is copied straight across.
        float temporary = src[srcOffset + 1];
        dst[dstOffset + 1] = src[srcOffset + 3];
        dst[dstOffset + 3] = temporary;
        temporary = src[srcOffset + 2];
        dst[dstOffset + 2] = src[srcOffset + 6];
        dst[dstOffset + 6] = temporary;
        temporary = src[srcOffset + 5];
        dst[dstOffset + 5] = src[srcOffset + 7];
        dst[dstOffset + 7] = temporary;
    }

    /**
     * 回転行列を上書きします。
     * <dl>
     * <dt><b>例</b></dt>
     * <dd>{@code Matrix3x3.setRotate(matrix, 360, 64, 64); }</dd>
     * </dl>
     * @param matrix 回転行列
     * @param degrees 回転角度。左回転が正です。
     * @param px 回転軸のx座標
     * @param py 回転軸のy座標
     */
    public static void setRotate(float[] matrix, float degrees, float px, float py) {
        setRotate(matrix,0, degrees, px, py);
    }

    /**
     * 回転行列を上書きします。
     * <dl>
     * <dt><b>例</b></dt>
     * <dd>{@code Matrix3x3.setRotate(matrix, 360, 64, 64); }</dd>
     * </dl>
     * @param dst 回転行列
     * @param dstOffset 何要素目から書き込むか
     * @param degrees 回転角度。左回転が正です。
     * @param px 回転軸のx座標
     * @param py 回転軸のy座標
     */
    public static void setRotate(float[] dst,int dstOffset,float degrees,float px,float py) {
        // A new android Matrix is built on each call, and the nine values pass through a temporary
        // row-major array before being transposed into dst.
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, px, py);
        float[] src = new float[3*3];
        matrix.getValues(src);
        // android.graphics.Matrix は行優先なので転置して格納する
        setTranspose(dst, dstOffset, src, 0);
    }

    /**
     * 拡大縮小行列を上書きします。
     * <dl>
     * <dt><b>例</b></dt>
     * <dd>{@code Matrix3x3.setScale(matrix, 2, 3); }</dd>
     * </dl>
     * @param matrix 拡大縮小行列
     * @param sx 水平方向の拡大率
     * @param sy 垂直方向の拡大率
     */
    public static void setScale(float[] matrix, float sx, float sy) {
        setScale(matrix,0,sx,sy);
    }

    /**
     * 拡大縮小行列を上書きします。
     * <dl>
     * <dt><b>例</b></dt>
     * <dd>{@code Matrix3x3.setScale(matrix, 2, 3); }</dd>
     * </dl>
     * @param matrix 拡大縮小行列
     * @param matrixOffset 何要素目から上書きするか
     * @param sx 水平方向の拡大率
     * @param sy 垂直方向の拡大率
     */
    public static void setScale(float[] matrix, int matrixOffset, float sx, float sy) {
    	//! scaleX
        matrix[matrixOffset + 0] = sx;
        matrix[matrixOffset + 3] = 0.0f;
        matrix[matrixOffset + 6] = 0.0f;
        //! scaleY
        matrix[matrixOffset + 1] = 0.0f;
        matrix[matrixOffset + 4] = sy;
        matrix[matrixOffset + 7] = 0.0f;
        //! 0-0
        matrix[matrixOffset + 2] = 0.0f;
        matrix[matrixOffset + 5] = 0.0f;
        // All nine elements are written, so any earlier contents of the target are fully replaced.
        matrix[matrixOffset + 8] = 1.0f;
    }

    /**
     * 平行移動行列を計算して上書きします。
     * <dl>
     * <dt><b>例</b></dt>
     * <dd>{@code Matrix3x3.setTranslate(matrix, 2, 3); }</dd>
     * </dl>
     * @param matrix 平行移動行列
     * @param dx 水平方向の移動量
     * @param dy 垂直方向の移動量
     */
    public static void setTranslate(float[] matrix, float dx, float dy) {
        setTranslate(matrix,0,dx,dy);
    }

    /**
     * 平行移動行列を計算して上書きします。
     * <dl>
     * <dt><b>例</b></dt>
     * <dd>{@code Matrix3x3.setTranslate(matrix, 0, 2, 3); }</dd>
     * </dl>
     * @param matrix 平行移動行列
     * @param matrixOffset 何要素目から上書きするか
     * @param dx 水平方向の移動量
     * @param dy 垂直方向の移動量
     */
    public static void setTranslate(float[] matrix, int matrixOffset, float dx, float dy) {
    	//! x
        matrix[matrixOffset + 0] = 1.0f;
        matrix[matrixOffset + 3] = 0.0f;
        // Translation lives in column 2 (indices 6 and 7), matching the column-major layout where
        // index = column*3 + row.
        matrix[matrixOffset + 6] = dx;
        //! y
        matrix[matrixOffset + 1] = 0.0f;
        matrix[matrixOffset + 4] = 1.0f;
        matrix[matrixOffset + 7] = dy;
        //! 0-0
        matrix[matrixOffset + 2] = 0.0f;
        matrix[matrixOffset + 5] = 0.0f;
        matrix[matrixOffset + 8] = 1.0f;
    }

    /**
     * 指定した行列を前置にした回転を行ないます。
     * @param matrix 変換する行列
     * @param degrees 回転角度。左回転が正です。
     * @param px 回転軸x座標
     * @param py 回転軸y座標
     */
    public static void preRotate(float[] matrix, float degrees, float px, float py) {
        preRotate(matrix,0,degrees,px,py);
    }

    /**
     * 指定した行列を前置にした回転を行ないます。
     * @param matrix 変換する行列
     * @param matrixOffset 何要素目から格納するか
     * @param degrees 回転角度。左回転が正です。
     * @param px 回転軸x座標
     * @param py 回転軸y座標
     */
    public static void preRotate(float[] matrix,int matrixOffset, float degrees, float px, float py) {
        // The rotation is built in a temporary array and multiplied on the right, so it is applied
        // to points before the existing transform.
        float[] matrix3x3 = new float[3*3];
        setRotate(matrix3x3, degrees, px, py);
        preConcat(matrix,matrixOffset,matrix3x3);
    }

    /**
     * 指定した行列を後置にした回転を行ないます。
     * @param matrix 変換する行列
     * @param degrees 回転角度。左回転が正です。
     * @param px 回転軸x座標
     * @param py 回転軸y座標
     */
    public static void postRotate(float[] matrix,float degrees,float px,float py) {
        postRotate(matrix,0,degrees,px,py);
    }

    /**
     * 指定した行列を後置にした回転を行ないます。
     * @param matrix 変換する行列
     * @param matrixOffset 何要素目から格納するか
     * @param degrees 回転角度。左回転が正です。
     * @param px 回転軸x座標
     * @param py 回転軸y座標
     */
    public static void postRotate(float[] matrix,int matrixOffset,float degrees,float px,float py) {
        // The rotation is multiplied on the left, so it is applied to points after the existing
        // transform.
        float[] matrix3x3 = new float[3*3];
        setRotate(matrix3x3,degrees,px,py);
        postConcat(matrix,matrixOffset,matrix3x3);
    }

    /**
     * 行列を前置にした拡大縮小を行ないます。
     * @param matrix 変換する行列
     * @param sx 水平方向の拡大率
     * @param sy 垂直方向の拡大率
     */
    public static void preScale(float[] matrix,float sx,float sy) {
        preScale(matrix,0,sx,sy);
    }

    /**
     * 行列を前置にした拡大縮小を行ないます。
     * @param matrix 変換する行列
     * @param matrixOffset 何要素目から格納するか
     * @param sx 水平方向の拡大率
     * @param sy 垂直方向の拡大率
     */
    public static void preScale(float[] matrix, int matrixOffset,float sx,float sy) {
        // This is matrix * diag(sx, sy, 1). The whole of column 0 (indices 0..2) scales by sx and
        // column 1 (3..5) by sy; column 2, the translation, is left unchanged.
        for (int column = 0; column < 3; column++) {
            matrix[matrixOffset + column + 0] *= sx;
            matrix[matrixOffset + column + 3] *= sy;
        }
    }

    /**
     * 行列を後置した拡大縮小を行ないます。
     * @param matrix 変換する行列
     * @param sx 水平方向の拡大率
     * @param sy 垂直方向の拡大率
     */
    public static void postScale(float[] matrix,float sx,float sy) {
        postScale(matrix,0,sx,sy);
    }

    /**
     * 行列を後置した拡大縮小を行ないます。
     * @param matrix 変換する行列
     * @param matrixOffset 何要素目から格納するか
     * @param sx 水平方向の拡大率
     * @param sy 垂直方向の拡大率
     */
    public static void postScale(float[] matrix, int matrixOffset,float sx,float sy) {
        // This is diag(sx, sy, 1) * matrix. row steps over the column starts 0, 3, 6, so +0 hits
        // row 0 of each column and +1 hits row 1. Translation therefore scales too: translate
        // (10,20) then postScale(2,3) gives (20,60).
        for (int row = 0; row < 9; row += 3) {
            matrix[matrixOffset + row + 0] *= sx;
            matrix[matrixOffset + row + 1] *= sy;
        }
    }

    /**
     * 指定した行列を前置にした平行移動を行ないます。
     * @param matrix 変換する行列
     * @param dx x方向の移動量
     * @param dy y方向の移動量
     */
    public static void preTranslate(float[] matrix,float dx, float dy) {
        preTranslate(matrix,0,dx,dy);
    }

    /**
     * 指定した行列を前置にした平行移動を行ないます。
     * @param matrix 変換する行列
     * @param matrixOffset 何要素目から格納するか
     * @param dx x方向の移動量
     * @param dy y方向の移動量
     */
    public static void preTranslate(float[] matrix,int matrixOffset,float dx, float dy) {
        // This is matrix * T. Column 2 gains dx times column 0 plus dy times column 1, so the
        // shift is applied in the matrix's own scaled and rotated axes. Columns 0 and 1 stay as
        // they are.
        for (int column = 0; column < 3; column++) {
            matrix[matrixOffset + 6 + column] += matrix[matrixOffset + column + 0] * dx + matrix[matrixOffset + column + 3] * dy;
        }
    }

    /**
     * 指定した行列を後置にした平行移動を行ないます。
     * @param matrix 変換する行列
     * @param dx x方向の移動量
     * @param dy y方向の移動量
     */
    public static void postTranslate(float[] matrix,float dx, float dy) {
        postTranslate(matrix,0,dx,dy);
    }

    /**
     * 指定した行列を後置にした平行移動を行ないます。
     * @param matrix 変換する行列
     * @param matrixOffset 何要素目から格納するか
     * @param dx x方向の移動量
     * @param dy y方向の移動量
     */
    public static void postTranslate(float[] matrix, int matrixOffset,float dx, float dy) {
        // This is T * matrix. Row 0 gains dx times row 2 and row 1 gains dy times row 2. For an
        // affine matrix row 2 is (0,0,1), so only indices 6 and 7 change, e.g. identity becomes
        // translation (dx, dy).
        for (int row = 0; row < 9; row += 3) {
            matrix[matrixOffset + row + 0] += matrix[matrixOffset + row + 2] * dx;
            matrix[matrixOffset + row + 1] += matrix[matrixOffset + row + 2] * dy;
        }
    }

    /**
     * 指定された行列を前置して乗算します。
     * <ul>
     * <li>行列M1 = M1 * matrix </li>
     *   <ul><li>変換 = matrix * 既存行列 ~ 0番目の行列に対して後置</li></ul>
     * </ul>
     * @param matrix 指定行列
     */
    public static void preConcat(float[] matrix,float[] concated) {
        preConcat(matrix,0,concated,0);
    }

    /**
     * 指定された行列を前置して乗算します。
     * <ul>
     * <li>行列M1 = M1 * matrix </li>
     *   <ul><li>変換 = matrix * 既存行列 ~ 0番目の行列に対して後置</li></ul>
     * </ul>
     * @param matrix 指定行列
     * @param offset 配列の何要素目を対象とするか
     */
    public static void preConcat(float[] matrix, int offset, float[] concated) {
        preConcat(matrix,offset,concated,0);
    }

    /**
     * 指定された行列を前置して乗算します。
     * <ul>
     * <li>行列M1 = M1 * matrix </li>
     *   <ul><li>変換 = matrix * 既存行列 ~ 0番目の行列に対して後置</li></ul>
     * </ul>
     * @param matrix 指定行列
     * @param offset 計算の対象とする行列の数値を何要素目から読むか
     */
    public static void preConcat(float[] matrix, float[] concated, int offset) {
        preConcat(matrix,0,concated,offset);
    }

    /**
     * 指定された行列を前置して乗算します。
     * <ul>
     * <li>行列M1 = M1 * matrix </li>
     *   <ul><li>変換 = matrix * 既存行列 ~ 0番目の行列に対して後置</li></ul>
     * </ul>
     * @param matrix 指定行列
     * @param dstOffset 配列の何要素目に格納するか
     * @param concatedOffset 計算の対象とする行列の数値を何要素目から読むか
     */
    public static void preConcat(float[] matrix,int dstOffset, float[] concated, int concatedOffset) {
        // The current values are copied out because setConcat would otherwise overwrite matrix
        // while still reading it. The result is matrix * concated, so concated acts on points
        // before the existing transform.
        float[] src = new float[3*3];
        assign(src,0,matrix,dstOffset);
        setConcat(matrix,dstOffset,src,0,concated,concatedOffset);
    }

    /**
     * 指定された行列を後置して乗算します。
     * <ul>
     * <li>行列M1 = matrix * M1 </li>
     *   <ul><li>変換 = 既存行列 * matrix ~ 0番目の行列に対して後置</li></ul>
     * </ul>
     * @param matrix 指定行列
     */
    public static void postConcat(float[] matrix,float[] concated) {
        postConcat(matrix,0,concated,0);
    }

    /**
     * 指定された行列を後置して乗算します。
     * <ul>
     * <li>行列M1 = matrix * M1 </li>
     *   <ul><li>変換 = 既存行列 * matrix ~ 0番目の行列に対して後置</li></ul>
     * </ul>
     * @param matrix 指定行列
     * @param dstOffset 配列の何要素目に格納するか
     */
     public static void postConcat(float[] matrix, int dstOffset, float[] concated) {
        postConcat(matrix,dstOffset,concated,0);
    }

    /**
     * 指定された行列を後置して乗算します。
     * <ul>
     * <li>行列M1 = matrix * M1 </li>
     *   <ul><li>変換 = 既存行列 * matrix ~ 0番目の行列に対して後置</li></ul>
     * </ul>
     * @param matrix 指定行列
     * @param concatedOffset 計算の対象とする行列の数値を何要素目から読むか
     */
    public static void postConcat(float[] matrix,float[] concated,int concatedOffset) {
        postConcat(matrix,0,concated,concatedOffset);
    }

    /**
     * 指定された行列を後置して乗算します。
     * <ul>
     * <li>行列M1 = matrix * M1 </li>
     *   <ul><li>変換 = 既存行列 * matrix ~ 0番目の行列に対して後置</li></ul>
     * </ul>
     * @param matrix 指定行列
     * @param dstOffset 配列の何要素目に格納するか
     * @param concatedOffset 計算の対象とする行列の数値を何要素目から読むか
     */
    public static void postConcat(float[] matrix, int dstOffset, float[] concated, int concatedOffset) {
        // Same copy as preConcat, but with the operands swapped. The result is concated * matrix,
        // so concated acts on points after the existing transform.
        float[] src = new float[3*3];
        assign(src,0,matrix,dstOffset);
        setConcat(matrix,dstOffset,concated,concatedOffset,src,0);
    }

    /**
     * 極分解します。
     * @param scale 出力行列。拡大縮小行列
     * @param rotate 出力行列。回転行列
     * @param transration 出力行列。平行移動量
     * @param src 入力行列。指定行列
     */
    public static void polarDecompose(float[] scale, float[] rotate, float[] transration,float[] src) {
        polarDecompose(scale,rotate,transration,src,0);
    }

    /**
     * 極分解します。
     * @param scale 出力行列。拡大縮小行列
     * @param rotate 出力行列。回転行列
     * @param transration 出力行列。平行移動量
     * @param src 入力行列。指定行列
     * @param srcOffset 何要素目から格納された行列を計算の対象とするか
     */
    public static void polarDecompose(float[] scale, float[] rotate, float[] transration, float[] src,int srcOffset) {
        // The nine values are widened to double before the call, and each output receives a
        // 9-element double array.
        double[][] outs = new double[3][9];
        double[] input = new double[] {
                        src[srcOffset + 0],src[srcOffset + 1],src[srcOffset + 2],
                        src[srcOffset + 3],src[srcOffset + 4],src[srcOffset + 5],
                        src[srcOffset + 6],src[srcOffset + 7],src[srcOffset + 8]
                        };
        Matrix3x3Double.polarDecompose(outs[0],outs[1], outs[2],input);

        // All three outputs are written from index 0 regardless of srcOffset, and each must hold
        // at least nine elements. transration also receives nine values, not two.
        for (int i = 0; i < 9; i++) {
            scale[i] = (float) outs[0][i];
            rotate[i] = (float) outs[1][i];
            transration[i] = (float) outs[2][i];
        }
    }
}
