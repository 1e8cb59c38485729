/*
 * Opens EPUB and OMF books through a native library and exposes them to the reader as pages,
 * bitmaps, search hits, tap results and text-to-speech text. The constructor checks and
 * initializes the book, and parseContent must run before page queries; it loads fonts, lays the
 * book out, and fills the book info. The Java side keeps little state of its own: a per-page
 * PageInfo cache, episode lists, and the current tap result and TTS text. The public add… and
 * finishPageCount methods write into that state, while most query and drawing work goes through
 * native methods. An async layout is identified by a command id, and only the completion that
 * carries the latest id is applied.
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

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.sydatra.ebook.core.HBCoreUtil;
import jp.co.sydatra.ebook.core.common.config.HBFont;
import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.data.PageInfo;
import jp.co.sydatra.ebook.core.data.TTSReadableTextInfo;
import jp.co.sydatra.ebook.core.renderer.io.ResettableInputStream;
import jp.co.sydatra.ebook.core.renderer.text.ImageAttribute;
import jp.co.sydatra.ebook.core.renderer.text.TextAttribute;
import jp.co.sydatra.ebook.core.util.DebugUtil;
import jp.co.sydatra.ebook.epub.tts.TtsTextInfo;

/**
 * EPUB書籍をレンダリングするクラス
 */
public class EpubRenderer extends AbstractRenderer {
    static {
        // These load once, when the class is initialized and before any native method here can
        // run; if a library is missing, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("skialocal");
        System.loadLibrary("epub");
    }

    /**
     * Adds a URL parser to PageInfo.AudioTag; the path, loop and autoplay fields it fills are
     * inherited from that base type.
     */
    private static class AudioTagInfo extends PageInfo.AudioTag {
        public static AudioTagInfo parseURL(String url) {
            if (url != null) {
                // The URL is split on every literal '?', so "a.mp3?loop=loop?autoplay=" gives
                // ["a.mp3", "loop=loop", "autoplay="], which sets the path and both flags. A
                // segment such as "loop=loop&autoplay=" matches none of the tests.
                String[] params = url.split("\\?");
                String path = null;
                boolean loop = false;
                boolean autoplay = false;
                for (String param : params) {
                    // Only a segment ending in one of these three extensions becomes the path, and
                    // a later matching segment replaces an earlier one.
                    if (param.endsWith(".mp3") || param.endsWith(".mp4") || param.endsWith(".m4a")) {
                        path = param;
                    }
                    if (param.equals("loop=loop") || param.equals("loop=")) {
                        loop = true;
                    }
                    if (param.equals("autoplay=autoplay") || param.equals("autoplay=")) {
                        autoplay = true;
                    }
                }
                // Without an audio path, including for a null URL, the result is null; callers
                // read null as "not an audio link".
                if (path != null) {
                    AudioTagInfo info = new AudioTagInfo();
                    info.mPath = path;
                    info.mLoopFlag = loop;
                    info.mAutoplayFlag = autoplay;

                    return info;
                }
            }
            return null;
        }
    }

    static native String getVersion();

    /**
     * Lets callers run the progressive-delivery readiness check before constructing a renderer,
     * using the same native check the constructor uses.
     */
    public static boolean prepareInit(HBReader reader) {
        return canInit(reader);
    }

    private static native boolean canInit(HBReader reader);

    /**
     * Parallel lists: entry i of titles, indexes and parent indexes describe one episode.
     * addEpisode appends to all three together so they stay the same length.
     */
    private List<String> mTitles = new ArrayList<String>();
    private List<Long> mIndexes = new ArrayList<>();
    private List<Long> mParentIndexes = new ArrayList<>();
    private HBFont mFont = null;
    private HBFont mSansSerifFont = null;
    private boolean mSupportFontLoaded = false;
    private boolean mIsOMF = false;
    /**
     * Created by touchToPage and filled by the addAnchorResult… methods, which dereference it, so
     * those must only run after touchToPage has set it.
     */
    private TapResult mCurrentTapResult = null;
    /**
     * Page index of the latest touchToPage call; addAnchorRect files anchor rectangles under it.
     */
    private int mCurrentIndex = -1;
    /**
     * Set to the config page rect in parseContent, then replaced by the native base size for
     * fixed-layout books.
     */
    private Point mBitmapPageSize = new Point();
    private final Paint mPageFilterPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mAntiInvertPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * True only once native init has returned, so dispose does not close a native renderer that
     * never finished initializing.
     */
    private boolean mInited = false;
    /**
     * Id returned by the latest parse. Zero means layout finished synchronously; finishPageCount
     * ignores any id other than this one.
     */
    private int mCurrentAsyncReflowCmdId = 0;
    /**
     * Filled by addTTSReadableText during getReadableText and returned by getTTSReadableText; null
     * means no text was supplied.
     */
    private TTSReadableTextInfo mTTSInfo = null;
    // ネイティブ側から参照される
    private long mNativeRendererObject = 0L;

