/*
 * RootFrameLayout owns one PageViewContainer, adds that container's view as its child, and
 * forwards nearly every reader, navigation, search, annotation, graffiti and TTS call to it
 * unchanged. Once dispose() sets the container to null, each forwarding method becomes a no-op or
 * returns a fixed fallback: null for objects, -1 or -1L for indexes and counts, false for
 * booleans. Teardown also clears SpreadLayer, PageLayer and PageLayoutLayer and shuts down
 * HBCoreUtil, pairing with the context handed to HBCoreUtil in the constructor. An optional
 * overlay view can sit above the container and repaint itself by asking the container to render
 * into its canvas.
 */
package jp.co.sydatra.ebook.core.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.ebook.core.HBCoreUtil;
import jp.co.sydatra.ebook.core.common.HBPageViewListener;
import jp.co.sydatra.ebook.core.common.config.HBBookForm;
import jp.co.sydatra.ebook.core.common.config.HBViewportGenerator;
import jp.co.sydatra.ebook.core.common.data.HBAnnotation;
import jp.co.sydatra.ebook.core.common.data.HBBookIndex;
import jp.co.sydatra.ebook.core.common.data.HBPageThumbnail;
import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.data.TTSReadableTextInfo;
import jp.co.sydatra.ebook.core.hidden.HBPageViewFrameLayout;
import jp.co.sydatra.ebook.core.hidden.HBPageViewListenerHidden;
import jp.co.sydatra.ebook.core.view.layer.PageLayer;
import jp.co.sydatra.ebook.core.view.layer.PageLayoutLayer;
import jp.co.sydatra.ebook.core.view.layer.SpreadLayer;

public final class RootFrameLayout extends HBPageViewFrameLayout {

	/** Surfaceを格納するためのコンテナ */
	private PageViewContainer mSurfaceView;
	
	/**
	 * Null whenever no overlay is shown; showPageCacheOverlay creates it lazily and
	 * dismissPageCacheOverlay removes it and resets it to null, so its null state is the only
	 * record of whether the overlay is attached.
	 */
	private View mPageCacheView;

	/** 
	 * コンストラクタ。
	 * @param builder ビルダー
	 */
	public RootFrameLayout(jp.co.sydatra.ebook.core.common.HBPageViewFrameLayout.Builder builder) {
		super(builder.getContext());

		// HBCoreUtil receives the context before the container is built from the same builder;
		// dispose() later calls HBCoreUtil.shutdown() to end this pairing.
		HBCoreUtil.setContext(builder.getContext());
		
		mSurfaceView = new PageViewContainer(builder);
		// The container view is added first, so an overlay added later by showPageCacheOverlay
		// comes after it in child order and draws over it.
		this.addView(mSurfaceView.getView());
	}

	@Override
	public void dispose() {
		if (mSurfaceView != null) {
			// Teardown order matters: the container view leaves the hierarchy, then the overlay is
			// removed while mSurfaceView is still set, and only then is the container disposed.
			removeView(mSurfaceView.getView());
			// The overlay's onDraw reads mSurfaceView each time it draws, so it must be detached
			// before the field is nulled below, or a later draw would dereference null.
			dismissPageCacheOverlay();
			mSurfaceView.dispose();
		}
		// Nulling the field turns every forwarding method into its fallback path and makes
		// finalize skip a second dispose.
		mSurfaceView = null;

    	// These clear calls are made on the layer classes themselves, not on this instance, and
    	// they run even when mSurfaceView was already null, so calling dispose() twice repeats
    	// them and the HBCoreUtil shutdown.
    	SpreadLayer.clear();
    	PageLayer.clear();
    	PageLayoutLayer.clear();
    	
    	HBCoreUtil.shutdown();
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Disposes only when dispose() has not run yet, so an explicit dispose followed by
		// finalization does not clear the layers and shut down HBCoreUtil a second time.
		if (mSurfaceView != null) {
			dispose();
		}
		super.finalize();
	}
	
	@Override
	public HBReader getReader() {
		// Returns null after dispose(); callers must check before using the reader.
		if (mSurfaceView == null) {
			return null;
		}
		
		return mSurfaceView.getReader();
	}
	
	@Override
	public void setListener(HBPageViewListener listener) {
		// A listener set after dispose() is dropped silently, and getListener then returns null.
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.setListener(listener);
	}

