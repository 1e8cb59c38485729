package jp.co.sydatra.opengl.resource;

import android.opengl.GLES20;

import jp.co.sydatra.opengl.ResourceContext;

/**
 * テクスチャーリソースの基底クラス
 */
public abstract class Texture {
	
	private ResourceContext.TextureResource texture;
	private int textureTarget;
	private int textureWidth;
	private int textureHeight;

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
			}
		} finally {
			if (release != null) release.release();
		}
	}
	
	/**
	 * テクスチャーRGBAはアルファ値が乗算済みかを返します。
	 * @return テクスチャーRGBAはアルファ値が乗算済みの場合trueを、そうでない場合はfalseを返す。
	 */
	public boolean isPremultiplied() {
		synchronized (this) {
			// Always true for this base class; the lock guards no state here.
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
			// Valid only after generateTexture; texture is null before that and after release.
			return texture.getName();
		}
	}
	
	/**
	 * リソースコンテキストに応じたテクスチャーリソースを生成します。
	 * <p><b>Note: </b>テクスチャーから派生した場合は {@link #generateTexture(ResourceContext, int, int, int, int)} を使用することで、
	 * テクスチャーを生成してください。</p>
	 * @param context リソースコンテキスト
	 * @return 生成でテクスチャーリソースが更新された場合trueを、更新されなかった場合falseを返す。
	 */
	public abstract boolean generateTexture(ResourceContext context);
	
	/**
	 * 指定されたリソースコンテキストを使用して、(textureWidth, textureHeight)のテクスチャーを作成し、
	 * {@link #fillTexture(int, int, int, int)} で内容を書き込みます。
	 * （既にテクスチャーがリソースコンテキストに応じた状態、同じサイズで生成されていた場合は処理されません。）
	 * @param context リソースコンテキスト
	 * @param textureTarget 作成したテクスチャーに関連付けられるターゲット。
	 * @param internalFormat テクスチャーのフォーマット
	 * @param textureWidth 作成するテクスチャーの幅
	 * @param textureHeight 作成するテクスチャーの高さ
	 * @return 生成でテクスチャーリソースが更新された場合trueを、更新されなかった場合falseを返す。
	 */
	public boolean generateTexture(ResourceContext context, int textureTarget, int internalFormat, int textureWidth, int textureHeight) {
		ResourceContext.TextureResource release = null;
		try {
			synchronized (this) {
				// Only context and size decide reuse. A call with another target or internalFormat
				// but the same size keeps the old texture and returns false.
				if (texture != null && texture.hasSameContext(context)
						&& this.textureWidth == textureWidth && this.textureHeight == textureHeight) {
					return false;
				}
				
				ResourceContext.TextureResource newTexture = context.generateTexture();
				
				// 空のテクスチャーを確保し、内容を書き込む
				GLES20.glBindTexture(textureTarget, newTexture.getName());
				// Null data only allocates storage of the given size; fillTexture supplies the
				// contents. Format and internal format are the same value, with unsigned bytes per
				// component.
				GLES20.glTexImage2D(textureTarget, 0, internalFormat, textureWidth, textureHeight, 0, internalFormat, GLES20.GL_UNSIGNED_BYTE, null);
				fillTexture(textureTarget, newTexture.getName(), textureWidth, textureHeight);
				// Leaves target 0 bound, not whatever was bound before the call.
				GLES20.glBindTexture(textureTarget, 0);
				
				// Fields change only after allocation and fill finish, so an exception in
				// fillTexture leaves the previous texture and size in effect.
				release = texture;
				texture = newTexture;
				this.textureTarget = textureTarget;
				this.textureWidth = textureWidth;
				this.textureHeight = textureHeight;
			}
		} finally {
			if (release != null) release.release();
		}
		return true;
	}

	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}

	/**
	 * テクスチャーにOpenGLを使用して、任意の画像を書き込むのに使用します。
	 * <p><b>Note: </b>fillTextureが呼び出される際、対象のテクスチャーは手前のglTexImage2Dで、指定されたテクス
	 * チャー幅、テクスチャー高、テクスチャーフォーマットで、メモリーを確保された状態になっています。</p>
	 * <p>ここで、テクスチャーの提供元となるbitmapからGPUテクスチャーを貼る処理、エンコードされた画像、ビデオファイ
	 * ルから、テクスチャーを作成する処理などを記述できます。</p>
	 * 
	 * @param textureTarget 割り当て先GLES20.GL_TEXTURE_## のいずれか
	 * @param textureName 割り当て先のGLのテクスチャー名
	 * @param textureWidth 割り当て先テクスチャー幅
	 * @param textureHeight 割り当て先テクスチャー高
	 */
	protected abstract void fillTexture(int textureTarget, int textureName, int textureWidth, int textureHeight);
}
