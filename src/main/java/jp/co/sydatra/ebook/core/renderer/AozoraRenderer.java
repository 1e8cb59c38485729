/*
 * Drives a native text and comic layout engine and adapts it to the renderer interface. The
 * constructor asks the native side whether the book can be opened, initializes it with the display
 * density and the reader's entry names, then copies title, author, publisher and binding into
 * mBookInfo. parseContent loads the main and Midashi fonts only when they change, clears the
 * episode lists, runs the native parse and publishes the result; a nonzero parse result marks an
 * asynchronous reflow that finishPageCount later completes. The public add and set methods return
 * early once disposed and feed mHilightManager, the episode lists, the current tap result and
 * cached page info.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.ebook.core.HBCoreUtil;
import jp.co.sydatra.ebook.core.common.config.HBFont;
import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.data.PageInfo;
import jp.co.sydatra.ebook.core.renderer.io.ResettableInputStream;
import jp.co.sydatra.ebook.core.renderer.text.ImageAttribute;
import jp.co.sydatra.ebook.core.renderer.text.TextAttribute;
import jp.co.sydatra.ebook.core.util.DebugUtil;

/**
 * 青空と同等なレンダラ。
 */
public class AozoraRenderer extends AbstractRenderer {

    /**
     * Episode titles gathered by addEpisode; parseContent clears this list and mIndexes before
     * parsing and reads both after, so entries stay paired by position.
     */
    private List<String> mTitles = new ArrayList<String>();

    private List<Long> mIndexes = new ArrayList<Long>();

    private HBFont mFont = null;

    private HBFont mSansSerifFont = null;

    /**
     * Replaced by touchToPage with a fresh result, then completed by addAnchorResultIndex and
     * addAnchorResultUrl; set to null after a failed native touch.
     */
    private Renderer.TapResult mCurrentTapResult = null;

    /**
     * Page passed to mHilightManager.addAnchorRect; set by touchToPage and -1 until the first
     * accepted tap.
     */
    private int mCurrentIndex = -1;

    private Point mBitmapPageSize = new Point();

    /**
     * Applies the page color filter chosen in setColorFilterType.
     */
    private final Paint mPageFilterPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Draws regions that must keep the low-contrast anti-invert filter; it has no color filter for
     * any other filter type.
     */
    private final Paint mAntiInvertPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * True only after native init returns, so dispose skips the native close when construction
     * failed.
     */
    private boolean mInited = false;

    /**
     * Command id returned by the last parse; finishPageCount ignores completions that carry any
     * other id.
     */
    private int mCurrentAsyncReflowCmdId = 0;

    private long mNativeRendererObject = 0;

    static {
        // The shared libraries must be loaded before the first native call, which happens in the
        // constructor.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("skialocal");
        System.loadLibrary("epub");
    }

    protected AozoraRenderer(HBReader reader, boolean withThumbnail)
            throws Renderer.RendererException {
        super(reader, withThumbnail);

        try {
            // A false answer is reported as a load timeout rather than as a generic constructor
            // error.
            if (!canInit(reader)) {
                throw new Renderer.RendererException(
                        Renderer.RendererException.ErrorCode.LOAD_TIMEOUT_ERROR, "Timeout");
            }

            Context context = HBCoreUtil.getContext();
            Resources res = context.getResources();
            DisplayMetrics metrics = res.getDisplayMetrics();
            float density = metrics.density;
            // The native init receives the reader's entry names as a plain array together with the
            // screen density.
            String[] entries = reader.getEntries().toArray(new String[reader.getEntries().size()]);

            init(reader, density, entries);
            mInited = true;

            mBookInfo.setTitle(getBookTitle());
            mBookInfo.setAuthor(getBookAuthor());
            mBookInfo.setPublisher(getBookPublisher());
            mBookInfo.setBinding(this.getInitialBinding());
            mBookInfo.setForceBinding(isForceBinding());
            // Horizontal layout is forced only when the binding is forced and the initial binding
            // is BINDING_RIGHT.
            mBookInfo.setForceHorizontal(
                    mBookInfo.isForceBinding() && mBookInfo.getBinding() == ReflowConfig.BINDING_RIGHT);
            mBookInfo.setSearchable(0);
            mBookInfo.setBookFormat("Text");
            mBookInfo.setContentType(1);
            mBookInfo.setGraffitiDrawingEnabled(this.isComic());
        } catch (Renderer.RendererException e) {
            DebugUtil.printStackTrace(e);
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            DebugUtil.printStackTrace(e);
            e.printStackTrace();
            throw new Renderer.RendererException(Renderer.RendererException.ErrorCode.CONSTRUCTOR_ERROR, "", e);
        }
    }