	@Override
	public void setListenerHidden(HBPageViewListenerHidden listener) {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.setListenerHidden(listener);
	}	
	
	@Override
	public boolean setBookForm(HBBookForm val, long characterIndex, int viewportIndex) {
		// False here means the view is disposed; otherwise the container's own result is passed
		// back.
		if (mSurfaceView == null) {
			return false;
		}
		
		return mSurfaceView.setBookForm(val, characterIndex, viewportIndex);
	}

	@Override
	public HBPageViewListener getListener() {
		if (mSurfaceView == null) {
			return null;
		}
		
		return mSurfaceView.getListener();
	}

	@Override
	public void setAnnotationList(List<? extends HBAnnotation> anns) {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.setAnnotationList(anns);
	}
	
	@Override
	public List<? extends jp.co.sydatra.ebook.core.hidden.data.HBAnnotation> getAnnotationList() {
		if (mSurfaceView == null) {
			return null;
		}
		
		return mSurfaceView.getAnnotationList();
	}

	@Override
	public int getTotalPageCount() {
		if (mSurfaceView == null) {
			// -1 is the fallback for int-valued queries once disposed, and -1L is used for the
			// long-valued ones such as character index and count.
			return -1;
		}
		
		return mSurfaceView.getTotalPageCount();
	}
	
	@Override
	public int[] getPageIndexes() {
		// The array comes straight from the container; null is returned only after dispose().
		if (mSurfaceView == null) {
			return null;
		}
		
		return mSurfaceView.getPageIndexes();
	}
	
	@Override
	public long getCharacterIndex() {
		if (mSurfaceView == null) {
			return -1L;
		}
		
		return mSurfaceView.getCharacterIndex();
	}
	
	@Override
	public int getViewportIndex() {
		if (mSurfaceView == null) {
			return -1;
		}
		
		return mSurfaceView.getViewportIndex();
	}

	@Override
	public long getCharacterCount() {
		if (mSurfaceView == null) {
			return -1L;
		}
		
		return mSurfaceView.getCharacterCount();
	}
	
	@Override
	public HBViewportGenerator getViewportGenerator() {
		if (mSurfaceView == null) {
			return null;
		}
		
		return mSurfaceView.getViewportGenerator();
	}
	
	@Override
	public void setViewportGenerator(HBViewportGenerator val) {
		// Setting a generator after dispose() has no effect, so a later getViewportGenerator
		// returns null rather than the value passed in.
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.setViewportGenerator(val);
	}
	
	@Override
	public void nextViewport() {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.nextViewport();
	}
	
	@Override
	public void prevViewport() {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.prevViewport();
	}
	
	@Override
	public int getViewMode() {
		if (mSurfaceView == null) {
			return -1;
		}
		
		return mSurfaceView.getViewMode();
	}
	
	@Override
	@Deprecated
	public void setPageAnimationType(int pageAnimationType) {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.setPageAnimationType(pageAnimationType);
	}

	@Override
	public boolean startViewport() {
		if (mSurfaceView == null) {
			return false;
		}
		
		return mSurfaceView.startViewport();
	}
	
	@Override
	public boolean startViewport(int pageIndex, int viewportIndex) {
		if (mSurfaceView == null) {
			return false;
		}
		
		return mSurfaceView.startViewport(pageIndex, viewportIndex);
	}
	
	@Override
	public void zoomToDefault() {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.zoomToDefault();
	}
	
	@Override
	public void redrawPages() {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.redrawPages();
	}
	
	@Override
	public void searchText(String key) {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.searchText(key);
	}
	
	@Override
	public void searchNext() {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.searchNext();
	}
	
	@Override
	public void searchPrev() {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.searchPrev();
	}
	
	@Override
	public void cancelSearch() {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.cancelSearch();
	}
	
	@Override
	public void cancelTextSelection() {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.cancelTextSelection();
	}
	
	@Override
	public boolean isMaskTransparency() {
		if (mSurfaceView == null) {
			return false;
		}
		
		return mSurfaceView.isMaskTransparency();
	}
	
	@Override
	public void setMaskTransparency(boolean enable) {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.setMaskTransparency(enable);
	}
	
	@Override
	public void setShadowMode(int shadowMode) {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.setShadowMode(shadowMode);
	}
	