    /**
     * Order matters: the progressive readiness check and audio-tag support are set before init,
     * and every book-info query runs after init. A RendererException is rethrown unchanged, and
     * any other exception is wrapped as CONSTRUCTOR_ERROR.
     */
    public EpubRenderer(HBReader reader, boolean hwAccelEnabled) throws RendererException {
        super(reader, hwAccelEnabled);

        try {
            // プログレッシブ配信の場合解析が可能かどうか調べる
            if (reader.isProgressive() && !canInit(reader)) {
                throw new RendererException(RendererException.ErrorCode.LOAD_TIMEOUT_ERROR, "Timeout");
            }

            setSupportAudioTag(true);
            // Display density is the scale from dp to pixels, for example 2.0 on a 2x screen.
            init(reader, HBCoreUtil.getContext().getResources().getDisplayMetrics().density);
            mInited = true;

            mIsOMF = isOMF();

            mBookInfo.setBinding(getInitialBinding());
            mBookInfo.setForceBinding(isForceBinding());
            // Horizontal layout is forced only when binding is forced, the book is not a comic,
            // and the initial binding is BINDING_RIGHT; a forced right-bound comic stays unforced.
            mBookInfo.setForceHorizontal(mBookInfo.isForceBinding() && !isComic() && mBookInfo.getBinding() == ReflowConfig.BINDING_RIGHT);
            // Search stays off until parseContent enables it for reflowable books.
            mBookInfo.setSearchable(0);
            mBookInfo.setBookFormat(isOMF() ? "OMF" : "EPUB");
            mBookInfo.setContentType(isComic() ? 0 : 1);
            mBookInfo.setGraffitiDrawingEnabled(isComic());

            mBookInfo.setTitle(getBookTitle());
            mBookInfo.setAuthor(getBookAuthor());
            mBookInfo.setPublisher(getBookPublisher());
        } catch (RendererException re) {
            DebugUtil.printStackTrace(re);
            throw re;
        } catch (Exception e) {
            DebugUtil.printStackTrace(e);
            throw new RendererException(
                    RendererException.ErrorCode.CONSTRUCTOR_ERROR,
                    "", e);
        }
    }

    @Override
    public void dispose() {
        mFont = null;
        mSansSerifFont = null;
        mSupportFontLoaded = false;

        if (!mDisposed && mInited) {
            close();
        }

        super.dispose();
    }

