/*
 * Makes a texture that can be drawn into. Texture's generateTexture supplies the texture storage,
 * and the fillTexture override wraps it in a framebuffer with an 8-bit stencil renderbuffer and
 * clears both. generateTextureFramebuffer records the size and the context; the no-size
 * generateTexture generates again with the last recorded size. On every generation the framebuffer
 * and stencil buffer are replaced, and they are released together with the texture.
 */
package jp.co.sydatra.opengl.resource;

import android.opengl.GLES20;

import jp.co.sydatra.opengl.ResourceContext;

/**
 * フレームバッファーテクスチャーリソース
 * <p><b>Note: </b>フレームバッファーに描画した結果を、RGBA（アルファ値乗算済み）のテクスチャーとして利用します。
 * フレームバッファーにはクリッピング用のステンシルバッファーが付きます。</p>
 */
public class TextureFramebuffer extends Texture {

	/**
	 * Last requested size. It is 0 until generateTextureFramebuffer runs, so an earlier call to
	 * generateTexture asks for 0 by 0.
	 */
	private int framebufferWidth;
	private int framebufferHeight;
	private ResourceContext framebufferContext;
	private ResourceContext.FramebufferResource framebuffer;
	private ResourceContext.RenderbufferResource stencilbuffer;

	/**
	 * コンストラクタ
	 */
	public TextureFramebuffer() {
	}

	/**
	 * 開放
	 */
	@Override
	public void release() {
		ResourceContext.FramebufferResource oldFramebuffer = null;
		ResourceContext.RenderbufferResource oldStencilbuffer = null;
		try {
			// The fields are taken under the lock and released outside it, so GL release work
			// never holds the lock.
			synchronized (this) {
				oldFramebuffer = framebuffer;
				framebuffer = null;
				oldStencilbuffer = stencilbuffer;
				stencilbuffer = null;
			}
		} finally {
			// The framebuffer and stencil buffer are released before the texture they are attached
			// to.
			if (oldFramebuffer != null) oldFramebuffer.release();
			if (oldStencilbuffer != null) oldStencilbuffer.release();
			super.release();
		}
	}

	/**
	 * GLのフレームバッファー名を取得します。
	 * @return フレームバッファー名
	 */
	public int getFramebufferName() {
		synchronized (this) {
			// Valid only after generateTextureFramebuffer.
			return framebuffer.getName();
		}
	}

	/**
	 * リソースコンテキストに応じた、(width, height)のテクスチャーとフレームバッファーを生成します。
	 * @param context リソースコンテキスト
	 * @param width 幅
	 * @param height 高さ
	 * @return 生成でリソースが更新された場合trueを、更新されなかった場合falseを返す。
	 */
	public boolean generateTextureFramebuffer(ResourceContext context, int width, int height) {
		synchronized (this) {
			this.framebufferWidth = width;
			this.framebufferHeight = height;
			// fillTexture creates the framebuffer in the same context as the texture.
			this.framebufferContext = context;
			return generateTexture(context, GLES20.GL_TEXTURE_2D, GLES20.GL_RGBA, width, height);
		}
	}

	/**
	 * 最後に指定されたサイズで生成します。
	 */
	@Override
	public boolean generateTexture(ResourceContext context) {
		synchronized (this) {
			// generateTextureFramebuffer takes the same lock again; Java monitors are reentrant,
			// so this does not block.
			return generateTextureFramebuffer(context, framebufferWidth, framebufferHeight);
		}
	}

	/**
	 * 確保されたテクスチャーを新しいフレームバッファーのカラーバッファーにし、透明にクリアします。
	 */
	@Override
	protected void fillTexture(int textureTarget, int textureName, int textureWidth, int textureHeight) {
		ResourceContext context = framebufferContext;
		ResourceContext.FramebufferResource newFramebuffer = context.generateFramebuffer();
		ResourceContext.RenderbufferResource newStencilbuffer = context.generateRenderbuffer();

		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, newStencilbuffer.getName());
		// The stencil storage matches the texture's size, because GLES 2.0 needs all attachments
		// of a framebuffer to have the same dimensions.
		GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_STENCIL_INDEX8, textureWidth, textureHeight);
		GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);

		int[] savedFramebuffer = new int[1];
		// The framebuffer in use is saved and bound again in finally, so a caller that is drawing
		// into another framebuffer is left as it was.
		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, savedFramebuffer, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, newFramebuffer.getName());
		try {
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, textureTarget, textureName, 0);
			GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_STENCIL_ATTACHMENT, GLES20.GL_RENDERBUFFER, newStencilbuffer.getName());
			// Transparent black is valid premultiplied RGBA, so the new texture starts fully
			// transparent.
			GLES20.glClearColor(0f, 0f, 0f, 0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
		} finally {
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, savedFramebuffer[0]);
		}

		// The new buffers are stored before the old ones are released, so the fields never point
		// at released objects.
		ResourceContext.FramebufferResource oldFramebuffer = framebuffer;
		ResourceContext.RenderbufferResource oldStencilbuffer = stencilbuffer;
		framebuffer = newFramebuffer;
		stencilbuffer = newStencilbuffer;
		if (oldFramebuffer != null) oldFramebuffer.release();
		if (oldStencilbuffer != null) oldStencilbuffer.release();
	}
}
