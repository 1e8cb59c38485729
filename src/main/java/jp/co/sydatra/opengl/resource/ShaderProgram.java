/*
 * Links a list of Shader objects into a GL program for each ResourceContext. generateShaderProgram
 * creates a program, generates each shader for the same context, attaches them in list order and
 * links. Shaders already compiled for that context are reused. addShader appends a shader and
 * drops the current program, so the next generateShaderProgram call relinks with the longer list.
 * release frees only the program; each Shader keeps and frees its own resource.
 */
package jp.co.sydatra.opengl.resource;

import android.opengl.GLES20;

import java.util.LinkedList;

import jp.co.sydatra.glanimation.library.Library;
import jp.co.sydatra.opengl.ResourceContext;

/**
 * シェーダープログラムリソース
 */
public class ShaderProgram
{
    /**
     * Shaders are attached in this order. The two-source constructor adds the vertex shader before
     * the fragment shader.
     */
    private LinkedList<Shader> shaders = new LinkedList<Shader>();
	private ResourceContext.ShaderProgramResource shaderProgram;
	
	/**
	 * コンストラクタ
	 */
	public ShaderProgram() {
	}
	
	/**
	 * コンストラクタ
	 * @param vertexShaderSource 頂点シェーダーソースコード
	 * @param fragmentShaderSource フラグメントシェーダーソースコード
	 */
	public ShaderProgram(String vertexShaderSource, String fragmentShaderSource) {
		this.shaders.add(new Shader(Shader.ShaderType.VertexShader, vertexShaderSource));
		this.shaders.add(new Shader(Shader.ShaderType.FragmentShader, fragmentShaderSource));
	}
	
	/**
	 * コンストラクタ
	 * @param vertexShader 頂点シェーダー
	 * @param fragmentShader フラグメントシェーダー
	 */
	public ShaderProgram(Shader vertexShader, Shader fragmentShader) {
		// The given Shader objects are stored as they are, so the same instance can also sit in
		// another program.
		this.shaders.add(vertexShader);
		this.shaders.add(fragmentShader);
	}

	/**
	 * 開放
	 */
	public void release()
	{	
		// Only the program resource is freed here; the listed shaders keep their compiled
		// resources.
		ResourceContext.ShaderProgramResource release = null;
		try {
			synchronized (this) {
				release = shaderProgram;
				shaderProgram = null;
			}
		} finally {
			if (release != null) release.release();
		}
	}

	/**
	 * GLのシェーダープログラム名を取得します。
	 * @return シェーダープログラム名
	 */
	public int getShaderProgramName() {
		synchronized (this) {
			// Needs a prior successful generateShaderProgram; otherwise shaderProgram is null.
			return shaderProgram.getName();
		}
	}

	/**
	 * シェーダーを追加します。
	 * @param shader シェーダー
	 */
	public void addShader(Shader shader) {
		ResourceContext.ShaderProgramResource release = null;
		try {
			synchronized (this) {
				// シェーダーを追加
				shaders.add(shader);
				
				// 現時点で生成されているシェーダープログラムを開放
				release = shaderProgram;
				// Clearing the program makes the check in generateShaderProgram fail, so a rebuild
				// that includes the new shader is forced.
				shaderProgram = null;
			}
		} finally {
			if (release != null) release.release();
		}
	}
	
	/**
	 * リソースコンテキストに応じたシェーダープログラムリソースを生成します。
	 * @param context リソースコンテキスト
	 * @return 生成でシェーダープログラムリソースが更新された場合trueを、更新されなかった場合falseを返す。
	 */
	public boolean generateShaderProgram(ResourceContext context) {
		ResourceContext.ShaderProgramResource release = null;
		try {
			synchronized (this) {
				// Also true after addShader or release, because both set shaderProgram to null.
				if (shaderProgram != null && shaderProgram.hasSameContext(context)) {
					return false;
				}
				
				// シェーダープログラムを生成
				ResourceContext.ShaderProgramResource newShaderProgram = context.generateShaderProgram();
				// If linking or a shader compile throws, the swap is skipped and the previous
				// program stays current.
				buildShaderProgram(context, newShaderProgram.getName(), shaders);
				
				release = shaderProgram;
				shaderProgram = newShaderProgram;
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
	 * シェーダープログラムを生成
	 * @param context リソースコンテキスト
	 * @param shaderProgram シェーダープログラムID
	 * @param shaders シェーダー
	 */
	private static void buildShaderProgram(ResourceContext context, int shaderProgram, LinkedList<Shader> shaders) {
		int[] value = new int[1];

		// After generateShader, whether it returned true or false, the shader holds a resource for
		// this context, so getShaderName is valid. With an empty list nothing is attached before
		// linking.
		for (Shader shader : shaders) {
			shader.generateShader(context);
			GLES20.glAttachShader(shaderProgram, shader.getShaderName());
		}
		
		GLES20.glLinkProgram(shaderProgram);
		GLES20.glGetProgramiv(shaderProgram, GLES20.GL_LINK_STATUS, value, 0);
		if (value[0] != GLES20.GL_TRUE) {
			throw new RuntimeException(Library.GL.getProgramInfoLog(shaderProgram));
		}
	}
}