    @Override
    public void dispose() {
        mFont = null;
        mSansSerifFont = null;

        // The native close runs only when init completed and the renderer is not already disposed,
        // and always before the parent disposal.
        if (!this.mDisposed && this.mInited) {
            this.close();
        }
        super.dispose();
    }

    @Override
    public int parseContent(ReflowConfig config) throws Renderer.RendererException {
        // Cached PageInfo objects describe the previous layout, so they are dropped before
        // reflowing.
        mPageInfoMap.clear();
        final Rect rect = config.getPageRect();
        int width = rect.width();
        int height = rect.height();
        mBookInfo.setPageSize(width, height);
        mBitmapPageSize = new Point(width, height);

        this.cancelSearch();

        // フォントの読み込み
        HBFont font = config.getMainFont();
        // Reloading is skipped when the requested font matches the one already loaded; a null font
        // falls back to the system font.
        if (mFont == null || !mFont.contentEquals(font)) {
            if (font == null) {
                font = FontUtil.getSystemFont();
            }

            FontUtil.FontContext fontContext = FontUtil.getFontContext(font);
            this.loadFont(fontContext, false);
            mFont = font;
        }

        font = config.getMidashiFont();
        if (mSansSerifFont == null || !mSansSerifFont.contentEquals(font)) {
            if (font == null) {
                font = FontUtil.getSystemFont();
            }

            FontUtil.FontContext fontContext = FontUtil.getFontContext(font);
            // The second argument true selects the Midashi font slot instead of the main one.
            this.loadFont(fontContext, true);
            mSansSerifFont = font;
        }

        // Emptied here because the parse below refills them through addEpisode.
        mTitles.clear();
        mIndexes.clear();

        int binding = config.getBinding();
        // BINDING_NONE leaves the choice to the book, so the book's initial binding is used.
        if (binding == ReflowConfig.BINDING_NONE) {
            binding = getInitialBinding();
        }

        int searchWidth = mBitmapPageSize.x;
        int searchHeight = mBitmapPageSize.y;
        // Comics are laid out at the book's base size instead of the page rectangle.
        if (isComic()) {
            final int size[] = getBaseSize();
            searchWidth = size[0];
            searchHeight = size[1];
        }

        final float textScale = getTextScale(
                config.getTextScale(), config.isSpread(),
                config.getScreenCategory());
        long charIndex = config.getCharIndex();
        boolean asyncParse = false;
        // A nonzero id means the page count is finished later in finishPageCount; zero means
        // parsing completed before returning.
        mCurrentAsyncReflowCmdId = parse(searchWidth, searchHeight,
                textScale, binding,
                charIndex, config.getBlankLevel(),
                config.isSpread());
        if (mCurrentAsyncReflowCmdId != 0) {
            asyncParse = true;
        }

        // 選択中のテキストにあったページを返却する。
        int page = this.getPageAtCharIndex(charIndex);
        // A character index with no page, signalled by a negative result, falls back to page 0.
        if (page < 0) {
            page = 0;
        }

        String[] episodes = mTitles.toArray(new String[mTitles.size()]);
        // Copies the boxed indexes into a primitive array in the same order as the titles.
        long[] episodeIndexes = new long[mIndexes.size()];
        for (int i = 0; i < mIndexes.size(); ++i) {
            episodeIndexes[i] = mIndexes.get(i);
        }

        mBookInfo.setTitle(getBookTitle());
        mBookInfo.setAuthor(getBookAuthor());
        mBookInfo.setPublisher(getBookPublisher());
        mBookInfo.setEpisodes(episodes, episodeIndexes);
        mBookInfo.setTextScale(config.getTextScale());
        mBookInfo.setBinding(this.getBinding());
        // Progress state 1 marks parsing in progress; it is reset to 0 below for a synchronous
        // parse, otherwise by finishPageCount.
        mBookInfo.setProgressState(1);
        mBookInfo.setMainCharacterCount(getMainCharacterCount());
        // After parsing, comics report the native base size as both bitmap and page size and
        // disable text search and selection.
        if (isComic()) {
            final int size[] = getBaseSize();
            mBitmapPageSize.set(size[0], size[1]);

            mBookInfo.setPageSize(size[0], size[1]);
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
        /* コミックは除外 */
        mBookInfo.setForceHorizontal(
                mBookInfo.isForceBinding()
                && !isComic() && getInitialBinding() == 2);

        if (!asyncParse) {
            mBookInfo.setProgressState(0);
        }

        return page;
    }

    @Override
    public boolean setColorFilterType(int type) {
        super.setColorFilterType(type);

        mPageFilterPaint.setColorFilter(PageColorFilter.getColorFilter(type));

        // Low contrast needs a second filter for regions that must not be inverted; every other
        // type draws those regions with no filter.
        if(type == PageColorFilter.InnerFilterType.LOW_CONTRAST) {
            mAntiInvertPaint.setColorFilter(PageColorFilter.getColorFilter(PageColorFilter.InnerFilterType.LOW_CONTRAST_ANTI_INVERT));
        } else {
            mAntiInvertPaint.setColorFilter(null);
        }
        return true;
    }

    @Override
    public int getMaxPage() {
        return this.getPageCount();
    }

    @Override
    public PageInfo getPageInfo(int pageHash) throws Renderer.RendererException {
        // Page hashes are page indexes here, so any value at or beyond the page count has no page.
        int pageCount = getMaxPage();
        if (pageHash >= pageCount) {
            return null;
        }

        // PageInfo objects are built once per page and cached until the next parseContent.
        PageInfo pageInfo = mPageInfoMap.get(pageHash);
        if (pageInfo == null) {
            int previousPageHash = pageHash - 1;
            // Neighbours are plain index offsets: with 10 pages, hash 0 gets previous -1 and next
            // 1, and hash 9 gets previous 8 and next -1.
            int nextPageHash = (pageHash < pageCount - 1) ? pageHash + 1 : -1;

            long characterIndex = this.getCharIndexAtPage(pageHash);

            pageInfo = new PageInfo();
            pageInfo.setPageHashes(pageHash, previousPageHash, nextPageHash);
            pageInfo.setCharacterIndex(characterIndex);
            pageInfo.setSeekIndex(pageHash);
            pageInfo.setBinding(mBookInfo.getBinding());

            PageInfo.PageSpread spread = PageInfo.PageSpread.NONE;
            // Native spread codes 1, 2 and 3 map to spread-to-next, spread-from-previous and
            // centered; any other code leaves NONE.
            switch (this.getSpread(pageHash)) {
                case 1:
                    spread = PageInfo.PageSpread.SPREAD_TO_NEXT;
                    break;
                case 2:
                    spread = PageInfo.PageSpread.SPREAD_FROM_PREV;
                    break;
                case 3:
                    spread = PageInfo.PageSpread.SPREAD_CENTER;
                    break;
            }
            pageInfo.setPageSpread(spread);

            int []pageSize = getPageSize(pageHash);
            pageInfo.setPageSize(pageSize[0], pageSize[1]);
            
            int []originalSize = getOriginalSize(pageHash);
            pageInfo.setOriginalImageSize(originalSize[0], originalSize[1]);
            
            String properties = this.getSpineProperties(pageHash);
            pageInfo.setSpineProperties(properties);

            mPageInfoMap.put(pageHash, pageInfo);
        }

        return pageInfo;
    }

    @Override
    public void render(Canvas canvas, RectF destRect, boolean allPage, int pageHash)
            throws Renderer.RendererException {
    }

    @Override
    public Bitmap renderToBitmap(Bitmap bmp, RectF destRect, int pageHash)
            throws Renderer.RendererException {
        // The highlight manager switches to this page before the bitmap check, so it does so even
        // when nothing is drawn.
        mHilightManager.newPage(pageHash);

        if (bmp == null || bmp.isRecycled()) {
            return null;
        }

        // The native renderer draws the page directly into the bitmap; the steps below only redraw
        // it onto itself through color filters.
        this.render(bmp, pageHash);

        Canvas canvas = new Canvas(bmp);
        // Ratio of the destination rectangle to the bitmap, used to map the page-space anti-invert
        // path onto bitmap pixels.
        float scaleX = destRect.width() / bmp.getWidth();
        float scaleY = destRect.height() / bmp.getHeight();

        // With no filter the native output is returned as is; sepia redraws the whole bitmap
        // through the page filter.
        if(mFilterType == PageColorFilter.InnerFilterType.NONE) {
            return bmp;
        }
        if(mFilterType == PageColorFilter.InnerFilterType.SEPIA) {
            canvas.drawBitmap(bmp, 0, 0, mPageFilterPaint);
            return bmp;
        }
        // Comics are drawn entirely with the anti-invert paint; text pages use it only inside the
        // highlighter's anti-invert path and the page filter everywhere else.
        if(isComic()) {
            canvas.drawBitmap(bmp, 0, 0, mAntiInvertPaint);
        } else {
            final Path antiInvertPath = mHilightManager.getPageHilighter(pageHash).getAntiInvertPath();
            drawBitmapWithClip(canvas, scaleX, scaleY, bmp, mAntiInvertPaint, antiInvertPath);
            drawBitmapWithClipOut(canvas, scaleX, scaleY, bmp, mPageFilterPaint, antiInvertPath);
        }

        return bmp;
    }

    @Override
    public Bitmap renderClipToBitmap(final Bitmap bitmap, RectF destRect, int pageHash)
            throws Renderer.RendererException {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        // The clipped area is taken from destRect's left, top, width and height.
        this.renderClip(bitmap, pageHash,
                destRect.left, destRect.top,
                destRect.width(), destRect.height());

        return bitmap;
    }

    @Override
    public Bitmap getThumbnail(int width, int height) {
        Bitmap tmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] thumbSize = new int[2];
        // The native call writes the used width and height into thumbSize; the result is cropped
        // to that size and the full-size scratch bitmap recycled.
        this.renderThumbnail(tmp, thumbSize);

        Bitmap ret = Bitmap.createBitmap(tmp, 0, 0, thumbSize[0], thumbSize[1]);
        tmp.recycle();

        return ret;
    }