    @Override
    public int parseContent(ReflowConfig config) throws RendererException {
        // Cached PageInfo entries describe the old pagination, so they are dropped before
        // reflowing.
        mPageInfoMap.clear();
        Rect pageRect = config.getPageRect();
        int pageWidth = pageRect.width();
        int pageHeight = pageRect.height();
        mBookInfo.setPageSize(pageWidth, pageHeight);
        mBitmapPageSize = new Point(pageWidth, pageHeight);

        // Any running search is cancelled before the layout it walks is replaced.
        cancelSearch();

        HBFont font = config.getMainFont();
        // A font is reloaded only when it differs from the loaded one. A null config font falls
        // back to the system font, and that fallback is what gets remembered.
        if (mFont == null || !mFont.contentEquals(font)) {
            if (font == null) {
                font = FontUtil.getSystemFont();
            }
            // false loads this font as the main face; the heading font below passes true to load
            // into the sans-serif slot.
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
        // The support font is loaded once per renderer until dispose clears the flag.
        if (!mSupportFontLoaded) {
            loadSupportFont();
            mSupportFontLoaded = true;
        }

        // Emptied before parse so that episodes appended by addEpisode belong only to this layout.
        mTitles.clear();
        mIndexes.clear();
        mParentIndexes.clear();

        int binding = config.getBinding();
        // BINDING_NONE means "use the book's own binding", so it is replaced by the initial
        // binding from the native side.
        if (binding == ReflowConfig.BINDING_NONE) {
            binding = getInitialBinding();
        }

        // パース
        int width = mBitmapPageSize.x;
        int height = mBitmapPageSize.y;
        // Fixed-layout books are laid out at their native base size rather than at the screen page
        // rect.
        if (isComic()) {
            int[] base = getBaseSize();
            width = base[0];
            height = base[1];
        }
        float scale = getTextScale(config.getTextScale(), config.isSpread(), config.getScreenCategory());
        long targetCharIndex = config.getCharIndex();
        // A non-zero return is the id of a layout still running in the background; zero means
        // pagination is already complete.
        int asyncCmdId = parse(width, height, scale, binding, targetCharIndex, config.getBlankLevel(), config.isSpread(), config.getTopMargin(), config.getTopMargin());
        mCurrentAsyncReflowCmdId = asyncCmdId;

        // 新しいindexを取得
        int nextIndex = getPageAtCharIndex(targetCharIndex);
        // A position that maps to no page (negative result) falls back to the first page.
        if (nextIndex < 0) {
            // 取得できない場合は先頭を返しておく
            nextIndex = 0;
        }

        // The lists are copied into arrays for the book info; for example titles ["A","B"] with
        // indexes [0, 1200] and parents [-1, 0] become three arrays of length 2.
        String[] episodes = mTitles.toArray(new String[mTitles.size()]);
        long[] indexes = new long[mIndexes.size()];
        for (int index = 0; index < mIndexes.size(); index++) {
            indexes[index] = mIndexes.get(index);
        }
        long[] parentIndexes = new long[mParentIndexes.size()];
        for (int index = 0; index < mParentIndexes.size(); index++) {
            parentIndexes[index] = mParentIndexes.get(index);
        }
        mBookInfo.setTitle(getBookTitle());
        mBookInfo.setAuthor(getBookAuthor());
        mBookInfo.setPublisher(getBookPublisher());
        mBookInfo.setEpisodes(episodes, indexes, parentIndexes);
        mBookInfo.setTextScale(config.getTextScale());
        mBookInfo.setBinding(getBinding());
        // Progress state 1 marks an unfinished background layout; finishPageCount resets it to 0.
        mBookInfo.setProgressState(asyncCmdId != 0 ? 1 : 0);
        if (asyncCmdId != 0) {
            DebugUtil.logd("backgroundReflow - asyncCmdId=" + asyncCmdId);
        }
        mBookInfo.setMainCharacterCount(getMainCharacterCount());

        // セットできるものはここでセットする
        if (isComic()) {
            // 固定レイアウト
            int[] base = getBaseSize();
            // Fixed-layout books report the base size as page size, with forced binding and text
            // size and no search or selection.
            mBitmapPageSize.set(base[0], base[1]);
            mBookInfo.setPageSize(base[0], base[1]);
            mBookInfo.setForceBinding(true);
            mBookInfo.setForceTextSize(true);
            mBookInfo.setContentType(0);
            mBookInfo.setSearchable(0);
            mBookInfo.setSelectable(false);
        } else {
            // リフロー
            mBookInfo.setForceTextSize(false);
            mBookInfo.setContentType(1);
            // Reflowable books are searchable (level 2) and selectable, and their text size
            // follows the config.
            mBookInfo.setSearchable(2);
            mBookInfo.setSelectable(true);
        }
        mBookInfo.setForceBinding(isForceBinding());
        mBookInfo.setForceHorizontal(mBookInfo.isForceBinding() && !isComic() && getInitialBinding() == 2);

        // For a synchronous layout the completion step runs here with the current id, so it passes
        // the id check. It rebuilds episodes through getIndexList and notifies the async callback.
        if (asyncCmdId == 0) {
            finishPageCount(0, mCurrentAsyncReflowCmdId);
        }

        return nextIndex;
    }

    @Override
    public int getMaxPage() {
        return getPageCount();
    }

    @Override
    public PageInfo getPageInfo(int pageIndex) {
        // Pages at or past the count return null. The PageInfo is built once per page and cached
        // until the next reflow or completion clears the map.
        int maxPageCount = getMaxPage();
        if (pageIndex >= maxPageCount) {
            return null;
        }
        PageInfo pageInfo = mPageInfoMap.get(pageIndex);
        if (pageInfo == null) {
            // Neighbour links use -1 for "none": with 10 pages, page 0 gets prev -1, and page 9
            // gets prev 8 and next -1.
            int prevIndex = pageIndex - 1;
            int nextIndex = -1;
            if (pageIndex < maxPageCount - 1) {
                nextIndex = pageIndex + 1;
            }

            long startCharIndex = getCharIndexAtPage(pageIndex);
            pageInfo = new PageInfo();

            pageInfo.setPageHashes(pageIndex, prevIndex, nextIndex);
            pageInfo.setCharacterIndex(startCharIndex);
            pageInfo.setSeekIndex(pageIndex);
            pageInfo.setBinding(mBookInfo.getBinding());
            PageInfo.PageSpread pageSpread = PageInfo.PageSpread.NONE;
            // The native spread code maps 1 to spread-to-next, 2 to spread-from-previous and 3 to
            // centre; any other value means no spread.
            switch (getSpread(pageIndex)) {
                case 1:
                    pageSpread = PageInfo.PageSpread.SPREAD_TO_NEXT;
                    break;
                case 2:
                    pageSpread = PageInfo.PageSpread.SPREAD_FROM_PREV;
                    break;
                case 3:
                    pageSpread = PageInfo.PageSpread.SPREAD_CENTER;
                    break;
                default:
                    pageSpread = PageInfo.PageSpread.NONE;
                    break;
            }
            pageInfo.setPageSpread(pageSpread);

            int[] size = getPageSize(pageIndex);
            pageInfo.setPageSize(size[0], size[1]);
            size = getOriginalSize(pageIndex);
            pageInfo.setOriginalImageSize(size[0], size[1]);
            pageInfo.setSpineProperties(getSpineProperties(pageIndex));

            List<PageInfo.AudioTag> tags = new ArrayList<PageInfo.AudioTag>();
            // Only media URLs that parse as audio tags are kept; others are dropped silently.
            for (String url : getPageMediaFiles(pageIndex)) {
                AudioTagInfo tag = AudioTagInfo.parseURL(url);
                if (tag != null) {
                    tags.add(tag);
                }
            }
            pageInfo.setAudioTags(tags.toArray(new PageInfo.AudioTag[tags.size()]));

            mPageInfoMap.put(pageIndex, pageInfo);
        }
        return pageInfo;
    }

    @Override
    public boolean setColorFilterType(int type) {
        super.setColorFilterType(type);
        mPageFilterPaint.setColorFilter(PageColorFilter.getColorFilter(type));
        if (type == PageColorFilter.InnerFilterType.LOW_CONTRAST) {
            mAntiInvertPaint.setColorFilter(PageColorFilter.getColorFilter(PageColorFilter.InnerFilterType.LOW_CONTRAST_ANTI_INVERT));
        } else {
            mAntiInvertPaint.setColorFilter(null);
        }
        return true;
    }

    @Override
    public boolean isLoadedPage(int pageIndex) {
        // Non-progressive books are fully local, so every page counts as loaded.
        if (mReader.isProgressive()) {
            return readyToRender(pageIndex);
        } else {
            return true;
        }
    }

    /**
     * The font channel is wrapped as a resettable stream for the native loader; an IOException
     * becomes PARSE_CONTENT_ERROR.
     */
    private void loadFont(FontUtil.FontContext fontContext, boolean load_as_sansserif) throws RendererException {
        try {
            ResettableInputStream stream = new ResettableFontStream(fontContext.openChannel());
            loadFontFromFontStream(stream, fontContext.getFamilyName(), load_as_sansserif);
        } catch (IOException e) {
            DebugUtil.printStackTrace(e);
            throw new RendererException(RendererException.ErrorCode.PARSE_CONTENT_ERROR,
                    "Failed to load font.", e);
        }
    }

    private void loadSupportFont() throws RendererException {
        try {
            FontUtil.FontContext supportFontContext = FontUtil.getFontContextForHanazono();
            ResettableInputStream stream = new ResettableFontStream(supportFontContext.openChannel());
            loadSupportFontFromFontStream(stream, supportFontContext.getFamilyName());
        } catch (IOException e) {
            DebugUtil.printStackTrace(e);
            throw new RendererException(RendererException.ErrorCode.PARSE_CONTENT_ERROR,
                    "Failed to load support font.", e);
        }
    }

    @Override
    public boolean isTTSReadable() {
        return !isComic();
    }

    @Override
    public TTSReadableTextInfo getTTSReadableText(long characterIndex, int pageIndex) {
        mTTSInfo = null;
        if (characterIndex == -1) {
            characterIndex = mHilightManager.getPageHilighter(pageIndex).getPageMinCharIndex();
        }
        getReadableText(characterIndex);
        return mTTSInfo;
    }

    @Override
    public ArrayList<TTSReadableTextInfo> getTTSReadableTexts(long characterIndex, int pageIndex) {
        if (characterIndex == -1) {
            characterIndex = mHilightManager.getPageHilighter(pageIndex).getPageMinCharIndex();
        }
        // Each native entry is copied into a TTSReadableTextInfo, keeping the readable text,
        // start, end and next indexes.
        ArrayList<TtsTextInfo> list = getReadableTexts(characterIndex);
        ArrayList<TTSReadableTextInfo> retList = new ArrayList<TTSReadableTextInfo>(list.size());
        for (TtsTextInfo info : list) {
            retList.add(new TTSReadableTextInfo(info.readableText, info.startCharIndex, info.endCharIndex, info.nextCharIndex));
        }
        return retList;
    }

    @Override
    public Bitmap renderToBitmap(Bitmap dest, RectF viewRect, int pageIndex) throws RendererException {
        // The highlight manager moves to the page before any early return, even when nothing is
        // drawn.
        mHilightManager.newPage(pageIndex);

        if (dest == null || dest.isRecycled()) {
            return null;
        }

        // For progressive delivery, a page whose data has not arrived returns null rather than
        // drawing partial content.
        if (mReader.isProgressive() && !readyToRender(pageIndex)) {
            return null;
        }

        render(dest, pageIndex);

        Canvas canvas = new Canvas(dest);

        // Ratio of view size to bitmap size, for example a 1080-wide view over a 540-wide bitmap
        // gives 2.0; it is passed to the clip drawing helpers.
        float destScaleX = viewRect.width() / dest.getWidth();
        float destScaleY = viewRect.height() / dest.getHeight();

        // With no filter the native output is returned as is. Sepia redraws the bitmap onto itself
        // through the page filter paint.
        if (PageColorFilter.InnerFilterType.NONE != mFilterType) {
            switch (mFilterType) {
                case PageColorFilter.InnerFilterType.SEPIA:
                    canvas.drawBitmap(dest, 0, 0, mPageFilterPaint);
                    break;
                default:
                    // Other non-zero types: comics are drawn only through the anti-invert paint.
                    // Text pages draw the anti-invert pass inside the highlighter's anti-invert
                    // path (the images) and then the page filter outside it.
                    if (isComic()) {
                        canvas.drawBitmap(dest, 0, 0, mAntiInvertPaint);
                    } else {
                        Path outPath = mHilightManager.getPageHilighter(pageIndex).getAntiInvertPath();
                        drawBitmapWithClip(canvas, destScaleX, destScaleY, dest, mAntiInvertPaint, outPath);
                        drawBitmapWithClipOut(canvas, destScaleX, destScaleY, dest, mPageFilterPaint, outPath);
                    }
                    break;
            }
        }
        return dest;
    }

    @Override
    public Bitmap renderClipToBitmap(Bitmap dest, RectF viewRect, int pageIndex) throws RendererException {
        if (dest == null || dest.isRecycled()) {
            return null;
        }

        // プログレッシブ配信で未読み込みの場合はnullを返す
        if (mReader.isProgressive() && !readyToRender(pageIndex)) {
            return null;
        }

        // Only the view rect's region of the page is drawn into the bitmap, using its left, top,
        // width and height.
        renderClip(dest, pageIndex, viewRect.left, viewRect.top, viewRect.width(), viewRect.height());

        return dest;
    }

    @Override
    public void render(Canvas canvas, RectF viewRect, boolean isHQ, int pageIndex) {
    }

    @Override
    public Bitmap getThumbnail(int width, int height) {
        // The native call draws into a full-size bitmap and writes the used width and height into
        // size. That area is cropped out and the full bitmap recycled. A zero size makes
        // Bitmap.createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] size = new int[2];
        renderThumbnail(bitmap, size);

        Bitmap resizedBitmap = Bitmap.createBitmap(
                bitmap,
                0, 0,
                size[0], size[1]);
        bitmap.recycle();
        return resizedBitmap;
    }

    @Override
    public void buildCache(int pageIndex) {
    }

    @Override
    public void prepareForRender(int pageIndex) {
    }

    @Override
    public void recycleCache() {
    }

    @Override
    public int getPageHashAtCharacterIndex(long charIndex) {
        // Unknown positions map to page 0 rather than a negative hash.
        int index = getPageAtCharIndex(charIndex);
        if (index < 0) {
            index = 0;
        }
        return index;
    }

    @Override
    public native EpubPageRenderer createPageRenderer(String type, int width, int height);

    @Override
    public long searchText(String pattern, int flags) {
        mHilightManager.setHilightSearchText(pattern);
        return search(pattern, flags);
    }

    @Override
    public long searchNext(String pattern, int flags) {
        mHilightManager.setHilightSearchText(pattern);
        return next(pattern, flags);
    }

    @Override
    public long searchPrev(String pattern, int flags) {
        mHilightManager.setHilightSearchText(pattern);
        return prev(pattern, flags);
    }

    @Override
    public TapResult touchToPage(int pageIndex, PointF touch, boolean isTouch) {
        if (!mHilightManager.containsCache(pageIndex)) {
            return null;
        }
        mCurrentIndex = pageIndex;
        mHilightManager.resetAnchor();
        mCurrentTapResult = new TapResult();
        if (touch == null) {
            return null;
        }

        if (isTouch) {
            if (!touchToPage(pageIndex, (int) touch.x, (int) touch.y)) {
                mCurrentTapResult = null;
            }
        } else {
            tapToPage(pageIndex, (int) touch.x, (int) touch.y);
        }

        TapResult result = mHilightManager.touchToPage(pageIndex, touch, isTouch);
        if (result == null) {
            // An annotation hit always wins. For a comic where no link was found, the tap is
            // reported as an IMAGE at the touch point.
            if (isComic() && (mCurrentTapResult == null || mCurrentTapResult.getType() == TapResult.Type.EMPTY)) {
                // リンクがない場合は画像のタップとして返す
                TapResult tr = new TapResult();
                tr.setTapPoint(new Point((int) touch.x, (int) touch.y));
                tr.setString("", TapResult.Type.IMAGE);
                return tr;
            }
        } else {
            if (result.getType() == TapResult.Type.ANNOTATION) {
                return result;
            }
        }
        return mCurrentTapResult;
    }

    @Override
    public boolean isContainAtPage(int pageHash, long charIndex) {
        // The range runs from this page's start to the next page's start, with both ends included.
        // For starts 100 and 250, indexes 100 to 250 all match, so 250 also matches the next page.
        // If the start is not below the end, the result is false.
        long startIndex = getStartCharIndexAtPage(pageHash);
        long endIndex = getStartCharIndexAtPage(pageHash + 1);
        if (startIndex < endIndex) {
            if (startIndex <= charIndex && endIndex >= charIndex) {
                return true;
            }
        }

        return false;
    }

    private float getTextScale(float baseScale, boolean isSpread, int screenCategory) {
        // NEGATIVE_INFINITY marks "no scale" and yields 1.0. Otherwise, for example, 1.0 becomes
        // 1.32 on screen category 1 or 2 without spread, and 1.1 in every other case.
        if (baseScale == Float.NEGATIVE_INFINITY) {
            return 1.0f;
        }
        // 画面カテゴリが1または2で見開きでない場合は倍率を大きくする
        float kEpubFontScale = ((screenCategory == 1 || screenCategory == 2) && !isSpread) ? 1.32f : 1.1f;
        return baseScale * kEpubFontScale;
    }

    private native int parse(int width, int height, float scale, int binding, long startCharIndex, int blankLevel, boolean isSpread, int marginTop, int headerHeight);

    private native int parsWithURL(int width, int height, float scale, int binding, int blankLevel, String url, boolean isSpread, int marginTop, int headerHeight);

    private native int getPageCount();

    private native String getSpineProperties(int pageIndex);

    private native String[] getPageMediaFiles(int pageIndex);

    private native String getBookTitle();

    private native String getBookAuthor();

    private native String getBookPublisher();

    private native int[] getPageSize(int pageIndex);

    private native int[] getOriginalSize(int pageIndex);

    private native int getInitialBinding();

    private native int getBinding();

    private native void getIndexList();

    private native long getMainCharacterCount();

    private native int[] getBaseSize();

    private native boolean isForceBinding();

    private native int getSpread(int pageIndex);

    private native boolean isComic();

    private native boolean isOMF();

    private native void init(HBReader reader, float screenScale);

    private native void loadFontFromFontStream(ResettableInputStream stream, String name, boolean load_as_sansserif);

    private native void loadSupportFontFromFontStream(ResettableInputStream stream, String name);

    private native void renderClip(Bitmap bitmap, int pageIndex, float left, float top, float width, float height);

    private native void renderThumbnail(Bitmap bitmap, int[] size);

    private native void render(Bitmap bitmap, int pageIndex);

    private native void close();

    private native int getPageAtCharIndex(long charIndex);

    private native int getPageAtUrl(String url);

    private native void setSupportAudioTag(boolean enable);

    private native boolean readyToRender(int pageIndex);

    public native long getCharIndexAtPage(int pageIndex);

    public native long getStartCharIndexAtPage(int pageIndex);

    private native long search(String pattern, int flags);

    private native long next(String pattern, int flags);

    private native long prev(String pattern, int flags);

    private native boolean touchToPage(int pageIndex, int x, int y);

    private native boolean tapToPage(int pageIndex, int x, int y);

    private native void getReadableText(long characterIndex);

    private native ArrayList<TtsTextInfo> getReadableTexts(long characterIndex);

    /**
     * The position packs idx into the upper 32 bits and off into the lower: idx 3 and off 5 give
     * (3 << 32) | 5 = 12884901893. off is widened as a signed int, so it must be non-negative to
     * leave the upper bits intact. ch is narrowed to a single UTF-16 unit.
     */
    public void addText(int ch, int idx, int off, int l, int t, int r, int b, boolean hilight) {
        if (mDisposed) return;
        char[] chars = new char[1];
        chars[0] = (char) ch;
        Rect area = new Rect(l, t, r, b);
        long charIndex = ((long) idx) << 32 | off;
        TextAttribute attr = new TextAttribute(chars, area, charIndex);
        mHilightManager.addText(attr);
    }

    public void addImage(int l, int t, int r, int b) {
        // Each add… callback returns early once disposed, so nothing reaches the highlight manager
        // or lists after disposal.
        if (mDisposed) return;
        Rect area = new Rect(l, t, r, b);
        ImageAttribute attr = new ImageAttribute(area);
        mHilightManager.addImage(attr);
        DebugUtil.logd("EpubRenderer:addImage: %d %d %d %d ", l, t, r, b);
    }

    /**
     * Appends one episode to all three parallel lists at once.
     */
    public void addEpisode(String title, long index, long parent) {
        if (mDisposed) return;
        mTitles.add(title);
        mIndexes.add(index);
        mParentIndexes.add(parent);
    }

    public void setNombreEnabled(boolean nombre_enabled, int pageCounted) {
        // pageCounted is used as the cache key. Page numbering is enabled only when requested and
        // no background layout is in progress; an uncached page is left alone.
        if (mDisposed || pageCounted > mPageInfoMap.size()) {
            return;
        }
        boolean status = nombre_enabled & (mBookInfo.getProgressState() == 0);
        PageInfo pageInfo = mPageInfoMap.get(pageCounted);
        if (pageInfo != null) {
            pageInfo.setNombreEnabled(status);
        }
    }

    public void finishPageCount(int offset, int cmdId) {
        if (mDisposed) return;
        DebugUtil.logd("finishPageCount asyncCmdId=" + cmdId);
        // Completions from an older layout are ignored, so only the latest parse updates the book
        // info.
        if (cmdId != mCurrentAsyncReflowCmdId) {
            return;
        }

        // Pagination changed, so cached pages are dropped. The episode lists are cleared before
        // getIndexList because addEpisode appends to them.
        mPageInfoMap.clear();

        mTitles.clear();
        mIndexes.clear();
        mParentIndexes.clear();
        getIndexList();

        String[] episodes = mTitles.toArray(new String[mTitles.size()]);
        long[] indexes = new long[mIndexes.size()];
        for (int index = 0; index < mIndexes.size(); index++) {
            indexes[index] = mIndexes.get(index);
        }
        long[] parentIndexes = new long[mParentIndexes.size()];
        for (int index = 0; index < mParentIndexes.size(); index++) {
            parentIndexes[index] = mParentIndexes.get(index);
        }
        mBookInfo.setEpisodes(episodes, indexes, parentIndexes);
        mBookInfo.setProgressState(0);

        if (mAsyncReflowCallback != null) {
            final int finalOffset = offset;
            // The listener is posted to the main handler, so it runs on the main thread with the
            // offset passed here.
            HBCoreUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    mAsyncReflowCallback.onAsyncReflowFinished(finalOffset);
                }
            });
        }
    }

    public void addTTSReadableText(String text, long characterIndex, long startCharIndex, long endCharIndex) {
        if (mDisposed) return;
        DebugUtil.logd("addTTSReadableText text=" + text);
        // Each call replaces the previous value, so the last text supplied during getReadableText
        // is what getTTSReadableText returns.
        mTTSInfo = new TTSReadableTextInfo(text, characterIndex, startCharIndex, endCharIndex);
    }

    public void addAnchorRect(int left, int top, int right, int bottom) {
        if (mDisposed) return;
        // Anchor rectangles are stored under the page set by the latest touchToPage.
        mHilightManager.addAnchorRect(mCurrentIndex, left, top, right, bottom);
        DebugUtil.logd("addAnchorRect: %d %d %d %d", left, top, right, bottom);
    }

    public void addAnchorResultIndex(long index) {
        if (mDisposed) return;
        mCurrentTapResult.setCharacterIndex(index);
    }

    public void addAnchorResultUrl(String url) {
        if (mDisposed) return;
        if (url != null) {
            if (url.contains("://")) {
                mCurrentTapResult.setString(url, TapResult.Type.URL);
            } else if (url.startsWith("attachment:")) {
                mCurrentTapResult.setString(url, TapResult.Type.ATTACHMENT);
            } else if (url.startsWith("table:")) {
                mCurrentTapResult.setString(url, TapResult.Type.TABLE);
            } else {
                AudioTagInfo info = AudioTagInfo.parseURL(url);
                if (info != null) {
                    mCurrentTapResult.setString(info.getPath(), TapResult.Type.AUDIO);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("type", "audio");
                    params.put("loop", Boolean.toString(info.isLoop()));
                    mCurrentTapResult.setOtherParams(params);
                } else {
                    int page = getPageAtUrl(url);
                    if (page != -1) {
                        long index = getCharIndexAtPage(page);
                        mCurrentTapResult.setCharacterIndex(index);
                    }
                }
            }
        }
    }

    /**
     * Adapts a font channel to the native stream interface; reset, skip and read all work through
     * the channel position.
     */
    private class ResettableFontStream implements ResettableInputStream {
        private FontUtil.FontChannel mChannel;

        ResettableFontStream(FontUtil.FontChannel channel) {
            mChannel = channel;
        }

        @Override
        public void close() throws IOException {
            // The channel is dropped on close, so any later call on this stream throws
            // NullPointerException.
            mChannel.close();
            mChannel = null;
        }

        @Override
        public void reset() throws IOException {
            mChannel.position(0L);
        }

        @Override
        public int length() throws IOException {
            // The size is cast to int, so a font larger than Integer.MAX_VALUE bytes would not
            // report its true length.
            return (int) mChannel.size();
        }

        @Override
        public int read(ByteBuffer buffer) throws IOException {
            return mChannel.read(buffer);
        }

        @Override
        public int skip(int count) throws IOException {
            // Returns the distance actually moved, read back from the channel: from position 100
            // with count 50, the end is 150 and the result is 50.
            long start = mChannel.position();
            long end = mChannel.position(start + count).position();
            return (int) (end - start);
        }
    }
}
