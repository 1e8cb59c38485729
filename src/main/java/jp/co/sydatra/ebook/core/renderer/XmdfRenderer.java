/*
 * Opens XMDF books on Android and renders them, passing parsing, pagination, search, tapping and
 * drawing to JNI methods from three shared libraries. Java keeps the page metadata, font loading,
 * the bitmap cache and the highlight state. The constructor finds the .zbf entry and initializes
 * the native book. parseContent then loads fonts and paginates; when the native parse returns a
 * nonzero command id, an executor task keeps calling reflowNext until it returns zero or the id is
 * replaced. The public methods under the callbacks heading fill the episode lists, the highlight
 * manager and the current tap result. Every page is drawn into one shared bitmap, which is then
 * scaled onto the caller's canvas.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.sydatra.ebook.core.HBCoreUtil;
import jp.co.sydatra.ebook.core.common.config.HBFont;
import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.data.PageInfo;
import jp.co.sydatra.ebook.core.renderer.io.ResettableInputStream;
import jp.co.sydatra.ebook.core.renderer.text.ImageAttribute;
import jp.co.sydatra.ebook.core.renderer.text.TextAttribute;
import jp.co.sydatra.ebook.core.util.DebugUtil;

/**
 * XMDF描画用クラス。
 */
public class XmdfRenderer extends AbstractRenderer {

    static {
        // Runs once when the class is initialized, before any native method can be used; if a
        // library is missing, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("skialocal");
        System.loadLibrary("xmdf_skia");
    }

    /**
     * Holds the last reader entry that matches the .zbf pattern, so if several entries match, the
     * last one listed wins.
     */
    private String mContentPath;

    /**
     * Parallel to mIndexes: entry i of each list is one episode, appended by addEpisode and
     * cleared before each parse and in finishPageCount.
     */
    private List<String> mTitles = new ArrayList<String>();

    private List<Long> mIndexes = new ArrayList<Long>();

    /**
     * Holds the main font last loaded into the native renderer; it is compared with contentEquals
     * so an unchanged font is not reloaded, and nulling it in dispose forces a reload.
     */
    private HBFont mFont = null;

    private HBFont mSansSerifFont = null;

    /**
     * Holds the tap result being built by the current touchToPage call; addAnchorResultIndex and
     * addAnchorResultUrl write into it without a null check.
     */
    private TapResult mCurrentTapResult = null;

    /**
     * Holds the page hash of the last accepted touch, which addAnchorRect uses to attach anchor
     * rectangles to that page; -1 until the first touch.
     */
    private int mCurrentIndex = -1;

    /**
     * One bitmap is reused for every page; buildCache creates it at mBitmapPageSize, and it keeps
     * that size until recycleCache drops it.
     */
    private Bitmap mBitmapCache = null;

    private Point mBitmapPageSize = new Point();

    private final Paint mPageFilterPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private final Paint mAntiInvertPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Holds the id of the background reflow that is allowed to run, where 0 means none; a newer
     * parse or dispose replaces it, which stops older tasks and callbacks.
     */
    private int mCurrentAsyncReflowCmdId = 0;

    private ScheduledExecutorService mExecutor;