    @Override
    public void prepareForRender(int pageHash) {
    }

    @Override
    public void buildCache(int pageHash) {
    }

    @Override
    public void recycleCache() {
    }

    @Override
    public int getPageHashAtCharacterIndex(long charIndex) {
        int pageHash = this.getPageAtCharIndex(charIndex);
        // A negative native result means no page holds the index; page 0 is returned so a page can
        // still be shown.
        if (pageHash < 0) {
        	// 無ければ作成側から表示用に0ページを渡す
        	pageHash = 0;
        }
        return pageHash;
    }

    @Override
    public long searchText(String word, int caret) {
        // Each search also hands the word to the highlight manager so matches are highlighted on
        // rendered pages.
        mHilightManager.setHilightSearchText(word);
        return search(word, caret);
    }

    @Override
    public long searchNext(String word, int caret) {
        mHilightManager.setHilightSearchText(word);
        return next(word, caret);
    }

    @Override
    public long searchPrev(String word, int caret) {
        mHilightManager.setHilightSearchText(word);
        return prev(word, caret);
    }

    @Override
    public Renderer.TapResult touchToPage(int pageHash, PointF point, boolean isTouch) {
        // Pages without highlight cache data cannot be hit-tested, so the tap is ignored and the
        // previous tap state kept.
        if (!mHilightManager.containsCache(pageHash)) {
            return null;
        }
        mCurrentIndex = pageHash;
        mHilightManager.resetAnchor();
        // A fresh result is created before the native hit test so addAnchorResultIndex and
        // addAnchorResultUrl have an object to fill.
        mCurrentTapResult = new Renderer.TapResult();
        if (point == null) {
            return null;
        }

        if (isTouch) {
            // A failed native touch clears the result, while a tap through tapToPage keeps it
            // whatever tapToPage returns.
            if (!this.touchToPage(pageHash, (int) point.x, (int) point.y)) {
                mCurrentTapResult = null;
            }
        } else {
            this.tapToPage(pageHash, (int) point.x, (int) point.y);
        }

        // An annotation hit found by the highlight manager takes priority over the native result.
        Renderer.TapResult hilightResult = mHilightManager.touchToPage(pageHash, point, isTouch);
        if (hilightResult == null) {
            // コミックで何もない位置をタップした場合は画像として扱う
            if (isComic() && mCurrentTapResult != null
                    && mCurrentTapResult.getType() == Renderer.TapResult.Type.EMPTY) {
                Renderer.TapResult imageResult = new Renderer.TapResult();
                imageResult.setTapPoint(new Point((int) point.x, (int) point.y));
                imageResult.setString("", Renderer.TapResult.Type.IMAGE);
                return imageResult;
            }
        } else if (hilightResult.getType() == Renderer.TapResult.Type.ANNOTATION) {
            return hilightResult;
        }
        return mCurrentTapResult;
    }

