/*
 * Generates GL textures, shaders, programs, framebuffers and renderbuffers by running each GLES20
 * call on the shared context's thread through execOnThread. Each returned name is wrapped in a
 * typed Resource that keeps the ResourceContext that made it, so hasSameContext tells whether a
 * name belongs to a given context. release deletes the object at most once, again on the shared
 * context's thread, through the delete method each subclass implements.
 */
package jp.co.sydatra.opengl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

/**
 * Creates the GL objects of one shared context. Each object remembers its context, so a holder
 * can tell whether it must generate it again, and is deleted on the context's thread.
 */
public class ResourceContext {
	private final SharedContext sharedContext;

	/**
	 * Package-private, so only code in this package creates instances.
	 */
	ResourceContext(SharedContext sharedContext) {
		this.sharedContext = sharedContext;
	}

	/**
	 * A surface drawn with this context, e.g. a texture surface rendered into.
	 */
	public SurfaceContext createSurfaceContext(SurfaceTexture surfaceTexture) {
		return sharedContext.createSurfaceContext(surfaceTexture);
	}

	public TextureResource generateTexture() {
		// glGenTextures writes one name into the array, read back as names[0]; the value
		// execOnThread hands back may be null, which Resource handles.
		return new TextureResource(this, sharedContext.execOnThread(new SharedContextThread.RunWithResult<Integer>() {
			@Override
			public Integer runWithResult() {
				int[] names = new int[1];
				GLES20.glGenTextures(1, names, 0);
				return names[0];
			}
		}));
	}

	public ShaderResource generateShader(final ShaderResource.ShaderType shaderType) {
		return new ShaderResource(this, sharedContext.execOnThread(new SharedContextThread.RunWithResult<Integer>() {
			@Override
			public Integer runWithResult() {
				// Any value other than VertexShader, including null, gives a fragment shader.
				return GLES20.glCreateShader(shaderType == ShaderResource.ShaderType.VertexShader
						? GLES20.GL_VERTEX_SHADER : GLES20.GL_FRAGMENT_SHADER);
			}
		}));
	}

	public ShaderProgramResource generateShaderProgram() {
		return new ShaderProgramResource(this, sharedContext.execOnThread(new SharedContextThread.RunWithResult<Integer>() {
			@Override
			public Integer runWithResult() {
				return GLES20.glCreateProgram();
			}
		}));
	}

	public FramebufferResource generateFramebuffer() {
		return new FramebufferResource(this, sharedContext.execOnThread(new SharedContextThread.RunWithResult<Integer>() {
			@Override
			public Integer runWithResult() {
				int[] names = new int[1];
				GLES20.glGenFramebuffers(1, names, 0);
				return names[0];
			}
		}));
	}

	public RenderbufferResource generateRenderbuffer() {
		return new RenderbufferResource(this, sharedContext.execOnThread(new SharedContextThread.RunWithResult<Integer>() {
			@Override
			public Integer runWithResult() {
				int[] names = new int[1];
				GLES20.glGenRenderbuffers(1, names, 0);
				return names[0];
			}
		}));
	}

	/**
	 * A GL object name of this context. release deletes it once; later calls do nothing.
	 */
	public static abstract class Resource {
		private final ResourceContext context;
		private final int name;
		private boolean released;

		Resource(ResourceContext context, Integer name) {
			this.context = context;
			// A thread that has already ended returns no name.
			this.name = (name != null) ? name : 0;
			// A missing name is marked released from the start, so release never sends a delete
			// for name 0.
			this.released = (name == null);
		}

		public int getName() {
			return name;
		}

		/**
		 * Compares by identity, so two ResourceContext objects over the same SharedContext still
		 * count as different.
		 */
		public boolean hasSameContext(ResourceContext context) {
			return this.context == context;
		}

		public void release() {
			// The flag is checked and set under the lock, so concurrent calls queue the delete
			// only once; the delete itself is queued outside the lock.
			synchronized (this) {
				if (released) {
					return;
				}
				released = true;
			}
			// GL calls act on the context current on the calling thread, so the delete is run on
			// the context's thread rather than called directly.
			context.sharedContext.execOnThread(new SharedContextThread.RunWithResult<Void>() {
				@Override
				public Void runWithResult() {
					delete(name);
					return null;
				}
			});
		}

		/**
		 * Runs only on the context's thread, with the name this resource holds; each subclass
		 * picks the matching GLES20 delete call.
		 */
		abstract void delete(int name);
	}

	public static class TextureResource extends Resource {
		TextureResource(ResourceContext context, Integer name) {
			super(context, name);
		}

		@Override
		void delete(int name) {
			// The texture, framebuffer and renderbuffer delete calls take an array, so the single
			// name is wrapped in a one-element array.
			GLES20.glDeleteTextures(1, new int[] { name }, 0);
		}
	}

	public static class ShaderResource extends Resource {
		public enum ShaderType {
			VertexShader,
			FragmentShader,
		}

		ShaderResource(ResourceContext context, Integer name) {
			super(context, name);
		}

		@Override
		void delete(int name) {
			GLES20.glDeleteShader(name);
		}
	}

	public static class ShaderProgramResource extends Resource {
		ShaderProgramResource(ResourceContext context, Integer name) {
			super(context, name);
		}

		@Override
		void delete(int name) {
			GLES20.glDeleteProgram(name);
		}
	}

	public static class FramebufferResource extends Resource {
		FramebufferResource(ResourceContext context, Integer name) {
			super(context, name);
		}

		@Override
		void delete(int name) {
			GLES20.glDeleteFramebuffers(1, new int[] { name }, 0);
		}
	}

	public static class RenderbufferResource extends Resource {
		RenderbufferResource(ResourceContext context, Integer name) {
			super(context, name);
		}

		@Override
		void delete(int name) {
			GLES20.glDeleteRenderbuffers(1, new int[] { name }, 0);
		}
	}
}
