/*
 * Keeps GLSL source and a shader stage, and compiles them into a GL shader object for each
 * ResourceContext on demand. generateShader builds and compiles a new shader only when none is
 * held or the held one belongs to another context. It then swaps the new shader in and releases
 * the old one after leaving the lock. getShaderName only works once a generateShader call has
 * succeeded, because the resource is null before that and after release.
 */
package jp.co.sydatra.opengl.resource;

import android.opengl.GLES20;

import jp.co.sydatra.glanimation.library.Library;
import jp.co.sydatra.opengl.ResourceContext;

/**
 * シェーダーリソース
 */
public class Shader {

	/**
	 * シェーダータイプ
	 */
	public enum ShaderType
	{
		/**
		 * 頂点シェーダー
		 */
		VertexShader,
		/**
		 * フラグメントシェーダー
		 */
		FragmentShader,
	}
	
	private ResourceContext.ShaderResource.ShaderType shaderType;
	private String shaderSource;
	private ResourceContext.ShaderResource shader;
	
	/**
	 * コンストラクタ
	 * @param type シェーダータイプ
	 * @param shaderSource シェーダーソースコード
	 */
	public Shader(ShaderType type, String shaderSource) {
		// Maps the public enum onto ResourceContext's own shader type. A null type fails at the
		// switch itself with NullPointerException.
		switch (type) {
		case VertexShader:
			this.shaderType = ResourceContext.ShaderResource.ShaderType.VertexShader;
			break;
		case FragmentShader:
			this.shaderType = ResourceContext.ShaderResource.ShaderType.FragmentShader;
			break;
		default:
			throw new RuntimeException("unknown shader type.");
		}
		
		this.shaderSource = shaderSource;
	}

	/**
	 * 開放
	 */
	public void release()
	{	
		// The resource is detached under the lock and released after it, so calling release again
		// finds null and does nothing.
		ResourceContext.ShaderResource release = null;
		try {
			synchronized (this) {
				release = shader;
				shader = null;
			}
		} finally {
			if (release != null) release.release();
		}
	}

	/**
	 * GLのシェーダー名を取得します。
	 * @return シェーダー名
	 */
	public int getShaderName() {
		synchronized (this) {
			return shader.getName();
		}
	}

	/**
	 * リソースコンテキストに応じたシェーダーリソースを生成します。
	 * @param context リソースコンテキスト
	 * @return 生成でシェーダーリソースが更新された場合trueを、更新されなかった場合falseを返す。
	 */
	public boolean generateShader(ResourceContext context) {
		ResourceContext.ShaderResource release = null;
		try {
			synchronized (this) {
				// Returns false without GL work when the held shader already matches this context,
				// so repeated calls are cheap.
				if (shader != null && shader.hasSameContext(context)) {
					return false;
				}
				
				ResourceContext.ShaderResource newShader = context.generateShader(shaderType);
				// If compilation throws, control leaves before the swap, so the previously held
				// shader stays current.
				compileShader(newShader.getName(), shaderSource);
				
				// The old shader is released in finally, outside the lock, only after the new one
				// is stored.
				release = shader;
				shader = newShader;	// シェーダーを更新する。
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
	 * shaderSource をシェーダーオブジェクトとしてコンパイルします。
	 * @param shader シェーダーオブジェクト
	 * @param shaderSource シェーダーソース
	 */
	private static void compileShader(int shader, String shaderSource) {
		int[] value = new int[1];
		GLES20.glShaderSource(shader, shaderSource);
		GLES20.glCompileShader(shader);
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, value, 0);
		// On a failed compile, the exception message carries the shader info log.
		if (value[0] != GLES20.GL_TRUE) {
			throw new RuntimeException(Library.GL.getShaderInfoLog(shader));
		}
	}
}