    /**
     * コンストラクタ
     * 
     * @param reader
     *            リソースを取得するreaderオブジェクト
     * @param enableAutoRotation
     *            自動回転の有無
     * @throws RendererException
     *             レンダラーエラー
     */
    public XmdfRenderer(HBReader reader, boolean enableAutoRotation) throws RendererException {
        super(reader, enableAutoRotation);

        try {
            // If the executor is not a ScheduledExecutorService, the cast's ClassCastException is
            // caught below and reported as CONSTRUCTOR_ERROR.
            mExecutor = (ScheduledExecutorService) HBCoreUtil.getRendererExecutor();
            mPageFilterPaint.setAntiAlias(true);
            mPageFilterPaint.setSubpixelText(true);

            for (String path : reader.getEntries()) {
                // The match is case-insensitive and needs at least one character before the
                // extension, so "dir/A.ZBF" matches but a bare ".zbf" does not.
                if (path.matches("(?i).+\\.zbf$")) {
                    mContentPath = path;
                }
            }

            if (mContentPath == null) {
                // Because this is thrown inside the try, the catch below wraps it again as
                // CONSTRUCTOR_ERROR, keeping it as the cause.
                throw new RendererException(RendererException.ErrorCode.CONSTRUCTOR_ERROR,
                        "zbf file not found");
            }

            // Screen density scale, for example 2.0 on a 2x display, is handed to the native side
            // as its zoom rate.
            float zoomRate = HBCoreUtil.getContext().getResources().getDisplayMetrics().density;

            // The native book must be initialized before the binding, comic and metadata queries
            // below can answer.
            init(mReader, mContentPath, getTempPath(), zoomRate);

            mBookInfo.setBinding(getInitialBinding());
            mBookInfo.setForceBinding(isForceBinding());
            mBookInfo.setSearchable(0);
            mBookInfo.setBookFormat("XMDF");
            mBookInfo.setContentType(isComic() ? 0 : 1);
            mBookInfo.setGraffitiDrawingEnabled(false);
            mBookInfo.setTitle(getBookTitle());
            mBookInfo.setAuthor(getBookAuthor());
            mBookInfo.setPublisher(getBookPublisher());

        } catch (Exception e) {
            DebugUtil.printStackTrace(e);
            // コミックフロー形式に対応していない場合、エラーコードを変えて通知する
            if (e.getMessage() != null
                    && e.getMessage().contains(
                            "XMDF\u30b3\u30df\u30c3\u30af\u306b\u306f\u5bfe\u5fdc\u3057\u3066\u3044\u307e\u305b\u3093")) {
                throw new RendererException(RendererException.ErrorCode.XMDF_COMICFLOW_ERROR, "",
                        e);
            } else {
                throw new RendererException(RendererException.ErrorCode.CONSTRUCTOR_ERROR, "", e);
            }
        }
    }

    /**
     * 破棄処理
     */
    @Override
    public void dispose() {
        // Clearing the fonts makes the next parse reload them, and a command id of 0 stops any
        // scheduled reflow task at its id check.
        mFont = null;
        mSansSerifFont = null;
        mCurrentAsyncReflowCmdId = 0;

        // Native close is called only while mDisposed is still false.
        if (!mDisposed) {
            close();
        }

        super.dispose();
    }

