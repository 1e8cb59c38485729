/*
 * Renders a book whose reader entries are image files: one page per portrait image, and two pages
 * (its two halves) per landscape image. parseContent must run first; it sorts the entries,
 * measures each image, fills mImageInfoCaches so that a page hash is an index into it, and sizes
 * the page and the cache bitmaps. buildCache then allocates a fixed pool of bitmaps. getBitmap,
 * used by prepareForRender and render, returns the pool bitmap for a page, redrawing the least
 * recently used one through drawImage on a miss. The shared mPaint carries the color filter and
 * the filtering flag into both drawing steps.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.sydatra.ebook.core.HBCoreUtil;
import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.data.BookInfo;
import jp.co.sydatra.ebook.core.data.PageInfo;

public class ImageRenderer extends AbstractRenderer {
    /**
     * One page record: the source entry, the rectangle to cut from that image, and which half of a
     * spread it is. Both halves of a landscape image share one Rect instance.
     */
    protected class ImageInfoCache {
        public static final int SPREAD_NONE = 0;
        public static final int SPREAD_PREV = 1;
        public static final int SPREAD_NEXT = 2;
        private Rect mRect;
        private String mEntryName;
        private int mSpread;

        public ImageInfoCache(final Rect rect, final String entryName) {
            mRect = rect;
            mEntryName = entryName;
            mSpread = SPREAD_NONE;
        }

        public String getEntryName() {
            return mEntryName;
        }

        public Rect getRect() {
            return mRect;
        }

        public int getSpread() {
            return mSpread;
        }

        public void setEntryName(final String entryName) {
            mEntryName = entryName;
        }

        public void setRect(final Rect rect) {
            mRect = rect;
        }

        public void setSpread(int spread) {
            mSpread = spread;
        }
    }

    public final static Bitmap.Config BITMAP_CACHE_FORMAT = HBCoreUtil
            .getBitmapCacheConfig();
    protected Paint mPaint;

    protected Point mBitmapPageSize;
    /**
     * Keys are page hashes for slots holding a drawn page, and -1, -2, … for unused slots, so they
     * never clash with hashes, which are indices from 0. Because getBitmap removes and re-puts
     * each entry it returns, insertion order runs from least to most recently used.
     */
    protected LinkedHashMap<Integer, Bitmap> mBitmapCacheMap;
    protected ImageInfoCache mImageInfoCaches[];

    private boolean mBindingFlipped;

    protected ImageRenderer(final HBReader reader, final boolean disableFontStyle)
            throws Renderer.RendererException {
        super(reader, disableFontStyle);

        mPaint = new Paint();
        mPaint.setDither(false);
        mPaint.setFilterBitmap(true);

        //Bitmap caches are not allocated until buildCache is called.
        mBitmapPageSize = new Point(480, 320);
        mBitmapCacheMap = new LinkedHashMap<Integer, Bitmap>(0);
        mImageInfoCaches = new ImageInfoCache[0];

        mBookInfo.setContentType(BookInfo.CONTENT_IMAGE);
        mBookInfo.setGraffitiDrawingEnabled(true);

        mBindingFlipped = false;
    }

    /*
     * (non-Javadoc)
     *
     * @see jp.co.sydatra.ebook.core.renderer.AbstractRenderer#dispose()
     */
    @Override
    public void dispose() {
        // Recycling only while the map exists lets a repeated dispose, such as the one finalize
        // makes after an explicit call, skip bitmaps already recycled.
        if (mBitmapCacheMap != null) {
            recycleCache();
            mBitmapCacheMap = null;
        }

        mPaint = null;
        mBitmapPageSize = null;
        mImageInfoCaches = null;

        super.dispose();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    @Override
    public Bitmap getThumbnail(int maxWidth, int maxHeight) {
        List<String> entries = mReader.getEntries();
        Collections.sort(entries);
        for (final String entry : entries) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // nativeDecodeByteArray replaces this sample size with its own, taken from the bounds
            // and 1.5 times the requested size; a 2000×3000 image for a 200×300 thumbnail gets
            // max(2000/300, 3000/450) = 6.
            options.inSampleSize = 2;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            final Rect rect = new Rect();
            rect.setEmpty();

            final byte[] buf = mReader.getByteBuffer(entry).array();
            final Bitmap thumbnail = nativeDecodeByteArray(buf,
                    Math.round(maxWidth * 1.5f), Math.round(maxHeight * 1.5f),
                    options);

            if (thumbnail != null) {
                // A landscape image is sized as half its decoded width, one page of a spread. The
                // rect selects that half, as drawImage does for the first page, and feeds the size
                // computation below.
                if (options.outWidth > options.outHeight) {
                    rect.set(0, 0, options.outWidth / 2, thumbnail.getHeight());
                    if (mBookInfo.getBinding() == ReflowConfig.BINDING_RIGHT) {
                        rect.offset(rect.width(), 0);
                    }
                } else {
                    rect.set(0, 0, thumbnail.getWidth(), thumbnail.getHeight());
                }

                // The selected region is scaled onto a new bitmap of the size calcDrawRect gives,
                // and the larger decode is recycled; an entry that decodes to null moves the loop
                // to the next sorted entry.
                final Rect dstRect = calcDrawRect(maxWidth, maxHeight,
                        rect.width(), rect.height());

                final Bitmap img = createBitmap(dstRect.width(), dstRect.height(),
                        Bitmap.Config.ARGB_8888);
                new Canvas(img).drawBitmap(thumbnail, rect,
                        new Rect(0, 0, img.getWidth(), img.getHeight()),
                        new Paint(Paint.FILTER_BITMAP_FLAG));
                thumbnail.recycle();
                return img;
            }
        }
        return null;
    }

    @Override
    public int parseContent(final ReflowConfig config)
            throws Renderer.RendererException {
        long characterIndex = config.getCharIndex();
        Rect rect = config.getPageRect();
        int binding = config.getBinding();
        int pageHash = getPageHashAtCharacterIndex(characterIndex);
        float width = 0;
        float height = 0;
        ArrayList<ImageInfoCache> list = new ArrayList<ImageInfoCache>(1);

        List<String> entries = mReader.getEntries();
        Collections.sort(entries);
        // Sizes are blended, not averaged: from the second entry on, each new size is added and
        // the sum halved, so later images weigh more. Widths 600, 800, 1000 give (600+800)/2 =
        // 700, then (700+1000)/2 = 850. An entry that does not decode adds an empty rect.
        for (int i = 0; i < entries.size(); i++) {
            Rect imgRect = parsePage(entries.get(i), list);
            width += imgRect.width();
            height += imgRect.height();

            if (i != 0) {
                width /= 2;
                height /= 2;
            } else if (list.size() > 1) {
                mBookInfo.setBindingFlipped(true);
            }
        }

        // The page is as wide as the shorter side of the page rect and keeps the blended aspect
        // ratio: a 1080×1920 rect and a 700×1000 blend give 1080×1543. With no entries the ratio
        // is 0/0, NaN, and Math.round makes the height 0.
        float vectorSize = Math.min((float) rect.width(), (float) rect.height());
        float aspectRatio = height / width;

        mBookInfo.setPageSize(Math.round(vectorSize),
                Math.round(vectorSize * aspectRatio));
        // Pool bitmaps take the blended image size, not the screen page size.
        mBitmapPageSize = new Point(Math.round(width), Math.round(height));
        mBookInfo.setForceBinding(false);
        mImageInfoCaches = list.toArray(new ImageInfoCache[list.size()]);

        // Only left and right binding are kept; any other value becomes right binding, which
        // decides the half of a landscape image shown first.
        if (binding == ReflowConfig.BINDING_LEFT
                || binding == ReflowConfig.BINDING_RIGHT) {
            mBookInfo.setBinding(binding);
        } else {
            mBookInfo.setBinding(ReflowConfig.BINDING_RIGHT);
        }

        mBookInfo.setProgressState(BookInfo.PROGRESS_STATE_COMPLETE);
        return pageHash;
    }

    /*
     * (non-Javadoc)
     * @see
     * jp.co.sydatra.ebook.core.renderer.Renderer#getPageInfo(int)
     */
    @Override
    public PageInfo getPageInfo(int pageHash) {
        // Known pages come from the inherited map; otherwise a PageInfo is built from the hash
        // alone, with character and seek index equal to it, previous -1 for page 0 and next -1 for
        // the last page.
        PageInfo page = mPageInfoMap.get(pageHash);

        if (page == null) {
            int prevHash = pageHash - 1;
            int nextHash = pageHash + 1 < mImageInfoCaches.length ? pageHash + 1 : -1;
            page = new PageInfo();
            page.setPageHashes(pageHash, prevHash, nextHash);
            page.setCharacterIndex(pageHash);
            page.setSeekIndex(pageHash);
            page.setBinding(getPageBinding(pageHash));
            page.setPageSize(mBookInfo.getPageWidth(), mBookInfo.getPageHeight());
        }

        return page;
    }

    @Override
    public void buildCache(final int cacheNum) {
        if (mBitmapCacheMap.size() > 0) {
            recycleCache();
        }

        // The miss path in getBitmap takes the map's first key, so it needs cacheNum of at least
        // 1; slot size comes from mBitmapPageSize, set by parseContent.
        for (int i = 0; i < cacheNum; ++i) {
            final Bitmap bmp = createBitmap(
                    mBitmapPageSize.x, mBitmapPageSize.y,
                    BITMAP_CACHE_FORMAT);
            mBitmapCacheMap.put(-(i + 1), bmp);
        }
    }

    @Override
    public void recycleCache() {
        for (final Bitmap bmp : mBitmapCacheMap.values()) {
            bmp.recycle();
        }

        mBitmapCacheMap.clear();
        if (mPageInfoMap != null) {
            mPageInfoMap.clear();
        }
    }

    public Bitmap getBitmap(final int pageHash) {
        // Re-putting the bitmap moves it to the end of the order. On a miss the first key, the
        // least recently used slot, is reused and overwritten by drawing the page; pageHash must
        // be a valid index into mImageInfoCaches.
        Bitmap bitmap = mBitmapCacheMap.remove(pageHash);

        if (bitmap == null) {
            Integer key = mBitmapCacheMap.keySet().iterator().next();
            bitmap = mBitmapCacheMap.remove(key);
            final Canvas canvas = new Canvas(bitmap);
            drawImage(canvas, mImageInfoCaches[pageHash]);
        }

        mBitmapCacheMap.put(pageHash, bitmap);
        return bitmap;
    }

    @Override
    public boolean setColorFilterType(int filterType) {
        super.setColorFilterType(filterType);

        // Low contrast uses the LOW_CONTRAST_ANTI_INVERT matrix, which lacks the saturation and
        // inversion steps of PageColorFilter's LOW_CONTRAST. Invert and every other type clear the
        // filter. The result is true for any type.
        switch (filterType) {
            case PageColorFilter.InnerFilterType.SEPIA:
                mPaint.setColorFilter(PageColorFilter.getColorFilter(PageColorFilter.InnerFilterType.SEPIA));
                break;

            case PageColorFilter.InnerFilterType.LOW_CONTRAST:
                mPaint.setColorFilter(PageColorFilter
                        .getColorFilter(PageColorFilter.InnerFilterType.LOW_CONTRAST_ANTI_INVERT));
                break;

            default:
                mPaint.setColorFilter(null);
        }

        return true;
    }

    @Override
    public void prepareForRender(final int pageHash) {
        getBitmap(pageHash);
    }

    @Override
    public void render(Canvas canvas, RectF vectorSize, boolean highQuality, int pageHash) throws Renderer.RendererException {
        final Bitmap bitmap = getBitmap(pageHash);
        // The flag stays on the shared paint, so pages drawn into the cache on later misses use it
        // too.
        mPaint.setFilterBitmap(highQuality);

        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, vectorSize, mPaint);
        } else {
            canvas.drawColor(Color.WHITE);
        }
    }

    public void setStartPoint(Point startPoint) {

    }

    @Override
    public Renderer.TapResult touchToPage(final int pageHash, final PointF vector, boolean longPressed) throws Renderer.RendererException {
        // Every tap yields an image result holding only the tap point, truncated to whole pixels,
        // and an empty string.
        Renderer.TapResult result = new Renderer.TapResult();
        Point point = new Point((int) vector.x, (int) vector.y);
        result.setTapPoint(point);
        result.setString("", Renderer.TapResult.Type.IMAGE);
        return result;
    }

    private Rect parsePage(String entry, List<ImageInfoCache> array) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        final Rect rect = new Rect();

        options.inJustDecodeBounds = true;
        // Only bounds are decoded. An entry with no detected MIME type adds no page and returns an
        // empty rect. Width strictly above height (a square counts as portrait) yields two records
        // sharing one half-width rect; for example, 1600×1200 gives two 800×1200 pages, the first
        // marked SPREAD_PREV.
        final byte[] buf = mReader.getByteBuffer(entry).array();
        BitmapFactory.decodeByteArray(buf, 0, buf.length, options);

        if (options.outMimeType != null) {
            if (options.outWidth > options.outHeight) {
                rect.set(0, 0, options.outWidth / 2, options.outHeight);
                ImageInfoCache cache = new ImageInfoCache(rect, entry);
                cache.setSpread(ImageInfoCache.SPREAD_PREV);
                array.add(cache);
                cache = new ImageInfoCache(rect, entry);
                cache.setSpread(ImageInfoCache.SPREAD_NEXT);
                array.add(cache);
            } else {
                rect.set(0, 0, options.outWidth, options.outHeight);
                array.add(new ImageInfoCache(rect, entry));
            }
        }

        return rect;
    }

    private void drawImage(Canvas canvas, ImageInfoCache info) {
        if (info == null) {
            canvas.drawColor(Color.WHITE);
            return;
        }

        // A copy, since the rect is shared by both halves and offsetting it in place would shift
        // the other page too.
        final Rect vecSize = new Rect(info.getRect());

        // The right half is drawn for the previous half under right binding or the next half under
        // any other binding; otherwise the left half is drawn.
        if (info.getSpread() != ImageInfoCache.SPREAD_NONE) {
            boolean duringPrev =
                    info.getSpread() == ImageInfoCache.SPREAD_PREV;
            boolean duringRightFlip =
                    mBookInfo.getBinding() == ReflowConfig.BINDING_RIGHT;

            if (duringPrev == duringRightFlip) {
                vecSize.offset(vecSize.width(), 0);
            }
        }

        final Rect rect = calcDrawRect(
                canvas.getWidth(), canvas.getHeight(),
                vecSize.width(), vecSize.height());

        // The save and restore calls stay balanced on both paths. Normally the image clip is
        // dropped, and a second save clips out the image so drawColor whitens only the margins.
        // After an out-of-memory error the final restore closes the first save, and the slot keeps
        // its old content.
        canvas.save();
        canvas.clipRect(rect);

        final byte[] buf = mReader.getByteBuffer(info.getEntryName()).array();

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = BITMAP_CACHE_FORMAT;

        try {
            // inNativeAlloc is set through reflection only where this Options class has the field;
            // any exception, such as its absence, is ignored.
            BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(options, true);
        } catch (Exception e) {
            // ignore
        }

        try {
            // The whole image is decoded at full size on each miss; vecSize selects the page's
            // part.
            Bitmap bitmap = BitmapFactory.decodeByteArray(
                    buf, 0, buf.length, options);

            canvas.drawBitmap(
                    bitmap, vecSize, rect,
                    mPaint);

            canvas.restore();
            canvas.save();
            clipOutRect(canvas, new RectF(rect));
            canvas.drawColor(Color.WHITE);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        canvas.restore();
    }

    public static Bitmap nativeDecodeByteArray(final byte[] buffer,
                                               final int expectedWidth,
                                               final int expectedHeight,
                                               final BitmapFactory.Options options) {
        try {
            BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(
                    options,
                    true);
        } catch (Exception e) {
            // ignore
        }

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
        options.inJustDecodeBounds = false;

        // Integer division picks the larger shrink factor of the two sides; 0 or 1 means no
        // reduction.
        int sampleSize = Math.max(options.outWidth / expectedWidth, options.outHeight
                / expectedHeight);

        // Each out-of-memory error triggers collection and finalization and raises the sample size
        // by one; after three failures the result is null.
        for (int i = 0; i < 3; ++i) {
            try {
                options.inSampleSize = sampleSize;
                return BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
            } catch (OutOfMemoryError oome) {
                System.gc();
                System.runFinalization();
                System.gc();
                sampleSize++;
            }
        }

        return null;
    }

    public static final Bitmap createBitmap(final int width, final int height, final Bitmap.Config config) {
        try {
            // After a single collection the call is retried once, and an out-of-memory error on
            // the retry propagates.
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            System.gc();
            System.runFinalization();
            System.gc();
        }

        return Bitmap.createBitmap(width, height, config);
    }

    protected int getPageBinding(int pageHash) {
        // Odd hashes pass the book binding through BookInfo.flipBinding, and mBindingFlipped
        // passes the result through once more.
        int binding = mBookInfo.getBinding();

        if (pageHash % 2 != 0) {
            binding = BookInfo.flipBinding(binding);
        }

        return mBindingFlipped ? BookInfo.flipBinding(binding) : binding;
    }

    @Override
    public int getMaxPage() {
        // Counts page records, so a landscape image counts twice.
        return mImageInfoCaches.length;
    }
}
