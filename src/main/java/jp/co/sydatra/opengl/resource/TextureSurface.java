/*
 * Provides an external OES texture fed by a SurfaceTexture, which is drawn into through a
 * SurfaceContext. For a given context and size, generateTextureSurface creates a texture, a
 * SurfaceTexture on that texture name with that buffer size, and a SurfaceContext built on it. It
 * rebuilds all three whenever the context or the size changes. renderToTexture makes that surface
 * context current, passes the handler to present, and then restores. The texture and surface
 * context being replaced are freed after the lock; the old SurfaceTexture is freed inside it.
 */
package jp.co.sydatra.opengl.resource;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;

import jp.co.sydatra.opengl.ResourceContext;
import jp.co.sydatra.opengl.SurfaceContext;

/**
 * レンダリングサーフェステクスチャーリソース
 * <p><b>Note: </b>このテクスチャーは、{@link #renderToTexture}メソッドでレンダリングした結果を
 * テクスチャーとして利用します。</p>
 */
public class TextureSurface {

	/**
	 * Width and height form the cache key together with the context; a change in either forces a
	 * rebuild.
	 */
	private int textureWidth;	// テクスチャーの幅 [px]
	private int textureHeight;	// テクスチャーの高さ [px]
	private ResourceContext.TextureResource texture;
	/**
	 * Built on the name of texture, so it is replaced whenever texture is.
	 */
	private SurfaceTexture surfaceTexture;
	private SurfaceContext surfaceContext;
	
	/**
	 * コンストラクタ
	 */
	public TextureSurface() {
	}

	/**
	 * 開放
	 */
	public void release()
	{
		// Both old resources are taken under the lock and freed afterwards, the texture first and
		// then the surface context.
		ResourceContext.TextureResource oldTexture = null;
		SurfaceContext oldSurfaceContext = null;
		try {
			synchronized (this) {
				oldTexture = texture;
				texture = null;
				
				// Unlike the other two resources, the SurfaceTexture is released while the lock is
				// still held.
				if (surfaceTexture != null) surfaceTexture.release();
				surfaceTexture = null;
				
				oldSurfaceContext = surfaceContext;
				surfaceContext = null;
			}
		} finally {
			if (oldTexture != null) oldTexture.release();
			if (oldSurfaceContext != null) oldSurfaceContext.destroy();
		}
	}

	/**
	 * テクスチャーRGBAはアルファ値が乗算済みかを返します。
	 * @return テクスチャーRGBAはアルファ値が乗算済みの場合trueを、そうでない場合はfalseを返す。
	 */
	public boolean isPremultiplied() {
		synchronized (this) {
			// Always reports premultiplied alpha, whatever has been rendered.
			return true;
		}
	}

	/**
	 * テクスチャーターゲットを取得します。
	 * @return テクスチャーターゲット。GLES11Ext.GL_TEXTURE_EXTERNAL_OES の値を返す。
	 */
	public int getTextureTarget() {
		synchronized (this) {
			// Returns a constant, even before any texture exists.
			return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
		}
	}

	/**
	 * GLのテクスチャー名を取得します。
	 * @return テクスチャー名
	 */
	public int getTextureName() {
		synchronized (this) {
			// Needs a prior successful generateTextureSurface; texture is null before that and
			// after release.
			return texture.getName();
		}
	}
	
	/**
	 * テクスチャーへレンダリングを実行します。
	 * @param renderHandler レンダラハンドラ
	 */
	public void renderToTexture(SurfaceContext.RenderHandler renderHandler) {
		synchronized (this) {
			// Needs generateTextureSurface first. restore sits in finally, so it follows
			// makeCurrent even when present throws.
			surfaceContext.makeCurrent();
			try {
				surfaceContext.present(renderHandler);
			} finally {
				surfaceContext.restore();
			}
		}
	}
	
	/**
	 * リソースコンテキストに応じたテクスチャーリソースを生成します。
	 * @param context リソースコンテキスト
	 * @param textureWidth テクスチャーの幅
	 * @param textureHeight テクスチャーの高さ
	 * @return 生成でテクスチャーリソースが更新された場合trueを、更新されなかった場合falseを返す。
	 */
	public boolean generateTextureSurface(ResourceContext context, int textureWidth, int textureHeight) {
		ResourceContext.TextureResource oldTexture = null;
		SurfaceContext oldSurfaceContext = null;
		try {
			synchronized (this) {
				// Example: a second call with the same context at 640x480 returns false, while
				// 640x360 builds a new texture, SurfaceTexture and surface context.
				if (texture != null && texture.hasSameContext(context)
						&& this.textureWidth == textureWidth && this.textureHeight == textureHeight) {
					return false;
				}
				
				ResourceContext.TextureResource newTexture = context.generateTexture();
				// The SurfaceTexture is tied to the new texture name, and its default buffer size
				// is set to the requested size.
				SurfaceTexture newSurfaceTexture = new SurfaceTexture(newTexture.getName());
				newSurfaceTexture.setDefaultBufferSize(textureWidth, textureHeight);
				// All new objects are built before any field changes; if one throws, the old set
				// stays in place.
				SurfaceContext newSurfaceContext = context.createSurfaceContext(newSurfaceTexture);
	
				oldTexture = this.texture;
				this.texture = newTexture;
				this.textureWidth = textureWidth;
				this.textureHeight = textureHeight;
	
				// The previous SurfaceTexture is released here, inside the lock, before the new
				// one is stored.
				if (surfaceTexture != null) surfaceTexture.release();
				surfaceTexture = newSurfaceTexture;

				oldSurfaceContext = surfaceContext;
				surfaceContext = newSurfaceContext;
			}
		} finally {
			// Freed only after the lock is left, once the new texture and surface context are
			// already in place.
			if (oldTexture != null) oldTexture.release();
			if (oldSurfaceContext != null) oldSurfaceContext.destroy();
		}
		return true;
	}

	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}
}
