/*
 * Base renderer that holds the reader, the book info, the page info map and a TextHilightManager,
 * and gives the Renderer methods default answers: no hit, -1, false, null or an empty list. Text
 * selection, annotations, the TTS target range and the color filter are handed to the highlight
 * manager, which shares the same BookInfo instance. dispose drops the reader, closing it only when
 * the constructor was told to, and clears the shared state; finalize calls dispose again. Static
 * helpers fit a document into a view, and protected helpers scale and clip a canvas before drawing
 * a bitmap.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.sydatra.ebook.core.HBCoreUtil;
import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.data.BookInfo;
import jp.co.sydatra.ebook.core.data.PageInfo;
import jp.co.sydatra.ebook.core.data.TTSReadableTextInfo;
import jp.co.sydatra.ebook.core.hidden.data.HBAnnotation;
import jp.co.sydatra.ebook.core.renderer.hilight.TextHilightManager;
import jp.co.sydatra.ebook.core.view.RendererManager;

abstract public class AbstractRenderer implements Renderer {
	/**
	 * Set by dispose; nothing in this class reads it.
	 */
	protected boolean mDisposed = false;
	/**
	 * When false, dispose only drops the reference and the caller must close the reader itself.
	 */
	protected boolean mCloseReaderOnDispose = true;
	
	/**
	 * Created empty here and set to null by dispose, so subclasses must not use it after disposal.
	 */
	protected LinkedHashMap<Integer, PageInfo> mPageInfoMap;
	protected final TextHilightManager mHilightManager = new TextHilightManager();
	protected int mFilterType = 0;
	protected HBReader mReader;
	protected BookInfo mBookInfo;
	/**
	 * Set by interrupt and never cleared in this class.
	 */
	protected boolean mInterrupted = false;
	protected RendererManager.AsyncReflowCallback mAsyncReflowCallback;
	
	protected AbstractRenderer(HBReader reader,boolean closeOnDisposed) throws RendererException{
		mCloseReaderOnDispose = closeOnDisposed;
		mReader = reader;
		mBookInfo = new BookInfo();
		mPageInfoMap = new LinkedHashMap<Integer, PageInfo>();

		// The manager gets the same BookInfo object that getBookInfo returns, so changes seen
		// through one are seen through the other.
		mHilightManager.setBookInfo(mBookInfo);
	}
	
	@Override public void dispose()
	{
		// After the first call mReader is null, so a later call from finalize does not close the
		// reader a second time.
		if (mReader != null) {
			if (mCloseReaderOnDispose) {
				mReader.close();
			}
			mReader = null;
		}
		mBookInfo = null;
		mPageInfoMap = null;
		mDisposed = true;
	}
	
	@Override protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	@Override public PageRenderer createPageRenderer(String key,int viewWidth,int viewHeight) {
		return null;
	}

	/**
	 * Only PDF books carry page labels; the other renderers have none.
	 */
	@Override
	public String getPageLabel(int pageIndex) {
		return null;
	}

	@Override
	public TextHilightManager.PageHilighter getPageHilighter(int pageIndex) {
		return mHilightManager.getPageHilighter(pageIndex);
	}

	@Override
	public boolean parsePage() throws RendererException {
		return true;
	}

	@Override
	public Bitmap renderToBitmap(Bitmap bitmap, RectF drawRect, int flags)
			throws RendererException {
		// Both bitmap methods behave the same here: they wrap the given bitmap in a Canvas, call
		// render with the flag true, and return the same bitmap they were passed.
		Canvas canvas = new Canvas(bitmap);
		this.render(canvas, drawRect, true, flags);
		return bitmap;
	}

	@Override
	public Bitmap renderClipToBitmap(Bitmap bitmap, RectF drawRect, int flags)
			throws RendererException {
		Canvas canvas = new Canvas(bitmap);
		this.render(canvas, drawRect, true, flags);
		return bitmap;
	}

	@Override
	public long getVisibleCharactorIndex(int pageIndex, RectF drawRect,
			RectF visableRect) throws RendererException {
		// By default the page index itself is returned as the character index.
		return pageIndex;
	}

	@Override
	public void cancelSearch() {
		mHilightManager.cancelHilightSearch();
	}

	@Override
	public boolean isContainAtPage(int pageIndex,long characterIndex)
	{
		return false;
	}

	@Override
	public long searchNext(String text, int fromIndex) {
		return -1;
	}

	@Override
	public long searchPrev(String text, int fromIndex) {
		return -1;
	}

	@Override
	public long searchText(String text, int fromIndex) {
		return -1;
	}

	@Override
	public SelectResult selectTextPoint(int pageIndex, Point pos, boolean isBegin) {
		return mHilightManager.selectTextPoint(pageIndex, pos, isBegin);
	}

	@Override
	public SelectResult releaseTextPoint() {
		return mHilightManager.releaseTextPoint();
	}

	@Override
	public void clearTextPoint() {
		mHilightManager.clearTextPoint();
	}

	@Override
	public TapResult touchToPage(int pageIndex, PointF location,boolean doOver)
			throws RendererException {
		return null;
	}

	@Override
	public BookInfo getBookInfo() {
		return mBookInfo;
	}

	@Override
	public int getPageHashAtCharacterIndex(long characterIndex) throws RendererException {
		// The cast keeps only the low 32 bits, so indexes outside the int range wrap around.
		return (int)characterIndex;
	}

	@Override
	public boolean isLoadedPage(int pageIndex) {
		return true;
	}

	@Override
	public void interrupt() {
		mInterrupted = true;
	}

	@Override
	public HBReader getReader() {
		return mReader;
	}

	@Override
	public TTSReadableTextInfo getTTSReadableText(
			long startTTSIndex, int maxTTSText) {
		return null;
	}

	@Override
	public boolean isTTSReadable() {
		return false;
	}

	@Override
	public void setAsyncCallback(RendererManager.AsyncReflowCallback callback) {
		mAsyncReflowCallback = callback;
	}

	@Override
	public void setAnnotations(List<? extends HBAnnotation> annotations) {
		mHilightManager.setAnnotations(annotations);
	}
	
	@Override
	public void setEditingAnnotationIndex(int index) {
		mHilightManager.setEditingAnnotationIndex(index);
	}
	
	@Override
	public boolean setColorFilterType(int filterType) {
		mFilterType = filterType;
		mHilightManager.setFilterType(filterType);
		// Stores the filter and passes it to the highlight manager, but always returns false.
		return false;
	}

	@Override
	public void setTTSTargetIndex(long startTTSIndex, long endTTSIndex) {
		mHilightManager.setTTSTargetIndex(startTTSIndex, endTTSIndex);
	}

	@Override
	public ArrayList<TTSReadableTextInfo> getTTSReadableTexts(long startTTSIndex,
			int maxTTSText) {
		return new ArrayList<TTSReadableTextInfo>();
	}
	
	//  --- Utility
	
	static public final Rect calcDrawRect(float w,float h,final float docwidth,final float docheight) {
		
		// Uses the smaller of the two scales so the whole document fits, then centers it. Example:
		// view 1080x1920 and document 600x800 give scales 1.8 and 2.4, so the scale is 1.8 and the
		// rect is 1080x1440. Its center (540,720) moves to (540,960), which gives the rect
		// 0,240,1080,1680.
		Rect rc = new Rect();
		final float scaleX = w / docwidth;
		final float scaleY = h / docheight;
		final float scale = Math.min(scaleX, scaleY);
		
		rc.set(0, 0, Math.round(docwidth * scale), Math.round(docheight * scale));
		
		rc.offset((int)(w/2f)-rc.centerX(), (int)(h/2f)-rc.centerY());

		return rc;
	}

	/**
	 * Same fit and centering as calcDrawRect, but with no rounding, so the edges can fall between
	 * pixels.
	 */
	static public final RectF calcDrawRectF(float w,float h,final float docwidth,final float docheight) {
		RectF rc = new RectF();
		final float scaleX = w / docwidth;
		final float scaleY = h / docheight;
		final float scale = Math.min(scaleX, scaleY);
		
		rc.set(0, 0, docwidth * scale, docheight * scale);
		
		rc.offset(w/2f-rc.centerX(), h/2f-rc.centerY());
		
		return rc;
	}

	protected String getTempPath() {
		File path = mReader.getTempPath();
		// Falls back to the app cache directory when the reader gives no path or the path is an
		// existing file. Otherwise the directory is created if needed.
		if (path == null || path.isFile()) {
			return HBCoreUtil.getContext().getCacheDir().getPath();
		}
		path.mkdirs();
		return path.getPath();
	}
	
	protected void clipOutPath(Canvas canvas,Path path) {
		canvas.clipOutPath(path);
	}
	
	protected void clipOutRect(Canvas canvas,RectF rect) {
		canvas.clipOutRect(rect);
	}
	
	protected void clipUnionRect(Canvas canvas,RectF rect) {
		canvas.clipRect(rect);
	}
	
	//---
	protected void drawBitmapWithClip(Canvas canvas,float scaleX,float scaleY,Bitmap bitmap,Paint p,Path clipPath) {
		// save and restore keep the scale and clip from affecting later drawing. The bitmap is
		// drawn at the origin in scaled space, so it covers scaleX times its width.
		canvas.save();
		canvas.scale(scaleX, scaleY);
		canvas.clipPath(clipPath);
		canvas.drawBitmap(bitmap, 0, 0, p);
		canvas.restore();
	}

	protected void drawBitmapWithClipOut(Canvas canvas,float scaleX,float scaleY,Bitmap bitmap,Paint p,Path clipOutPath) {
		canvas.save();
		canvas.scale(scaleX, scaleY);
		// With a null path, the bitmap is only scaled and nothing is clipped out.
		if (clipOutPath != null) {
			clipOutPath(canvas,clipOutPath);
		}
		canvas.drawBitmap(bitmap, 0, 0, p);
		canvas.restore();
	}
}