    /**
     * Adapts a font channel to the stream interface the native font loader reads; reset rewinds to
     * position 0 and length is the channel size cast to int.
     */
    private class ResettableFontStream implements ResettableInputStream {

        private FontUtil.FontChannel mChannel;

        ResettableFontStream(FontUtil.FontChannel channel) {
            mChannel = channel;
        }

        @Override
        public void close() throws IOException {
            mChannel.close();
            mChannel = null;
        }

        @Override
        public void reset() throws IOException {
            mChannel.position(0);
        }

        @Override
        public int length() throws IOException {
            return (int) mChannel.size();
        }

        @Override
        public int read(ByteBuffer dst) throws IOException {
            return mChannel.read(dst);
        }

        @Override
        public int skip(int bytecount) throws IOException {
            long current = mChannel.position();
            // Returns the distance actually moved, the new position minus the old one.
            long skipped = mChannel.position(current + bytecount).position() - current;
            return (int) (skipped);
        }
    }

    private void loadFont(FontUtil.FontContext fontContext, boolean isMidashi)
            throws Renderer.RendererException {
        try {
            FontUtil.FontChannel channel = fontContext.openChannel();

            // The opened channel is handed to the stream, whose close releases it.
            ResettableInputStream stream = new ResettableFontStream(channel);
            this.loadFontFromFontStream(stream, fontContext.getFamilyName(), isMidashi);
        } catch (IOException e) {
            // I/O failures while opening or loading a font are reported as PARSE_CONTENT_ERROR.
            DebugUtil.printStackTrace(e);

            throw new Renderer.RendererException(Renderer.RendererException.ErrorCode.PARSE_CONTENT_ERROR,
                    "Failed to load font.", e);
        }
    }