    /**
     * ページ分割処理
     * 
     * @return 開始ページ
     * @throws RendererException
     *             レンダラーエラー
     */
    @Override
    public synchronized int parseContent(ReflowConfig config) throws RendererException {
        // Cached PageInfo objects are dropped because the new pagination may move every page.
        mPageInfoMap.clear();
        Rect pageRect = config.getPageRect();
        int viewWidth = pageRect.right - pageRect.left;
        int viewHeight = pageRect.bottom - pageRect.top;

        mBookInfo.setPageSize(viewWidth, viewHeight);
        // Only the target size changes here; an existing mBitmapCache keeps its old size until
        // recycleCache.
        mBitmapPageSize = new Point(viewWidth, viewHeight);

        cancelSearch();

        HBFont font = config.getMainFont();
        // A null font from the config is replaced by the system font before loading, and the
        // replacement is what gets remembered.
        if (mFont == null || !mFont.contentEquals(font)) {
            if (font == null) {
                font = FontUtil.getSystemFont();
            }
            loadFont(FontUtil.getFontContext(font), false);
            mFont = font;
        }

        HBFont sansSerifFont = config.getMidashiFont();
        if (mSansSerifFont == null || !mSansSerifFont.contentEquals(sansSerifFont)) {
            if (sansSerifFont == null) {
                sansSerifFont = FontUtil.getSystemFont();
            }
            loadFont(FontUtil.getFontContext(sansSerifFont), true);
            mSansSerifFont = sansSerifFont;
        }

        // Cleared so the episodes collected during this parse start from empty.
        mTitles.clear();
        mIndexes.clear();

        int newBinding = config.getBinding();
        // BINDING_NONE falls back to the book's own initial binding.
        int binding = newBinding == ReflowConfig.BINDING_NONE ? getInitialBinding() : newBinding;

        // Comics are paginated at the native base size instead of the view size.
        if (isComic()) {
            int[] baseSize = getBaseSize();
            viewWidth = baseSize[0];
            viewHeight = baseSize[1];
        }

        float textScale = getTextScale(config.getTextScale(), config.isSpread(),
                config.getScreenCategory());

        long charaIndex = config.getCharIndex();

        // A nonzero id means pagination continues in the background; it is stored before the task
        // is scheduled so the task's first id check passes.
        final int asyncCmdId = parse(viewWidth, viewHeight, textScale, binding, charaIndex,
                config.getBlankLevel());
        mCurrentAsyncReflowCmdId = asyncCmdId;

        final int asyncReflowState = asyncCmdId != 0 ? 1 : 0;

        int pageHash = getPageAtCharIndex(charaIndex);
        // A negative page from the native lookup is treated as not found and opens at page 0.
        int seekIndex = pageHash < 0 ? 0 : pageHash;

        String[] titles = mTitles.toArray(new String[mTitles.size()]);
        long[] indexes = new long[mIndexes.size()];
        for (int i = 0; i < mIndexes.size(); i++) {
            indexes[i] = mIndexes.get(i);
        }

        mBookInfo.setTitle(getBookTitle());
        mBookInfo.setAuthor(getBookAuthor());
        mBookInfo.setPublisher(getBookPublisher());

        mBookInfo.setEpisodes(titles, indexes);
        mBookInfo.setTextScale(config.getTextScale());
        mBookInfo.setBinding(getBinding());
        mBookInfo.setProgressState(asyncReflowState);
        if (asyncReflowState != 0) {
            DebugUtil.logd("backgroundReflow - asyncCmdId=" + mCurrentAsyncReflowCmdId);
        }

        mBookInfo.setMainCharacterCount(getMainCharacterCount());

        // For comics the page and bitmap sizes are replaced by the base size, and search and
        // selection are turned off.
        if (isComic()) {
            int[] baseSize = getBaseSize();

            mBitmapPageSize.set(baseSize[0], baseSize[1]);
            mBookInfo.setPageSize(baseSize[0], baseSize[1]);

            mBookInfo.setForceBinding(true);
            mBookInfo.setForceTextSize(true);
            mBookInfo.setContentType(0);
            mBookInfo.setSearchable(0);
            mBookInfo.setSelectable(false);
        } else {
            mBookInfo.setForceTextSize(false);
            mBookInfo.setContentType(1);
            mBookInfo.setSearchable(2);
            mBookInfo.setSelectable(true);
        }
        mBookInfo.setForceBinding(isForceBinding());

        if (asyncCmdId != 0) {
            DebugUtil.logd("reflow start! ");
            // Each run performs one reflowNext step and reschedules itself with no delay, stopping
            // when reflowNext returns 0 or the id no longer matches.
            mExecutor.schedule(new Runnable() {
                private int currentAsyncReflowCmdId = asyncCmdId;

                @Override
                public void run() {
                    if (currentAsyncReflowCmdId == mCurrentAsyncReflowCmdId
                            && reflowNext(currentAsyncReflowCmdId) != 0) {
                        mExecutor.schedule(this, 0, TimeUnit.MILLISECONDS);
                    }
                }
            }, 0, TimeUnit.MILLISECONDS);
        }

        return seekIndex;
    }

    @Override
    public int getMaxPage() {
        return getPageCount();
    }

    @Override
    public synchronized PageInfo getPageInfo(int pageHash) {
        int maxPage = getMaxPage();
        // Returns null at or past the page count; lower and upper are -1 at the ends, for example
        // with 5 pages, hash 4 gets lower 3 and upper -1.
        if (pageHash >= maxPage) {
            return null;
        }
        PageInfo page = mPageInfoMap.get(pageHash);

        if (page == null) {
            int lower = pageHash - 1;
            int upper = pageHash < (maxPage - 1) ? pageHash + 1 : -1;
            long charIndex = getCharIndexAtPage(pageHash);

            page = new PageInfo();
            page.setPageHashes(pageHash, lower, upper);
            page.setCharacterIndex(charIndex);
            page.setSeekIndex(pageHash);
            page.setBinding(mBookInfo.getBinding());

            int[] pageSize = getPageSize(pageHash);
            page.setPageSize(pageSize[0], pageSize[1]);

            // The entry stays cached until the next parseContent or finishPageCount clears the
            // map.
            mPageInfoMap.put(pageHash, page);
        }
        return page;
    }

    @Override
    public boolean setColorFilterType(int colorFilterType) {
        super.setColorFilterType(colorFilterType);

        mPageFilterPaint.setColorFilter(PageColorFilter.getColorFilter(colorFilterType));

        // Only low contrast gives the anti-invert paint a filter; other types draw anti-invert
        // regions unfiltered.
        if (colorFilterType == PageColorFilter.InnerFilterType.LOW_CONTRAST) {
            mAntiInvertPaint.setColorFilter(PageColorFilter.getColorFilter(PageColorFilter.InnerFilterType.LOW_CONTRAST_ANTI_INVERT));
        } else {
            mAntiInvertPaint.setColorFilter(null);
        }

        return true;
    }

