/*
 * Renders the pages of the first .pdf entry of a book through native methods, sizes each page to
 * the display, and keeps optional per-page JPEG bitmap and text cache files that a single
 * background executor fills. The constructor finds the PDF entry and opens its book file.
 * parseContent must run before any rendering: it reads the display size, opens the document,
 * builds a PageInfo for every page, picks a memory mode, allocates a shared work bitmap and queues
 * suspended background cache tasks. render draws from a cache file or the work bitmap and overlays
 * search hits; it suspends the background tasks while it draws and resumes them afterwards. The
 * search methods scan cached page text before the native search, and search results and character
 * indexes carry the page number in their top 16 bits.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Process;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.co.sydatra.ebook.core.HBCoreUtil;
import jp.co.sydatra.ebook.core.common.reader.HBBookFile;
import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.data.PageInfo;
import jp.co.sydatra.ebook.core.data.PageInfo.PageSpread;
import jp.co.sydatra.ebook.core.renderer.hilight.TextHilightManager;
import jp.co.sydatra.ebook.core.renderer.io.PdfCacheFileInputStream;
import jp.co.sydatra.ebook.core.renderer.io.PdfCacheFileOutputStream;
import jp.co.sydatra.ebook.core.renderer.text.TextAttribute;

public class PdfRenderer extends ImageRenderer
{
	/**
	 * Cap on the number of pages held in mTextCache; once this many are held, getTextAttributes
	 * evicts the page that GetFarthestIndex picks before it adds another.
	 */
	private final int mMaxSizeTextCache = 4;

	private static final String LOG_TAG = "FPV-j";

	private static final boolean PDFium_ENGINE = true;


	private static final long SIZE_CACHE_AVAILABLE = 1000000000L;

	/**
	 * Negative result codes grouped by range: -1001 to -1026 for engine, document and bitmap
	 * failures, -2001 to -2003 for search, -2101 to -2103 for annotations, -9001 onward for
	 * version support, and -9999 for anything else.
	 */
	public static final int PDFERR_OUT_OF_MEMORY = -1001;
	public static final int PDFERR_NOT_INITIALIZED = -1002;
	public static final int PDFERR_DOCUMENT_NOT_LOADED = -1003;
	public static final int PDFERR_UNEXPECT_OBJECT = -1004;
	public static final int PDFERR_INVALID_PARAMS = -1005;
	public static final int PDFERR_WORK_DIB_NOT_CREATED = -1006;
	public static final int PDFERR_SEGMENT_VIOLATION = -1007;
	public static final int PDFERR_CANT_GET_ANDROID_BMP_INFO = -1008;
	public static final int PDFERR_CANT_LOCK_ANDROID_BMP = -1009;
	public static final int PDFERR_OVER_REVIVE_LIMIT_COUNT = -1010;
	public static final int PDFERR_UNSUPPORT_BMP_FORMAT = -1011;
	public static final int PDFERR_JNIENV_NOT_SET = -1012;
	public static final int PDFERR_INIT_MEMORY_NOT_FOUND = -1013;
	public static final int PDFERR_CANT_INIT_ENGINE = -1014;
	public static final int PDFERR_CANT_LOAD_DOCUMENT = -1015;
	public static final int PDFERR_NO_PAGES = -1016;
	public static final int PDFERR_CANT_CREATE_WORK_DIB = -1017;
	public static final int PDFERR_CANT_ACCESS_WORK_BMP = -1018;
	public static final int PDFERR_CANT_LOAD_PAGE = -1019;
	public static final int PDFERR_CANT_GET_BBOX = -1020;
	public static final int PDFERR_CANT_GET_PAGE_SIZE = -1021;
	public static final int PDFERR_FAIL_PARSE_PAGE = -1022;
	public static final int PDFERR_CANT_GET_JNI_ID = -1023;
	public static final int PDFERR_FAILED_TO_READ = -1024;
	public static final int PDFERR_CANT_FIND_CLASS = -1025;
	public static final int PDFERR_FAILED_CREATE_JAVA_OBJECT = -1026;
	public static final int PDFERR_SEARCH_NOT_FOUND = -2001;
	public static final int PDFERR_SEARCH_TEXT_IS_EMPTY = -2002;
	public static final int PDFERR_ERROR_ON_SEARCH = -2003;
	public static final int PDFERR_FAILED_REGIST_ANNOTATION = -2101;
	public static final int PDFERR_FAILED_REMOVE_ANNOTATION = -2102;
	public static final int PDFERR_CANNOT_FIND_ANNOTATION = -2103;
	public static final int PDFERR_NOT_SUPPORTED_ON_V1 = -9001;
	public static final int PDFERR_NOT_SUPPORTED_ON_V2 = -9002;
	public static final int PDFERR_NOT_SUPPORTED_ON_V3 = -9003;
	public static final int PDFERR_NOT_SUPPORTED_OVER_V2 = -9101;
	public static final int PDFERR_UNKNOWN = -9999;

	/**
	 * Reading direction. It decides the default binding in parseContent and the parity rules in
	 * pageSpread and getPageBinding, and it is passed to the text extraction call.
	 */
	private static final int DIRECTION_L2R = 0;
	private static final int DIRECTION_R2L = 1;

	/**
	 * Layout codes that pageSpread and getPageBinding switch on; pageLayout starts at single page.
	 */
	private static final int PAGE_LAYOUT_SinglePage = 0;
	private static final int PAGE_LAYOUT_OneColumn = 1;
	private static final int PAGE_LAYOUT_TwoColumnLeft = 2;
	private static final int PAGE_LAYOUT_TwoColumnRight = 3;
	private static final int PAGE_LAYOUT_TwoPageLeft = 4;
	private static final int PAGE_LAYOUT_TwoPageRight = 5;

	private static final boolean USE_ANNOTATION = false;

	private static final int FOXIT_SDK = 2;

	/**
	 * Display size taken at the start of parseContent; getPageInfo and pageSpread read it, so both
	 * need parseContent to have run first.
	 */
	private Rect mConfigRect;
	private boolean mConfigSpread;
	/**
	 * Shared off-screen bitmap sized to mMaxPageSize, which is the largest adjusted page size.
	 * render draws a page into it when no cache file is used, and small-memory mode recycles it
	 * before it allocates other bitmaps.
	 */
	private Bitmap mWork = null;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	/**
	 * The shorter and longer display sides, so the values stay the same whichever way the device
	 * is held; mScreenWidth and mScreenHeight are copied from them.
	 */
	private int mScreenSizeShorter = 0;
	private int mScreenSizeLonger = 0;
	private final Point mMaxPageSize = new Point();
	/**
	 * Set by parseContent when the heap limit is under three page bitmaps plus a margin; render
	 * then frees mWork before it reads or writes a cache file.
	 */
	private boolean mSmallMemory = false;
	private boolean mPortrait = false;
	private String mSearchText = null;
	private int mMaxPages;
	private String mJISFontPath = "";
	/**
	 * Link lists per page, as returned by the native link query. registLinks caps it at four pages
	 * and touchToPage looks taps up in it.
	 */
	private final SparseArray<ArrayList<LinkInfo>> mLinkCache = new SparseArray<ArrayList<LinkInfo>>();
	/**
	 * In-memory TextAttribute lists per page, filled by getTextAttributes and cleared by
	 * parseContent.
	 */
	private final SparseArray<ArrayList<TextAttribute>> mTextCache = new SparseArray<ArrayList<TextAttribute>>();

	/**
	 * Concatenated text of each page, built once from its TextAttribute list. The search methods
	 * scan it before they fall back to the native search.
	 */
	private final SparseArray<String> mPageText = new SparseArray<String>();

	private long mStartIndex = -1;
	private long mEndIndex = -1;
	private String mEntryName = null;
	private String mInnerBase = null;
	private String mExternalBase = null;

	/**
	 * Selects the cache base directory as cacheDirPath reads it: 1 inner, 2 external, 3 content
	 * cache base; 0 turns every file-cache method into a no-op.
	 */
	private int mUseCache = 0;

	/**
	 * Single-thread executor created by initCache, so background cache tasks run one at a time in
	 * submit order. mExecutorThreadId is the worker's thread id, recorded by the first task that
	 * runs.
	 */
	private ExecutorService mExecutor = null;
	private int mExecutorThreadId = 0;
	private final Object mLockNative = new Object();

	private boolean mHardWareSD = false;
	private String mContentCachePath = null;
	private String mContentCacheBase = null;

	/**
	 * Set when the app's package name has the prefix tested in the constructor; it turns off the
	 * disk cache and the page-text prescan in searchText, searchNext and searchPrev.
	 */
	private boolean mIsTohan = false;

	/**
	 * Bitmaps currently handed to renderToBitmap, keyed by page and guarded by this. fuzzyRender
	 * skips drawing when the registered bitmap was recycled in the meantime.
	 */
	private final SparseArray<Bitmap> mBitmapChecker = new SparseArray<Bitmap>();

	/**
	 * Checked against zero before the native release in dispose, before opening a document in
	 * parseContent and getThumbnail, and passed to the native page-rect query in migrate.
	 */
	private long documentHandle = 0;

	private HBBookFile bookFile = null;

	private long fileSize = 0;

	private int pageLayout = PAGE_LAYOUT_SinglePage;
	private int direction = DIRECTION_L2R;

	private String documentTitle = null;
	private String author = null;
	private String subject = null;
	private String keywords = null;
	private String creator = null;
	private String producer = null;
	private String creationDate = null;
	private String modificationDate = null;
	private String version = null;

	private String password = null;

	/**
	 * Lock objects with one element per page, created once by parseContent when caching is on.
	 * Every cache file read, write and existence check for page p synchronizes on element p, so p
	 * must lie in 0..mMaxPages-1.
	 */
	private Object[] mBitmapCacheFileSync = null;
	private Object[] mTextCacheFileSync = null;

	/**
	 * Paint for every bitmap copy in this class; setColorFilterType sets its colour filter and
	 * getDrawPaint turns on bitmap filtering.
	 */
	private Paint mDrawPaint = null;

	private Bitmap mLastDrawn = null;

	private Display mDisplay = null;

	static {
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("ipv3");
	}

	/**
	 * Prepares the renderer without opening the document; parseContent does that later. Any
	 * failure to start the native side or to find a PDF entry is reported as a RendererException
	 * with the constructor error code.
	 */
	public PdfRenderer(HBReader reader, boolean noStamp) throws RendererException
	{
		super(reader, noStamp);

		try
		{
			String packageName = HBCoreUtil.getContext().getPackageName();
			// The prefix match sets mIsTohan, which later keeps the disk cache off.
			if ( packageName.startsWith( "jp.tohan." ) )
			{
				mIsTohan = true;
			}
		}
		catch ( Exception e )
		{
		}

		try
		{
			// A RuntimeException from the native initialization becomes a RendererException, so
			// callers see a single error type.
			n_0();
		}
		catch ( RuntimeException e )
		{
			throw new RendererException( RendererException.ErrorCode.CONSTRUCTOR_ERROR, "PDF" );
		}

		String entryName = null;
		// The first entry whose name ends in .pdf, in any letter case, is taken as the document;
		// any further PDF entries are ignored.
		for ( String name : reader.getEntries() )
		{
			if ( name.toLowerCase().endsWith( ".pdf" ) )
			{
				entryName = name;
				break;
			}
		}
		if ( entryName == null )
		{
			throw new RendererException( RendererException.ErrorCode.CONSTRUCTOR_ERROR, "The reader has no pdf entry." );
		}

		// Reduces the entry to its bare file name without directory or .pdf suffix, so
		// "books/Vol1.PDF" gives "Vol1". It names the cache directory and serves as the fallback
		// title.
		mEntryName = new String( entryName );
		int pos = mEntryName.lastIndexOf( '/' );
		if ( pos != -1 )
		{
			mEntryName = mEntryName.substring( pos + 1 );
		}
		pos = mEntryName.lastIndexOf( '.' );
		if ( pos != -1 && mEntryName.substring( pos ).equalsIgnoreCase( ".pdf" ) )
		{
			mEntryName = mEntryName.substring( 0, pos );
		}

		try
		{
			// If the book file cannot be obtained, bookFile is left null and no exception escapes
			// here.
			bookFile = reader.getBookFile( entryName );
		}
		catch ( Exception e )
		{
			bookFile = null;
		}
		getPdfSize();

		mJISFontPath = "/system/fonts/DroidSansFallback.ttf";

		mBookInfo.setBookFormat( "PDF" );
		mBookInfo.setContentType( 1 );
		mBookInfo.setGraffitiDrawingEnabled( true );
		mBookInfo.setForceBinding( false );

		// The reader's temp directory is kept as the content cache path only if it exists, is a
		// directory and is writable.
		File cacheDir = reader.getTempPath();
		if ( cacheDir != null && cacheDir.isDirectory() && cacheDir.canWrite() )
		{
			mContentCachePath = new String( cacheDir.getAbsolutePath() );
		}
	}

	private void logBreaker(String hint, byte[] data)
	{
		Log.v(LOG_TAG, "breaker called. hint is '" + hint + "'.");
		if (data.length > 1)
			Log.v(LOG_TAG, "data有効");
	}

	/**
	 * Writes a page bitmap as a JPEG cache file named after the page and size. It does nothing
	 * when caching is off, and discards bitmaps whose real size differs from the given size so the
	 * file name never lies about its content.
	 */
	void storeBitmapIntoCache(int page, Bitmap bitmap, int width, int height)
	{
		if (mUseCache == 0) {
			return;
		}

		if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
			Log.e(LOG_TAG, "ビットマップサイズが一致しない？？？ → 廃棄");
			Log.e(LOG_TAG, "bmpWidth = " + bitmap.getWidth() + ", width = " + width);
			Log.e(LOG_TAG, "bmpHeight = " + bitmap.getHeight() + ", height = " + height);
			return;
		}

		// Lock per page: the same lock guards restoreBitmapFromCache and existBitmapCacheFile for
		// this page.
		synchronized (mBitmapCacheFileSync[page]) {
			String cacheFilePath = cachePath(page, width, height, true);
			// Output goes to a ".t" sibling that is renamed only after a successful compress, so a
			// failed or partial write never takes the name that the readers look for.
			String tempFilePath = cachePath(page, width, height, true) + ".t";
			
			PdfCacheFileOutputStream outCache = null;
			boolean isFailed = false;
			try {
				outCache = new PdfCacheFileOutputStream();
				if (!outCache.open(tempFilePath, 0))
					throw new FileNotFoundException();
				try {
					// JPEG at quality 100; a false return marks the temp file for deletion below.
					if (!bitmap.compress(CompressFormat.JPEG, 100, outCache))
						{
						Log.e(LOG_TAG, "キャッシュ生成失敗");
						isFailed = true;
					}
				}
				catch (Exception e) {
					Log.e(LOG_TAG, "bitmap.compress が失敗");
					isFailed = true;
				}
			} catch (FileNotFoundException e) {
				// the temporary file could not be opened; nothing to clean up
				return;
			} catch (IOException e) {
				return;
			} finally {
				if (outCache != null) {
					try {
						outCache.close();
					} catch (IOException e) {
					}
					outCache = null;
				}
			}
			// Runs whether or not the compress succeeded, but not after an open failure, which
			// returned above.
			File tempCacheFile = new File(tempFilePath);
			if (isFailed) {
				Log.e(LOG_TAG, tempFilePath);
				Log.e(LOG_TAG, "storeBitmapIntoCache: 失敗したので削除");
				tempCacheFile.delete();
			} else
				tempCacheFile.renameTo(new File(cacheFilePath));
		}
	}

	/**
	 * Reads a cached page bitmap of exactly width x height. It returns null when caching is off,
	 * when the file is missing, or when the file is damaged.
	 */
	Bitmap restoreBitmapFromCache(int page, int width, int height) {
		if (mUseCache == 0) {
			return null;
		}
		Bitmap bitmap = null;
		synchronized (mBitmapCacheFileSync[page]) {
			String filePath = cachePath(page, width, height, true);
			PdfCacheFileInputStream inCache = null;
			boolean isError = false;
			try {
				inCache = new PdfCacheFileInputStream();
				if (!inCache.open(filePath, 0))
					throw new FileNotFoundException("from Java layer.");
				try {
					// decodeStream gives null for undecodable data; the size check then throws on
					// the null bitmap, so a damaged file takes the same error path as a size
					// mismatch.
					bitmap = BitmapFactory.decodeStream(inCache);
					if (bitmap.getWidth() != width || bitmap.getHeight() != height)
						throw new RuntimeException("サイズが違う？？？ width = " +
								width + ", height = " + height +
								", bmpWidth = " + bitmap.getWidth() +
								", bmpHeight = " + bitmap.getHeight());
				}
				catch (Exception e) {
					isError = true;
					Log.e(LOG_TAG, "restoreBitmapFromCache: decodeStream で例外が発生！");
					Log.e(LOG_TAG, e.getMessage());
				}
			} catch (FileNotFoundException e) {
				Log.e(LOG_TAG, "restoreBitmapFromCache: このビットマップキャッシュは存在しない。");
				bitmap = null;
			} finally {
				if (inCache != null) {
					try {
						inCache.close();
					} catch (Exception e) {
					}
					inCache = null;
				}
			}
			// A bad bitmap file is deleted together with the text cache of the same page and size,
			// so the background task rebuilds both.
			if (isError) {
				File file = new File(filePath);
				if (file.delete())
					Log.i(LOG_TAG, filePath + " を削除。");
				if (null != bitmap) {
					bitmap.recycle();
					bitmap = null;
				}
				removeTextCacheFile(page, width, height);
			}
			return bitmap;
		}
	}

	/**
	 * File layout: an int count, then each TextAttribute in its own stored form, read back in the
	 * same order by restoreTextFromCache. Null or empty lists are not written, so a page without
	 * text never gets a text file.
	 */
	void storeTextIntoCache(int page, ArrayList<TextAttribute> textList, int width, int height) {
		if (mUseCache == 0) {
			return;
		}

		if (textList == null || textList.isEmpty())
			return;

		synchronized (mTextCacheFileSync[page])
		{
			boolean isFailed = false;
			// Unlike the bitmap cache, the text file is written under its final name; if writing
			// fails, it is deleted after the stream closes.
			String tempFilePath = cachePath(page, width, height, false);
			PdfCacheFileOutputStream outCache = null;
			try {
				outCache = new PdfCacheFileOutputStream();
				if (!outCache.open(tempFilePath, 1))
					throw new FileNotFoundException("from Java layer.");
				try {
					outCache.writeInt(textList.size());
					for (TextAttribute ta : textList) {
						if (!ta.store(outCache)) {
							throw new IOException();
						}
					}
				} catch (IOException e) {
					Log.e(LOG_TAG, "storeTextIntoCache: 書き出し中に例外発生！");
					isFailed = true;
				}
			} catch (FileNotFoundException e) {
				Log.e(LOG_TAG, tempFilePath);
				Log.e(LOG_TAG, "storeTextIntoCache: テキストキャッシュの作成が失敗。");
				return;
			} catch (IOException e) {
				Log.e(LOG_TAG, tempFilePath);
				Log.e(LOG_TAG, e.getMessage());
				return;
			}
			finally {
				if (outCache != null) {
					try {
						outCache.close();
					} catch (IOException e) {
					}
					outCache = null;
				}
			}
			if (isFailed) {
				Log.e(LOG_TAG, "storeTextIntoCache: 書き出しが失敗したのでファイルを削除。");
				File tempCacheFile = new File(tempFilePath);
				tempCacheFile.delete();
			}
		}
	}

	/**
	 * Returns the cached TextAttribute list, or null when caching is off, the file is missing, or
	 * any entry fails to restore. The list is created only after the file opens, so a missing file
	 * leaves it null.
	 */
	ArrayList<TextAttribute> restoreTextFromCache(int page, int width, int height) {
		if (mUseCache == 0) {
			return null;
		}

		ArrayList<TextAttribute> list = null;

		synchronized (mTextCacheFileSync[page])
		{
			String filePath = cachePath(page, width, height, false);
			PdfCacheFileInputStream inCache = null;
			boolean isError = false;
			try {
				inCache = new PdfCacheFileInputStream();
				if (!inCache.open(filePath, 1))
					throw new FileNotFoundException("from Java layer.");

				// The page's concatenated text is filled into mPageText while reading, but only
				// when absent, so an existing entry is never overwritten.
				boolean makeCache = (mPageText.get(page) == null);

				list = new ArrayList<TextAttribute>();
				try {
					StringBuffer sb = new StringBuffer();

					int num = inCache.readInt();

					Log.i(LOG_TAG, "p." + page + ", 文字総数: " + num);
					for (int i = 0; i < num; i++) {
						TextAttribute ta = TextAttribute.restoreFromObjectStream(inCache);
						// One unreadable entry voids the whole file; it is deleted below and null
						// is returned.
						if (ta == null) {
							Log.e(LOG_TAG, "return with the result as ta == null. counter is " + i);
							throw new IOException();
						}
						list.add(ta);
						if (makeCache) sb.append(ta.getTextChars());
					}
					if (makeCache) mPageText.put(page, sb.toString());
				} catch (IOException e) {
					Log.e(LOG_TAG, "restoreTextFromCache: リストア中に IOException 発生！");
					isError = true;
				}
			} catch (FileNotFoundException e) {
				Log.e(LOG_TAG, filePath);
				Log.e(LOG_TAG, "restoreTextFromCache: このテキストキャッシュは存在しない。");
			} finally {
				if (inCache != null) {
					try {
						inCache.close();
					} catch (IOException e) {
					}
					inCache = null;
				}
			}

			if (isError) {
				Log.e(LOG_TAG, "エラーが発生したため、削除。");
				Log.e(LOG_TAG, filePath);
				File file = new File(filePath);
				file.delete();
			}

			return isError ? null : list;
		}
	}

	/**
	 * Builds base plus entry name, with a trailing slash when append is set. Returns null when
	 * caching is off or mUseCache holds a value outside 1..3.
	 */
	private String cacheDirPath(boolean append) {
		String basePath;
		if (mUseCache == 0)
			return null;
		else if (mUseCache == 1)
			basePath = new String(mInnerBase);
		else if (mUseCache == 2)
			basePath = new String(mExternalBase);
		else if (mUseCache == 3)
			basePath = new String(mContentCacheBase);
		else
			return null;
		return basePath + mEntryName + (append ? "/" : "");
	}

	/**
	 * Example: page 3 at 1080x1528 gives "<dir>3.438.5f8" for the bitmap and "<dir>t3.438.5f8" for
	 * the text. The size in hex is part of the name, so a different display or orientation
	 * produces new files and never reuses files of another size.
	 */
	String cachePath(int page, int width, int height, boolean bitmap) {
		String dirPath = cacheDirPath(true);
		if (dirPath == null)
			return null;

		StringBuffer sb = new StringBuffer();
		sb.append(dirPath);
		if (!bitmap) sb.append('t');
		sb.append(page).append('.');
		sb.append(Integer.toHexString(width)).append('.').append(Integer.toHexString(height));
		return sb.toString();
	}

	/**
	 * Runs once per renderer, from the first parseContent call.
	 */
	private void initCache() {
		if (mIsTohan) {
			mUseCache = 0;
			return;
		}

		// If the first check finds no usable cache, the least recently used book directory is
		// deleted and the check runs again.
		checkCacheAvailable();
		if (mUseCache == 0) {
			removeOldestCache();
			checkCacheAvailable();
		}
		if (mUseCache != 0) {
			File cacheDir = new File(cacheDirPath(false));
			if (cacheDir.exists()) {
				if (cacheDir.isDirectory()) {
					// Updating the modification time marks this book as recently used, so
					// getOldestCache chooses other books' directories for eviction first.
					GregorianCalendar now = new GregorianCalendar();
					cacheDir.setLastModified(now.getTimeInMillis());
				}
			} else
				cacheDir.mkdirs();
			mExecutor = Executors.newSingleThreadExecutor();
		}
	}

	/**
	 * When either base is still unknown, sets mInnerBase to a PDF folder under the app cache
	 * directory if that directory is writable; it then sets mUseCache to 0.
	 */
	private void checkCacheAvailable() {
		if (mInnerBase == null || mExternalBase == null) {
			Context ctx = HBCoreUtil.getContext();
			if (ctx != null) {
				File path = ctx.getCacheDir();
				if (path != null && path.canWrite())
					mInnerBase = path.getAbsolutePath() + "/" + "PDF" + "/";
			}
		}
		mUseCache = 0;
	}

	/**
	 * Compares the book directories under every known base by modification time and deletes only
	 * the single oldest one across all bases.
	 */
	private void removeOldestCache() {
		File oldestCacheDir = null;
		if (mContentCacheBase != null)
			oldestCacheDir = getOldestCache(mContentCacheBase, oldestCacheDir);
		if (mInnerBase != null)
			oldestCacheDir = getOldestCache(mInnerBase, oldestCacheDir);
		if (mExternalBase != null)
			oldestCacheDir = getOldestCache(mExternalBase, oldestCacheDir);
		if (oldestCacheDir != null && oldestCacheDir.isDirectory())
			removeCache(oldestCacheDir);
	}

	/**
	 * The candidate passed in is carried across calls, so successive calls yield the oldest
	 * directory over several bases. Plain files are ignored, and a base that cannot be listed
	 * returns null.
	 */
	private File getOldestCache(String cacheBase, File oldestCacheDir) {
		File cacheBaseDir = new File(cacheBase);
		File[] cacheDirs = cacheBaseDir.listFiles();
		if (cacheDirs == null)
			return null;
		for (File cacheDir : cacheDirs) {
			if (cacheDir.isDirectory()) {
				if (oldestCacheDir == null)
					oldestCacheDir = cacheDir;
				else if (cacheDir.lastModified() < oldestCacheDir.lastModified())
					oldestCacheDir = cacheDir;
			}
		}
		return oldestCacheDir;
	}

	/**
	 * Deletes depth first, because File.delete fails on a directory that still has entries; the
	 * "." and ".." check keeps the recursion from climbing or looping.
	 */
	private void removeCache(File dir) {
		File[] cacheFiles = dir.listFiles();
		if (cacheFiles == null)
			return;
		for (File cacheFile : cacheFiles) {
			if (cacheFile.isDirectory()) {
				String name = cacheFile.getName();   
				if (name.equals("..") || name.equals("."))
					continue;
				removeCache(cacheFile);
			} else {
				cacheFile.delete();
			}
		}
		dir.delete();
	}

	/**
	 * Runs on the executor thread. It skips pages whose bitmap file already exists, renders a
	 * full-page ARGB_8888 bitmap with equal window and buffer sizes, and recycles that bitmap
	 * whether or not it was stored.
	 */
	private void renderBitmapCacheFile(int page, int width, int height)
	{
		if (existBitmapCacheFile(page, width, height))
			return;
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		}
		catch (Exception e) {
			Log.e(LOG_TAG, "バックグラウンドでのキャッシュファイル作成はメモリ不足により頓挫： p." + page);
			return;
		}
		long t0 = System.currentTimeMillis();
		int ret;
		// The priority is raised for the native call only and restored in finally, even when the
		// call throws.
		int tptid = Process.getThreadPriority(Process.myTid());
		Process.setThreadPriority(-1);
		try {
			ret = n_23(bitmap, page, 0, 0, width, height, width, height);
		} catch (Exception e) {
			// An exception is recorded as result 0, so the timing check below still decides
			// whether the bitmap is stored.
			ret = 0;
		} finally {
			Process.setThreadPriority(tptid);
		}
		long t1 = System.currentTimeMillis();
		// only pages that were slow to render are worth caching
		if (ret == 0 && t1 - t0 > 100) {
			Log.i(LOG_TAG, (t1 - t0) + "[ms] 掛かったので、p." + page + " をキャッシュ化");
			storeBitmapIntoCache(page, bitmap, width, height);
		}
		bitmap.recycle();
	}

	/**
	 * Extracts text for the full page area and stores it in the text cache file and in mPageText.
	 * An exception drops the page without a trace.
	 */
	private void renderTextCacheFile(int page, int width, int height) {
		// 100 means the priority has not been read yet
		int tptid = 100;
		ArrayList<TextAttribute> textAttrs;
		try {
			textAttrs = new ArrayList<TextAttribute>();
			RectF absolutePixelArea = new RectF(0, 0, width, height);
			tptid = Process.getThreadPriority(Process.myTid());
			Process.setThreadPriority(-1);
			n_a0001(page, direction, absolutePixelArea, textAttrs);
		} catch (Exception e) {
			return;
		} finally {
			if (tptid != 100)
				Process.setThreadPriority(tptid);
		}
		Log.i(LOG_TAG, "総数 " + textAttrs.size() + "文字。");
		storeTextIntoCache(page, textAttrs, width, height);
		readyPageText(page, textAttrs);
	}

	/**
	 * Queues a background task that builds the missing cache files of one page; it is skipped when
	 * caching is off or when both files already exist.
	 */
	private void startRenderingAsync(final int page, final int width, final int height, final boolean suspend) {
		if (mUseCache == 0) {
			return;
		}

		if (existBitmapCacheFile(page, width, height) && existTextCacheFile(page, width, height)) {
			return;
		}

		try {
			// The task keeps the current mRenderAsyncs, so it removes itself from that map when it
			// finishes, even after rescheduleAllRenderingAsync has installed a new map.
			RenderAsync async = new RenderAsync(page, width, height, mRenderAsyncs);
			if (suspend) async.suspend();
			mExecutor.submit(async);
			synchronized (mSyncUpdate)
			{
				mRenderAsyncs.put(page, async);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queue order is currentPage through the last page, then page 0 through currentPage-2. With
	 * currentPage 5 and 10 pages, that is 5..9 and then 0..3.
	 */
	private void startAllSuspendedRenderingAsync(int currentPage) {
		if (mUseCache == 0) {
			return;
		}

		int page;
		Log.i(LOG_TAG, "startAllSuspendedRenderingAsync\u306e\u958b\u59cb");
		for (page = currentPage; page < mMaxPages; page++) {
			PageInfo pageInfo = mPageInfoMap.get(page);
			startRenderingAsync(page, pageInfo.getPageWidth(), pageInfo.getPageHeight(), true);
		}
		Log.i(LOG_TAG, "startAllSuspendedRenderingAsync\u306e\u4e2d\u9593\u5730\u70b9");
		for (page = 0; page < currentPage - 1; page++) {
			PageInfo pageInfo = mPageInfoMap.get(page);
			startRenderingAsync(page, pageInfo.getPageWidth(), pageInfo.getPageHeight(), true);
		}
		Log.i(LOG_TAG, "startAllSuspendedRenderingAsync\u306e\u7d42\u4e86");
	}

	/**
	 * Both boost and background change the executor worker's priority by its thread id; they have
	 * no effect until a task has run and recorded that id.
	 */
	private void boost() {
		if (mExecutorThreadId != 0)
			Process.setThreadPriority(mExecutorThreadId, -1);
	}

	private void background() {
		if (mExecutorThreadId != 0)
			Process.setThreadPriority(mExecutorThreadId, 10);
	}

	/**
	 * Cancel must come before resume: suspended tasks are stuck polling in checkSuspended, and
	 * only after resuming do they reach a cancel check and end.
	 */
	private void rescheduleAllRenderingAsync(int currently) {
		if (mUseCache == 0)
		{
			return;
		}

		cancelAllRenderingAsync();
		resumeAllRenderingAsync();
		// The replaced map stays reachable in mRestList, so the cancelled tasks it holds can still
		// remove themselves from it.
		mRestList.add(mRenderAsyncs);
		mRenderAsyncs = new SparseArray<RenderAsync>();
		startAllSuspendedRenderingAsync(currently);
	}

	/**
	 * Only sets flags. A task looks at the flag between its steps, so one already inside a native
	 * call finishes that step first.
	 */
	private void cancelAllRenderingAsync()
	{
		if (mUseCache == 0)
		{
			return;
		}

		synchronized (mSyncUpdate)
		{
			Log.i(LOG_TAG, "cancelAllRenderingAsync\u306e\u958b\u59cb");
			int size = mRenderAsyncs.size();
			for (int i = 0; i < size; i++)
			{
				int index = mRenderAsyncs.keyAt(i);
				mRenderAsyncs.get(index).cancel();
			}
			Log.i(LOG_TAG, "cancelAllRenderingAsync\u306e\u7d42\u4e86");
		}
	}

	/**
	 * Tasks look at the suspend flag only at their checkpoints, so work pauses between steps and
	 * not in the middle of a render.
	 */
	private void suspendAllRenderingAsync()
	{
		if (mUseCache == 0) {
			return;
		}

		synchronized (mSyncUpdate)
		{
			Log.i(LOG_TAG, "suspendAllRenderingAsync\u306e\u958b\u59cb");
			int size = mRenderAsyncs.size();
			for (int i = 0; i < size; i++)
			{
				int index = mRenderAsyncs.keyAt(i);
				mRenderAsyncs.get(index).suspend();
			}
			Log.i(LOG_TAG, "suspendAllRenderingAsync\u306e\u7d42\u4e86");
		}
	}

	private void resumeAllRenderingAsync()
	{
		if (mUseCache == 0)
		{
			return;
		}

		synchronized(mSyncUpdate)
		{
			Log.i(LOG_TAG, "resumeAllRenderingAsync\u306e\u958b\u59cb");
			int size = mRenderAsyncs.size();
			for (int i = 0; i < size; i++ )
			{
				int index = mRenderAsyncs.keyAt(i);
				mRenderAsyncs.get(index).resume();
			}
			Log.i(LOG_TAG, "resumeAllRenderingAsync\u306e\u7d42\u4e86");
		}
	}

	/**
	 * Reports true when caching is off, so callers such as startRenderingAsync skip pages instead
	 * of queuing work that cannot be stored.
	 */
	private boolean existBitmapCacheFile(int page, int width, int height)
	{
		if (mUseCache == 0)
		{
			return true;
		}

		String path = cachePath(page, width, height, true);
		File file = new File(path);
		synchronized(mBitmapCacheFileSync[page])
		{
			return file.exists();
		}
	}

	private boolean existTextCacheFile(int page, int width, int height)
	{
		if (mUseCache == 0)
		{
			return true;
		}

		String path = cachePath(page, width, height, false);
		File file = new File(path);
		synchronized(mTextCacheFileSync[page])
		{
			return file.exists();
		}
	}

	/**
	 * Used when a bitmap file proves bad, so the text file for the same page and size is
	 * regenerated along with it.
	 */
	private void removeTextCacheFile(int page, int width, int height)
	{
		File textFile = new File(cachePath(page, width, height, false));
		try
		{
			textFile.delete();
		}
		catch(java.lang.Exception e)
		{
			Log.e(LOG_TAG, "テキストキャッシュファイル削除失敗。");
		}
	}

	private Display getDisplay() {
		WindowManager windowManager = (WindowManager) HBCoreUtil.getContext().getSystemService(Context.WINDOW_SERVICE);
		return windowManager.getDefaultDisplay();
	}

	/**
	 * Caches the Display on first use; the result is the size reported by Display.getRectSize.
	 */
	private Rect getRectAvailable() {
		if (mDisplay == null && (mDisplay = getDisplay()) == null) {
			return null;
		}
		Rect rect = new Rect();
		mDisplay.getRectSize(rect);
		return rect;
	}

	@Override
	public void dispose()
	{
		if ( mRenderAsyncs != null )
		{
			int size = mRenderAsyncs.size();
			for (int i = 0; i < size; i++)
			{
				int index = mRenderAsyncs.keyAt(i);
				mRenderAsyncs.get(index).cancel();
			}
		}

		if ( mExecutor != null )
		{
			try
			{
				// Waits up to 20 seconds; an interrupt is ignored and the executor reference is
				// dropped anyway.
				mExecutor.awaitTermination(20, TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
			}
			mExecutor = null;
		}

		if ( mWork != null )
		{
			mWork.recycle();
			mWork = null;
		}

		if ( bookFile != null )
		{
			bookFile.close();
			bookFile = null;
		}

		mSearchText = null;

		if ( documentHandle != 0 )
		{
			n_2();
		}

		super.dispose();
	}

	/**
	 * An I/O failure while reading the size gives 0.
	 */
	private long getPdfSize()
	{
		try {
			fileSize = bookFile.getFileSize();
		} catch (IOException e) {
			fileSize = 0;
		}

		return fileSize;
	}

	/**
	 * Only acts after a document is open and has pages. An empty title falls back to mEntryName,
	 * and a missing author becomes an empty string.
	 */
	private void refreshBookInfo()
	{
		if ( documentHandle == 0 || mMaxPages == 0 )
		{
			return;
		}

		mBookInfo.setProgressState( 0 );

		String title = mBookInfo.getTitle();
		if ( title == null || title.trim().isEmpty() )
		{
			mBookInfo.setTitle( new String( mEntryName ) );
		}

		mBookInfo.setAuthor( new String( author == null ? "" : author ) );

		mSearchText = null;
	}

	/**
	 * The index is passed on only when there is at least one start and the category and start
	 * lists match in length; otherwise nothing is set.
	 */
	private void setIndexes(ArrayList<String> cats, ArrayList<Long> starts, ArrayList<String> labels, ArrayList<Long> ends)
	{
		int total = starts.size();
		if (total > 0 && total == cats.size()) {
			mBookInfo.setEpisodes(cats, starts, labels, ends);
		}
	}

	@Override
	public Bitmap getThumbnail(int width, int height)
	{
		if ( documentHandle == 0 )
		{
			long docHandle = 0;
			try
			{
				// The native open gets the shorter side as width and the longer as height,
				// whatever orientation was requested.
				int paperWidth = Math.min(width, height);
				int paperHeight = Math.max(width, height);
				docHandle = n_1(mJISFontPath, paperWidth, paperHeight);
			} catch (IOException e) {
			} catch (OutOfMemoryError e) {
			}
			if ( docHandle == 0 )
				return null;
		}

		PointF actualPaperSize = new PointF();
		try
		{
			n_25(0, actualPaperSize);
		}
		catch ( RuntimeException e )
		{
			return null;
		}

		int finalWidth = width;
		int finalHeight = height;
		{
			// Example: a 200x300 box with a 595x842 page gives contentRate 1.415 against maxRate
			// 1.5, so the width stays 200 and the height becomes floor(200*1.415) = 283.
			double contentRate = (double)actualPaperSize.y / (double)actualPaperSize.x;
			double maxRate = (double)height / (double)width;
			if ( contentRate >= maxRate )
			{
				finalWidth = (int)Math.round((double)height / contentRate);
			}
			else
			{
				finalHeight = (int)Math.floor((double)width * contentRate);
			}
		}

		// The page is drawn into a white ARGB_8888 bitmap and then copied with dithering into the
		// RGB_565 result, which uses half the bytes per pixel.
		Bitmap bitmap = Bitmap.createBitmap( finalWidth, finalHeight, Bitmap.Config.RGB_565 );
		if ( bitmap == null)
		{
			return null;
		}

		Bitmap bottom = null;
		try
		{
			bottom = Bitmap.createBitmap(finalWidth, finalHeight, Config.ARGB_8888);
			Canvas canvas = new Canvas(bottom);
			canvas.drawColor(Color.WHITE);
			int resultCode = n_23(bottom, 0, 0, 0, finalWidth, finalHeight, finalWidth, finalHeight);
			if (resultCode != 0) {
				throw new RuntimeException();
			}
			canvas = new Canvas(bitmap);

			Paint paint = new Paint();
			paint.setDither(true);
			canvas.drawBitmap(bottom, 0, 0, paint);

			return bitmap;
		}
		catch (Exception e)
		{
			// Any failure, including a nonzero native result, recycles the result bitmap, and the
			// method falls through to return null.
			bitmap.recycle();
			bitmap = null;
		}
		finally
		{
			if (bottom != null) {
				bottom.recycle();
				bottom = null;
			}
		}

		return null;
	}

	/**
	 * Lays the book out for the current display and returns the page for config's character index.
	 * It must precede render, getPageInfo and the search methods, because they use the page map,
	 * the page count and the lock arrays built here.
	 */
	@Override
	public int parseContent(ReflowConfig config) throws RendererException
	{
		mConfigRect = getRectAvailable();
		// The cache directory is chosen and touched only on the first call; later calls reuse it.
		if (!mCacheInitialized) {
			initCache();
			mCacheInitialized = true;
		}
		// Old tasks are cancelled before the map is replaced; each keeps its own map reference for
		// removal.
		cancelAllRenderingAsync();

		mRenderAsyncs = new SparseArray<RenderAsync>();

		long charIndex = 0;
		int binding = 0;
		charIndex = config.getCharIndex();
		mPageInfoMap.clear();
		mTextCache.clear();
		mBookInfo.setMainCharacterCount( 0 );
		// -1 means nothing has been rendered yet, which makes suspendAsyncRenderer reschedule on
		// the first render after a layout.
		mLastRenderedPageIndex = -1;

		if ( mWork != null )
		{
			mWork.recycle();
			mWork = null;
		}
		garbage();

		mConfigSpread = config.isSpread();
		binding = config.getBinding();

		int winWidth = mConfigRect.width();
		int winHeight = mConfigRect.height();
		mPortrait = winWidth < winHeight;
		mScreenSizeShorter = (winWidth < winHeight) ? winWidth : winHeight;
		mScreenSizeLonger = (winWidth < winHeight) ? winHeight : winWidth;
		mScreenWidth = mScreenSizeShorter;
		mScreenHeight = mScreenSizeLonger;

		// The page comes from the character index alone, since these indexes are page numbers, so
		// this works before the page count is known.
		int currentPage = getPageHashAtCharacterIndex(charIndex);

		if (documentHandle == 0)
		{
			long docHandle = 0;
			try
			{
				docHandle = n_1(mJISFontPath, mScreenSizeShorter, mScreenSizeLonger);
			}
			catch (IOException e)
			{
			}
			catch (OutOfMemoryError e)
			{
			}
			if ( docHandle == 0 )
			{
				throw new RendererException( RendererException.ErrorCode.PARSE_CONTENT_ERROR, "createDocument() returns " + docHandle );
			}
		}
		mBookInfo.setForceBinding( false );

		{
			// An explicit left or right binding from config wins; otherwise the reading direction
			// picks it.
			if (binding == ReflowConfig.BINDING_LEFT || binding == ReflowConfig.BINDING_RIGHT)
			{
				mBookInfo.setBinding(binding);
			}
			else
			{
				if (direction == DIRECTION_L2R)
				{
					mBookInfo.setBinding(ReflowConfig.BINDING_LEFT);
				}
				else
				{
					mBookInfo.setBinding(ReflowConfig.BINDING_RIGHT);
				}
			}
		}

		mBookInfo.setSearchable( 2 );

		{
			int[] totalPages = new int[1];
			PointF paperSize = new PointF();
			ArrayList<String> catNames = new ArrayList<String>();
			ArrayList<Long> catStarts = new ArrayList<Long>();
			ArrayList<String> labelNames = new ArrayList<String>();
			ArrayList<Long> labelStarts = new ArrayList<Long>();

			// Results come back through the out parameters. Only a zero result updates mMaxPages
			// and the book info; otherwise mMaxPages keeps its previous value.
			int resultCode = n_13(totalPages, paperSize, catNames, catStarts, labelNames, labelStarts);
			if ( resultCode == 0 )
			{
				mMaxPages = totalPages[0];
				refreshBookInfo();
				setIndexes( catNames, catStarts, labelNames, labelStarts );
				mBitmapPageSize.set(mScreenWidth, mScreenHeight);
				mBookInfo.setPageSize(mScreenWidth, mScreenHeight);
			}
		}

		// getPageInfo grows mMaxPageSize for each page, so it is reset first to end up as the
		// largest page of this layout.
		mMaxPageSize.set(0, 0);
		for (int i = 0; i < mMaxPages; i++) {
			getPageInfo(i);
		}
		Log.d(LOG_TAG, "mPageInfoMap size is " + mPageInfoMap.size());
		Log.d(LOG_TAG, "mMaxPageSize.x = " + mMaxPageSize.x + ", mMaxPageSize.y = " + mMaxPageSize.y);

		// Example: a largest page of 1080x1920 needs 8,294,400 bytes. A heap limit under 2x that
		// plus 10,000,000 bytes turns caching off as well; under 3x plus 10,000,000 sets only
		// small-memory mode.
		long memorySize = Runtime.getRuntime().maxMemory();
		long bitmapSize = mMaxPageSize.x * mMaxPageSize.y * 4;
		if (memorySize < bitmapSize * 2 + 10000000) {
			mSmallMemory = true;
			mUseCache = 0;
		} else if (memorySize < bitmapSize * 3 + 10000000) {
			mSmallMemory = true;
		} else {
			mSmallMemory = false;
		}

		// The lock arrays are built once and never resized, so they keep the page count of the
		// first layout that enabled caching.
		if (mUseCache != 0 && mMaxPages > 0) {
			if (mBitmapCacheFileSync == null) {
				mBitmapCacheFileSync = new Object[mMaxPages];
				for (int i = 0; i < mMaxPages; i++) mBitmapCacheFileSync[i] = new Object();
			}
			if (mTextCacheFileSync == null) {
				mTextCacheFileSync = new Object[mMaxPages];
				for (int i = 0; i < mMaxPages; i++) mTextCacheFileSync[i] = new Object();
			}
		}

		// In small-memory mode the work bitmap is created lazily by render instead of here.
		if (!mSmallMemory && !createWorkBitmap()) {
			throw new RendererException("out of memory.");
		}

		// Tasks are queued suspended, so none runs until the first render resumes them.
		if (mUseCache != 0) {
			int page;
			for (page = currentPage; page < mMaxPages; page++)
			{
				PageInfo pi = mPageInfoMap.get(page);
				startRenderingAsync(page, pi.getPageWidth(), pi.getPageHeight(), true);
			}
			for (page = 0; page < currentPage - 1; page++)
			{
				PageInfo pi = mPageInfoMap.get(page);
				startRenderingAsync(page, pi.getPageWidth(), pi.getPageHeight(), true);
			}
		}
		return currentPage;
	}


	/**
	 * Reuses an existing work bitmap. If allocation fails, it forces a garbage collection and
	 * tries once more before it reports failure.
	 */
	boolean createWorkBitmap()
	{
		if (mWork != null) return true;
		mWork = _createARGB8Bitmap(mMaxPageSize.x, mMaxPageSize.y);
		if (mWork == null) {
			garbage();
			mWork = _createARGB8Bitmap(mMaxPageSize.x, mMaxPageSize.y);
		}
		if (mWork == null) {
			return false;
		}
		else
			return true;
	}

	@Override
	public boolean parsePage() throws RendererException
	{
		return super.parsePage();
	}

	/**
	 * Scaling a 1x1 ARGB_8888 bitmap produces an ARGB_8888 bitmap of the requested size.
	 * Exceptions yield null, and the source is recycled in finally either way.
	 */
	private Bitmap _createARGB8Bitmap(int width, int height)
	{
		Bitmap src = null;
		Bitmap dst = null;
		try {
			src = Bitmap.createBitmap(1, 1, Config.ARGB_8888);
			dst = Bitmap.createScaledBitmap(src, width, height, false);
			return dst;
		} catch (Exception e) {
			return null;
		} finally {
			if (src != null) {
				src.recycle();
				src = null;
				System.gc();
			}
		}
	}


	/**
	 * Fits the paper's aspect ratio inside limit. Example: limit 1080x1920 and paper 595x842 gives
	 * a height-fit width of 1357, which exceeds 1080, so the result is 1080x1528. Paper 842x595
	 * gives 1080x763, and 763 is then rounded up to 764.
	 */
	private _Size adjustImageSize(Point limit, PointF paperSize)
	{
		_Size finalSize = new _Size();
		double paperRatio = paperSize.y / paperSize.x;
		int limitWidth = limit.x;
		int limitHeight = limit.y;
		if (paperSize.x > paperSize.y) {
			int width = (int) Math.round((double) limitWidth * paperRatio);
			if (width > limitHeight) {
				finalSize.width = (int) Math.round((double) limitHeight / paperRatio);
				finalSize.height = limitHeight;
			} else {
				finalSize.width = limitWidth;
				finalSize.height = width;
			}
		}
		else {
			int width = (int) Math.round((double) limitHeight / paperRatio);
			if (width > limitWidth) {
				int height = (int) Math.round((double) limitWidth * paperRatio);
				finalSize.width = limitWidth;
				finalSize.height = height;
			} else {
				finalSize.width = width;
				finalSize.height = limitHeight;
			}
		}
		// Odd dimensions are bumped up by one, so both sides are always even.
		if ((finalSize.width & 1) != 0)
			finalSize.width++;
		if ((finalSize.height & 1) != 0)
			finalSize.height++;
		return finalSize;
	}

	/**
	 * Same fit as adjustImageSize, bounded by the page size stored in the book info; a failed
	 * native size query becomes a RendererException.
	 */
	private _Size adjustPageSize(int page) throws RendererException
	{
		PointF paperSize = new PointF();
		try
		{
			n_25(page, paperSize);
		}
		catch ( RuntimeException e )
		{
			throw new RendererException(RendererException.ErrorCode.PARSE_CONTENT_ERROR, "cannot get page size.");
		}

		Point limit = new Point(mBookInfo.getPageWidth(), mBookInfo.getPageHeight());
		return adjustImageSize(limit, paperSize);
	}

	/**
	 * A landscape window without spread mode never pairs pages. With TwoPageRight and L2R, page 0
	 * stands alone, odd pages go to the next page and even pages come from the previous one, so
	 * 1-2 and 3-4 pair. The Left layouts mark only the first and last pages.
	 */
	private PageSpread pageSpread(int page) {
		if (mConfigRect.width() > mConfigRect.height() && !mConfigSpread) {
			return PageSpread.NONE;
		}
		switch (pageLayout) {
		default:
		case PAGE_LAYOUT_OneColumn:
		case PAGE_LAYOUT_SinglePage:
			break;
		case PAGE_LAYOUT_TwoColumnLeft:
		case PAGE_LAYOUT_TwoPageLeft:
		{
			if (direction == DIRECTION_R2L) {
				if (page == 0) return PageSpread.SPREAD_TO_NEXT;
				else if (page == mMaxPages - 1) {
					if ((page & 1) == 0)
						return PageSpread.SPREAD_TO_NEXT;
					else return PageSpread.SPREAD_FROM_PREV;
				}
			} else {
				if (page == 0) return PageSpread.SPREAD_FROM_PREV;
				else if (page == mMaxPages - 1) {
					if ((page & 1) == 0)
						return PageSpread.SPREAD_FROM_PREV;
					else return PageSpread.SPREAD_TO_NEXT;
				}
			}
		}
		break;
		case PAGE_LAYOUT_TwoColumnRight:
		case PAGE_LAYOUT_TwoPageRight:
		{
			if (page == 0)
				return PageSpread.NONE;
			else if (direction == DIRECTION_R2L) {
				if (page == mMaxPages - 1) {
					if ((page & 1) == 0)
						return PageSpread.SPREAD_FROM_PREV;
					else return PageSpread.SPREAD_TO_NEXT;
				}
			} else {
				if ((page & 1) == 0)
					return PageSpread.SPREAD_FROM_PREV;
				return PageSpread.SPREAD_TO_NEXT;
			}
		}
		}
		return PageSpread.NONE;
	}

	/**
	 * Builds or refreshes the PageInfo of one page and stores new ones in mPageInfoMap. As a side
	 * effect, it widens mMaxPageSize to cover this page.
	 */
	@Override
	public PageInfo getPageInfo(int page)
	{
		PageInfo pageInfo = mPageInfoMap.get(page);
		boolean exist = true;
		if (pageInfo == null) {
			exist = false;
			pageInfo = new PageInfo();
		}
		// Neighbour hashes: page 0 gets -1 as its previous page, and the last page gets -1 as its
		// next page.
		pageInfo.setPageHashes(page, page - 1, (page + 1) < mMaxPages ? page + 1 : -1);

		// getVisibleCharactorIndex returns the page itself, so the character index equals the page
		// number.
		try {
			pageInfo.setCharacterIndex( getVisibleCharactorIndex(page, null, null) );
		} catch (RendererException e) {
			pageInfo.setCharacterIndex( page );
		}
		pageInfo.setSeekIndex( page );

		pageInfo.setBinding(getPageBinding(page));
		pageInfo.setPageSpread(pageSpread(page));

		PointF paperSize = new PointF();
		try
		{
			// If the size query throws, the paper size stays 0x0.
			n_25(page, paperSize);
		}
		catch ( RuntimeException e )
		{
		}
		pageInfo.setOriginalImageSize( Math.round(paperSize.x), Math.round(paperSize.y) );
		_Size adjusted;
		// Portrait with spread fits the height: 595x842 paper on a 1920-high screen gives width
		// round(595*1920/842) = 1357. Landscape without spread fits the width: on 1920 wide that
		// gives height round(842*1920/595) = 2717, taller than the screen.
		if (mPortrait) {
			if (mConfigSpread) {
				adjusted = new _Size();
				adjusted.width = Math.round(paperSize.x * mConfigRect.height() / paperSize.y);
				adjusted.height = mConfigRect.height();
			}
			else {
				adjusted = adjustImageSize(new Point(mConfigRect.width(), mConfigRect.height()), paperSize);
			}
		}
		else {
			if (mConfigSpread) {
				adjusted = adjustImageSize(new Point(mConfigRect.width() / 2, mConfigRect.height()), paperSize);
			}
			else {
				adjusted = new _Size();
				adjusted.width = mConfigRect.width();
				adjusted.height = Math.round(paperSize.y * mConfigRect.width() / paperSize.x);
			}
		}
		pageInfo.setPageSize(adjusted.width, adjusted.height);
		mMaxPageSize.x = Math.max(mMaxPageSize.x, adjusted.width);
		mMaxPageSize.y = Math.max(mMaxPageSize.y, adjusted.height);
		if (!exist)
			mPageInfoMap.put(page, pageInfo);
		return pageInfo;
	}

	/**
	 * Count of searches in progress. render checks it through isInSearch and draws only a
	 * "Searching..." placeholder while it is above zero.
	 */
	private int mInSearch = 0;
	private final Object mSearchSync = new Object();

	private void intoSearch()
	{
		synchronized(mSearchSync)
		{
			mInSearch++;
		}
	}

	private void outSearch()
	{
		synchronized(mSearchSync)
		{
			mInSearch--;
		}
	}

	private boolean isInSearch()
	{
		synchronized(mSearchSync)
		{
			if ( mInSearch > 0 )
				return true;
			else
				return false;
		}
	}

	/**
	 * Renders a fresh bitmap of the page's adjusted size through render; pages beyond the count,
	 * sizing failures and render exceptions give null.
	 */
	@Override
	public Bitmap getBitmap(int page) {
		if (page >= mMaxPages)
			return null;
		_Size adjusted;
		try {
			adjusted = adjustPageSize(page);
		} catch (Exception e) {
			return null;
		}
		Bitmap bitmap = _createARGB8Bitmap(adjusted.width, adjusted.height);
		if (bitmap == null) {
			return null;
		}
		Canvas canvas = new Canvas(bitmap);
		RectF absolutePixelArea = new RectF(0, 0, adjusted.width, adjusted.height);
		try
		{
			render(canvas, absolutePixelArea, false, page);
			return bitmap;
		}
		catch (Exception e)
		{
			bitmap.recycle();
			return null;
		}
	}
	
	/**
	 * Picks the eviction victim among the base class's bitmap cache keys, relative to the last
	 * rendered page.
	 */
	private int getFarthestIndex(int page) {
		Set<Integer> keys = mBitmapCacheMap.keySet();
		Integer[] array = new Integer[keys.size()];
		keys.toArray(array);
		return GetFarthestIndex(page, mLastRenderedPageIndex, array);
	}

	/**
	 * Example: current 10, last 9, cached {8, 12, 3}. The farthest pages are 8 below, then 12
	 * above, then 3 below. Reading forward picks the below side, so 3. With current 10, last 11
	 * and cached {14, 7}, it gives 14.
	 */
	public static int GetFarthestIndex(int currentPage, int lastRenderedPage, Integer[] cachedPages)
	{
		int max = 0;
		int farthestIndex = currentPage;
		int farthestBelow = farthestIndex;
		int farthestAbove = farthestIndex;
		for (Integer p : cachedPages) {
			// A negative key is returned at once, without any comparison.
			if (p.intValue() < 0)
				return p.intValue();
			int diff = Math.abs(currentPage - p.intValue());
			// The >= comparison lets a later key of equal distance replace an earlier one.
			if (diff >= max) {
				max = diff;
				farthestIndex = p.intValue();
				if (currentPage > farthestIndex)
					farthestBelow = farthestIndex;
				else
					farthestAbove = farthestIndex;
			}
		}
		
		// prefer the page on the side away from the reading direction
		int candidate = currentPage > lastRenderedPage ? farthestBelow : farthestAbove;
		if (candidate == currentPage)
			candidate = currentPage <= lastRenderedPage ? farthestBelow : farthestAbove;
			
		// The last rendered page is avoided unless it is also the farthest page overall.
		return candidate != lastRenderedPage ? candidate : farthestIndex;
	}

	/**
	 * In two-page layouts, the binding value alternates by page parity. For example, with
	 * TwoPageRight and L2R, odd pages get 2 and even pages get 1; R2L swaps them. Single-page
	 * layouts defer to the base class.
	 */
	@Override
	protected int getPageBinding(int page) {
		switch (pageLayout) {
		case PAGE_LAYOUT_SinglePage:
		case PAGE_LAYOUT_OneColumn:
			return super.getPageBinding(page);
		case PAGE_LAYOUT_TwoColumnRight:
		case PAGE_LAYOUT_TwoPageRight:
			if (direction == DIRECTION_L2R)
				return (page & 1) != 0 ? 2 : 1;
			else
				return (page & 1) == 0 ? 2 : 1;
		default:
			if (direction == DIRECTION_L2R)
				return (page & 1) == 0 ? 2 : 1;
			else
				return (page & 1) != 0 ? 2 : 1;
		}
	}
	
	private boolean mCacheInitialized = false;
	
	final Object mSyncUpdate = new Object();
	
	private int mLastRenderedPageIndex = 0;

	private RectF mLastRect = null;

	private int mLastIndex = -1;

	/**
	 * Queued cache tasks by page; every put, remove and iteration happens under mSyncUpdate.
	 */
	SparseArray<RenderAsync> mRenderAsyncs = new SparseArray<RenderAsync>();


	final ArrayList<SparseArray<PdfRenderer.RenderAsync>> mRestList
			= new ArrayList<SparseArray<RenderAsync>>();

	/**
	 * One page's background cache job. It is controlled only through the cancel and suspend flags,
	 * which it checks between its two render steps.
	 */
	class RenderAsync implements Runnable
	{
		int mPageIndex;
		int mWidth;
		int mHeight;
		SparseArray<RenderAsync> mList;

		boolean mCancel = false;
		boolean mSuspended = false;

		public RenderAsync(int pageIndex, int width, int height, SparseArray<RenderAsync> list)
		{
			mPageIndex = pageIndex;
			mWidth = width;
			mHeight = height;
			mList = list;
		}

		@Override
		public void run()
		{
			// The first task to run records the single worker's thread id for boost and
			// background.
			if (mExecutorThreadId == 0 ) mExecutorThreadId = Process.myTid();

			if ( mCancel )
			{
				onRenderFinishCallback();
				return;
			}
			checkSuspended();
			if ( mCancel )
			{
				onRenderFinishCallback();
				return;
			}

			// Background priority keeps this work behind the UI thread; renderBitmapCacheFile
			// raises it briefly only around its own native call.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			renderBitmapCacheFile(mPageIndex, mWidth, mHeight);
			if ( mCancel )
			{
				onRenderFinishCallback();
				return;
			}
			checkSuspended();
			if ( mCancel )
			{
				onRenderFinishCallback();
				return;
			}
			renderTextCacheFile(mPageIndex, mWidth, mHeight);
			onRenderFinishCallback();
		}

		/**
		 * Polls every 50 ms and ignores interrupts. A task that is never resumed holds the single
		 * worker, so every later task waits behind it.
		 */
		void checkSuspended()
		{
			while ( true )
			{
				if ( !mSuspended ) break;
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException e) {	}
			}
		}

		/**
		 * Removes the task from the map it was created with, not from the current mRenderAsyncs.
		 */
		void onRenderFinishCallback()
		{
			synchronized (mSyncUpdate)
			{
				mList.remove(mPageIndex);
			}
		}

		public void cancel() {	mCancel = true; }

		public void resume() {	  mSuspended = false;  }

		public void suspend() { mSuspended = true; }
	}

	/**
	 * Creates the shared paint on first use; bitmap filtering smooths the scaled copies in
	 * fuzzyRender.
	 */
	void getDrawPaint() {
		if (mDrawPaint == null)
			mDrawPaint = new Paint();
		mDrawPaint.setFilterBitmap(true);
	}

	/**
	 * Runs a collection, finalizers, and a second collection, so that memory held by objects with
	 * finalizers can be reclaimed before a large allocation.
	 */
	void garbage() {
		System.gc();
		System.runFinalization();
		System.gc();
	}

	/**
	 * Raises the calling thread's priority only if it is at the default, and dispose restores the
	 * default only when this object changed it, so nested or raised callers are left alone.
	 */
	class PriorityUpper
	{
		private boolean mChanged = false;
		public PriorityUpper()
		{
			if (Process.getThreadPriority(Process.myTid()) == Process.THREAD_PRIORITY_DEFAULT) {
				Process.setThreadPriority(-1);
				mChanged = true;
			}
		}

		public void dispose() {
			if (mChanged)
				Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
		}
	}

	private PdfRenderer.PriorityUpper upPriority()
	{
		return new PdfRenderer.PriorityUpper();
	}

	private void defaultPriority(PdfRenderer.PriorityUpper ref)
	{
		ref.dispose();
	}

	/**
	 * A size within 2 pixels on each side draws unscaled at the origin; anything else scales the
	 * whole source onto width x height. In both cases drawing is skipped when the bitmap
	 * registered for this page in renderToBitmap has been recycled.
	 */
	private void fuzzyRender(Canvas canvas, Bitmap cache, int page, int bmpWidth, int bmpHeight, int width, int height)
	{
		if ( Math.abs(bmpWidth - width) <= 2 && Math.abs(bmpHeight - height) <= 2 )
		{
			synchronized (this) {
				if ( mBitmapChecker.get(page) == null || !mBitmapChecker.get(page).isRecycled() )
					canvas.drawBitmap(cache, 0, 0, mDrawPaint);
			}
		}
		else
		{
			Rect src = new Rect(0, 0, bmpWidth, bmpHeight );
			Rect dst = new Rect(0, 0, width, height);
			synchronized (this) {
				if ( mBitmapChecker.get(page) == null || !mBitmapChecker.get(page).isRecycled() )
					canvas.drawBitmap(cache, src, dst, mDrawPaint);
			}
		}
	}

	/**
	 * Draws the page from its bitmap cache file and returns false when no usable file exists. In
	 * small-memory mode, it frees mWork first to make room for the decoded bitmap.
	 */
	private boolean renderWithCache(Canvas canvas, int page, int bmpWidth, int bmpHeight, int width, int height)
	{
		boolean rendered = true;
		if ( mSmallMemory )
		{
			mWork.recycle();
			mWork = null;
			garbage();
		}

		Bitmap cache = restoreBitmapFromCache(page, bmpWidth, bmpHeight);
		if ( cache == null )
		{
			return false;
		}
		else
		{
			fuzzyRender(canvas, cache, page, bmpWidth, bmpHeight, width, height);
		}
		cache.recycle();

		return rendered;
	}

	/**
	 * Renders the full page into the top-left bmpWidth x bmpHeight of mWork, which can be larger;
	 * a nonzero native result or an exception returns false.
	 */
	private boolean renderToWork(int page, int bmpWidth, int bmpHeight)
	{
		boolean isSucceeded = true;
		try
		{
			int resultCode = n_23(mWork, page, 0, 0, bmpWidth, bmpHeight, bmpWidth, bmpHeight);
			Log.i(LOG_TAG, "n_23 returns " + resultCode);
			if ( resultCode != 0 )
			{
				isSucceeded = false;
			}
		}
		catch ( Exception e)
		{
			isSucceeded = false;
		}
		return isSucceeded;
	}

	/**
	 * Writes the page into the bitmap cache after render has shown it. In small-memory mode, it
	 * renders straight into a new bitmap because mWork is freed; otherwise it copies mWork through
	 * the shared paint.
	 */
	private boolean renderAndStore(int page, int bmpWidth, int bmpHeight)
	{
		boolean isSucceeded = true;

		Bitmap cache = null;
		try
		{
			Canvas canvas = null;
			int resultCode = 0;
			if ( mSmallMemory )
			{
				mWork.recycle();
				mWork = null;
				garbage();
				cache = createBitmap(bmpWidth, bmpHeight, Config.ARGB_8888);
				if ( cache == null )
				{
					resumeAllRenderingAsync();
					// OutOfMemoryError is not an Exception, so it skips the catch below and leaves
					// the method after the finally block.
					throw new OutOfMemoryError("作業用メモリ領域が不足しています。");
				}
				resultCode = n_23(cache, page, 0, 0, bmpWidth, bmpHeight, bmpWidth, bmpHeight);
			}
			else
			{
				cache = createBitmap(bmpWidth, bmpHeight, Config.ARGB_8888);
				if ( cache == null )
				{
					resumeAllRenderingAsync();
					throw new OutOfMemoryError("作業用メモリ領域が不足しています。");
				}
				canvas = new Canvas(cache);
				canvas.drawBitmap(mWork, 0, 0, mDrawPaint);
			}
			
			if ( resultCode == 0 )
			{
				storeBitmapIntoCache(page, cache, bmpWidth, bmpHeight);
			}
		}
		catch ( Exception e)
		{
			isSucceeded = false;
		}
		finally
		{
			if ( cache != null )
			{
				cache.recycle();
			}
		}
		return isSucceeded;
	}

	@Override
	public boolean setColorFilterType( int type )
	{
		super.setColorFilterType( type );

		getDrawPaint();
		switch ( type )
		{
		case PageColorFilter.InnerFilterType.SEPIA:
			mDrawPaint.setColorFilter( PageColorFilter.getColorFilter( PageColorFilter.InnerFilterType.SEPIA ) );
			break;
		case PageColorFilter.InnerFilterType.LOW_CONTRAST:
			mDrawPaint.setColorFilter( PageColorFilter.getColorFilter( PageColorFilter.InnerFilterType.LOW_CONTRAST_ANTI_INVERT ) );
			break;
		case PageColorFilter.InnerFilterType.INVERT:
			mDrawPaint.setColorFilter( null );
			break;
		default:
			mDrawPaint.setColorFilter( null );
			break;
		}

		return true;
	}


	/**
	 * An empty label from the native side is returned as null.
	 */
	@Override
	public String getPageLabel(int page)
	{
		StringBuffer sbPageLabel = new StringBuffer();
		n_14(page, sbPageLabel);
		return (sbPageLabel.length() > 0) ? sbPageLabel.toString() : null;
	}


	/**
	 * A jump of more than 4 pages from the last rendered page restarts the background queue just
	 * after the new page, wrapping to 0 past the end; for example, last 10 and page 20 restarts at
	 * 21. Smaller moves only pause the queue.
	 */
	private void suspendAsyncRenderer(final int page)
	{
		if ( Math.abs(mLastRenderedPageIndex - page) > 4 )
		{
			int next = page + 1;
			rescheduleAllRenderingAsync( ((next == mMaxPages) ? 0 : next) );
		}
		else
		{
			suspendAllRenderingAsync();
		}
	}


	/**
	 * Keeps links for at most four pages. When full, it evicts the page GetFarthestIndex picks and
	 * then stores this page's list.
	 */
	private void registLinks(int page, ArrayList<LinkInfo> list)
	{
		if (mLinkCache.size() >= 4)
		{
			ArrayList<Integer> keyList = new ArrayList<Integer>();
			int numJPG = mLinkCache.size();
			for (int i = 0; i < numJPG; i++)
				keyList.add(mLinkCache.keyAt(i));
			Integer[] keyArray = new Integer[numJPG];
			keyList.toArray(keyArray);
			int farIndex = GetFarthestIndex(page, mLastRenderedPageIndex, keyArray);
			mLinkCache.remove(farIndex);
		}
		mLinkCache.remove(page);
		mLinkCache.put(page, list);
	}

	/**
	 * The LinkInfo class and its (int, String) constructor are handed to the native call along
	 * with the output list. The list is cached only when the call returns 0.
	 */
	private void getAndRegistLink(int page, int pageWidth, int pageHeight)
	{
		ArrayList<LinkInfo> linkInfoList = new ArrayList<LinkInfo>();

		try
		{
			Class<LinkInfo> linkInfoClass = LinkInfo.class;
			Constructor<LinkInfo> linkInfoCtor = linkInfoClass.getDeclaredConstructor(
				int.class, String.class );
			if ( n_32(linkInfoClass, linkInfoCtor, page, pageWidth, pageHeight, linkInfoList) == 0 )
			{
				registLinks(page, linkInfoList);
			}
		}
		catch (NoSuchMethodException e)
		{
			RuntimeException re = new RuntimeException(e);
			throw re;
		}
	}

	/**
	 * Builds mPageText for the page once; an existing entry or a null list leaves it unchanged.
	 */
	private void readyPageText(int page, ArrayList<TextAttribute> list)
	{
		if ( list == null ) return;
		if (mPageText.get(page) != null) return;
		StringBuffer sb = new StringBuffer();
		for ( TextAttribute ta : list )
		{
			sb.append(ta.getTextChars());
		}
		mPageText.put(page, sb.toString());
	}

	/**
	 * Draws one page onto canvas. Steps: clear to white, handle the search placeholder, pause
	 * background work, register links, draw from a cache file or mWork, highlight search hits,
	 * then resume background work and restore the priority. Every return after the pause resumes
	 * the tasks.
	 */
	@Override
	public void render(Canvas canvas, RectF absolutePixelArea, boolean previewing, int page) throws RendererException {
		canvas.drawColor(Color.WHITE);
		PageInfo pageInfo;
		PdfRenderer.PriorityUpper upper;

		if (isInSearch())
		{
			String msg;
			if (Locale.getDefault().equals(Locale.JAPAN)) {
				msg = "検索中...";
			} else {
				msg = "Searching...";
			}
			Paint paint = new Paint();
			paint.setColor(Color.LTGRAY);
			paint.setTextSize( 24 );
			// Roughly centres the text by shifting left 12 pixels per character, half of the
			// 24-pixel text size.
			float xPos = absolutePixelArea.centerX() - (12 * msg.length());
			float yPos = absolutePixelArea.centerY() - 12;
			canvas.drawText(msg, xPos, yPos, paint);
			return;
		}


		if (!mIsTohan) {
			synchronized (this) {
				suspendAsyncRenderer(page);
			}
		}

		// A page without PageInfo, for example before parseContent, draws only the white
		// background.
		pageInfo = mPageInfoMap.get(page);
		if ( pageInfo == null )
		{
			resumeAllRenderingAsync();
			return;
		}

		upper = upPriority();
		int bmpWidth = pageInfo.getPageWidth();
		int bmpHeight = pageInfo.getPageHeight();
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Links are fetched at the size of the target area, so their rects match touch coordinates
		// on this canvas.
		getAndRegistLink(page, (int)absolutePixelArea.right, (int)absolutePixelArea.bottom);


		this.getDrawPaint();
		boolean bRenderOK=false;

		// Cache files are neither read nor written while a search string is set.
		if ( (mUseCache != 0) && !isSearching() )
		{
			bRenderOK = renderWithCache(canvas, page, bmpWidth, bmpHeight, width, height);
		}

		if ( !bRenderOK )
		{
			if ( mWork == null && !createWorkBitmap() )
			{
				resumeAllRenderingAsync();
				defaultPriority(upper);
				throw new RendererException("out of memory.");
			}

			if ( !renderToWork(page, bmpWidth, bmpHeight) )
			{
				resumeAllRenderingAsync();
				defaultPriority(upper);
				return;
			}

			fuzzyRender(canvas, mWork, page, bmpWidth, bmpHeight, width, height);
			// The page just shown is also written to the cache file for later renders.
			if ( (mUseCache != 0) && !isSearching() )
				renderAndStore(page, bmpWidth, bmpHeight);
		}
		else
		{
			if ( !bRenderOK )
			{

				mLastRenderedPageIndex = page;
				resumeAllRenderingAsync();
				defaultPriority(upper);
				return;
			}
		}

		// Each hit rect grows 5% per side: a 40x20 hit grows by 2 pixels left and right and by 1
		// pixel top and bottom. It is then darkened with pale yellow, so text stays readable.
		if ( isSearching()) {
			ArrayList<RectF> jnAreas = new ArrayList<RectF>();
			n_74( mSearchText, page, absolutePixelArea, jnAreas );
			if (!jnAreas.isEmpty())
			{
				Paint regionPaint = new Paint();
				final PorterDuffXfermode darkenMode = new PorterDuffXfermode( PorterDuff.Mode.DARKEN );
				regionPaint.setXfermode( darkenMode );
				regionPaint.setColor( Color.argb( 255, 255, 255, 127 ) );

				for ( RectF targetRect : jnAreas )
				{
					float widthMargin = (targetRect.width() * 0.05f);
					float heightMargin = (targetRect.height() * 0.05f);
					targetRect.left -= widthMargin;
					targetRect.top -= heightMargin;
					targetRect.right += widthMargin;
					targetRect.bottom += heightMargin;
					canvas.drawRect(targetRect, regionPaint);
				}
			}
		}

		// Recorded for the jump test in suspendAsyncRenderer and for the eviction choices in
		// GetFarthestIndex.
		mLastRenderedPageIndex = page;

		resumeAllRenderingAsync();
		defaultPriority(upper);
	}

	/**
	 * Registers the target bitmap for the page while render runs, so fuzzyRender can tell whether
	 * it has been recycled meanwhile. A bitmap that cannot back a Canvas gives null.
	 */
	@Override
	public Bitmap renderToBitmap(Bitmap bitmap, RectF absolutePixelArea, int page)
			throws RendererException
	{
		synchronized (this)
		{
			mBitmapChecker.append(page, bitmap);
		}
		Canvas canvas;
		try
		{
			canvas = new Canvas(bitmap);
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "handed bitmap must be recycled!!");
			Log.e(LOG_TAG, e.getMessage());
			return null;
		}
		render(canvas, absolutePixelArea, false, page);
		synchronized (this)
		{
			mBitmapChecker.remove(page);
			return bitmap;
		}
	}

	/**
	 * Renders the part of the page selected by targetArea straight into bitmap. Example: a
	 * 1000x1400 page with a 500x500 target gives scale 2, so the page is drawn at 2000x2800,
	 * offset by -2x the target's left and top, into a buffer of at most 1000x1000.
	 */
	@Override
	public Bitmap renderClipToBitmap(Bitmap bitmap, RectF targetArea, int page) throws RendererException
	{
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		synchronized (this)
		{
			suspendAllRenderingAsync();
		}

		PageInfo pageInfo = mPageInfoMap.get(page);
		if ( pageInfo == null )
		{
			resumeAllRenderingAsync();
			return null;
		}

		float pageWidth = pageInfo.getPageWidth();
		float pageHeight = pageInfo.getPageHeight();
		float targetWidth = targetArea.width();
		float targetHeight = targetArea.height();
		float scale;
		if ( (pageHeight / pageWidth) >= (targetHeight / targetWidth) )
		{
			scale = pageWidth / targetWidth;
		}
		else
		{
			scale = pageHeight / targetHeight;
		}

		int originX = Math.round(-targetArea.left * scale);
		int originY = Math.round(-targetArea.top * scale);
		int clipWidth = Math.round(pageWidth * scale);
		int clipHeight = Math.round(pageHeight * scale);

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int scaledTargetWidth = Math.round(targetWidth * scale);
		int scaledTargetHeight = Math.round(targetHeight * scale);
		int bufferWidth = Math.min(width, scaledTargetWidth);
		int bufferHeight = Math.min(height, scaledTargetHeight);


		int result = 0;
		int priority = Process.getThreadPriority(Process.myTid());
		// Priority is raised only from the default and restored afterwards; background tasks are
		// resumed before returning.
		boolean reduce = priority == Process.THREAD_PRIORITY_DEFAULT;
		if ( reduce ) Process.setThreadPriority(-1);
		result = n_23(bitmap, page, originX, originY, clipWidth, clipHeight, bufferWidth, bufferHeight);
		resumeAllRenderingAsync();
		if ( reduce ) Process.setThreadPriority(priority);
		return result == 0 ? bitmap : null;
	}

	/**
	 * Writes bitmap to path as a JPEG at quality 100; errors are printed and the stream is always
	 * closed.
	 */
	private void writeOutBitmap(Bitmap bitmap, String path) {
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(path);
			bitmap.compress(CompressFormat.JPEG, 100, stream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
				stream = null;
			}
		}
	}

	/**
	 * A tap inside a cached link adds all of that link's rects as anchors and lets the hilight
	 * manager judge the tap. A URL is reported when the link has no destination page; otherwise
	 * the character index is the destination page. Any other tap returns an IMAGE result at the
	 * tap point.
	 */
	@Override
	public TapResult touchToPage(int page, PointF pointF, boolean longPress)
			throws RendererException {
		Log.i(LOG_TAG, "PdfRenderer.touchToPage(...)");

		mHilightManager.resetAnchor();
		ArrayList<LinkInfo> links = mLinkCache.get(page);
		if (links != null) {
			for (LinkInfo link : links) {
				if (link.contains(pointF.x, pointF.y)) {
					for (RectF linkRect : link.rects) {
						RectF linkArea = new RectF(linkRect);
						mHilightManager.addAnchorRect(page, linkArea, null);
					}
					TapResult result = mHilightManager.touchToPage(page, pointF, longPress);
					if (result != null) {
						if (link.destPageIndex < 0 && link.destURL != null) {
							result.setString(link.destURL, TapResult.Type.URL);
						} else {
							result.setCharacterIndex(link.destPageIndex);
						}
						mCurrentTapResult = result;
						return result;
					}
				}
			}
		}

		mCurrentTapResult = null;
		TapResult result = new TapResult();
		result.setTapPoint(new Point((int) pointF.x, (int) pointF.y));
		result.setString("", TapResult.Type.IMAGE);
		return result;
	}

	private TapResult mCurrentTapResult = null;

	/**
	 * A non-empty search string turns on highlighting in render and keeps cache files out of use.
	 */
	boolean isSearching() { return mSearchText != null && mSearchText.length() > 0; }


	// Results encode the page index in the upper 16 bits of the long.
	@Override
	public long searchText(String text, int offset)
	{
		// A different search string first calls the native reset.
		if ( mSearchText != null && !mSearchText.equals(text) )
			n_73();
		intoSearch();
		this.mSearchText = text;
		int page = offset;
		boolean forLoop;
		// Scans cached page text from offset to the end, then from 0 up to offset. The first page
		// with no text in mPageText or the text cache stops the scan, and the native search starts
		// there; with caching off, that is the first page whose mPageText is empty.
		if (!mIsTohan) {
			forLoop = false;
			loop0:
			for (page = offset; page < mMaxPages; page++) {
				String target = mPageText.get(page);
				if (target == null) {
					PageInfo pageInfo = mPageInfoMap.get(page);
					ArrayList<TextAttribute> atts = restoreTextFromCache(page, pageInfo.getPageWidth(), pageInfo.getPageHeight());
					target = mPageText.get(page);
					if (atts == null) {
						forLoop = true;
						break loop0;
					}
				}
				int pos = target.indexOf(text);
				if (pos != -1) {
					outSearch();
					return ((long) page << 48);
				}
			}
			if (!forLoop) {
				loop1:
				for (page = 0; page < offset; page++) {
					String target = mPageText.get(page);
					if (target == null) {
						PageInfo pageInfo = mPageInfoMap.get(page);
						ArrayList<TextAttribute> atts = restoreTextFromCache(page, pageInfo.getPageWidth(), pageInfo.getPageHeight());
						target = mPageText.get(page);
						if (atts == null) {
							forLoop = true;
							break loop1;
						}
					}
					int pos = target.indexOf(text);
					if (pos != -1) {
						outSearch();
						return ((long) page << 48);
					}
				}
				// the native search starts at the first page without cached text
				if (!forLoop)
					page = offset;
			}
			// Background work is paused for the native search; the next render resumes it.
			suspendAllRenderingAsync();
		}

		int resultCode = n_72(text, page, true, 1, 0);
		outSearch();
		// A negative native result becomes -1; otherwise the page is shifted into the top 16 bits.
		return resultCode < 0 ? -1 : (((long)resultCode) << 48);
	}

	@Override
	public long searchNext(String text, int currentIndex)
	{
		// Only continues the current search; a different string returns -1 without searching.
		if(!text.equals(mSearchText)){
			Log.e(LOG_TAG, "検索文字列が違う！？");
			return -1;
		}

		intoSearch();
		boolean forLoop;
		int page = currentIndex;
		// Scans from the page after currentIndex to the end, then wraps from 0 up to currentIndex.
		// forLoop tells the native search whether the scan stopped at a page lacking cached text.
		if ( !mIsTohan )
		{
			forLoop = false;
			loop0:
			for (page = currentIndex + 1; page < mMaxPages; page++)
			{
				String target = mPageText.get(page);
				if (target == null) {
					PageInfo pageInfo = mPageInfoMap.get(page);
					ArrayList<TextAttribute> atts = restoreTextFromCache(page, pageInfo.getPageWidth(), pageInfo.getPageHeight());
					target = mPageText.get(page);
					if (atts == null) {
						forLoop = true;
						break loop0;
					}
				}
				int pos = target.indexOf(text);
				if (pos != -1) {
					outSearch();
					return ((long) page << 48);
				}
			}
			if (!forLoop) {
				loop1:
				for (page = 0; page < currentIndex; page++) {
					String target = mPageText.get(page);
					if (target == null) {
						PageInfo pageInfo = mPageInfoMap.get(page);
						ArrayList<TextAttribute> atts = restoreTextFromCache(page, pageInfo.getPageWidth(), pageInfo.getPageHeight());
						target = mPageText.get(page);
						if (atts == null) {
							forLoop = true;
							break loop1;
						}
					}
					int pos = target.indexOf(text);
					if (pos != -1) {
						outSearch();
						return ((long) page << 48);
					}
				}
				if (!forLoop)
					page = currentIndex;
			}
		}
		else
		{
			forLoop = false;
		}

		// 1 as the mUpdate argument here, against -1 in searchPrev.
		int resultCode = n_72(text, page, forLoop, 1, 0);
		outSearch();
		return resultCode >= 0 ? (((long)resultCode) << 48) : -1;
	}

	@Override
	public long searchPrev(String text, int currentIndex)
	{
		if(!text.equals(mSearchText)){
			Log.e(LOG_TAG, "検索文字列が違う!?p");
			return -1;
		}

		intoSearch();
		int page = currentIndex;
		boolean forLoop;
		// Mirror of searchNext: scans down from currentIndex-1 to 0, then wraps from the last page
		// down to currentIndex+1.
		if ( !mIsTohan )
		{
			forLoop = false;
			loop0:
			for (page = currentIndex - 1; page >= 0; page--)
			{
				String target = mPageText.get(page);
				if (target == null) {
					PageInfo pageInfo = mPageInfoMap.get(page);
					ArrayList<TextAttribute> atts = restoreTextFromCache(page, pageInfo.getPageWidth(), pageInfo.getPageHeight());
					target = mPageText.get(page);
					if (atts == null) {
						forLoop = true;
						break loop0;
					}
				}
				int pos = target.indexOf(text);
				if (pos != -1) {
					outSearch();
					return ((long) page << 48);
				}
			}
			if (!forLoop) {
				loop1:
				for (page = mMaxPages - 1; page > currentIndex; page--) {
					String target = mPageText.get(page);
					if (target == null) {
						PageInfo pageInfo = mPageInfoMap.get(page);
						ArrayList<TextAttribute> atts = restoreTextFromCache(page, pageInfo.getPageWidth(), pageInfo.getPageHeight());
						target = mPageText.get(page);
						if (atts == null) {
							forLoop = true;
							break loop1;
						}
					}
					int pos = target.indexOf(text);
					if (pos != -1) {
						outSearch();
						return ((long) page << 48);
					}
				}
				if (!forLoop)
					page = currentIndex;
			}
		}
		else
		{
			forLoop = false;
		}

		int resultCode = n_72(text, page, forLoop, -1, 0);
		outSearch();
		return (resultCode >= 0) ? (((long)resultCode) << 48) : -1;
	}

	/**
	 * Clearing mSearchText turns off highlighting and the cache bypass in render.
	 */
	@Override
	public void cancelSearch()
	{
		mSearchText= null;
		n_73();
	}

	/**
	 * Looks for a page's text first in mTextCache, then in the text cache file, then through
	 * native extraction over the full page. Results are kept in memory and, when caching is on,
	 * written to the file. A failed extraction returns null.
	 */
	private ArrayList<TextAttribute> getTextAttributes(int page) throws RendererException {
		ArrayList<TextAttribute> textAttrs = mTextCache.get(page);
		if (textAttrs != null) {
			Log.i(LOG_TAG, "getTextAttributes: p." + page + ": テキストは既に取得済み");
			return textAttrs;
		}
		else if (mTextCache.size() >= mMaxSizeTextCache) {
			ArrayList<Integer> indexList = new ArrayList<Integer>();
			int numObj = mTextCache.size();
			for (int i = 0; i < numObj; i++)
				indexList.add(mTextCache.keyAt(i));
			Integer[] indexArray = new Integer[numObj];
			indexList.toArray(indexArray);
			int farIndex = GetFarthestIndex(page, mLastRenderedPageIndex, indexArray);
			mTextCache.remove(farIndex);
		}
		PageInfo pageInfo = mPageInfoMap.get(page);
		if (pageInfo == null)
			return null;

		int bmpWidth = pageInfo.getPageWidth();
		int bmpHeight = pageInfo.getPageHeight();
		if (mUseCache != 0) textAttrs = restoreTextFromCache(page, bmpWidth, bmpHeight);
		if (textAttrs != null) {
			Log.i(LOG_TAG, "getTextAttributes: p." + page + ": テキストはファイルキャッシュに存在した。");
			mTextCache.put(page, textAttrs);
			return textAttrs;
		}

		Log.i(LOG_TAG, "getTextAttribute: p." + page + ": テキストを新たに収集。");
		ArrayList<TextAttribute> list = new ArrayList<TextAttribute>();
		try
		{
			RectF absolutePixelArea = new RectF(0,0, bmpWidth, bmpHeight);
			n_a0001( page, direction, absolutePixelArea, list );
			Log.i(LOG_TAG, "総数 " + list.size() + "文字。");
		}
		catch (Exception e)
		{
			return null;
		}

		mTextCache.put(page, list);
		textAttrs = list;
		if (pageInfo != null &&  mUseCache != 0)
		{
			storeTextIntoCache(page, textAttrs, bmpWidth, bmpHeight);
		}
		return textAttrs;
	}

	// styleIndex holds the page in the upper 16 bits and the normalized center x/y in the lower 32 bits
	private long migrate(long styleIndex)
	{
		// Falls back to returning styleIndex unchanged if the text cannot be loaded or the page
		// rect query fails.
		int fromPage = (int)(styleIndex >>> 48);

		TextHilightManager.PageHilighter ph = mHilightManager.getPageHilighter( fromPage );
		if ( ph == null )
		{
			mHilightManager.newPage( fromPage );
			ph = mHilightManager.getPageHilighter( fromPage );
		}

		ArrayList<TextAttribute> textAttr = ph.getTextAttributeList();
		if ( textAttr == null || textAttr.isEmpty() )
		{
			try
			{
				textAttr = getTextAttributes( fromPage );
			}
			catch ( Exception e )
			{
				return styleIndex;
			}
			mHilightManager.newPage( fromPage );
			registTextAttributes(textAttr);
			mBookInfo.setSelectable( false );
		}

		// The page rect from the native query is the frame against which character centres are
		// normalized.
		RectF scaledRect = new RectF();
		int returnCode = n_26( documentHandle, fromPage, scaledRect );
		if ( returnCode != 0 )
		{
			return styleIndex;
		}


		// An exact match of the 16-bit centre is tried first, then any character within the
		// tolerance of nearByCenter.
		int originX = (int)((styleIndex >>> 16) & 0xFFFF);
		int originY = (int)(styleIndex & 0xFFFF);
		for (TextAttribute ta : textAttr)
		{
			Point leftTop = calcAbsoluteCenter( ta, scaledRect );
			if ( originX != leftTop.x || originY != leftTop.y )
			{
				continue;
			}
			else
			{
				return ta.getOffset();
			}
		}

		for (TextAttribute ta : textAttr)
		{
			if (nearByCenter(ta, scaledRect, styleIndex))
			{
				return ta.getOffset();
			}
		}

		return styleIndex;
	}

	/**
	 * Maps a character's clip-rect centre into 0..65535 across the page rect. Example: a centre at
	 * x=150 on a rect with left 50 and width 400 gives floor(100*65535/400) = 16383.
	 */
	private Point calcAbsoluteCenter(TextAttribute ta, RectF pageScaledRect)
	{
		RectF clipRect = ta.getClipRect();
		float centerx = (clipRect.left + clipRect.right) / 2.0f - pageScaledRect.left;
		float centery = (clipRect.top + clipRect.bottom) / 2.0f - pageScaledRect.top;
		float scaledWidth = pageScaledRect.right - pageScaledRect.left;
		float scaledHeight = pageScaledRect.bottom - pageScaledRect.top;

		return new Point((int)Math.floor(centerx * 65535.0f / scaledWidth),
			(int)Math.floor(centery * 65535.0f / scaledHeight));
	}

	/**
	 * The tolerance of 65.535 units is 0.1% of the 0..65535 range on each axis.
	 */
	private boolean nearByCenter(TextAttribute ta, RectF pageScaledRect, long styleIndex)
	{
		Point leftTop = calcAbsoluteCenter( ta, pageScaledRect );
		int diffX = (int)((styleIndex >>> 16) & 0xFFFF) - leftTop.x;
		int diffY = (int)(styleIndex & 0xFFFF) - leftTop.y;
		if ( Math.abs(diffX) < 65.535 && Math.abs(diffY) < 65.535 )
		{
			return true;
		}
		return false;
	}

	/**
	 * Wraps the native string result in a new String.
	 */
	static String getVersion()
	{
		return new String(n_80());
	}

	private ArrayList<TextAttribute> getAndRegistTextAttrs(int page)
	{
		return null;
	}


	private void registTextAttributes( ArrayList<TextAttribute> txats )
	{
	}

	/**
	 * All native methods except n_74 are synchronized, so they lock this renderer, the same
	 * monitor used by fuzzyRender, renderToBitmap and the suspend step of render. A background
	 * native call therefore delays those blocks until it returns.
	 */
	private native synchronized void n_0();
	private native synchronized long n_1( String jisFontPath, int screenWidth, int screenHeight )
		throws IOException, OutOfMemoryError;
	private native synchronized void n_2() throws RuntimeException;
	private native  synchronized int n_13(int[] nTotalPage, PointF paperSize,
		ArrayList<String> cat, ArrayList<Long> startId,
		ArrayList<String> label, ArrayList<Long> endId);
	private native  synchronized int n_14(int page, StringBuffer pageLabel);
	private native 	synchronized void n_17(int page, int status);
	private native synchronized int n_22(Bitmap b, int page, int origin_x, int origin_y,
		int window_width, int window_height, int buff_width, int buff_height);
	private native  synchronized int n_23(Bitmap b, int page, int origin_x, int origin_y,
			int window_width, int window_height, int buff_width, int buff_height);

	private native synchronized void n_24() throws RuntimeException;
	private native synchronized int n_25(int page, PointF paperSize ) throws RuntimeException;
	private native synchronized int n_26(long doc_handle, int page, RectF scaledRect ) throws RuntimeException;
	private native synchronized int n_32(Class<LinkInfo> pdfLinkIn, Constructor<LinkInfo> ctorIn, int pidx, int pageWidth, int pageHeight, ArrayList<LinkInfo> inlist);

	private native  synchronized int n_72(String str, int pidx, boolean mode, int mUpdate, int mOffset);

	private native  synchronized void n_73();

	private native void n_74(String str, int pidx, RectF absoluteFrame, ArrayList<RectF> jnAreas );

	private static native synchronized String n_80();


 private native synchronized void n_a0001( int pageNo, int direction, RectF absoluteFrame, ArrayList<TextAttribute> attr )
	throws RuntimeException;

	/**
	 * Character indexes are page numbers in this renderer, so the mapping is the identity.
	 */
	public long charIndexFromPageHash(int pageHash) {
		return pageHash;
	}

	@Override
	public int getMaxPage(){
		return mMaxPages;
	}

	/**
	 * Values that fit in the low 16 bits are plain page numbers, so 5 gives 5. Larger values carry
	 * the page in the top 16 bits, as search results do, so (7L << 48) gives 7.
	 */
	@Override
	public int getPageHashAtCharacterIndex(long characterIndex) throws RendererException {
		if ( (characterIndex & ~(long)0xffff) == 0 )
			return (int)characterIndex;
		return (int)(characterIndex >>> 48);
	}

	@Override
	public long getVisibleCharactorIndex(int page, RectF absolutePixelArea, RectF rectMargin) throws RendererException{
		return page;
	}

	class DeviceModels
	{
		public static final String X06HT = "X06HT";
		public static final String F_01D = "F-01D";
	}

	/**
	 * Mutable width and height pair returned by the sizing helpers.
	 */
	static class _Size
	{
		int width = 0;
		int height = 0;
	}

	/**
	 * One link as the native link query builds it: a destination page, or -1 with a URL, plus the
	 * rects it covers, which addRect appends.
	 */
	public static class LinkInfo
	{
		long destPageIndex = -1;
		String destURL = null;
		ArrayList<RectF> rects = new ArrayList<RectF>();

		public LinkInfo(int destPageIndex, String destURL)
		{
			this.destPageIndex = destPageIndex;
			this.destURL = destURL;
		}

		public void addRect(float left, float top, float right, float bottom){
			RectF rect = new RectF(left, top, right, bottom);
			rects.add(rect);
		}

		/**
		 * True as soon as any rect contains the point; a link with no rects never matches.
		 */
		public Boolean contains(float x, float y){
			Boolean ret = false;
			for(RectF a: rects){
				if(a.contains(x, y)){
					ret = true;
					break;
				}
			}
			return ret;
		}
	}
}