    private native int [] getPageSize(int pageIndex);
    private native int [] getOriginalSize(int pageIndex);

    private native void loadFontFromFontStream(
            ResettableInputStream stream, String familyName, boolean isMaindashi);

    public void addText(int rune, int fontId, int lineIndex,
            int left, int top, int right, int bottom,
            boolean isEmpty) {
        if (mDisposed) {
            return;
        }
        // Each call carries one code point, stored as a single char, together with its bounding
        // box.
        char[] string = { (char) rune };
        final Rect rect = new Rect(left, top, right, bottom);
        // Packs fontId into the upper 32 bits and lineIndex into the lower bits: fontId 2 and
        // lineIndex 5 give 2 × 2^32 + 5 = 8589934597.
        final long hash = (long)fontId << 32 | lineIndex;

        final TextAttribute textAttribute = new TextAttribute(string, rect, hash);
        mHilightManager.addText(textAttribute);
    }

    public void addImage(int left, int top, int right, int bottom) {
        if (mDisposed) {
            return;
        }
        final Rect rect = new Rect(left, top, right, bottom);

        final ImageAttribute imageAttribute = new ImageAttribute(rect);
        mHilightManager.addImage(imageAttribute);
    }

    public void addEpisode(String bookmarkString, long characterIndex) {
        if (mDisposed) {
            return;
        }
        // Titles and character indexes are appended in pairs so parseContent can publish them as
        // parallel arrays.
        mTitles.add(bookmarkString);
        mIndexes.add(characterIndex);
    }

    public void addAnchorRect(int left, int top, int right, int bottom) {
        if (mDisposed) {
            return;
        }
        mHilightManager.addAnchorRect(mCurrentIndex, left, top, right, bottom);
        DebugUtil.logd("addAnchorRect: %d %d %d %d", left, top, right, bottom);
    }

    public void addAnchorResultIndex(long charIndex) {
        if (mDisposed) {
            return;
        }
        // Writes into the result created by the current touchToPage call.
        mCurrentTapResult.setCharacterIndex(charIndex);
    }

