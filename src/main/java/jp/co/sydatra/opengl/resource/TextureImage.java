package jp.co.sydatra.opengl.resource;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import jp.co.sydatra.animation.graphics.AffineTransform;
import jp.co.sydatra.animation.graphics.MutableAffineTransform;
import jp.co.sydatra.opengl.ResourceContext;

/**
 * 画像テクスチャーリソース
 * <p><b>Note: </b>このテクスチャーは、Bitmapクラスをテクスチャーに書き込むテクスチャーとなります。</p>
 */
public class TextureImage {

	private Bitmap image;
	private boolean useNpot;
	private int textureTarget;
	private int textureWidth;
	private int textureHeight;
	private int textureFormat;
	private int textureType;
	private MutableAffineTransform textureCoordsMatrix = new MutableAffineTransform();
	/**
	 * Set by setImage and updateImage; cleared only after the bitmap has been uploaded.
	 */
	private boolean needsUpdate;
	private ResourceContext.TextureResource texture;
	
	/**
	 * コンストラクタ
	 * @param useNpot 2の乗数ではない、四角形のテクスチャーを使う場合はtrue、使わない場合は2の乗数に変換する
	 */
	public TextureImage(boolean useNpot) {
		this.useNpot = useNpot;
	}

	/**
	 * コンストラクタ
	 */
	public TextureImage() {
		this(true);
	}

	/**
	 * コンストラクタ
	 * @param image 画像
	 */
	public TextureImage(Bitmap image) {
		this(image, true);
	}

	/**
	 * コンストラクタ
	 * @param image 画像
	 * @param useNpot 2の乗数ではない、四角形のテクスチャーを使う場合はtrue、使わない場合は2の乗数に変換する
	 * <p><b>NPOT: </b>Not of Power of Two は、2の乗数ではない、四角形のテクスチャーのことを指します。<br />
	 * 例：480x800 など</p>
	 */
	public TextureImage(Bitmap image, boolean useNpot) {
		this(useNpot);
		this.image = image;
	}

	/**
	 * 開放
	 */
	public void release()
	{
		ResourceContext.TextureResource release = null;
		try {
			synchronized (this) {
				release = texture;
				texture = null;
				
				// Clearing image makes generateTexture return false until setImage is called
				// again.
				image = null;
				textureCoordsMatrix.setIdentity();
			}
		} finally {
			if (release != null) release.release();
		}
	}

	/**
	 * 画像を取得します。
	 * @return 画像
	 */
	public Bitmap getImage() {
		synchronized (this) {
			return image;
		}
	}

	/**
	 * 画像を設定します。
	 * <p><b>Note: </b>設定した画像は、次に {@link #generateTexture(ResourceContext)} を呼び出した際に
	 * テクスチャーへ反映されます。</p>
	 * @param image 画像
	 */
	public void setImage(Bitmap image) {
		synchronized (this) {
			this.needsUpdate = true;	// 設定された画像を反映する
			this.image = image;
		}
	}

	/**
	 * 画像をテクスチャーに更新します。
	 * <p><b>Note: </b>次に {@link #generateTexture(ResourceContext)} が呼ばれた際に、
	 * 画像をテクスチャーへ書き込み直します。</p>
	 */
	public void updateImage() {
		synchronized (this) {
			this.needsUpdate = true;	// 設定された画像を反映する
		}
	}

	/**
	 * テクスチャーRGBAはアルファ値が乗算済みかを返します。
	 * @return テクスチャーRGBAはアルファ値が乗算済みの場合trueを、そうでない場合はfalseを返す。
	 */
	public boolean isPremultiplied() {
		synchronized (this) {
			if (image != null) {
				try {
					return image.isPremultiplied();
				} catch (NoSuchMethodError e) {
					return true;
				}
			}
			return true;
		}
	}

	/**
	 * テクスチャーターゲットを取得します。
	 * @return テクスチャーターゲット。GLES20.GL_TEXTURE_## のいずれかの値を返す。
	 */
	public int getTextureTarget() {
		synchronized (this) {
			return textureTarget;
		}
	}

