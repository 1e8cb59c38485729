/*
 * Declares what a book renderer must provide and the value objects that pass across it. TapResult
 * holds what a tap on a page hit. SelectResult follows a text selection through screen points,
 * character indexes and pages, and can keep an editable annotation copy in step with those
 * indexes. RendererException tags a failure with an ErrorCode, and MutableAnnotation is an
 * editable snapshot of an HBAnnotation. The Renderer methods cover parsing content, per-page info
 * and drawing, search, taps and hilights, TTS text and disposal. PageRenderer draws one page into
 * a bitmap through a matrix.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.data.BookInfo;
import jp.co.sydatra.ebook.core.data.PageInfo;
import jp.co.sydatra.ebook.core.data.TTSReadableTextInfo;
import jp.co.sydatra.ebook.core.hidden.data.HBAnnotation;
import jp.co.sydatra.ebook.core.renderer.hilight.TextHilightManager;
import jp.co.sydatra.ebook.core.view.RendererManager;

public interface Renderer {

	///////////////////////////////////////////////////////////////////////////

	public static class TapResult {

		/**
		 * Kind of target a tap resolved to; EMPTY means nothing was hit. setCharacterIndex always
		 * sets INDEX and setAnnotationIndex always sets ANNOTATION, while setString stores
		 * whatever type the caller passes.
		 */
		public enum Type {
			EMPTY,
			INDEX,
			URL,
			DIAL,
			MAILTO,
			ANNOTATION,
			AUDIO,
			IMAGE,
			ATTACHMENT,
			TABLE
		}
	
		private Type       mType ;
		private long       mCharIndex ;
		private String     mString ;
		private int        mAnnotationIndex ;
		/**
		 * These three are created once and reset in place by setEmpty, so references taken from
		 * their getters stay the same objects and see later changes.
		 */
		private final Point mTapPoint;
		private final List<RectF> mAnnotationRects ;
		private final Map<String, String> mOtherParams;
	
		private boolean mDoubleTap;
		
		public TapResult() {
			mType            = Type.EMPTY ;
			mCharIndex       = -1L ;
			mString          = null ;
			mAnnotationIndex = -1 ;
			mTapPoint        = new Point() ;
			mAnnotationRects = new ArrayList<RectF>() ;
			mOtherParams     = new HashMap<String, String> ();
			mDoubleTap       = false;
			
			setEmpty() ;
		}
	
		/**
		 * Resets every field so one TapResult can be reused for the next tap; the tap point
		 * becomes (0,0), not null.
		 */
		public void setEmpty() {
			mType            = Type.EMPTY ;
			mCharIndex       = -1L ;
			mString          = null ;
			mTapPoint.set(0, 0) ;
			mAnnotationIndex = -1 ;
			mAnnotationRects.clear() ;
			mOtherParams.clear() ;
			mDoubleTap       = false;
		}
		
		public boolean isEmpty() { return mType == Type.EMPTY ; }

		/**
		 * Only the type and this one value change, so the last setter called decides the type:
		 * after setAnnotationIndex(3) then setCharacterIndex(10), the type is INDEX but
		 * getAnnotationIndex still returns 3.
		 */
		public void setCharacterIndex(long index) {
			mType      = Type.INDEX ;
			mCharIndex = index ;
		}

		public void setAnnotationIndex(int index) {
			mType            = Type.ANNOTATION ;
			mAnnotationIndex = index ;
		}

		public void setString(String aString, Type aType) {
			mType   = aType ;
			mString = aString ;
		}
	
		/**
		 * A null point is ignored and the previous coordinates stay; otherwise the coordinates are
		 * copied into the owned Point, so the caller's Point is not kept.
		 */
		public void setTapPoint(Point pt) { if (pt != null) mTapPoint.set(pt.x, pt.y) ; }

		/**
		 * Appends to the rectangles already held rather than replacing them; the RectF objects
		 * themselves are shared, not copied.
		 */
		public void addAnnotationRects(List<RectF> aRects) {
			mAnnotationRects.addAll(aRects) ;
		}

		/**
		 * Replaces the whole map with the given entries, so keys from an earlier call do not
		 * survive.
		 */
		public void setOtherParams(Map<String, String> params) {
			mOtherParams.clear() ;
			mOtherParams.putAll(params) ;
		}

		public int getAnnotationIndex() { return mAnnotationIndex ; }
		/**
		 * Returns the internal list; changes made by the caller alter this result.
		 */
		public List<RectF> getAnnotationRects() { return mAnnotationRects; }
		public long getCharacterIndex() { return mCharIndex ; }
		public Map<String, String> getOtherParams() { return mOtherParams ; }
		public String getString() { return mString ; }
		public Point getTapPoint() { return mTapPoint ; }
		public Type  getType() { return mType ; }
		public boolean isDoubleTap() { return mDoubleTap; }
		public void setDoubleTap(boolean doubleTap) { mDoubleTap = doubleTap; }
	}

	///////////////////////////////////////////////////////////////////////////

	/**
	 * Annotatin, Search等のハイライトを設定した結果を返す
	 */
	public static class SelectResult {
		
		private Point  mStartPoint ; // 選択(タッチ)開始ポイント		(Indexを取得する前の値)
		private Point  mEndPoint ;   // 選択(タッチ)終了ポイント		(Indexを取得する前の値)
		private String mString;      // 対応する文字列　　　　　　　　	(取得後の値)
		private RectF  mHitRect;     // 選択されたTextの開始ポイント	(取得後の値)
		private final List<RectF> mAllRects = new ArrayList<RectF>(); // 選択されている全ての矩形領域		(取得後の値)
		private long   mStartIndex;  // 選択されたTextの開始Index		(取得後の値)
		private long   mEndIndex;    // 選択されたTextの終了index		(取得後の値)
		private int    mStartPage;   // 選択されたTextの開始Page
		private int 	mEndPage;	 // 選択されたTextの終了Page
		
		private MutableAnnotation mEditingAnnotation = null;	// 編集中のAnnotation
		private int mEditingAnnotationIndex = -1;				// 編集中のAnnotationのIndex
		
		public SelectResult() { setEmpty(); }
		
		/**
		 * The start and end points get fresh Point copies, but the hit rect, the RectF entries and
		 * the editing annotation are shared with the source, so index changes through either
		 * result update the same MutableAnnotation.
		 */
		public SelectResult(SelectResult src) {
			mString          = src.mString;
			mHitRect         = src.mHitRect;
			mAllRects.addAll(src.getAllRects());
			mStartPoint      = new Point(src.mStartPoint);
			mEndPoint        = new Point(src.mEndPoint);
			mStartIndex      = src.mStartIndex;
			mEndIndex        = src.mEndIndex;
			mStartPage       = src.mStartPage;
			mEndPage         = src.mEndPage;
			mEditingAnnotation = src.mEditingAnnotation;
			mEditingAnnotationIndex = src.mEditingAnnotationIndex;
		}
		
		/**
		 * Negative values mark an unset index or page; isEmptyIndexes and isEditingAnnotation rely
		 * on -1.
		 */
		public void setEmpty() {
			this.mStartPoint = null;
			this.mEndPoint   = null;
			this.mString     = null;
			this.mHitRect    = null;
			this.mAllRects.clear();
			this.mStartIndex = -1L;
			this.mEndIndex   = -1L;
			this.mStartPage  = -1;
			this.mEndPage    = -1;
			this.mEditingAnnotation = null;
			this.mEditingAnnotationIndex = -1;
		}

		public void addHilightRects(List<RectF> rects) {
			this.mAllRects.addAll(rects);
		}

		public void addHilightRect(RectF rect) {
			this.mAllRects.add(rect);
		}

		/**
		 * The editing annotation always receives the smaller index as its start and the larger as
		 * its end, so a selection dragged backwards still gives an ordered range: start 50 with
		 * end 20 sets the annotation to 20..50.
		 */
		public void setStartIndex(long start) {
			this.mStartIndex = start;
            if (mEditingAnnotation != null) {
                mEditingAnnotation.setStartIndex(getMinIndex());
                mEditingAnnotation.setEndIndex(getMaxIndex());
            }
		}
		
		public void setEndIndex(long end) {
			this.mEndIndex = end;
            if (mEditingAnnotation != null) {
                mEditingAnnotation.setStartIndex(getMinIndex());
                mEditingAnnotation.setEndIndex(getMaxIndex());
            }
		}
		
		/**
		 * Gives the order-independent lower bound whether the user dragged forwards or backwards;
		 * getMaxIndex gives the upper bound.
		 */
		public long getMinIndex() {
			return Math.min(mStartIndex, mEndIndex);
		}
		
		public long getMaxIndex() {
			return Math.max(mStartIndex, mEndIndex);
		}

        /**
         * Same ordering for pages, so a selection that runs back across a page break still yields
         * first and last page.
         */
        public int getMinPage() {
            return Math.min(mStartPage, mEndPage);
        }

        public int getMaxPage() {
            return Math.max(mStartPage, mEndPage);
        }
        
        /**
         * 全てのヒットしたRectを内包する最小のrectのleftTopを返す
         * @return 左上座標
         */
        public PointF getLeftTopPoint() {
        	// The union starts from an empty RectF, which Android's union replaces with the first
        	// non-empty rect; zero-size rects are skipped. For (10,20,50,30) and (5,40,60,55) this
        	// returns (5,20), and with no rects it returns (0,0).
        	RectF result = new RectF();
        	for (RectF rect : mAllRects) {
        		result.union(rect);
        	}
        	return new PointF(result.left, result.top);
        }
        
        /**
         * 全てのヒットしたRectを内包する最小のrectのrightBottomを返す
         * @return 右下座標
         */
        public PointF getRightBottomPoint() {
        	// Built the same way as getLeftTopPoint; for the same two rects this returns (60,55).
        	RectF result = new RectF();
        	for (RectF rect : mAllRects) {
        		result.union(rect);
        	}
        	return new PointF(result.right, result.bottom);
		}

        /**
         * The annotation is copied into a MutableAnnotation, so later index edits never reach the
         * passed object; null clears the copy, but the index is stored as given either way.
         */
        public void setEditingAnnotation(HBAnnotation annotation, int idx) {
            mEditingAnnotation = (annotation != null) ?
                new MutableAnnotation(annotation) : null;
            this.mEditingAnnotationIndex = idx;
        }

		public List<RectF> getAllRects() {
			return mAllRects;
		}

		public MutableAnnotation getEditingAnnotation() {
			return mEditingAnnotation;
		}

		public int getEditingAnnotationIndex() {
			return mEditingAnnotationIndex;
		}

		public long    getEndIndex() { return mEndIndex; }

		public int		 getEndPage() { return mEndPage; }
		
		public Point    getEndPoint() { return mEndPoint; }

		public RectF    getHitRect() {	return mHitRect; }

		public long    getStartIndex() { return mStartIndex; }

		public int getStartPage() { return mStartPage; }

		public Point    getStartPoint() { return mStartPoint; }

		public String   getString() { return mString; }

		public boolean isEditingAnnotation() {
			// Requires both a copy and a non-negative index, so an index set with a null
			// annotation still reads as not editing.
			return mEditingAnnotation != null && mEditingAnnotationIndex >= 0;
		}
		/**
		 * True when either end is unset, even if the other holds a valid index.
		 */
		public boolean isEmptyIndexes() { return mStartIndex < 0 || mEndIndex < 0; }

		/**
		 * Only the start point is checked; the end point may be null while this returns false.
		 */
		public boolean isEmptyPoints()  { return mStartPoint == null; }

		public void setEmptyIndexes()   { mStartIndex = -1L; mEndIndex   = -1L; }

		public void setEmptyPoints()    { mStartPoint =  null; mEndPoint =  null; }

		public void setEndPage(int endPage) { this.mEndPage = endPage; }
		
		public void setEndPoint(Point endPoint) { this.mEndPoint = endPoint; }

		public void setHitRect(RectF hitRect) { this.mHitRect = hitRect; }

		public void setStartPage(int startPage) { this.mStartPage = startPage; }

		public void setStartPoint(Point startPoint) { this.mStartPoint = startPoint; }
		
		public void setString(String string) { this.mString = string; }
	}

	///////////////////////////////////////////////////////////////////////////

	public static class RendererException extends Exception {
		
		/**
		 * Failure categories; the two-argument and three-argument constructors prefix the message
		 * with the code name.
		 */
		public enum ErrorCode {
			UNKNOWN,
			CONSTRUCTOR_ERROR,
			PARSE_CONTENT_ERROR,
			LOAD_PAGE_ERROR,
			TEMP_USER_SIZE_ERROR,	// 用意された一時ディレクトリの容量不足
			TEMP_EXTRA_SIZE_ERROR, 	// 端末の全一時ディレクトリの容量不足
			
			// version系
			VERSION_ERROR,
			LOAD_TIMEOUT_ERROR,		// ファイル更新終了チェック時のタイムアウトエラー
			
			XMDF_COMICFLOW_ERROR
		}
		
		private static final long serialVersionUID = 3737161003952621216L;
		
		private ErrorCode mErrorCode;
		
		public RendererException(ErrorCode code, String detailMessage) {
			// For LOAD_PAGE_ERROR and "page 3" the message becomes "LOAD_PAGE_ERROR: page 3".
			super(code.name() + ": " + detailMessage);
			mErrorCode = code;
		}
		
		public RendererException(ErrorCode code, String detailMessage, Throwable throwable) {
			super(code.name() + ": " + detailMessage, throwable);
			mErrorCode = code;
		}
		
		public RendererException(String detailMessage) {
			// The message is kept as given, without a code prefix, and the code falls back to
			// UNKNOWN.
			super(detailMessage);
			mErrorCode = ErrorCode.UNKNOWN;
		}

		public ErrorCode getErrorCode() {
			return mErrorCode;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	
	public static class MutableAnnotation implements HBAnnotation {

		private long mStartIndex;
		private long mEndIndex;
		private int mDrawColor;
		private boolean mUnderline;

		/**
		 * Snapshots range, colour and underline from the source; graffiti paths are not copied,
		 * and the graffiti getters below return fixed empty values.
		 */
		public MutableAnnotation(HBAnnotation ori) {
			mStartIndex = ori.getStartIndex();
			mEndIndex = ori.getEndIndex();
			mDrawColor = ori.getDrawColor();
			mUnderline = ori.isUnderLine();
		}

		@Override
		public long getStartIndex() {
			return mStartIndex;
		}

		public void setStartIndex(long startIndex) {
			mStartIndex = startIndex;
		}

		@Override
		public long getEndIndex() {
			return mEndIndex;
		}

		public void setEndIndex(long endIndex) {
			mEndIndex = endIndex;
		}

		@Override
		public int getDrawColor() {
			return mDrawColor;
		}

		public void setDrawColor(int drawColor) {
			mDrawColor = drawColor;
		}

		@Override
		public HBPath getGraffitiPath(int index) {
			// mutableではGraffitiをサポートしない
			return null;
		}

		@Override
		public int getGraffitiPathCount() {
			// mutableではGraffitiをサポートしない
			return 0;
		}

		@Override
		public float getGraffitiStrokeWidthScale() {
			// mutableではGraffitiをサポートしない
			return 0;
		}

		@Override
		public boolean isUnderLine() {
			return mUnderline;
		}

		public void setUnderline(boolean bool) {
			mUnderline = bool;
		}
	}

	///////////////////////////////////////////////////////////////////////////

	public int getMaxPage();

	public HBReader getReader();
	
	public BookInfo getBookInfo();
	
	public void setAsyncCallback(RendererManager.AsyncReflowCallback instance);
	
	public int parseContent(ReflowConfig rc) throws RendererException;

    public boolean parsePage() throws RendererException ;
    
    public void buildCache(int hashCode);

    public PageRenderer createPageRenderer(String pageCssFile, int width, int height);
	
	public void recycleCache();
	
	public void setEditingAnnotationIndex(int index);

	public SelectResult selectTextPoint(int pageIndex, Point startPoint, boolean aRL);

	public SelectResult releaseTextPoint();

	public void clearTextPoint();

	public PageInfo getPageInfo(int pageIndex) throws RendererException;

	public void render(Canvas canvas, RectF rect, boolean drawAnnotation, int pageIndex) throws RendererException;

	public Bitmap renderToBitmap(Bitmap tempBitmap, RectF dispRect, int pageIndex) throws RendererException ;
	
	public Bitmap renderClipToBitmap(Bitmap tempBitmap, RectF clipRect, int pageIndex) throws RendererException ;
	
	/**
	 * Some methods here identify pages by index and others by a page hash; this maps a character
	 * index to that hash.
	 */
	public int getPageHashAtCharacterIndex(long index)  throws RendererException;
	
	public boolean isLoadedPage(int pageHash) throws RendererException;
	
	public String getPageLabel(int pageIndex);
	
	///////////////////////////////////////////////////////////////////////////
	// Search
	
	public long searchNext(String aSearchString, int pageHash) throws RendererException ;
	
	public long searchPrev(String aSearchString, int pageHash) throws RendererException ;
	
	public long searchText(String aSearchString, int pageHash) throws RendererException ;

	public void cancelSearch() throws RendererException ;
	
	///////////////////////////////////////////////////////////////////////////
	// Hilight
	
	public TapResult touchToPage(int pageIndex, PointF point, boolean doubleTap) throws RendererException;

	public TextHilightManager.PageHilighter getPageHilighter(int pageHash);
	
	///////////////////////////////////////////////////////////////////////////

	public static interface PageRenderer {
		
		/**
		 * Draws the page into the caller's bitmap, with the matrix applied as the transform.
		 */
		public void render(Bitmap bitmap, Matrix matrix);
		
		public int getBackgroundColor();
		
		public Point getSize();
		
		public boolean isVertical();

		public void dispose();
	}

	
	/** 
	 * End処理
	 */
	public void dispose() throws RendererException ; 
	
	/**
	 * RendererのInterruptメソッド
	 */
	public void interrupt() throws RendererException ;
	
	public Bitmap getThumbnail(int width, int height) throws RendererException;
	
	public long getVisibleCharactorIndex(int pageHash, RectF dispRect, RectF clinetBounds) throws RendererException ;
	
	/**
	 * Annotation設定
	 */
	public void setAnnotations(List<? extends HBAnnotation> aAnnotations);

	public void prepareForRender(int pageHash);
	
	/**
	 * Color Mode Setting
	 */
	public boolean setColorFilterType(int colorFilterType);

	//forTTS Util
	public void setTTSTargetIndex(long startIndex, long endIndex);
	public boolean isContainAtPage(int pageIndex, long charIdx);
	public TTSReadableTextInfo getTTSReadableText(long startIdx, int pageHash);

	public ArrayList<TTSReadableTextInfo> getTTSReadableTexts(long startIdx, int pageHash);

	public boolean isTTSReadable();

}