    public void addAnchorResultUrl(String url) {
        if (mDisposed) {
            return;
        }
        if (url == null) {
            return;
        }

        // Checked in order: any string containing "://" counts as a URL even if it starts with
        // "attachment:", and a string matching none of the three patterns leaves the result
        // unchanged.
        if (url.contains("://")) {
            mCurrentTapResult.setString(url, Renderer.TapResult.Type.URL);
        } else if (url.startsWith("attachment:")) {
            mCurrentTapResult.setString(url, Renderer.TapResult.Type.ATTACHMENT);
        } else if (url.startsWith("table:")) {
            mCurrentTapResult.setString(url, Renderer.TapResult.Type.TABLE);
        }
    }

    public void setNombreEnabled(boolean isEnabled, int pageHash) {
        if (mDisposed) {
            return;
        }
        if (pageHash > mPageInfoMap.size()) {
            return;
        }
        // Nombre display stays off while the progress state is nonzero, that is while a parse is
        // still running.
        isEnabled &= (mBookInfo.getProgressState() == 0);
        // Only already cached PageInfo entries change; pages without one are skipped.
        PageInfo pageInfo = mPageInfoMap.get(pageHash);
        if (pageInfo == null) {
            return;
        }
        pageInfo.setNombreEnabled(isEnabled);
    }

    public void finishPageCount(final int totalPages, int asyncReflowCommandId) {
        if (mDisposed) {
            return;
        }
        DebugUtil.logd("finishPageCount asyncCmdId=" + asyncReflowCommandId);
        // Completions from an earlier parse are dropped so they cannot end the progress state of
        // the current one.
        if (asyncReflowCommandId != mCurrentAsyncReflowCmdId) {
            return;
        }
        // With a callback, the state change and the notification are posted together to the main
        // thread; without one, the state is reset on the calling thread.
        if (mAsyncReflowCallback != null) {
            Handler mainHandler = HBCoreUtil.getMainHandler();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBookInfo.setProgressState(0);
                    mAsyncReflowCallback.onAsyncReflowFinished(totalPages);
                }
            });
        } else {
            mBookInfo.setProgressState(0);
        }
    }

    /**
     * Native entry points; callers treat a negative getPageAtCharIndex result as no page, and a
     * nonzero parse result as an asynchronous command id.
     */
    public static native String getVersion();
    private native boolean canInit(HBReader reader);
    private native void init(HBReader reader, float density, String[]zipentries);
    private native void close();
    private native void getIndexList();
    private native String getBookTitle();
    private native String getBookAuthor();
    private native String getBookPublisher();
    private native int getInitialBinding();
    private native int getBinding();
    private native int getPageAtCharIndex(long charIndex);
    private native int getPageAtUrl(String url);
    private native String getSpineProperties(int pageIndex);

    private native int getSpread(int pageIndex);

    private native int getPageCount();

    private native long search(String word, int caret);

    private native long next(String word, int caret);

    private native long prev(String word, int caret);

    private native boolean isForceBinding();

    private native boolean isComic();

    private native int [] getBaseSize();

    private native long getMainCharacterCount();

    private native int parse(int width, int height, float textScale, int binding,
            long characterIndex, int blankLevel, boolean isSpread);

    private native void render(Bitmap bitmap, int pageHash);
    public native long getCharIndexAtPage(int pageHash);
    private native void renderClip(Bitmap bitmap, int pageHash, float x, float y, float w, float h);
    private native void renderThumbnail(Bitmap bitmap, int []pageSize);

    private native boolean touchToPage(int pageHash, int x, int y);
    private native boolean tapToPage(int pageHash, int x, int y);
    private native int parseWithURL(int width, int height, float textScale, int binding,
            int blankLevel, String url, boolean isSpread);

    /**
     * Converts the configured scale for the engine: NEGATIVE_INFINITY yields 1.0, otherwise the
     * scale times 1.1, or times 1.32 for categories 1 and 2 when not spread; for example 1.5 at
     * category 1 gives 1.98 unspread and 1.65 spread.
     */
    private float getTextScale(float engineScale, boolean isSpread, int category) {
        if (engineScale == Float.NEGATIVE_INFINITY) {
            return 1.0f;
        }
        float screenDensity = 1.10f;
        // 画面カテゴリ1, 2で見開きでない場合のみ拡大率を上げる
        if (category == 1
                || category == 2) {
            if (!isSpread) {
                screenDensity = 1.32f;
            }
        }
        return engineScale * screenDensity;
    }

}