    @Override
    public void prepareForRender(int pageHash) {
    }

    public Bitmap getBitmap(int pageHash) {
        // buildCache ignores its argument, and the returned bitmap is the shared cache, so the
        // next call overwrites it.
        buildCache(0);
        // A fresh highlight record for this page is started before the native render draws into
        // the cache.
        mHilightManager.newPage(pageHash);
        render(mBitmapCache, pageHash);

        return mBitmapCache;
    }

    @Override
    public void render(final Canvas canvas, final RectF pageRect, boolean useBitmapCache,
            int pageHash) {
        Bitmap bitmap = getBitmap(pageHash);
        if (bitmap == null) {
            canvas.drawColor(Color.WHITE);
            return;
        }

        // Each axis is scaled on its own, for example a 1080-wide rect over a 540-wide bitmap
        // gives scaleX 2.0.
        final float scaleX = pageRect.width() / bitmap.getWidth();
        final float scaleY = pageRect.height() / bitmap.getHeight();

        // No filter and sepia need one draw; other filters draw twice, passing the highlighter's
        // anti-invert path once with each paint.
        if (mFilterType == PageColorFilter.InnerFilterType.NONE || mFilterType == PageColorFilter.InnerFilterType.SEPIA) {
            drawBitmapWithClipOut(canvas, scaleX, scaleY, bitmap, mPageFilterPaint, null);
        } else {
            final Path antiInvertPath = mHilightManager.getPageHilighter(pageHash)
                    .getAntiInvertPath();
            drawBitmapWithClip(canvas, scaleX, scaleY, bitmap, mAntiInvertPaint, antiInvertPath);
            drawBitmapWithClipOut(canvas, scaleX, scaleY, bitmap, mPageFilterPaint, antiInvertPath);
        }
    }

    /**
     * 丸ページのサムネイルデータを取得する。
     * 
     * @param width
     *            サムネイルのコンテンツの幅
     * @param height
     *            サムネイルのコンテンツの高さ
     */
    @Override
    public Bitmap getThumbnail(int width, int height) {
        try {
            // A font load failure is only logged, and the thumbnail is still attempted.
            loadFont(FontUtil.getFontContext(FontUtil.getSystemFont()), false);
        } catch (RendererException e) {
            DebugUtil.printStackTrace(e);
        }

        Bitmap original = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] contentSize = new int[2];

        // The native call writes the content width and height into contentSize; if either is zero,
        // no thumbnail is returned.
        renderThumbnail(original, contentSize);
        if (contentSize[0] == 0 || contentSize[1] == 0) {
            return null;
        }

        // Crops the top-left content area, for example a 200x300 request with 200x280 content
        // gives a 200x280 bitmap, then frees the full-size one.
        Bitmap bitmap = Bitmap.createBitmap(original, 0, 0, contentSize[0], contentSize[1]);
        original.recycle();

