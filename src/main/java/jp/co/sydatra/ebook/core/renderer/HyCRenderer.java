/*
 * Opens and draws a comic book stored as tagged binary files, each found among the reader's
 * entries. The constructor finds the contents-description file, reads its metadata and episode
 * list, then loads the index file it names. The index yields one HyCPageInformation per shown
 * page, and each two-page spread becomes two consecutive entries. Each page's layout file (sign
 * SDCPAGE) and anchor file (sign SDCANCH) is parsed only when first needed, into arrays that
 * parseContent allocates, so parseContent must run before any per-page call. Drawing goes through
 * a small least-recently-used map of PageCache objects, and these decode images on demand into one
 * shared Bitmap.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.sydatra.ebook.core.HBCoreUtil;
import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.data.BookInfo;
import jp.co.sydatra.ebook.core.data.PageInfo;
import jp.co.sydatra.ebook.core.util.DebugUtil;

public class HyCRenderer extends AbstractRenderer {
	
	/**
	 * Signatures that HyCDataFactory checks at the start of each file. Eight header bytes are
	 * read, but only as many as the sign has characters are compared, so with these
	 * seven-character signs the eighth byte is ignored.
	 */
	private static final String CTD = "SDCOMIC";
	private static final String IDT = "SDCINDX";

	private static final String PGD = "SDCPAGE";
	private static final String ACD = "SDCANCH";
	
	private String mCTDFile;//cdtFile name
	/**
	 * Set by loadContentsDescription from CD_TAG_INDEX_FILE_NAME and read by the constructor right
	 * afterwards, which is why the contents file must be loaded first.
	 */
	private String mIDTFile;//cditFile name

	/**
	 * Raw IT binding value from the index. calcSpreadOffset compares it with the
	 * ITBindingDirection constants to decide which half of a spread a page shows.
	 */
	private int mBindingDirection;//from cditData: bindingdirection
	private int mEpisodeCount;//from cdtData: episode count			
	private HyCEpisodeInformation[] mEpisodeArray;//from cditData
	/**
	 * One entry per shown page, and the array index is the page hash used by every public method.
	 * A two-page spread takes two neighbouring slots that share one page file and one anchor file.
	 */
	private HyCPageInformation[] mPageArray;//from cditData
	/**
	 * Lazy per-page caches with the same length as mPageArray. They stay null until parseContent
	 * allocates them, and a slot stays null while parsing fails or its data is not yet downloaded.
	 */
	private HyCAnchorDescription[] mAnchorDescriptionArray;
	private HyCPageDescription[] mPageDescriptionArray;
	
	/**
	 * The only decoded image kept. getImage decodes into it again when the next image has the same
	 * size, so a returned bitmap must be drawn before another image is requested.
	 */
	private Bitmap mBitmapCache = null;
	private final BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();

	/**
	 * Scratch space handed to BitmapFactory as inTempStorage on every decode.
	 */
	private byte[] mTempDecodeBuffer = new byte[16384];
    
	private Paint mHyCPaint;
	/**
	 * Upper bound on PageCache entries, replaced by buildCache.
	 */
	private int mCacheCount = 2;
	
    /**
     * Size of page 0's first layer, set once in parseContent. getPageCache uses it as the drawing
     * area for every page.
     */
    private RectF mBasePageRect;//pageWidth and pageHeight
    /**
     * Kept in recency order because getPageCache removes and re-inserts a page on each hit, so the
     * first key is always the least recently used page.
     */
    private LinkedHashMap<Integer, PageCache> mPageCacheMap;
    
	public HyCRenderer( HBReader reader , boolean progressive ) throws Renderer.RendererException {
		super( reader , progressive );
		mHyCPaint = new Paint();
		// Filtering starts off; render switches it per call from its highQuality flag and
		// getThumbnail turns it on.
		mHyCPaint.setFilterBitmap( false );
		
		mCTDFile = null;
		try {
			DebugUtil.logd("loading start");
			// cdt
			mCTDFile = findFilePath( mReader, ".CTD", 3000L );
			if( mCTDFile.length() <= 0 ){
				throw new Renderer.RendererException( Renderer.RendererException.ErrorCode.CONSTRUCTOR_ERROR, "CTD File :" + mCTDFile );
			}
			// createHyCData returns null when the signature does not match, and
			// loadContentsDescription reports null as CTD_VALUE_INVALID.
			loadContentsDescription( HyCDataFactory.createHyCData(mReader.getByteBuffer(mCTDFile), CTD) );
			DebugUtil.logd("ctd complete");
			// cdit
			ByteBuffer idtBuffer = getByteBuffer( mReader, mIDTFile, 3000L );
			if( idtBuffer == null ){
				throw new Renderer.RendererException( Renderer.RendererException.ErrorCode.CONSTRUCTOR_ERROR, "IDTData is null" );
			}
			// loadIndexTable checks its episode count against mEpisodeCount from the contents
			// file, so it relies on the step above as well.
			loadIndexTable( HyCDataFactory.createHyCData(idtBuffer, IDT) );
			DebugUtil.logd("itx complete");
			mPageCacheMap = new LinkedHashMap<Integer, PageCache>(2);
			
			mBookInfo.setBookFormat("HyC");
			mBookInfo.setContentType( BookInfo.CONTENT_IMAGE );
			mBookInfo.setGraffitiDrawingEnabled(true);
		} catch( HyCException e ){
			switch( e.getErrorCode() ){
			case TIMEOUT:
				throw new Renderer.RendererException( Renderer.RendererException.ErrorCode.LOAD_TIMEOUT_ERROR, "Timeout", e );
			case FORMAT_VERSION_UNMATCHED:
				throw new Renderer.RendererException( Renderer.RendererException.ErrorCode.VERSION_ERROR, "Version unmatched", e );
			case TAGDATA_MAGIC_NOT_MATCH:
			case UNKNOWN:
			default:
				throw new Renderer.RendererException( Renderer.RendererException.ErrorCode.CONSTRUCTOR_ERROR, "Other", e );
			}
		} catch (Exception e) {
			throw new Renderer.RendererException( Renderer.RendererException.ErrorCode.CONSTRUCTOR_ERROR, "Unknown", e );
		}
	}

	/**
	 * Does the one-time layout setup and returns the page hash to open. Page hashes equal
	 * character indexes here (see getPageInfo), so the config's char index maps straight to a
	 * page. The first call allocates the description caches, parses every page at once when the
	 * reader is not progressive, and takes the book page size from page 0. Later calls skip all of
	 * that and only return the hash.
	 */
	@Override
	public int parseContent(ReflowConfig reflowConfig) throws Renderer.RendererException {
		int pageHash = getPageHashAtCharacterIndex(reflowConfig.getCharIndex());
		boolean progressive = mReader.isProgressive();
		//これらの条件がfalseの場合は初回の配置処理済み
		if ( mAnchorDescriptionArray == null || mPageDescriptionArray == null) {
			mAnchorDescriptionArray = new HyCAnchorDescription[mPageArray.length];
			mPageDescriptionArray = new HyCPageDescription[mPageArray.length];
			HyCPageDescription targetPageDescription = null;
			try{
				// A reader that is not progressive already holds every file, so all descriptions
				// and anchors are parsed and cached up front.
				if (!progressive) {
					for (int i = 0; i < mPageArray.length; i++) {
						getPageDescription(i);
						getAnchorDescription(i);
					}
				}
				targetPageDescription = getPageDescription(0);
				// Polls page 0 up to 50 times with 100 ms sleeps, about five seconds in all.
				// getPageDescription stores a null result, and a null slot is parsed again on the
				// next call, so each pass really retries. A reader that is not progressive stops
				// after the first try, because its data will not change.
				for (int i = 0; i < 50; i++) {
					targetPageDescription = getPageDescription(0);
					if (targetPageDescription != null || !progressive) {
						break;
					}
					SystemClock.sleep(100);
				}
				if(targetPageDescription == null){
					if(progressive){
						throw new Renderer.RendererException( Renderer.RendererException.ErrorCode.LOAD_TIMEOUT_ERROR, "pgd was not downloaded while 5sec.");
					}else{
						throw new Renderer.RendererException( Renderer.RendererException.ErrorCode.UNKNOWN, "pgd was broken?");
					}
				}
				DebugUtil.logd("pgd complete");

				// When the requested page, or the page after it, has not arrived yet, the book
				// opens at page 0, which was just confirmed loaded.
				if (mReader.isProgressive() && !isLoadedPageForParse(pageHash)) {
					pageHash = 0;
				}
				// The book page size is page 0's first layer. For example, a 1200x1800 layer gives
				// mBasePageRect (0,0,1200,1800). A spread on page 0 counts only half its width,
				// because calcSpreadRect halves it.
				Rect layerRect = targetPageDescription.getFirstLayerRect();
				mBasePageRect = new RectF(0, 0, layerRect.width(), layerRect.height());
			}catch( Renderer.RendererException e ){
				throw e;
			}catch(Exception e ){
				throw new Renderer.RendererException( Renderer.RendererException.ErrorCode.UNKNOWN, "exception occured", e);
			}
			// A zero size is rejected here, because later scaling in calcClipRect and
			// calcFitBindingRect divides by these sizes.
			if (mBasePageRect.width() == 0 || mBasePageRect.height() == 0) {
				throw new Renderer.RendererException(Renderer.RendererException.ErrorCode.PARSE_CONTENT_ERROR, "all layer size = 0");
			}
			mBookInfo.setPageSize((int) mBasePageRect.width(), (int) mBasePageRect.height());
			mBookInfo.setProgressState( progressive ? 2 : 0 );
		}
		return pageHash;
	}

	/**
	 * With a reader that is not progressive every page was parsed in parseContent, so this only
	 * marks the book complete and returns true. Progressive readers get false and no work.
	 */
	@Override
	public boolean parsePage() {
		if(!mReader.isProgressive()) {
			mBookInfo.setProgressState(BookInfo.PROGRESS_STATE_COMPLETE);
			return true;
		}
		return false;
	}
	
	/**
	 * Frees the shared decode bitmap. The next getImage then decodes into a new bitmap instead of
	 * reusing one.
	 */
	@Override
	public void recycleCache(){
		if( mBitmapCache != null ){
			mBitmapCache.recycle();
			mBitmapCache = null;
		}
	}
	
	/**
	 * Drops the parsed tables and the decode buffer. Any per-page call after this would index null
	 * arrays, so this must be the last call on the renderer.
	 */
	@Override
	public void dispose(){
		mAnchorDescriptionArray = null;
		mPageDescriptionArray = null;
		
		mCTDFile = null;
		mIDTFile = null;
		mEpisodeArray = null;
		mPageArray = null;
		mTempDecodeBuffer = null;
		
		super.dispose();
	}

	/**
	 * Page hash equals page index. prev is hash - 1, which is -1 for page 0, and next becomes -1
	 * past the last page. For example, with 10 pages hash 9 gives prev 8 and next -1. Viewports,
	 * episode title, spread and page size are set again on every call, even for an entry found in
	 * mPageInfoMap. The hash must be below getMaxPage(), because mPageArray is indexed directly.
	 */
	@Override
	public PageInfo getPageInfo(int pageHash) {
		if(pageHash < 0) return null;


		PageInfo info = mPageInfoMap.get( pageHash );
		if( info == null ){
			int prev = pageHash - 1;
			int next = pageHash + 1;
			if( next >= mPageArray.length ) next = -1;

			info = new PageInfo();
			info.setPageHashes( pageHash, prev, next );
			info.setCharacterIndex(pageHash);
			info.setSeekIndex(pageHash);
			// Binding alternates by parity through getPageBinding, so facing pages align toward
			// opposite edges.
			info.setBinding( getPageBinding(pageHash) );
		}

		HyCPageInformation pageInfo = mPageArray[pageHash];
		info.setViewports( getViewports(pageHash) );
		info.setEpisodeTitle(pageInfo.getEpisodeInfo().getEpisodeTitle());
		
		// Both halves of a two-page spread were given TO_NEXT and FROM_PREV in loadIndexTable, so
		// each half reports its side of the spread here.
		switch (pageInfo.getContinueDirection()) {
		case HyCRenderer.ITPContinueDirection.ITP_CONTINUE_TO_NEXT:
			info.setPageSpread(PageInfo.PageSpread.SPREAD_TO_NEXT);
			break;
		case HyCRenderer.ITPContinueDirection.ITP_CONTINUE_FROM_PREV:
			info.setPageSpread(PageInfo.PageSpread.SPREAD_FROM_PREV);
			break;
		case HyCRenderer.ITPContinueDirection.ITP_NO_CONTINUE:
		default:
			info.setPageSpread(PageInfo.PageSpread.NONE);
			break;
		}
		
	    info.setPageSize(mBookInfo.getPageWidth(), mBookInfo.getPageHeight());
		
	    return info;
	}

	/**
	 * Decodes every image of every layer of the page, so the reader has fetched its bytes before
	 * drawing. Each decode replaces mBitmapCache, so only the last image stays decoded afterwards.
	 * Pages whose description is not available are skipped quietly.
	 */
	@Override
	public void prepareForRender(int pageHash) {
		
		HyCPageDescription pageDisc = getPageDescription( pageHash );
		if( pageDisc == null ) return;
		
		int layerCount = pageDisc.getLayerCount();
		for( int layerIndex = 0; layerIndex < layerCount; layerIndex++ ){
			String[] imageFiles = pageDisc.getImageFiles( layerIndex );
			for( String imageFile : imageFiles ){
				getImage( imageFile );
			}
		}
	}

	/**
	 * Counts shown pages, so a two-page spread adds two.
	 */
	@Override
	public int getMaxPage() {
		return mPageArray.length;
	}

	/**
	 * No hit areas are checked. Every tap gives an IMAGE result with an empty string at the tap
	 * point truncated to whole pixels.
	 */
	@Override
	public Renderer.TapResult touchToPage(int pageIndex, PointF point, boolean chechTts) {
		Renderer.TapResult result = new Renderer.TapResult();
		result.setTapPoint( new Point((int)point.x,(int)point.y) );
		result.setString("", Renderer.TapResult.Type.IMAGE);
		return result;
	}
	
	/**
	 * Reads the contents-description tags in order: a format version starting with "001", a
	 * non-empty index file name, title, author, publisher, a non-zero episode count, and then one
	 * record per episode. A failed check throws a HyCException, which the constructor turns into a
	 * renderer error.
	 */
	private void loadContentsDescription( HyCData cdtData ) throws HyCException{

		if( cdtData == null ){
			throw new HyCException( HyCException.ErrorCode.CTD_VALUE_INVALID, "data is null" );
		}
		
		//format version
		String fmtVersion = cdtData.getString(CDTag.CD_TAG_FORMAT_VERSION);
		
		if( !fmtVersion.startsWith("001") ){
			throw new HyCException( HyCException.ErrorCode.FORMAT_VERSION_UNMATCHED, "CD_TAG_FORMAT_VERSION invalid : " + fmtVersion  );
		}
		//cdt get information
		
		mIDTFile = cdtData.getString( CDTag.CD_TAG_INDEX_FILE_NAME );
		if( mIDTFile == null || mIDTFile.length() == 0  ){
			throw new HyCException( HyCException.ErrorCode.CTD_VALUE_INVALID, "CD_TAG_INDEX_FILE_NAME invalid" );
		}
		
		//book info get information
		mBookInfo.setTitle( cdtData.getString( CDTag.CD_TAG_TITLE_NAME ));
		mBookInfo.setAuthor( cdtData.getString( CDTag.CD_TAG_AUTHOR ) );
		mBookInfo.setPublisher( cdtData.getString( CDTag.CD_TAG_PUBLISHER));
		
		//Episode Area
		
		mEpisodeCount = cdtData.getUInt16( CDTag.CD_TAG_EPISODE_COUNT );
		if( mEpisodeCount == 0 ){
			throw new HyCException( HyCException.ErrorCode.CTD_VALUE_INVALID, "CD_TAG_EPISODE_COUNT invalid : " + mEpisodeCount );
		}
		mEpisodeArray = new HyCEpisodeInformation[mEpisodeCount];
		
		if( !cdtData.seekTag( CDTag.CD_TAG_EPISODE_INFORMATION ) ){
			throw new HyCException( HyCException.ErrorCode.CTD_VALUE_INVALID, "CD_TAG_EPISODE_INFORMATION not found" );
		}
		
		// Episode records follow one another from the tag's payload: a uint16 episode number and
		// then two length-prefixed strings, title and sort key.
		for (int i = 0; i < mEpisodeCount; i++) {
			HyCEpisodeInformation ei = new HyCEpisodeInformation();
			ei.setEpisodeNumber(cdtData.getUInt16());
			ei.setEpisodeTitle(cdtData.getString());
			ei.setEpisodeTitleSortKey(cdtData.getString());
			if( ei.getEpisodeTitle() == null ) ei.setEpisodeTitle("");
			if( ei.getEpisodeTitleSortKey() == null ) ei.setEpisodeTitleSortKey("");
			mEpisodeArray[i] = ei;
		}
	}

	/**
	 * Builds mPageArray from the index data. The index must hold the same episode count as the
	 * contents file. For each episode it reads a uint16 record count, front and trail counts, and
	 * then one page record per item. Page indexes accumulate across episodes, and a spread record
	 * advances by two, because it is split into two shown pages. Also sets the book's binding,
	 * episode start pages and trace-zoom flag.
	 */
	private void loadIndexTable( HyCData idtData ) throws HyCException{

		if( idtData == null ){
			throw new HyCException( HyCException.ErrorCode.IDT_VALUE_INVALID, "data is null" );
		}

		ArrayList<HyCPageInformation> pageList = new ArrayList<HyCPageInformation>();

		int episodeCount = idtData.getUInt16( ITTag.IT_TAG_NUMBER_OF_EPISODE );
		if( mEpisodeCount != episodeCount ){
			throw new HyCException( HyCException.ErrorCode.IDT_VALUE_INVALID, "ctd epiCount(" + mEpisodeCount + ") != idt epiCount(" + episodeCount + ")" );
		}

		mBindingDirection = idtData.getUInt16( ITTag.IT_TAG_BINDING_DIRETION );
		// Any binding value other than IT_BINDING_LEFT is treated as right binding.
		switch( mBindingDirection ){
		case ITBindingDirection.IT_BINDING_LEFT:
			mBookInfo.setBinding( BookInfo.BINDING_LEFT );
			break;
		case ITBindingDirection.IT_BINDING_RIGHT:
		default:
			mBookInfo.setBinding( BookInfo.BINDING_RIGHT );
			break;
		}
		mBookInfo.setForceBinding( true );

		if( !idtData.seekTag( ITTag.IT_TAG_EPISODE_INFORMATION ) ){
			throw new HyCException( HyCException.ErrorCode.IDT_VALUE_INVALID, "IT_TAG_EPISODE_INFORMATION not found" );
		}

		String[] episodeTitles = new String[mEpisodeCount];
		long[] episodeStartIndexes = new long[mEpisodeCount];
		boolean traceZoom = false;
		int pageIndex = 0;
		for( int episodeIndex = 0; episodeIndex < mEpisodeCount; episodeIndex++ ){
			HyCEpisodeInformation ei = mEpisodeArray[episodeIndex];
			int pageCount = idtData.getUInt16();
			ei.setPageStartIndex( pageIndex );
			ei.setPageCount( pageCount );
			ei.setPageEndIndex( pageIndex + pageCount - 1 );
			episodeTitles[episodeIndex] = ei.getEpisodeTitle();
			// Start indexes count shown pages. For example, if episode 1 has three records and one
			// is a spread, it fills pages 0 to 3 and episode 2 starts at 4.
			episodeStartIndexes[episodeIndex] = pageIndex;
			ei.setPageFrontCount( idtData.getUInt16() );
			ei.setPageTrailCount( idtData.getUInt16() );

			for( int itemIndex = 0; itemIndex < pageCount; itemIndex++ ){
				HyCPageInformation pi = new HyCPageInformation();
				pi.setEpisodeInfo( ei );
				pi.setSpread( idtData.getUInt16() );
				pi.setContinueDirection( idtData.getUInt16() );
				// A spread's stored continue direction is replaced by TO_NEXT, so the first half
				// always points forward; its copy below gets FROM_PREV.
				if( pi.getSpread() == ITPSpread.ITP_SPREAD_TWO_PAGE ){
					pi.setContinueDirection( ITPContinueDirection.ITP_CONTINUE_TO_NEXT );
				}
				pi.setPageFile( idtData.getString() );
				pi.setPageFileOffset( idtData.getUInt32() );
				pi.setPageFileLength( idtData.getUInt32() );
				pi.setAnchorFile( idtData.getString() );
				pi.setAnchorFileOffset( idtData.getUInt32() );
				pi.setAnchorFileLength( idtData.getUInt32() );
				// The book enables trace zoom as soon as any page's anchor length is above 92, the
				// same test hasAnchor uses.
				if( pi.getAnchorFileLength() > 92 ) traceZoom = true;
				pageList.add( pi );

				if( pi.getSpread() == ITPSpread.ITP_SPREAD_TWO_PAGE ){
					// a two-page spread is split into two pages
					HyCPageInformation nextPage = new HyCPageInformation( pi );
					nextPage.setContinueDirection( ITPContinueDirection.ITP_CONTINUE_FROM_PREV );
					pageList.add( nextPage );
					pageIndex += 2;
				}else{
					pageIndex++;
				}
			}
		}

		mPageArray = pageList.toArray( new HyCPageInformation[pageList.size()] );
		mBookInfo.setEpisodes( episodeTitles, episodeStartIndexes );
		mBookInfo.setTraceZoom( traceZoom );
	}

	/**
	 * Tag identifiers for the contents-description data. loadContentsDescription reads the format
	 * version, index file name, title, author, publisher, episode count and episode information;
	 * the other ids are not read here.
	 */
	public static final class CDTag {

		public static final int CD_TAG_UNDEFINED = 0;
		public static final int CD_TAG_FORMAT_VERSION = 1;
		public static final int CD_TAG_BENDER_NAME = 2;
		public static final int CD_TAG_CONTENT_ID = 3;
		public static final int CD_TAG_SERIES_ID = 4;
		public static final int CD_TAG_RATING = 5;
		public static final int CD_TAG_EPISODE_COUNT = 6;
		public static final int CD_TAG_EPISODE_INFORMATION = 7;
		public static final int CD_TAG_INDEX_FILE_NAME = 8;
		public static final int CD_TAG_THUMBNAIL_NAME = 9;
		public static final int CD_TAG_TAG_CHARACTER_SET_CODE = 10;
		public static final int CD_TAG_LANGUAGE = 11;
		public static final int CD_TAG_TITLE_NAME = 12;
		public static final int CD_TAG_TITLE_NAME_SORT_KEY = 13;
		public static final int CD_TAG_AUTHOR = 14;
		public static final int CD_TAG_AUTHOR_SORT_KEY = 15;
		public static final int CD_TAG_PUBLISHER = 16;
		public static final int CD_TAG_PUBLISHER_SORT_KEY = 17;
		public static final int CD_TAG_SERIES = 18;
		public static final int CD_TAG_SERIES_SORT_KEY = 19;
		public static final int CD_TAG_GENRE = 20;
		public static final int CD_TAG_GENRE_SORT_KEY = 21;
		public static final int CD_TAG_PUBLICATION_DATE = 22;
		public static final int CD_TAG_ISBN_CODE = 23;
		public static final int CD_TAG_NOTES = 24;
		public static final int CD_TAG_RELATED_INFORMATION = 25;
		public static final int CD_TAG_ALTERNATE_DESCRIPTION = 26;

	}
	
	/**
	 * One episode. Number, title and sort key come from the contents file; page start, end, count
	 * and front and trail counts are filled in later by loadIndexTable.
	 */
	public static final class HyCEpisodeInformation {

		private String mEpisodeTitle;// episode title
		private String mEpisodeTitleSortKey;
		private int mPageCount;// page count
		private int mEpisodeNumber;
		private int mPageStartIndex;// content start index
		private int mPageEndIndex;// content end index
		private int mPageFrontCount;
		private int mPageTrailCount;
		
		public int getEpisodeNumber() {
			return mEpisodeNumber;
		}

		public String getEpisodeTitle() {
			return mEpisodeTitle;
		}
		
		public String getEpisodeTitleSortKey() {
			return mEpisodeTitleSortKey;
		}

		public int getPageCount() {
			return mPageCount;
		}

		public int getPageEndIndex() {
			return mPageEndIndex;
		}

		public int getPageFrontCount() {
			return mPageFrontCount;
		}

		public int getPageStartIndex() {
			return mPageStartIndex;
		}

		public int getPageTrailCount() {
			return mPageTrailCount;
		}

		public void setEpisodeNumber(int episodeNumber) {
			this.mEpisodeNumber = episodeNumber;
		}

		public void setEpisodeTitle(String episodeTitle) {
			this.mEpisodeTitle = episodeTitle;
		}
		
		public void setEpisodeTitleSortKey(String episodeTitleSortKey) {
			this.mEpisodeTitleSortKey = episodeTitleSortKey;
		}
		
		public void setPageCount(int pageCount) {
			this.mPageCount = pageCount;
		}

		public void setPageEndIndex(int pageEndIndex) {
			this.mPageEndIndex = pageEndIndex;
		}

		public void setPageFrontCount(int cansetsFrontCount) {
			this.mPageFrontCount = cansetsFrontCount;
		}

		public void setPageStartIndex(int pageStartIndex) {
			this.mPageStartIndex = pageStartIndex;
		}

		public void setPageTrailCount(int cansetsTrailCount) {
			this.mPageTrailCount = cansetsTrailCount;
		}

	}
	
	/**
	 * One shown page: its index-file record, a reference to its episode, and spread and continue
	 * flags that choose the half when the record is a spread.
	 */
	public static final class HyCPageInformation {
		
		private String mPageFile;
		private int mPageFileOffset;
		private int mPageFileLength;
		private String mAnchorFile;
		private int mAnchorFileOffset;
		private int mAnchorFileLength;

		private int mSpread;
		private int mContinueDirection;
		
		private HyCEpisodeInformation mEpisodeInfo;
		
		public HyCPageInformation(){
			
		}
		
		/**
		 * Copies every field for the second half of a spread. The file names are copied as new
		 * String objects, and the episode information is shared by reference.
		 */
		public HyCPageInformation( HyCPageInformation src ){
			mEpisodeInfo = src.getEpisodeInfo();
			mPageFile = new String(src.getPageFile());
			mPageFileOffset = src.getPageFileOffset();
			mPageFileLength = src.getPageFileLength();
			mAnchorFile = new String(src.getAnchorFile());
			mAnchorFileOffset = src.getAnchorFileOffset();
			mAnchorFileLength = src.getAnchorFileLength();
			mSpread = src.getSpread();
			mContinueDirection = src.getContinueDirection();
		}
		
		public String getAnchorFile() {
			return mAnchorFile;
		}

		public int getAnchorFileLength() {
			return mAnchorFileLength;
		}

		public int getAnchorFileOffset() {
			return mAnchorFileOffset;
		}

		public int getContinueDirection() {
			return mContinueDirection;
		}

		public HyCEpisodeInformation getEpisodeInfo() {
			return mEpisodeInfo;
		}

		public String getPageFile() {
			return mPageFile;
		}

		public int getPageFileLength() {
			return mPageFileLength;
		}

		public int getPageFileOffset() {
			return mPageFileOffset;
		}

		public int getSpread() {
			return mSpread;
		}

		public void setAnchorFile(String anchorFile) {
			this.mAnchorFile = anchorFile;
		}

		public void setAnchorFileLength(int anchorFileLength) {
			this.mAnchorFileLength = anchorFileLength;
		}

		public void setAnchorFileOffset(int anchorFileOffset) {
			this.mAnchorFileOffset = anchorFileOffset;
		}

		public void setContinueDirection(int continueDirection) {
			this.mContinueDirection = continueDirection;
		}

		public void setEpisodeInfo(HyCEpisodeInformation episodeInfo) {
			this.mEpisodeInfo = episodeInfo;
		}

		public void setPageFile(String pageFile) {
			this.mPageFile = pageFile;
		}

		public void setPageFileLength(int pageFileLength) {
			this.mPageFileLength = pageFileLength;
		}

		public void setPageFileOffset(int pageFileOffset) {
			this.mPageFileOffset = pageFileOffset;
		}

		public void setSpread(int spread) {
			this.mSpread = spread;
		}

	}
	
	/**
	 * Tag and item-type identifiers in anchor data. AD_TAG_ANCHOR marks an anchor item inside a
	 * layer, and AD_TAG_ANCHOR_LAYER_COUNT is not read here.
	 */
	public static final class ADTag {
		public static final int AD_TAG_UNDEFINED = 0;
		public static final int AD_TAG_ANCHOR_LAYER_COUNT = 1;
		public static final int AD_TAG_LAYER_INFORMATION = 2;
		public static final int AD_TAG_EVENT_NUMBER_RANGE = 3;
		public static final int AD_TAG_ANCHOR = 4;
	}
	
	public static final class ADATransitionType {
		public static final int ADA_TRANSITION_TYPE_DEFAULT = 0;
	}
	/**
	 * Which corner, or the centre, of an anchor its stored x and y refer to; createRect turns each
	 * into a top-left rectangle.
	 */
	public static final class ADAOriginPosition {
		public static final int ADA_ORIGIN_LEFTUPPER  = 0;
		public static final int ADA_ORIGIN_LEFTLOWER  = 1;
		public static final int ADA_ORIGIN_RIGHTUPPER = 2;
		public static final int ADA_ORIGIN_RIGHTLOWER = 3;
		public static final int ADA_ORIGIN_CENTER     = 4;
	}
	
	public static final class ITBindingDirection {
		public static final int IT_BINDING_RIGHT = 0;
		public static final int IT_BINDING_LEFT  = 1;
	}
	
	
	
	/**
	 * Only replaces the PageCache limit. getPageCache evicts at most one entry per cache miss, so
	 * a lowered limit takes effect gradually.
	 */
	@Override
	public void buildCache(int maxCacheSize){
		this.mCacheCount = maxCacheSize;
	}
	
	public void setStartPoint(Point point) {
	} 
	/**
	 * Parses page 0 directly instead of through the description cache, so it works before
	 * parseContent. Scales the first layer to fit the request: a 1200x1800 layer asked for at
	 * 300x300 gives d = min(0.25, 0.1667), so w = 200 and h = 300. Leaves filtering on in the
	 * shared paint. Any failure returns null.
	 */
	@Override
	public Bitmap getThumbnail(int width, int height){
		try{
			HyCPageDescription pageDisc =  createPageDescription(0);
			if(pageDisc == null){
				return null;
			}
			Rect layerRect = pageDisc.getFirstLayerRect();
			float d = Math.min(width / (float)layerRect.width(), height / (float)layerRect.height());
			int w = Math.round(layerRect.width() * d);
			int h = Math.round(layerRect.height() * d);
			Bitmap bitmap = HBCoreUtil.createBitmap( w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			
			// The drawing area is the page's own layer rectangle and binding 0 falls to the
			// centred case, so the page fills the bitmap with no binding shift.
			PageCache pageCache = new PageCache(pageDisc, new RectF( pageDisc.getFirstLayerRect() ), 0);
			mHyCPaint.setFilterBitmap( true );
			pageCache.draw(canvas, new RectF(0,0,w,h), mHyCPaint );
			return bitmap;
		}catch(Exception e){
			if( DebugUtil.isDebug() ){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * SEPIA keeps the sepia filter, LOW_CONTRAST uses the anti-invert low-contrast filter, and
	 * every other type clears the filter. Always reports success.
	 */
	@Override
	public boolean setColorFilterType( int type ){
		super.setColorFilterType(type);
		switch(type){
		case PageColorFilter.InnerFilterType.SEPIA:
			mHyCPaint.setColorFilter( PageColorFilter.getColorFilter( PageColorFilter.InnerFilterType.SEPIA ));
			break;
		case PageColorFilter.InnerFilterType.LOW_CONTRAST:
			mHyCPaint.setColorFilter( PageColorFilter.getColorFilter( PageColorFilter.InnerFilterType.LOW_CONTRAST_ANTI_INVERT ));
			break;
		default:
			mHyCPaint.setColorFilter(null);
			break;
		}
		return true;
	}
	/**
	 * A page with no parsed description is filled dark gray inside pageRectF. Otherwise its cached
	 * layout is drawn, with bitmap filtering only when highQuality is set.
	 */
	@Override
	public void render(Canvas canvas, RectF pageRectF, boolean highQuality , int pageHash ) {
		PageCache pageCache = getPageCache(pageHash);
		if(pageCache == null){
			canvas.save();
			canvas.clipRect(pageRectF);
			canvas.drawColor(Color.DKGRAY);
			canvas.restore();
		}else{
			mHyCPaint.setFilterBitmap( highQuality );
			pageCache.draw(canvas, pageRectF, mHyCPaint );
		}
	}
	
	/**
	 * Without a progressive reader every page counts as loaded. The first call while the state is
	 * still downloading marks it complete and posts onAsyncReflowFinished(0) to the main thread
	 * once. With a progressive reader a page counts as loaded when its description parses, every
	 * image of every layer is among the reader's entries, and, if it has anchors, its anchor data
	 * parses.
	 */
	@Override
	public boolean isLoadedPage(int targetPageHash) {
		boolean progressive = mReader.isProgressive();
		if(!progressive){
			if(mBookInfo.getProgressState() == BookInfo.PROGRESS_STATE_DOWNLOADING){
				mBookInfo.setProgressState(BookInfo.PROGRESS_STATE_COMPLETE);
				HBCoreUtil.getMainHandler().post(new Runnable(){
					@Override
					public void run(){
						mAsyncReflowCallback.onAsyncReflowFinished(0);		
					}
				});
			}
			return true;
		}
		HyCPageDescription targetPageDescription = getPageDescription(targetPageHash);
		if (targetPageDescription == null) return false;
		
		List<String> entries = mReader.getEntries();
		//page pictureImage
		int layerCount = targetPageDescription.getLayerCount();
		for( int layerIndex = 0; layerIndex < layerCount; layerIndex++ ){
			String[] imageFiles = targetPageDescription.getImageFiles( layerIndex );
			for( String imageFile : imageFiles ){
				if( !entries.contains(imageFile) ) return false;
			}
		}

		return hasAnchor(targetPageHash)?!(getAnchorDescription(targetPageHash) == null):true;
	}
	/**
	 * 指定されたページが解析可能かどうかを取得する
	 * 解析時にはpagdとacdaが最低限必要
	 * @param targetPageHash 取得対象のページハッシュ
	 * @return ロード済みの場合はtrue
	 */
	private boolean isLoadedPageForParse( int targetPageHash ){
		// The page after the target must be ready too, except for the last page, so the second
		// half of a spread or the facing page can be laid out.
		boolean isParsable = isLoadedPage( targetPageHash );
		if( targetPageHash < mPageArray.length - 1 ){
			isParsable &= isLoadedPage( targetPageHash + 1 );
		}
		return isParsable;
	}
	
	/**
	 * On a hit the entry is removed and put back, which moves it to the end. On a miss with a full
	 * map the first key goes. For example, with a limit of 2 and accesses 3, 4, 3, 5, the order
	 * becomes [4, 3] and then [3, 5].
	 */
	private final PageCache getPageCache( int pageHash ){
		PageCache remove = mPageCacheMap.remove(pageHash);
		if( remove == null ){
			// A missing description means data not yet downloaded or unparsable; null lets render
			// paint the gray placeholder.
			if( getPageDescription(pageHash) == null ) return null;
			if( mPageCacheMap.size() >= mCacheCount ){
				Set<Integer> keySet = mPageCacheMap.keySet();
				Integer key = keySet.iterator().next();
				mPageCacheMap.remove(key);
			}
			remove = new PageCache( getPageDescription(pageHash), mBasePageRect, getPageBinding(pageHash) );
		}
		mPageCacheMap.put(pageHash, remove);
		return remove;
	}
	
	/**
	 * Decodes one image file into the shared mBitmapCache. When the previous bitmap has the same
	 * size it is reused as the decode target. On OutOfMemoryError the shared bitmap is freed and
	 * the decode tried once more without reuse. Returns null when the bytes are missing, decoding
	 * fails, or memory runs out with nothing left to free.
	 */
	private final Bitmap getImage( String imageFile ){
		
		mBitmapOptions.inPreferredConfig = HBCoreUtil.getBitmapCacheConfig();
		mBitmapOptions.inTempStorage = mTempDecodeBuffer;
		mBitmapOptions.inBitmap = null;
		// Mutable output is required for a bitmap that a later decode reuses through inBitmap.
		mBitmapOptions.inMutable = true;
		
		try {
	        // Sets inNativeAlloc only where that field exists; any failure is ignored and decoding
	        // goes on without it.
	        BitmapFactory.Options.class.getField( "inNativeAlloc" ).setBoolean(mBitmapOptions, true);
		} catch (Exception e) { }
		
		while(true){
			try{
				ByteBuffer buffer = mReader.getByteBuffer(imageFile);
				if (buffer == null){ 
					return null;
				}
				// A bounds-only pass reads the new image's size. The cached bitmap is reused only
				// when the size matches exactly, and reuse needs inSampleSize 1.
				if( mBitmapCache != null ){
					mBitmapOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(Util.inputStreamFromByteBuffer(buffer), null, mBitmapOptions);
					if( mBitmapOptions.outWidth == mBitmapCache.getWidth() && mBitmapOptions.outHeight == mBitmapCache.getHeight()){
						mBitmapOptions.inSampleSize = 1;
						mBitmapOptions.inBitmap = mBitmapCache;
					}else{
						DebugUtil.logd( "inBitmap: null" );
					}
					mBitmapOptions.inJustDecodeBounds = false;
				}

				// Each stream rewinds the shared buffer to 0, so this full decode starts from the
				// first byte even after the bounds pass.
				mBitmapCache = BitmapFactory.decodeStream( Util.inputStreamFromByteBuffer(buffer), null, mBitmapOptions );

				if( mBitmapCache == null ) return null;
				
				break;
			}catch( OutOfMemoryError e ){
				e.printStackTrace();
				mBitmapOptions.inBitmap = null;
				mBitmapOptions.inJustDecodeBounds = false;
				if( mBitmapCache != null ){
					mBitmapCache.recycle();
					mBitmapCache = null;
				}else{
					return null;
				}
			}
			if( mBitmapCache != null ){
				break;
			}
		}
		
		return mBitmapCache;
	}
	
	/**
	 * Lazy lookup backed by mPageDescriptionArray, so it needs parseContent to have run. Parse
	 * errors are swallowed and give null. A null result is stored, but the slot's null check makes
	 * the next call parse again, which lets progressive downloads fill in later.
	 */
	private HyCPageDescription getPageDescription( int pageIndex ){
		
		HyCPageDescription pageDescription = mPageDescriptionArray[pageIndex];
		if( pageDescription == null ){
			
			try {
				pageDescription = createPageDescription( pageIndex );
			} catch (HyCException e) {
				if( DebugUtil.isDebug() ){
					e.printStackTrace();
				}
			}
			mPageDescriptionArray[pageIndex] = pageDescription;
		}
		
		return pageDescription;
	}

	/**
	 * Parses one page layout file into per-layer rectangles and image lists. Each layer record has
	 * 8 skipped bytes, uint32 width and height, int32 x and y offsets and a uint16 item count.
	 * Each item is a uint16 type and a uint32 payload length. Returns null while the file's bytes
	 * are not available, and throws on a bad signature, a zero layer count or a missing layer tag.
	 */
	private HyCPageDescription createPageDescription( int pageIndex ) throws HyCException{
		//open pgd file
		HyCPageInformation pageInfo = mPageArray[pageIndex];

		ByteBuffer byteBuffer = mReader.getByteBuffer(pageInfo.getPageFile());
		if( byteBuffer == null ){
			return null;
		}
		HyCData pgdTagData = HyCDataFactory.createHyCData(byteBuffer, PGD);

		if( pgdTagData == null ){
			throw new HyCException( HyCException.ErrorCode.CTD_VALUE_INVALID, "pgdTagData is null" );
		}

		int pageLayerCount = pgdTagData.getUInt16( PDTag.PD_TAG_PAGE_LAYER_COUNT );
		// getUInt16 cannot be negative, so this rejects only a zero count, including a missing
		// tag, which reads as 0.
		if( pageLayerCount <= 0 ){
			throw new HyCException( HyCException.ErrorCode.PGD_VALUE_INVALID, "PD_TAG_PAGE_LAYER_COUNT = " + pageLayerCount );
		}

		if( !pgdTagData.seekTag(PDTag.PD_TAG_LAYER_INFORMATION) ){
			throw new HyCException( HyCException.ErrorCode.PGD_VALUE_INVALID, "PD_TAG_LAYER_INFORMATION not found" );
		}

		HyCPageDescription pageDescription = null;

		for( int layerIndex = 0; layerIndex < pageLayerCount; layerIndex++ ){
			// LIR_LAYER_INFORMATION_ID
			pgdTagData.skip( 8 );

			// LIR_PAGE_WIDTH			
			int pageWidth = pgdTagData.getUInt32();

			// LIR_PAGE_HEIGHT
			int pageHeight = pgdTagData.getUInt32();
			
			// Java evaluates the two getInt32 calls left to right, so x is read before y. For a
			// spread the width is halved here.
			Rect pageRect = calcSpreadRect(
					// LIR_PAGE_OFFSET_X,Y
					pgdTagData.getInt32(), pgdTagData.getInt32(), pageWidth, pageHeight, pageInfo );
			
			// set offset
			Point offset   = calcSpreadOffset( pageWidth, pageHeight, pageInfo );

			// LIR_LAYER_ITEM_COUNT
			int itemCount = pgdTagData.getUInt16();

			// Rect and file arrays are parallel by item index; slots for non-image items stay
			// null.
			Rect[]   imageRectArray = new Rect[itemCount];


			String[] imageFileArray = new String[itemCount];
			for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
				//item type
				int itemType = pgdTagData.getUInt16();
				// byte Length
				int itemValueLength = pgdTagData.getUInt32();
				//nex item point
				int nextDateIndex = pgdTagData.getPosition();
				// The item's payload starts at nextDateIndex. Seeking to nextDateIndex +
				// itemValueLength skips any trailing bytes the image case does not read; other
				// item types are skipped by their length.
				switch (itemType) {
				case PDTag.PD_TAG_IMAGE:
					//item Width
					int imageWidth = pgdTagData.getUInt32();
					//item Height
					int imageHeight = pgdTagData.getUInt32();
					//offset x, y
					int x = pgdTagData.getInt32();
					int y = pgdTagData.getInt32();
					
					Rect imageRect = new Rect(x, y, x + imageWidth, y + imageHeight);
					
					imageRect.offset( offset.x, offset.y );
					
					// Eight payload bytes between the image offsets and the file name are not
					// used.
					pgdTagData.skip( 8 );
					
					String imageFile = pgdTagData.getString();

					if( imageFile.length() <= 0 ) throw new HyCException( HyCException.ErrorCode.PGD_VALUE_INVALID, "imageFile is invalid" );
					if( pageDescription == null ) pageDescription = new HyCPageDescription( pageLayerCount );

					imageFileArray[itemIndex] = imageFile;
					imageRectArray[itemIndex] = imageRect;

					// read data skip next
					pgdTagData.seek( nextDateIndex + itemValueLength );
					break;
				case PDTag.PD_TAG_UNDEFINED:
				default:
					pgdTagData.skip(itemValueLength);
					break;
				}
			}
			if( pageDescription == null ) pageDescription = new HyCPageDescription( pageLayerCount );
			pageDescription.getLayerRectArray()[layerIndex] = pageRect;
			pageDescription.getLayerImageRectArray()[layerIndex] = imageRectArray;
			pageDescription.getLayerImageFileArray()[layerIndex] = imageFileArray;
		}

		return pageDescription;
	}
	/**
	 * Exposes a ByteBuffer as an InputStream that reads from the buffer's own position. Each call
	 * rewinds the buffer to 0, and streams over the same buffer share that position.
	 */
	private static final class Util {
		public static InputStream inputStreamFromByteBuffer( final ByteBuffer buffer )
		{
			buffer.position(0);
			return new InputStream() {
				@Override
				public int read() throws IOException {
					if(buffer.hasRemaining()){
						return buffer.get() & 0xff;
					}else{
						return -1;
					}
				}
				// Copies at most the bytes that remain and returns -1 once the buffer is
				// exhausted.
				@Override
				public int read(byte[] res, int offset, int length) {
					if(buffer.hasRemaining()){
						int readLength = Math.min(length, buffer.remaining());
						buffer.get(res, offset, readLength);
						return readLength;
					}else{
						return -1;
					}
				}

			};

		}
	}
	/**
	 * Precomputes where each image of layer 0 falls, as fractions of the drawing area, so draw
	 * only multiplies by the current target size. Layers after the first are not drawn.
	 */
	private final class PageCache {

		private RectF[] mPageScaleRects;
		private String[] mPageImageFiles;
		private int mPageImageCount;

		public PageCache( HyCPageDescription pageDisc, RectF drawingRect, int binding ){
			if( pageDisc.getLayerCount() > 0 ){				
				RectF baseRect = new RectF( pageDisc.getFirstLayerRect() );				
				// The page is fitted into drawingRect keeping its aspect ratio and aligned by
				// binding; scale expresses that fitted area as fractions of drawingRect.
				RectF scaleRect = calcFitBindingRect( drawingRect, baseRect, binding );				
				RectF scale = calcScaleRect(drawingRect, scaleRect);				
				int imageCount = pageDisc.getImageCount(0);
				mPageImageCount = imageCount;
				mPageScaleRects = new RectF[imageCount];
				mPageImageFiles = new String[imageCount];
				for( int idx = 0; idx < mPageImageCount; idx++ ){

					Rect targetRect = pageDisc.getImageRects(0)[idx];

					// Image rects become fractions of the page's base layer and are then mapped
					// into the fitted area. For example, a 1000x1500 base fitted to the whole area
					// gives scale (0,0,1,1), so an image at (0,0,500,1500) becomes (0,0,0.5,1).
					RectF liScale = calcScaleRect(baseRect, new RectF(targetRect));
					liScale.left *= scale.width();
					liScale.right *= scale.width();
					liScale.top *= scale.height();
					liScale.bottom *= scale.height();

					liScale.offset(scale.left, scale.top);

					mPageScaleRects[idx] = liScale;
					mPageImageFiles[idx] = pageDisc.getImageFiles(0)[idx];
				}
			}else{
				mPageScaleRects = new RectF[0];
				mPageImageFiles = new String[0];
				mPageImageCount = 0;
			}
		}

		/**
		 * Turns the stored fractions into pixels for this drawingRect. At 2000x3000 the fraction
		 * (0,0,0.5,1) becomes (0,0,1000,3000) plus the rect's origin. Each image is decoded right
		 * before it is drawn, because the next decode overwrites the shared bitmap.
		 */
		public void draw( Canvas canvas, RectF drawingRect, Paint paint ){

			RectF pageRect = new RectF(drawingRect);

			float width = drawingRect.width();
			float height = drawingRect.height();

			canvas.save();		
			canvas.clipRect(drawingRect);
			for( int idx = 0; idx < mPageImageCount; idx++ ){
				pageRect.set( mPageScaleRects[idx] );
				pageRect.left *= width;
				pageRect.right *= width;
				pageRect.top *= height;
				pageRect.bottom *= height;
				pageRect.offset(drawingRect.left, drawingRect.top);
				Bitmap bitmap = getImage( mPageImageFiles[idx] );

				clipUnionRect(canvas, pageRect);
				canvas.clipRect( drawingRect );

				if( bitmap != null ){
					canvas.drawBitmap(bitmap, null, pageRect, paint );
				}else{
					// A missing image is drawn as a dark gray block, and that colour stays set on
					// the shared paint.
					paint.setColor(Color.DKGRAY);
					canvas.drawRect(pageRect, paint);
				}

			}
			clipOutRect(canvas, drawingRect);
			canvas.drawColor(Color.WHITE);
			
			canvas.restore();
		}

	}
	
	/**
	 * Per-layer data indexed by layer. Within a layer, the image rect and file arrays are parallel
	 * by item index and hold null where the item was not an image. The array getters return the
	 * live arrays, which createPageDescription fills in place.
	 */
	public static final class HyCPageDescription {

		private Rect[][]   mLayerImageRectArray;
		private Rect[]     mLayerRectArray;
		private String[][] mLayerImageFileArray;

		public HyCPageDescription( int layerCount ){
			mLayerRectArray = new Rect[layerCount];
			mLayerImageRectArray = new Rect[layerCount][];
			mLayerImageFileArray = new String[layerCount][];
		}

		public Rect getFirstLayerRect() {
			return mLayerRectArray[0];
		}

		public int getLayerCount() {
			return mLayerRectArray.length;
		}

		public int getImageCount(int layerIndex) {
			return mLayerImageRectArray[layerIndex].length;
		}

		public String[]  getImageFiles( int layerIndex ) {
			return mLayerImageFileArray[layerIndex];
		}

		public Rect[]    getImageRects( int layerIndex ) {
			return mLayerImageRectArray[layerIndex];
		}

		public String[][] getLayerImageFileArray() {
			return mLayerImageFileArray;
		}

		public Rect[][]   getLayerImageRectArray() {
			return mLayerImageRectArray;
		}

		public Rect[]     getLayerRectArray() {
			return mLayerRectArray;
		}

	}

	public static final class PDTag {

		public static final int PD_TAG_UNDEFINED         = 0;
		public static final int PD_TAG_PAGE_LAYER_COUNT   = 1;
		public static final int PD_TAG_LAYER_INFORMATION  = 2;
		public static final int PD_TAG_IMAGE              = 3;

	}
	
	/**
	 * Builds one Viewport per anchor of layer 0, in file order, keyed by event id. Layer 0 gives
	 * the mask rect. When a second layer exists, its anchor with the same id gives the viewport
	 * rect; otherwise the mask rect is used. Default-type transitions with a time above zero
	 * become a forward duration in milliseconds, so a stored 5 gives 500. Returns null for pages
	 * without anchor layers.
	 */
	private PageInfo.Viewport[] getViewports( int pageIndex ){

		HyCAnchorDescription anchorDesc = getAnchorDescription(pageIndex);
		if( anchorDesc == null || anchorDesc.getLayerCount() == 0 ) return null;

		boolean viewportRectEnabled = anchorDesc.getLayerCount() > 1;

		LinkedHashMap<Integer, HyCAnchor> maskAnchorMap = anchorDesc.getAnchorMap( 0 );
		LinkedHashMap<Integer, HyCAnchor> vpAnchorMap = null;
		
		if( viewportRectEnabled ){
			vpAnchorMap = anchorDesc.getAnchorMap( 1 );
		}

		PageInfo.Viewport[] viewports = new PageInfo.Viewport[maskAnchorMap.size()];

		int vpIndex = 0;
		for( Map.Entry<Integer, HyCAnchor> entry : maskAnchorMap.entrySet() ){
			int id = entry.getKey();
			HyCAnchor maskAnchor = entry.getValue();

			RectF maskClipRect = calcClipRect( anchorDesc.getLayerRect(0), maskAnchor.getAnchoRect() );
			PageInfo.Viewport viewport = new PageInfo.Viewport( id );
			viewport.setMaskRect(maskClipRect);

			if( viewportRectEnabled ){
				HyCAnchor clipAnchor = vpAnchorMap.get(id);
				if( clipAnchor != null ){
					RectF viewportRect = calcClipRect( anchorDesc.getLayerRect(1), clipAnchor.getAnchoRect() );
					viewport.setViewportRect(viewportRect);
				}else{
					viewport.setViewportRect(maskClipRect);
				}
			}else{
				viewport.setViewportRect(maskClipRect);
			}

			if( maskAnchor.getTransitionType() == ADATransitionType.ADA_TRANSITION_TYPE_DEFAULT ){
				if( maskAnchor.getTransitionTime() > 0 ){
					// テーブルは0.1s刻みのため
					viewport.setForwardDuration( maskAnchor.getTransitionTime() * 100 );
				}
			}
			viewports[vpIndex++] = viewport;
		}

		return viewports;
	}

	/**
	 * Returns null for pages out of range or without anchor data. A failed parse is not stored, so
	 * the next call tries again.
	 */
	private HyCAnchorDescription getAnchorDescription( int pageHash ){

		if( !hasAnchor(pageHash) ) return null;

		HyCAnchorDescription anchorDescription =  mAnchorDescriptionArray[pageHash];
		if( anchorDescription == null ){
			try {
				anchorDescription = createAnchorDescription(pageHash);
				mAnchorDescriptionArray[pageHash] = anchorDescription;
			} catch (HyCException e) {
			}
		}
		return anchorDescription;
	}

	/**
	 * Parses a page's anchor file. The event range and layer information tags must both exist; the
	 * event range values are read but unused. Layer 0 comes from the first layer information tag
	 * and layer 1 from the second. Later layers are counted but left empty. Returns null while the
	 * file's bytes are not available.
	 */
	private HyCAnchorDescription createAnchorDescription( int pageHash ) throws HyCException{

		HyCPageInformation pageInfo = mPageArray[pageHash];

		ByteBuffer byteBuffer = mReader.getByteBuffer( pageInfo.getAnchorFile() );
		if( byteBuffer == null ){
			return null;
		}
		HyCData acdTagData = HyCDataFactory.createHyCData(byteBuffer, ACD);

		if( acdTagData == null ){
			throw new HyCException( HyCException.ErrorCode.ACD_VALUE_INVALID, "acdTagData is null" );
		}

		// check first layer
		if( !acdTagData.seekTag(ADTag.AD_TAG_EVENT_NUMBER_RANGE) ){
			throw new HyCException( HyCException.ErrorCode.ACD_VALUE_INVALID, "AD_TAG_EVENT_NUMBER_RANGE not found" );
		}
		// get event start number
		@SuppressWarnings("unused")
		int startEventId = acdTagData.getUInt16();
		// get event end number
		@SuppressWarnings("unused")
		int endEventId = acdTagData.getUInt16();

		if( !acdTagData.seekTag(ADTag.AD_TAG_LAYER_INFORMATION) ){
			throw new HyCException( HyCException.ErrorCode.ACD_VALUE_INVALID, "AD_TAG_LAYER_INFORMATION not found" );
		}
		// Values 1 and 2 are ITP_SPREAD_TWO_PAGE and ITP_CONTINUE_FROM_PREV, so the second half of
		// a spread gets an empty description, and getViewports returns null for it.
		if( pageInfo.getSpread() == 1 && pageInfo.getContinueDirection() == 2 )
			return new HyCAnchorDescription(0);

		int anchorLayerCount = acdTagData.getTagCount( ADTag.AD_TAG_LAYER_INFORMATION );
		HyCAnchorDescription anchorDescription = new HyCAnchorDescription( anchorLayerCount );

		{
			// LIR_LAYER_INFORMATION_ID
			acdTagData.skip( 8 );
			int serialAnchorWidth = acdTagData.getUInt32();
			// LIR_PAGE_HEIGHT
			int serialAnchorHeight = acdTagData.getUInt32();

			// LIR_PAGE_OFFSET_X,Y
			Rect firstAnchorRect = calcSpreadRect(acdTagData.getInt32(), acdTagData.getInt32(), serialAnchorWidth, serialAnchorHeight, pageInfo );

			// set offset
			Point offset   = calcSpreadOffset( serialAnchorWidth, serialAnchorHeight, pageInfo );

			// LIR_LAYER_ITEM_COUNT
			int serialAnchorCount = acdTagData.getUInt16();

			HyCAnchorLayer anchorLayer = new HyCAnchorLayer(serialAnchorCount);
			anchorLayer.setLayerRect(firstAnchorRect);

			LinkedHashMap<Integer, HyCAnchor> acnhorMap = anchorLayer.getAnchorMap();

			for( int serialAnchorIndex = 0; serialAnchorIndex < serialAnchorCount; serialAnchorIndex++ ){
				//item type
				int itemType = acdTagData.getUInt16();
				// byte Length
				int itemValueLength = acdTagData.getUInt32();
				//nex item point
				int nextDateIndex = acdTagData.getPosition();

				switch (itemType) {
				case ADTag.AD_TAG_ANCHOR:
					HyCAnchor anchor = new HyCAnchor();

					// Anchor payload: uint16 event id, int32 x and y, uint16 origin type, uint32
					// width and height, then one byte each for transition type and time.
					anchor.setEventId( acdTagData.getUInt16() );
					//offset X
					int anchorX = acdTagData.getInt32( );
					//offset Y
					int anchorY = acdTagData.getInt32( );

					int originType = acdTagData.getUInt16();

					int anchorWidth = acdTagData.getUInt32();
					int anchorHeight = acdTagData.getUInt32();

					// Positions are relative to the layer's top-left corner. createRect resolves
					// the origin, and the spread offset then moves the anchor into this page's
					// half.
					Rect aRect = createRect( anchorX + firstAnchorRect.left, anchorY + firstAnchorRect.top, anchorWidth, anchorHeight, originType );
					aRect.offset( offset.x, offset.y );

					anchor.setAnchoRect( aRect );

					// アニメの情報
					anchor.setTransitionType(acdTagData.getUInt8());

					anchor.setTransitionTime(acdTagData.getUInt8());

					// A repeated event id replaces the earlier anchor but keeps its original place
					// in the map order.
					acnhorMap.put(anchor.getEventId(), anchor);

					// read data skip next
					acdTagData.seek( nextDateIndex + itemValueLength );
					break;
				case ADTag.AD_TAG_UNDEFINED:
				default:
					acdTagData.skip(itemValueLength);
					break;
				}
			}
			anchorDescription.setAnchorLayerCache( 0, anchorLayer );
		}

		if( anchorLayerCount > 1 ){
			if( !acdTagData.seekTag( ADTag.AD_TAG_LAYER_INFORMATION, 1 ) ) return anchorDescription;

			// LIR_LAYER_INFORMATION_ID
			acdTagData.skip( 8 );
			int serialAnchorWidth = acdTagData.getUInt32();
			// LIR_PAGE_HEIGHT
			int serialAnchorHeight = acdTagData.getUInt32();

			// LIR_PAGE_OFFSET_X,Y
			Rect firstAnchorRect = calcSpreadRect(acdTagData.getInt32(), acdTagData.getInt32(), serialAnchorWidth, serialAnchorHeight, pageInfo );

			// set offset
			Point offset   = calcSpreadOffset( serialAnchorWidth, serialAnchorHeight, pageInfo );

			// LIR_LAYER_ITEM_COUNT
			int serialAnchorCount = acdTagData.getUInt16();

			HyCAnchorLayer anchorLayer = new HyCAnchorLayer(serialAnchorCount);
			anchorLayer.setLayerRect(firstAnchorRect);

			LinkedHashMap<Integer, HyCAnchor> acnhorMap = anchorLayer.getAnchorMap();

			for( int serialAnchorIndex = 0; serialAnchorIndex < serialAnchorCount; serialAnchorIndex++ ){
				//item type
				int itemType = acdTagData.getUInt16();
				// byte Length
				int itemValueLength = acdTagData.getUInt32();
				//nex item point
				int nextDateIndex = acdTagData.getPosition();

				switch (itemType) {
				case ADTag.AD_TAG_ANCHOR:
					HyCAnchor anchor = new HyCAnchor();

					anchor.setEventId( acdTagData.getUInt16() );
					//offset X
					int anchorX = acdTagData.getInt32( );
					//offset Y
					int anchorY = acdTagData.getInt32( );

					int originType = acdTagData.getUInt16();

					int anchorWidth = acdTagData.getUInt32();
					int anchorHeight = acdTagData.getUInt32();

					Rect aRect = createRect( anchorX + firstAnchorRect.left, anchorY + firstAnchorRect.top, anchorWidth, anchorHeight, originType );
					aRect.offset( offset.x, offset.y );

					anchor.setAnchoRect( aRect );

					// アニメの情報
					anchor.setTransitionType(acdTagData.getUInt8());

					anchor.setTransitionTime(acdTagData.getUInt8());

					acnhorMap.put(anchor.getEventId(), anchor);

					// read data skip next
					acdTagData.seek( nextDateIndex + itemValueLength );
					break;
				case ADTag.AD_TAG_UNDEFINED:
				default:
					acdTagData.skip(itemValueLength);
					break;
				}
			}
			anchorDescription.setAnchorLayerCache( 1, anchorLayer );
		}

		return anchorDescription;
	}


	/**
	 * Halves the width of a spread, truncating; for example, 2401 becomes 1200.
	 */
	private Rect calcSpreadRect( int x, int y, int width, int height, HyCPageInformation pageInfo ){
		if( pageInfo.getSpread() == ITPSpread.ITP_SPREAD_TWO_PAGE ){
			width = (int) ( width / 2f );
		}
		return new Rect(x, y, x + width, y + height);
	}

	/**
	 * Moves a spread half so the chosen half starts at x 0. For example, with width 2400, right
	 * binding and the TO_NEXT half, the offset is (-1200, 0), so content at x 1200 to 2400 lands
	 * in the 0 to 1200 page; the FROM_PREV half keeps offset 0. Left binding shifts the FROM_PREV
	 * half instead.
	 */
	private Point calcSpreadOffset( int width, int height, HyCPageInformation pageInfo ){
		if( pageInfo.getSpread() == ITPSpread.ITP_SPREAD_TWO_PAGE ){
			int continueDirection = pageInfo.getContinueDirection();
			width = (int) ( width / 2f );

			if( mBindingDirection == ITBindingDirection.IT_BINDING_RIGHT &&
					continueDirection == ITPContinueDirection.ITP_CONTINUE_TO_NEXT ) return new Point( -width, 0 );
			if( mBindingDirection == ITBindingDirection.IT_BINDING_LEFT &&
					continueDirection == ITPContinueDirection.ITP_CONTINUE_FROM_PREV ) return new Point( -width, 0 );
		}
		return new Point( 0, 0 );

	}

	/**
	 * Turns an anchor position, given relative to its origin point, into a top-left rectangle. For
	 * example, a 100x50 anchor at (300,200) with RIGHTLOWER gives offsets (-200,-150), so the
	 * result is (200,150,300,200), whose bottom-right corner is (300,200). An unknown origin type
	 * leaves the rect at (0,0,width,height).
	 */
	private static final Rect createRect( int x, int y, int width, int height, int originType ){

		int offsetX = 0;
		int offsetY = 0;

		Rect rect = new Rect(0, 0, width, height);

		switch (originType) {
		case ADAOriginPosition.ADA_ORIGIN_LEFTUPPER:
			offsetX = rect.left-x;
			offsetY = rect.top-y;
			break;
		case ADAOriginPosition.ADA_ORIGIN_LEFTLOWER:
			offsetX = rect.left-x;
			offsetY = rect.bottom-y;
			break;
		case ADAOriginPosition.ADA_ORIGIN_RIGHTUPPER:
			offsetX = rect.right-x;
			offsetY = rect.top-y;
			break;
		case ADAOriginPosition.ADA_ORIGIN_RIGHTLOWER:
			offsetX = rect.right-x;
			offsetY = rect.bottom-y;
			break;
		case ADAOriginPosition.ADA_ORIGIN_CENTER:
			offsetX = rect.centerX()-x;
			offsetY = rect.centerY()-y;
			break;
		default:
			break;
		}
		rect.offset(-offsetX, -offsetY);
		return rect;
	}

	/**
	 * Fits the layer into the book page keeping its aspect ratio, centres it, and returns the
	 * anchor as fractions of the page. For example, with a 1000x1500 page and a 2000x2000 layer,
	 * the scale is 0.5 and the vertical margin 250, so anchor (0,0,200,200) becomes
	 * (0,250,100,350), that is (0, 0.167, 0.1, 0.233).
	 */
	protected final RectF calcClipRect( Rect layerRect, Rect anchorRect ){
		RectF rect = new RectF(anchorRect);
		float pageWidth = mBookInfo.getPageWidth();
		float pageHeight = mBookInfo.getPageHeight();
		float scale = Math.min( pageWidth / layerRect.width(), pageHeight / layerRect.height() );
		float scaledWidth = layerRect.width() * scale;
		float scaledHeight = layerRect.height() * scale;
		rect.left *= scale;
		rect.top *= scale;
		rect.right *= scale;
		rect.bottom *= scale;
		rect.offset( (pageWidth - scaledWidth) / 2f, (pageHeight - scaledHeight) / 2f );
		rect.left /= pageWidth;
		rect.top /= pageHeight;
		rect.right /= pageWidth;
		rect.bottom /= pageHeight;
		return rect;
	}


	/**
	 * One slot per anchor layer counted in the file; getViewports reads only slots 0 and 1.
	 */
	public static final class HyCAnchorDescription {

		private HyCAnchorLayer[] mLayerCaches;

		public HyCAnchorDescription( int layerCount ) {
			mLayerCaches = new HyCAnchorLayer[layerCount];
		}

		public void   setAnchorLayerCache( int index, HyCAnchorLayer layer ){
			mLayerCaches[index] = layer;
		}

		public int    getLayerCount(){
			return mLayerCaches.length;
		}

		public Rect   getLayerRect( int index ){
			return mLayerCaches[index].getLayerRect();
		}

		public LinkedHashMap<Integer, HyCAnchor> getAnchorMap( int index ){
			return mLayerCaches[index].getAnchorMap();
		}

	}

	/**
	 * A layer's rectangle and its anchors, keyed by event id in file order.
	 */
	public static final class HyCAnchorLayer {

		private Rect mLayerRect;

		private LinkedHashMap<Integer, HyCAnchor> mAnchorMap;

		public HyCAnchorLayer( int initialCapacity ) {
			mAnchorMap = new LinkedHashMap<Integer, HyCAnchor>( initialCapacity );
		}

		public LinkedHashMap<Integer, HyCAnchor> getAnchorMap() {
			return mAnchorMap;
		}

		public Rect getLayerRect() {
			return mLayerRect;
		}

		public void setLayerRect(Rect layerRect) {
			this.mLayerRect = layerRect;
		}

	}

	public static final class HyCAnchor {

		private Rect mAnchoRect;

		private int mEventId = -1;
		private int mTransitionType = 0;
		private int mTransitionTime = 0;

		public Rect getAnchoRect() {
			return mAnchoRect;
		}

		public int getEventId() {
			return mEventId;
		}

		public int getTransitionTime() {
			return mTransitionTime;
		}

		public int getTransitionType() {
			return mTransitionType;
		}

		public void setAnchoRect(Rect anchoRect) {
			this.mAnchoRect = anchoRect;
		}

		public void setEventId(int eventId) {
			this.mEventId = eventId;
		}

		public void setTransitionTime(int transitionTime) {
			this.mTransitionTime = transitionTime;
		}

		public void setTransitionType(int transitionType) {
			this.mTransitionType = transitionType;
		}

	}
	
	/**
	 * A page has anchors only when its index record gives an anchor length above 92; out-of-range
	 * hashes have none.
	 */
	private boolean hasAnchor( int pageHash ){
			
		if( pageHash < 0 || pageHash >= mPageArray.length ) return false;
		return mPageArray[pageHash].mAnchorFileLength > 92;	
	}
	
	/**
	 * Odd pages get the flipped book binding. For example, a right-bound book gives page 0 right
	 * and page 1 the flipped value.
	 */
	protected int getPageBinding( int pageHash ){
		int binding = mBookInfo.getBinding();
		if( pageHash % 2 != 0 ) binding = BookInfo.flipBinding(binding);
		
		return binding;
	}
        /**
         * Scales targetRect to fit drawingRect, keeping its aspect ratio and always centring it
         * vertically. Binding 1 aligns it to the left edge, 2 to the right edge, and any other
         * value centres it. For example, a 600x1200 target in a 1000x1000 area scales by 0.833 to
         * 500x1000: binding 1 gives (0,0,500,1000), binding 2 gives (500,0,1000,1000), and any
         * other value gives (250,0,750,1000).
         */
        private static final RectF calcFitBindingRect( RectF drawingRect, RectF targetRect, int binding ){

        RectF rect = new RectF();

        float dw = drawingRect.width();
        float dh = drawingRect.height();

        float w = targetRect.width();
        float h = targetRect.height();

        float r = Math.min( dw / w, dh / h );

        rect.set( 0, 0, w * r, h * r );

        switch ( binding ) {
        case 1:
                rect.offset( drawingRect.left - rect.left, drawingRect.centerY() - rect.centerY());
                break;
        case 2:
                rect.offset( drawingRect.right - rect.right, drawingRect.centerY() - rect.centerY());
                break;
        default:
                rect.offset( drawingRect.centerX() - rect.centerX(), drawingRect.centerY() - rect.centerY());
                break;
        }

        return rect;
    }
	/**
	 * Divides targetRect by the drawing area's size without subtracting its origin, so the result
	 * is a fraction measured from (0,0).
	 */
	private static final RectF calcScaleRect( RectF drawingRect, RectF targetRect ){

		RectF rect = new RectF(targetRect);

		float w = drawingRect.width();
		float h = drawingRect.height();

		rect.left /= w;
		rect.right /= w;
		rect.top /= h;
		rect.bottom /= h;

		return rect;
	}
	public static final class ITPSpread {
		public static final int ITP_SPREAD_ONE_PAGE = 0;
		public static final int ITP_SPREAD_TWO_PAGE = 1;
	}
	public static final class ITPContinueDirection {
		public static final int ITP_NO_CONTINUE      = 0;
		public static final int ITP_CONTINUE_TO_NEXT = 1;
		public static final int ITP_CONTINUE_FROM_PREV = 2;
	}
	public static final class ITTag {
		public static final int IT_TAG_UNDEFINED          = 0;
		public static final int IT_TAG_NUMBER_OF_EPISODE  = 1;
		public static final int IT_TAG_BINDING_DIRETION   = 2;
		public static final int IT_TAG_EPISODE_INFORMATION = 3;
	}
	/**
	 * Busy-polls the entries of a progressive reader, without sleeping, until the timeout passes.
	 * A reader that is not progressive gets one pass. Matching ignores case.
	 */
	private static String findFilePath( HBReader reader , String fileSuffix, long timeout ) throws HyCException {
		fileSuffix = fileSuffix.toUpperCase();
		long endTime = SystemClock.elapsedRealtime() + timeout;
		do {
			for( String entry : reader.getEntries() ){
				if( entry.toUpperCase().endsWith(fileSuffix) ) return entry;
			}
			if( reader.isProgressive() ){
				if( SystemClock.elapsedRealtime() > endTime ){
					throw new HyCException( HyCException.ErrorCode.TIMEOUT, "Waiting for " + fileSuffix + "..." );
				}
			}
		} while( reader.isProgressive() );
		throw new HyCException( HyCException.ErrorCode.NOTFOUND, fileSuffix + " not found." );
	}

	/**
	 * Same polling as findFilePath but matches the whole name ignoring case. It returns whatever
	 * the reader gives for that name, which may be null, and wraps any other exception as UNKNOWN.
	 */
	private static ByteBuffer getByteBuffer( HBReader reader, String fileName, long timeout ) throws HyCException {
		long endTime = SystemClock.elapsedRealtime() + timeout;
		try{
			do {
				for( String entry : reader.getEntries() ){
					if( entry.equalsIgnoreCase(fileName) ) {
						return reader.getByteBuffer(fileName);
					}
				}
				if( reader.isProgressive() ){
					if( SystemClock.elapsedRealtime() > endTime ){
						throw new HyCException( HyCException.ErrorCode.TIMEOUT, "Waiting for " + fileName + "..." );
					}
				}
			} while( reader.isProgressive() );
			throw new HyCException( HyCException.ErrorCode.NOTFOUND, fileName + " not found." );
		}catch(HyCException e){
			throw e;
		}catch(Exception e){
			throw new HyCException( HyCException.ErrorCode.UNKNOWN, "exception occured", e );
		}
	}
	/**
	 * A cursor over a big-endian buffer plus parallel tag and position arrays built by
	 * HyCDataFactory, where each position is the start of that tag's payload. The unnamed getters
	 * read at the current position and advance it; the seek methods jump. Reading past the limit
	 * throws BufferUnderflowException. getUInt32 returns the same signed int as getInt32.
	 */
	public static final class HyCData {

		private ByteBuffer mByteBuffer;
		private Integer[]  mTagArray;
		private Integer[]  mPositionArray;

		public HyCData( ByteBuffer byteBuffer, Integer[] tagArray, Integer[] pointArray ) throws IOException{
			mByteBuffer = byteBuffer;
			mTagArray = tagArray;
			mPositionArray = pointArray;
		}

		public int  getUInt8(){
			return 0xff & (int) mByteBuffer.get();
		}
		public int getInt32() {
			return mByteBuffer.getInt();
		}
		public int getUInt32() {
			return mByteBuffer.getInt();
		}
		public int getUInt16() {
			return 0xffff & (int) mByteBuffer.getShort();
		}
		/**
		 * A missing tag reads as 0 and leaves the position unchanged.
		 */
		public int   getUInt16( int tag ){
			if( !seekTag(tag) ) return 0;

			return 0xffff & (int) mByteBuffer.getShort();
		}
		/**
		 * A uint16 length followed by that many bytes, decoded with the platform default charset.
		 */
		public String getString(){
			byte[] bytes = new byte[0xffff & (int) mByteBuffer.getShort()];
			mByteBuffer.get( bytes );
			return new String( bytes );
		}
		/**
		 * A missing tag gives null.
		 */
		public String getString( int tag ){
			if( !seekTag(tag) ) return null;
			byte[] bytes = new byte[mByteBuffer.getShort()];
			mByteBuffer.get( bytes );
			return new String( bytes );
		}

		/**
		 * Refuses positions at or past the limit, so seeking exactly to the end returns false and
		 * leaves the position unchanged.
		 */
		public boolean     seek( int position ){
			if( position >= mByteBuffer.limit() ) return false;
			if( position < 0 ) return false;
			mByteBuffer.position(position);
			return true;
		}
		public boolean     seekTag( int tagType ){
			int tagPoint = getPositionTag(tagType);
			return seek(tagPoint);
		}		
		/**
		 * Seeks to the n-th occurrence of a tag, counting from 0; any value of 0 or less selects
		 * the first.
		 */
		public boolean     seekTag( int tagType, int tagIndexValue ){

			for( int idx = 0; idx < mTagArray.length; idx++ ){
				if( mTagArray[idx ] != tagType ) continue;
				if( tagIndexValue <= 0 ) return seek( mPositionArray[idx] );	
				--tagIndexValue;
			}
			return false;
		}	
		public int        getTagCount( int tagType ){
			int tagCount = 0;
			for( int idx = 0; idx < mTagArray.length; idx++ ){
				if( mTagArray[idx] != tagType ) continue;
				++tagCount;
			}
			return tagCount;
		}
		public boolean skip( int byteCount ){
			return seek( mByteBuffer.position() + byteCount  );
		}
		public int getPosition(){
			return mByteBuffer.position();
		}

		private int getPositionTag( int tagName ){
			for( int idx = 0; idx < mTagArray.length; idx++ ){
				if( mTagArray[idx] == tagName ) return (int) mPositionArray[idx];
			}
			return -1;		
		}

	}

	public static final class HyCDataFactory {

		/**
		 * Resets the buffer to position 0 and full capacity, sets big-endian order, checks an
		 * 8-byte signature when a sign is given, and then indexes top-level records. Each record
		 * is a uint16 tag and an int32 length, and the stored position is just after that 6-byte
		 * header; for example, the first tag after the signature is stored at 14. Scanning stops
		 * when fewer than 6 bytes remain. A signature mismatch is logged and returns null.
		 */
		public static HyCData createHyCData( ByteBuffer byteBuffer, String sign ) {

			try {
				byteBuffer.clear();

				ArrayList<Integer> tagList = new ArrayList<Integer>();
				ArrayList<Integer> pointList = new ArrayList<Integer>();
				// byte order
				byteBuffer.order( ByteOrder.BIG_ENDIAN );
				if( sign != null){
					//sign
					byte[] signBytes = new byte[8]; 
					byteBuffer.get( signBytes ); 
					String magic = new String( signBytes , 0 , sign.length() );
					// check sign
					if( !sign.equals(magic) ){
						throw new HyCException( HyCException.ErrorCode.TAGDATA_MAGIC_NOT_MATCH , "magic not match : " + magic );
					}
				}
				
				int loopEndPox = byteBuffer.limit();				
				// init data
				while( byteBuffer.position() + 6 <= loopEndPox ){
					
					// read tag
					short searchTag = byteBuffer.getShort();
					// read length
					int length  = byteBuffer.getInt();

					// The tag is read as a signed short and widened, so ids above 32767 would come
					// out negative.
					tagList.add(  (int) searchTag );
					pointList.add(byteBuffer.position());

					// skip index
					byteBuffer.position( byteBuffer.position() + length );

				}

				return new HyCData( byteBuffer 
						, tagList.toArray(new Integer[tagList.size()])
						, pointList.toArray(new Integer[pointList.size()]) );

			} catch (HyCException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Prefixes each message with the code name, for example "TIMEOUT: Waiting for .CTD...", and
	 * keeps the code so the constructor can map it to a renderer error.
	 */
	public static class HyCException extends Exception {

		private static final long serialVersionUID = -1155048076665776024L;

		private ErrorCode mErrorCode;

		public HyCException( ErrorCode errorCode, String message ) {
			super(errorCode.name()+": "+ message);
			this.mErrorCode = errorCode;
		}

		public HyCException( ErrorCode errorCode, String message, Throwable cause ) {
			super(errorCode.name()+": "+ message, cause);
			this.mErrorCode = errorCode;
		}

		public ErrorCode getErrorCode(){
			return mErrorCode;
		}

		public enum ErrorCode {
			UNKNOWN,
			FORMAT_VERSION_UNMATCHED,
			CTD_VALUE_INVALID,
			IDT_VALUE_INVALID,
			PGD_VALUE_INVALID,
			ACD_VALUE_INVALID,
			TAGDATA_MAGIC_NOT_MATCH,
			TIMEOUT,
			NOTFOUND,
		}

	}
}