	@Override
	public int getShadowMode() {
		if (mSurfaceView == null) {
			return -1;
		}
		
		return mSurfaceView.getShadowMode();
	}
	
	@Override
	public int getBinding() {
		if (mSurfaceView == null) {
			return -1;
		}
		
		return mSurfaceView.getBinding();
	}
	
	@Override
	public int getBookType() {
		if (mSurfaceView == null) {
			return -1;
		}
		
		return mSurfaceView.getBookType();
	}
	
	@Override
	public String getBookTitle() {
		if (mSurfaceView == null) {
			return null;
		}
		
		return mSurfaceView.getBookTitle();
	}
	
	@Override
	public String getBookFormat() {
		if (mSurfaceView == null) {
			return null;
		}
		
		return mSurfaceView.getBookFormat();
	}
	
	@Override
	public HBBookForm getBookForm() {
		if (mSurfaceView == null) {
			return null;
		}
		
		return mSurfaceView.getBookForm();
	}
	
	@Override
	public boolean isBounceAndMomentumEnabled() {
		if (mSurfaceView == null) {
			return false;
		}
		
		return mSurfaceView.isBounceAndMomentumEnabled();
	}
	
	@Override
	public void setBounceAndMomentumEnabled(boolean enable) {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.setBounceAndMomentumEnabled(enable);
	}
	
	@Override
	public List<HBBookIndex> getBookIndexList() {
		if (mSurfaceView == null) {
			return null;
		}
		
		return mSurfaceView.getBookIndexList();
	}
	
	@Override
	public Rect getScreenPageRect() {
		if (mSurfaceView == null) {
			return null;
		}
		
		return mSurfaceView.getScreenPageRect();
	}
	
	@Override
	@Deprecated
	public void setEdgeImage(Bitmap edgeImg) {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.setEdgeImage(edgeImg);
	}
	
	@Override
	@Deprecated
	public void setCoverImage(Bitmap img) {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.setCoverImage(img);
	}
	
	@Override
	@Deprecated
	public void setBackCoverImage(Bitmap img) {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.setBackCoverImage(img);
	}
	
	@Override
	public void setBackground(Drawable background) {
		if (mSurfaceView == null) {
			return;
		}
		
		// The drawable is routed to the container's setBackgroundDrawable, so the background is
		// applied to the container rather than to this layout.
		mSurfaceView.setBackgroundDrawable(background);
	}
	
	@Override
	public HBPageThumbnail getPageThumbnail(int targetWidth, int targetHeight, int backgroundColor) {
		if (mSurfaceView == null) {
			return null;
		}
		
		return mSurfaceView.getPageThumbnail(targetWidth, targetHeight, backgroundColor);
	}
	
	@Override
	public int getPageIndexAtCharacterIndex(long charIndex) {
		if (mSurfaceView == null) {
			return -1;
		}
		
		return mSurfaceView.getPageIndexAtCharacterIndex(charIndex);
	}

	@Override
	public long getCharacterIndexAtPageIndex(int pageIndex) {
		if (mSurfaceView == null) {
			return -1L;
		}
		
		return mSurfaceView.getCharacterIndexAtPageIndex(pageIndex);
	}
	
	@Override
	public int getSupportedFunction() {
		if (mSurfaceView == null) {
			return -1;
		}
		
		return mSurfaceView.getSupportedFunction();
	}
	
	@Override
	public void setMinZoomScale(float minZoomScale) {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.setMinZoomScale(minZoomScale);
	}
	
	@Override
	public String getPageLabel(int pageIndex) {
		if (mSurfaceView == null) {
			return null;
		}
		
		return mSurfaceView.getPageLabel(pageIndex);
	}
	
	@Override
	public void nextPage() {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.nextPage();
	}
	
	@Override
	public void prevPage() {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.prevPage();
	}
	
	@Override
	public void navigatePageIndex(int pageIndex) {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.navigatePageIndex(pageIndex);
	}
	
	@Override
	public void setFilterType(int filterType) {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.setFilterType(filterType);
	}
	
	@Override
	public int getFilterType() {
		if (mSurfaceView == null) {
			return -1;
		}
		
		return mSurfaceView.getFilterType();
	}
	