	/**
	 * GLのテクスチャー名を取得します。
	 * @return テクスチャー名
	 */
	public int getTextureName() {
		synchronized (this) {
			return texture.getName();
		}
	}

	/**
	 * テクスチャーの座標に適用させる行列
	 * @return テクスチャーの座標に適用させる行列
	 */
	public AffineTransform getTextureCoordsMatrix() {
		synchronized (this) {
			return textureCoordsMatrix;
		}
	}
	
	/**
	 * リソースコンテキストに応じたテクスチャーリソースを生成します。
	 * @param context リソースコンテキスト
	 * @return 生成でテクスチャーリソースが更新された場合trueを、更新されなかった場合falseを返す。
	 */
	public boolean generateTexture(ResourceContext context) {
		ResourceContext.TextureResource release = null;
		boolean updated;
		try {
			synchronized (this) {
				// With no image nothing is created, and needsUpdate stays set.
				if (image == null) {
					return false;
				}
	
				int textureWidth = image.getWidth();
				int textureHeight = image.getHeight();
				
				int textureFormat = GLUtils.getInternalFormat(image);
				int textureType = GLUtils.getType(image);
				
				// A new texture is allocated only for a new context or a changed bitmap size or format;
				// otherwise the existing storage is reused and just rewritten.
				if (texture == null || !texture.hasSameContext(context)
						|| this.textureWidth != textureWidth || this.textureHeight != textureHeight
						|| this.textureFormat != textureFormat || this.textureType != textureType) {
					ResourceContext.TextureResource newTexture = context.generateTexture();
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, newTexture.getName());
		
					float[] textureCoordsSize = {1.0f, 1.0f};
					makeTexture(useNpot,
							GLES20.GL_TEXTURE_2D,
							image,
							textureCoordsSize);
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		
					release = texture;
					texture = newTexture;
					textureTarget = GLES20.GL_TEXTURE_2D;
					this.textureWidth = textureWidth;
					this.textureHeight = textureHeight;
					this.textureFormat = textureFormat;
					this.textureType = textureType;
					// Maps unit coordinates onto the image area with v flipped. NPOT: scale (1,
					// -1) then translate by +1 gives v' = 1 - v. A 480x800 bitmap in 512x1024
					// gives scale (0.9375, -0.78125), so v 0 maps to 0.78125 and v 1 to 0.
					textureCoordsMatrix.setScale(textureCoordsSize[0], textureCoordsSize[1]).postTranslate(0, -textureCoordsSize[1]);
					updated = true;
				} else {
					updated = false;
				}
	
				// 新しく生成したテクスチャー、または更新要求がある場合は画像を書き込む
				if (updated || needsUpdate) {
					// Uses the stored target and texture so the upload also works on the reuse
					// path.
					GLES20.glBindTexture(this.textureTarget, texture.getName());
					fillTexture(this.textureTarget, image);
					GLES20.glBindTexture(this.textureTarget, 0);
					
					needsUpdate = false;
				}
			}
		} finally {
			if (release != null) release.release();
		}
		// True only when a texture was allocated; a rewrite caused by needsUpdate alone still
		// returns false.
		return updated;
	}
	
	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}

	/**
	 * bitmapの大きさとフォーマットに合わせて、OpenGLで利用可能な空のテクスチャーを生成
	 * @param NPOTSupported 四角形のテクスチャー対応 true:対応、false:非対応
	 * @param textureTarget GLES20.GL_TEXTURE_## のいずれかの値
	 * @param bitmap 生成元になるビットマップ
	 * @param textureSize テクスチャー座標の拡大率を受け取る配列
	 */
	private static void makeTexture(final boolean NPOTSupported, final int textureTarget, Bitmap bitmap, float[] textureSize) {
		if (NPOTSupported) {
			//GLで利用可能なNPOTテクスチャーを確保する
			makeEmptyTexture(textureTarget,
					bitmap.getWidth(),
					bitmap.getHeight(),
					GLUtils.getInternalFormat(bitmap),
					GLUtils.getType(bitmap));
			textureSize[0] = 1.0f;
			textureSize[1] = -1.0f;
		} else {
			int originalWidth = bitmap.getWidth();
			int originalHeight = bitmap.getHeight();
			int[] size = {0, 0};
			calcTextureSize(originalWidth, originalHeight, size);
			int newTextureWidth = size[0];
			int newTextureHeight = size[1];

			//GLで利用可能なp2テクスチャーをつくる
			makeEmptyTexture(textureTarget,
				newTextureWidth,
				newTextureHeight,
				GLUtils.getInternalFormat(bitmap),
				GLUtils.getType(bitmap));
			
			textureSize[0] = (float)originalWidth / newTextureWidth;
			// The negative height flips rows; the ratio limits sampling to the part of the larger
			// texture that the bitmap fills.
			textureSize[1] = (float)(-originalHeight) / newTextureHeight;
		}
	}

	/**
	 * OpenGLを使用して、空のテクスチャ、更新可能なテクスチャを生成
	 * 
	 * @param textureTarget GLES20.GL_TEXTURE_## のいずれかの値
	 * @param width テクスチャー幅
	 * @param height テクスチャー高
	 * @param internalformat テクスチャーのフォーマット
	 * @param type テクセルデータが何で構成されているかを指定
	 */
	private static void makeEmptyTexture(int textureTarget, int width, int height, int internalformat, int type) {
		// Null data allocates storage only; the bitmap is written later with texSubImage2D into
		// this storage.
		GLES20.glTexImage2D(textureTarget, 0,
				internalformat,
				width, height, 0,
				internalformat, type, null);
	}

	/**
	 * テクスチャーサイズ算出
	 * <p><b>Note: </b>現在サイズ以上の2のべき乗のサイズを、最大テクスチャーサイズをこえない範囲で
	 * 算出します。(最大テクスチャーサイズが取得できない場合は64[px])</p>
	 * @param width 現在サイズ
	 * @param height 現在サイズ
	 * @param size 計算後のサイズ
	 */
	private static void calcTextureSize(int width, int height, int[] size) {
		// 64 remains only if the query writes nothing.
		int[] nsize = {64};
		GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, nsize, 0);
		// Example: 480 gives log2 of about 8.91, ceiling 9, so 512; 800 gives 1024. Exact powers
		// of two stay unchanged, and both results are capped at the maximum texture size.
		int newSizeW = (int)Math.ceil((Math.log(width)/Math.log(2))); // ２のべき乗の指数を算出
		int newSizeH = (int)Math.ceil((Math.log(height)/Math.log(2))); // ２のべき乗の指数を算出
		newSizeW = Math.min((int)Math.pow(2, newSizeW), nsize[0]);	// ギリギリのサイズを算出
		newSizeH = Math.min((int)Math.pow(2, newSizeH), nsize[0]);	// ギリギリのサイズを算出
		size[0] = newSizeW;
		size[1] = newSizeH;;
	}
	
	/**
	 * テクスチャーにOpenGLを使用して、任意の画像を書き込むのに使用します。
	 * 
	 * @param textureTarget 割り当て先GLES20.GL_TEXTURE_## のいずれか
	 * @param bitmap 貼り付けをするテクスチャーのビットマップ
	 */
	private static void fillTexture(int textureTarget, Bitmap bitmap) {
		// The default of 4 remains only if the query writes nothing; the queried value is put back
		// in finally.
		int[] nUnpackBytes = {4};
		GLES20.glGetIntegerv(GLES20.GL_UNPACK_ALIGNMENT, nUnpackBytes, 0);
		
		try {
			// Alignment 1 reads rows without padding, so rows whose byte count is not a multiple
			// of 4 upload correctly.
			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
			GLUtils.texSubImage2D(textureTarget, 0, 0, 0, bitmap);
		} finally {
			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, nUnpackBytes[0]);
		}
	}

}
