/*
 * Abstract page view that is also a FrameLayout. Builder collects the context, reader, listener
 * and three drawing flags, and build hands the Builder itself, as Options, to RootFrameLayout.
 */
package jp.co.sydatra.ebook.core.common;

import android.content.Context;
import android.widget.FrameLayout;

import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.view.RootFrameLayout;

/**
 * The page view as an Android view. Instances are made by {@link Builder}.
 */
public abstract class HBPageViewFrameLayout extends FrameLayout implements HBPageView {

	/**
	 * The settings a page view is built with.
	 */
	public interface Options {

		Context getContext();

		HBReader getReader();

		HBPageViewListener getListener();

		boolean isUseTextureView();

		boolean isUseCanvas();

		boolean isTextSelectHandleEnabled();
	}

	/**
	 * By default the page view draws on a SurfaceView through OpenGL and shows the text
	 * selection handles.
	 */
	public static class Builder implements Options {
		private final Context mContext;
		private final HBReader mReader;
		private final HBPageViewListener mListener;
		private boolean mUseTextureView = false;
		private boolean mUseCanvas = false;
		private boolean mTextSelectHandleEnabled = true;

		/**
		 * Nothing here checks the three arguments for null.
		 */
		public Builder(Context context, HBReader reader, HBPageViewListener listener) {
			mContext = context;
			mReader = reader;
			mListener = listener;
		}

		/**
		 * The setters return the Builder so that calls can be chained before build.
		 */
		public Builder setUseTextureView(boolean useTextureView) {
			mUseTextureView = useTextureView;
			return this;
		}

		public Builder setUseCanvas(boolean useCanvas) {
			mUseCanvas = useCanvas;
			return this;
		}

		public Builder setTextSelectHandleEnabled(boolean enabled) {
			mTextSelectHandleEnabled = enabled;
			return this;
		}

		public HBPageViewFrameLayout build() {
			// Each call makes a new view, and the Options it receives is this Builder object
			// itself.
			return new RootFrameLayout(this);
		}

		@Override
		public Context getContext() {
			return mContext;
		}

		@Override
		public HBReader getReader() {
			return mReader;
		}

		@Override
		public HBPageViewListener getListener() {
			return mListener;
		}

		@Override
		public boolean isUseTextureView() {
			return mUseTextureView;
		}

		@Override
		public boolean isUseCanvas() {
			return mUseCanvas;
		}

		@Override
		public boolean isTextSelectHandleEnabled() {
			return mTextSelectHandleEnabled;
		}
	}

	/**
	 * Protected so that only subclasses such as RootFrameLayout construct it; callers go through
	 * Builder.
	 */
	protected HBPageViewFrameLayout(Context context) {
		super(context);
	}
}