	@Override
	public Point getPageSize(int pageIndex) {
		if (mSurfaceView == null) {
			return null;
		}
		
		return mSurfaceView.getPageSize(pageIndex);
	}
	
	@Override
	public void setNombreEnabled(boolean enabled) {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.setNombreEnabled(enabled);
	}
	
	@Override
	public boolean isNombreEnabled() {
		if (mSurfaceView == null) {
			return false;
		}
		
		return mSurfaceView.isNombreEnabled();
	}
	
	@Override
	public SurfaceView getPageSurfaceView() {
		if (mSurfaceView == null) {
			return null;
		}
		
		// The cast relies on the container's view being a SurfaceView; any other view type would
		// throw ClassCastException here.
		return (SurfaceView) mSurfaceView.getView();
	}
	
	@Override
	public void showPageCacheOverlay() {
		if (mSurfaceView == null) {
			return;
		}

		// The overlay is built only once; calling this again while it is shown adds nothing and
		// leaves the existing overlay in place.
		if(mPageCacheView == null){
			// The anonymous view holds no image of its own: each onDraw asks the container to
			// render its current content into this canvas, so the overlay shows whatever the
			// container would draw at that moment.
			mPageCacheView = new View(getContext()){
				@Override
				protected void onDraw(Canvas canvas) {
					// Surfaceに描画されている内容をこのcanvasに描く
					mSurfaceView.render(canvas);
				}
			};
			// Added after the container view, so it covers the page surface until
			// dismissPageCacheOverlay removes it.
			addView(mPageCacheView);
		}
	}
	
	@Override
	public void dismissPageCacheOverlay() {
		// Unlike the other methods this does not check mSurfaceView, so dispose() can call it;
		// when no overlay is shown it does nothing.
		if(mPageCacheView != null){
			removeView(mPageCacheView);
			mPageCacheView = null;
		}
	}
	
	@Override
	public boolean startDrawingGraffiti(int drawingType, jp.co.sydatra.ebook.core.hidden.data.HBAnnotation annotation) {
		if (mSurfaceView == null) {
			return false;
		}
		
		return mSurfaceView.startDrawingGraffiti(drawingType, annotation);
	}
	
	@Override
	public boolean changeDrawingGraffiti(jp.co.sydatra.ebook.core.hidden.data.HBAnnotation annotation) {
		if (mSurfaceView == null) {
			return false;
		}
		
		return mSurfaceView.changeDrawingGraffiti(annotation);
	}
	
	@Override
	public jp.co.sydatra.ebook.core.hidden.data.HBAnnotation endDrawingGraffiti() {
		if (mSurfaceView == null) {
			return null;
		}
		
		return mSurfaceView.endDrawingGraffiti();
	}
	
	@Override
	public boolean isDrawingGraffiti() {
		if (mSurfaceView == null) {
			return false;
		}
		
		return mSurfaceView.isDrawingGraffiti();
	}
	
	@Override
	public void cancelGraffitiSelection() {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.cancelGraffitiSelection();
	}
	
	@Override
	public int getPageIndexAtPoint(float xRatio, float yRatio) {
		if (mSurfaceView == null) {
			return -1;
		}
		
		return mSurfaceView.getPageIndexAtPoint(xRatio, yRatio);
	}
	
	@Override
	public View createSubContentsViewer(String contentsId) {
		if (mSurfaceView == null) {
			return null;
		}
		
		return mSurfaceView.createSubContentsViewer(contentsId);
	}
	
	@Override
	public void setTTSTargetIndex(long startIndex, long endIndex) {
		if (mSurfaceView == null) {
			return;
		}
		
		mSurfaceView.setTTSTargetIndex(startIndex, endIndex);
	}
	
	@Override
	public boolean isTTSReadable() {
		if (mSurfaceView == null) {
			return false;
		}
		
		return mSurfaceView.isTTSReadable();
	}
	
	@Override
	public ArrayList<TTSReadableTextInfo> getTTSReadableTexts(long charIndex, int length) {
		if (mSurfaceView == null) {
			return null;
		}
		
		return mSurfaceView.getTTSReadableTexts(charIndex, length);
	}
	
	@Override
	public boolean isContainAtPage(int pageIndex, long characterIndex) {
		if (mSurfaceView == null) {
			return false;
		}
		
		return mSurfaceView.isContainAtPage(pageIndex, characterIndex);
	}
	
}
