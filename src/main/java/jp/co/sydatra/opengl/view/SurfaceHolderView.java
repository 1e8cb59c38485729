/*
 * Lets code reach a view's SurfaceHolder without knowing which view type it is.
 */
package jp.co.sydatra.opengl.view;

/**
 * A view whose surface is reached through a SurfaceHolder of this package.
 */
public interface SurfaceHolderView {
	public SurfaceHolder getSurfaceHolder();
}