        return bitmap;
    }

    @Override
    public int getPageHashAtCharacterIndex(long charIndex) {
        return getPageAtCharIndex(charIndex);
    }

    /**
     * 検索
     */
    @Override
    public long searchText(String text, int startPageHash) {
        // The highlight text is set before the native search runs, and the page hash is passed as
        // its start position.
        mHilightManager.setHilightSearchText(text);
        return search(text, startPageHash);
    }

    /**
     * 次検索
     */
    @Override
    public long searchNext(String text, int startPageHash) {
        mHilightManager.setHilightSearchText(text);
        return next(text, startPageHash);
    }

    /**
     * 前検索
     */
    @Override
    public long searchPrev(String text, int startPageHash) {
        mHilightManager.setHilightSearchText(text);
        return prev(text, startPageHash);
    }

    @Override
    public TapResult touchToPage(final int pageHash, final PointF point,
            final boolean isLongTouch) {

        // Pages with no highlight cache entry are ignored.
        if (!mHilightManager.containsCache(pageHash)) {
            // NOTE: この条件に当てはまることはレンダラーの内部的なエラーと判断し、無視する
            return null;
        }

        // The page and a fresh result are set before the native calls, because the anchor
        // callbacks write into them.
        mCurrentIndex = pageHash;
        mHilightManager.resetAnchor();

        mCurrentTapResult = new TapResult();

        // A null point returns null but leaves the fresh, empty result in mCurrentTapResult.
        if (point == null) {
            return null;
        }

        if (isLongTouch) {
            // For a long touch, a false native return discards the result; a short tap ignores the
            // return value, and coordinates are truncated to int.
            if (!touchToPage(pageHash, (int) point.x, (int) point.y)) {
                mCurrentTapResult = null;
            }
        } else {
            tapToPage(pageHash, (int) point.x, (int) point.y);
        }

        TapResult overlayTapResult = mHilightManager.touchToPage(pageHash, point, isLongTouch);

        // An annotation hit from the overlay takes priority over the native tap result.
        if (overlayTapResult != null
                && overlayTapResult.getType() == TapResult.Type.ANNOTATION) {
            return overlayTapResult;
        } else {
            return mCurrentTapResult;
        }
    }

    private void loadFont(FontUtil.FontContext fontContext, boolean useSansSerifFont)
            throws RendererException {
        try {
            // An IOException from opening the channel or loading the font becomes
            // PARSE_CONTENT_ERROR.
            loadFontFromFontStream(new ResettableFontStream(fontContext.openChannel()),
                    fontContext.getFamilyName(), useSansSerifFont);
        } catch (IOException e) {
            DebugUtil.printStackTrace(e);
            throw new RendererException(RendererException.ErrorCode.PARSE_CONTENT_ERROR,
                    "Failed to load font.", e);
        }
    }

    @Override
    public void buildCache(int pageHash) {
        // The bitmap is created only when absent, so later size changes need recycleCache first.
        if (mBitmapCache == null) {
            mBitmapCache = HBCoreUtil.createBitmap(mBitmapPageSize.x, mBitmapPageSize.y,
                    HBCoreUtil.getBitmapCacheConfig());
        }
    }

    @Override
    public void recycleCache() {
        if (mBitmapCache != null) {
            mBitmapCache.recycle();
            // Setting this to null lets the next buildCache recreate the bitmap at the current
            // mBitmapPageSize.
            mBitmapCache = null;
        }
    }

    // =========================================================================
    // CallBacks
    // =========================================================================
    public void addText(int code, int chunkOffset, int sequence, int left, int top, int right,
            int bottom, boolean antiInvert) {
        // The code is cast to a single 16-bit char.
        char[] text = {
            (char) code
        };

        Rect rect = new Rect(left, top, right, bottom);
        // The id packs chunkOffset into the high 32 bits and sequence into the low bits, for
        // example 3 and 5 give 12884901893; the long cast makes the shift work.
        TextAttribute attr = new TextAttribute(text, rect, (long) chunkOffset << 32 | sequence);
        mHilightManager.addText(attr);
    }

    public void addImage(int left, int top, int right, int bottom) {
        Rect rect = new Rect(left, top, right, bottom);
        ImageAttribute attr = new ImageAttribute(rect);
        mHilightManager.addImage(attr);
    }

    public void addEpisode(String title, long index) {
        mTitles.add(title);
        mIndexes.add(index);
    }

    public void addAnchorRect(final int left, final int top, final int right, final int bottom) {
        // Rectangles are attributed to the page of the most recent accepted touch.
        mHilightManager.addAnchorRect(mCurrentIndex, left, top, right, bottom);
    }

    public void addAnchorResultIndex(long charIndex) {
        // Needs touchToPage to have created mCurrentTapResult, or this throws
        // NullPointerException.
        mCurrentTapResult.setCharacterIndex(charIndex);
    }

    public void addAnchorResultUrl(String url) {
        mCurrentTapResult.setString(url, TapResult.Type.URL);
    }

    public void setNombreEnabled(boolean isEnabled, int pageHash) {
        // State 0 means no background reflow is running; getPageInfo creates and caches a missing
        // entry and returns null past the last page.
        if (mBookInfo.getProgressState() == 0) {
            // 初期ページ計算中によるPageInfo生成を回避
            PageInfo pageInfo = getPageInfo(pageHash);

            if (pageInfo != null) {
                pageInfo.setNombreEnabled(isEnabled);
            }
        }
    }

    /**
     * This method is synchronized with parseContent and getPageInfo, so the id check and the
     * rebuild cannot interleave with a new parse.
     */
    public synchronized void finishPageCount(final int initialIndex, final int usedCmdId) {
        // 非同期処理中にcloseされていた場合、動作させてはいけないため処理しない
        if (usedCmdId != mCurrentAsyncReflowCmdId) {
            return;
        }

        // Page counts changed, so cached pages are dropped, and getIndexList refills the episode
        // lists through addEpisode.
        mPageInfoMap.clear();
        mTitles.clear();
        mIndexes.clear();
        getIndexList();

        String[] titles = mTitles.toArray(new String[mTitles.size()]);
        long[] indexes = new long[mIndexes.size()];
        for (int i = 0; i < mIndexes.size(); i++) {
            indexes[i] = mIndexes.get(i);
        }

        mBookInfo.setEpisodes(titles, indexes);
        mBookInfo.setMainCharacterCount(getMainCharacterCount());
        mBookInfo.setProgressState(0);

        if (mAsyncReflowCallback != null) {
            // The finish notice is posted to the main thread with the page index it was given.
            HBCoreUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    mAsyncReflowCallback.onAsyncReflowFinished(initialIndex);
                }
            });
        }
    }

    private float getTextScale(float value, boolean isTwoPage, int category) {
        float textScale = value;
        // 原寸指定
        if (textScale == Float.NEGATIVE_INFINITY) {
            textScale = 1.0f;
        } else {
            float adjustedScale = (category == 1 || category == 2) && !isTwoPage ? 1.32f : 1.1f;
            textScale *= adjustedScale;
        }
        return textScale;
    }

    /**
     * Adapts a font channel to the resettable stream interface handed to the native font loader.
     */
    private class ResettableFontStream implements ResettableInputStream {

        private FontUtil.FontChannel channel;

        ResettableFontStream(FontUtil.FontChannel ch) {
            this.channel = ch;
        }

        @Override
        public void close() throws IOException {
            // After close the channel is null, so any later call throws NullPointerException.
            channel.close();
            channel = null;
        }

        @Override
        public void reset() throws IOException {
            channel.position(0);
        }

        @Override
        public int length() throws IOException {
            // Channel sizes above Integer.MAX_VALUE are truncated by the cast.
            return (int) channel.size();
        }

        @Override
        public int read(final ByteBuffer dst) throws IOException {
            return channel.read(dst);
        }

        @Override
        public int skip(int count) throws IOException {
            // Returns the new position minus the old one, for example 150 - 100 = 50 when skipping
            // 50 from position 100.
            long position = channel.position();
            return (int) (channel.position(count + position).position() - position);
        }
    }

    // ================================
    // JNI Wrapped methods
    // ================================
    private native int[] getBaseSize();

    private native void close();

    /**
     * Returns the page size as width at index 0 and height at index 1.
     */
    private native int[] getPageSize(int pageHash);

    private native void init(HBReader reader, String contentPath, String tmpdir, float zoomRate);

    private native long getMainCharacterCount();

    private native String getBookAuthor();

    private native String getBookPublisher();

    private native String getBookTitle();

    /**
     * Returns the background reflow command id, or 0 when pagination finished in this call.
     */
    private native int parse(int width, int height, float ratio, int binding, long charIndex,
            int blankMode);

    public native long getCharIndexAtPage(int pageHash);

    /**
     * A negative result is treated as not found by parseContent.
     */
    private native int getPageAtCharIndex(long charIndex);

    private native int getPageCount();

    /**
     * A nonzero result makes the scheduled task run again.
     */
    private native int reflowNext(int cmdId);

    private native int getBinding();

    private native int getInitialBinding();

    private native boolean isForceBinding();

    private native boolean isComic();

    private native void loadFontFromInputStream(InputStream is, int size, byte[] buffer,
            String type, boolean useSansSerifFont);

    private native void loadFontFromFontStream(ResettableInputStream is, String type,
            boolean useSansSerifFont);

    private native void render(Bitmap bitmap, int pageHash);

    /**
     * Fills size with the drawn content width and height.
     */
    private native void renderThumbnail(Bitmap bitmap, int[] size);

    private native boolean tapToPage(int pageHash, int x, int y);

    private native boolean touchToPage(int pageHash, int x, int y);

    private native void getIndexList();

    private native long search(String text, int startCharacterIndex);

    private native long prev(String text, int startCharacterIndex);

    private native long next(String text, int startCharacterIndex);

    static native String getVersion();

}
