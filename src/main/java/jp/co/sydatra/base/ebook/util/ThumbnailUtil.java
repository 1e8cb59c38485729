/*
 * Makes book cover thumbnails as JPEG files and keeps scaled, cached copies of them. Zip books
 * whose format is Text get a template cover with the title and author over a randomly tinted
 * background. Other books get a cover rendered by the reader library's cover thumbnail loader.
 * saveCoverThumbnail chooses between the two, writes the JPEG to the original-cover directory and
 * records its path and size through NativeMethod4Common. getScaledThumbnail keeps one resized copy
 * per display type in a cache folder named after the original file, and rebuilds it whenever the
 * cached height differs from the requested one.
 */
package jp.co.sydatra.base.ebook.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.view.page.reader.RawReaderFactory;
import jp.co.sydatra.ebook.core.common.HBBibliography;
import jp.co.sydatra.ebook.core.common.HBBookInformation;
import jp.co.sydatra.ebook.core.common.HBBookInformationFactory;
import jp.co.sydatra.ebook.core.common.data.HBPageThumbnail;
import jp.co.sydatra.ebook.core.common.reader.HBReader;

/**
 * 本のサムネイルを作成するユーティリティ機能
 *
 */
public class ThumbnailUtil {

    /**
     * Passed to updateThumbnail along with the saved file; every bitmap in this class is written
     * as JPEG.
     */
    public static final boolean COMPRESS_TO_JPEG = true;

    // サムネイルキャッシュの種類
    public enum ThumbnailScaleType {
        /**
         * Each type has its own cache file in the book's cache folder, named biaxial, grid or
         * list.
         */
        FOR_BIAXIAL,
        FOR_GRID,
        FOR_LIST
    }

    /**
     * テンプレートのサムネイルを作成してファイルに保存する
     *
     * @param bookId 本のID
     * @param title  タイトル
     * @param author 著者
     * @return 保存したファイルのパス、但し保存失敗時は空文字
     */

    public String makeTemplateThumbnail(int bookId, String title, String author) {
        // Stays empty unless every step succeeds, so callers detect failure by the empty string.
        String path = "";
        try {
            Bitmap bitmap = createTemplateThumbnail(title, author);

            String fileName = DirectoryUtil.formatThumbnailFileName(".jpg");
            File thumbnailFile = new File(DirectoryUtil.getThumbnailDir(DirectoryUtil.THUMDIR_ORIGINAL_COVER), fileName);
            String canonical = thumbnailFile.getAbsolutePath();

            FileOutputStream out = new FileOutputStream(canonical);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            // The bitmap is recycled only on the success path, after the file is closed.
            bitmap.recycle();
            path = canonical;
        } catch (FileNotFoundException e) {
            LogUtil.E(getClass(), e);
        } catch (IOException e) {
            LogUtil.E(getClass(), e);
        }
        return path;
    }

    /**
     * テンプレートサムネイル生成
     *
     * @param title  タイトル
     * @param author 著者
     * @return 画像を返す
     */
    public Bitmap createTemplateThumbnail(String title, String author) {
        PlainCoverThumbnailer thumbnailer = new PlainCoverThumbnailer(Application.getContext());

        // Five semi-transparent tints with alpha 0x99. One is picked at random on each call, so
        // two calls for the same book can give different colours.
        final int[] coverColors = {0x99cc0000, 0x99cccc00, 0x9900cc00, 0x990000cc, 0x99cc00cc};
        thumbnailer.setFilterColor(coverColors[new Random().nextInt(coverColors.length)]);
        thumbnailer.setTitleColor(0xff444444);
        thumbnailer.setAuthorColor(0xff444444);
        // The cover height is 200 × density × 2, rounded; an adjusted density of 2.0 gives 800
        // pixels.
        thumbnailer.setCoverHeight(Math.round(200 * DisplayUtil.getAdjustedDensity() * 2));

        return thumbnailer.create(R.drawable.cover_template, title, author);
    }

    /**
     * 画像ファイルのサイズを取得する
     *
     * @param path サムネイルファイルのパス
     * @return X座標に画像の幅、Y座標に画像の高さを入れて返す
     */
    public static Point calcThumbnailSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the image header, so no pixel memory is allocated; decodeFile returns null
        // but fills in outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int width = options.outWidth;
        int height = options.outHeight;
        return new Point(width, height);
    }

    /**
     * 指定の縦幅で横幅を計算する
     *
     * @param path       サムネイルファイルのパス
     * @param targetHeight 目的の縦幅
     * @return X座標に計算した幅、Y座標に目的の縦幅を入れて返す
     */
    public static Point calcThumbnailSize(String path, int targetHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // 読み込んだ画像サイズを元にスケールを決める
        int width = targetHeight * options.outWidth / options.outHeight;
        int height = targetHeight;

        return new Point(width, height);
    }

    /**
     * カバー画像を作成して保存する
     *
     * @param bookId   更新対象のID
     * @param filePath コンテンツファイルのパス
     * @return 保存できたかを返す
     */
    public static boolean saveCoverThumbnail(int bookId, String filePath) {
        // With an adjusted density of 1.5 this is 600, and the reader-rendered cover is requested
        // at twice that, 1200.
        int size = (int) (200 * DisplayUtil.getAdjustedDensity() * 2);
        Bitmap output;

        // Opens the book only to read its metadata; the else branch opens it again through
        // makeCoverThumbnail.
        HBBibliography bibliography = getBibliography(filePath);

        // zip形式でBook形式が"Text"の場合はテンプレートを作成する
        if (filePath.endsWith(".zip") && bibliography != null && bibliography.getBookFormat().equals("Text")) {
            output = (new ThumbnailUtil().createTemplateThumbnail(bibliography.getTitle(), bibliography.getAuthor()));
        } else {
            output = makeCoverThumbnail(filePath, size * 2);
        }

        if (output != null) {
            try {
                String fileName = DirectoryUtil.formatThumbnailFileName(".jpg");
                File thumbnailFile = new File(DirectoryUtil.getThumbnailDir(DirectoryUtil.THUMDIR_ORIGINAL_COVER), fileName);
                String canonical = thumbnailFile.getAbsolutePath();

                FileOutputStream fos = new FileOutputStream(canonical);

                // A positive limit turns on size capping; zero or a negative value writes at full
                // quality.
                if (HyBookDefine.CONTENT_LIMIT_THUMBNAIL_SIZE > 0) {
                    // サイズを制限
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The full-quality encoding only measures the byte size, and quality is then
                    // scaled down in proportion. A 50,000-byte limit and a 200,000-byte encoding
                    // give 50,000 × 100 / 200,000 = 25; results above 100 are clamped to 100.
                    output.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    int imageSize = baos.size();
                    int quality = Math.min((int) HyBookDefine.CONTENT_LIMIT_THUMBNAIL_SIZE * 100 / imageSize, 100);

                    baos.close();

                    output.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                } else {
                    output.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
                fos.flush();
                fos.close();

                // The return expression, including output.getHeight() and getWidth(), is evaluated
                // before the finally block recycles output, so the dimensions are still valid
                // here.
                return NativeMethod4Common.instance.updateThumbnail(bookId, canonical,
                        MetaDef.THUMBNAIL_DEVICE_TYPE.THUMBNAIL_DEVICE_ORIGINAL.getValue(),
                        output.getHeight(), output.getWidth(),
                        COMPRESS_TO_JPEG, null);

            } catch (FileNotFoundException e) {
                LogUtil.E(ThumbnailUtil.class, e);
            } catch (IOException e) {
                LogUtil.E(ThumbnailUtil.class, e);
            } finally {
                // Runs on every path once output exists, including exceptions, so the bitmap is
                // always recycled here.
                output.recycle();
            }
        }
        return false;
    }

    /**
     * 本のカバーとして用いるサムネイルを作成する
     *
     * @param filePath  コンテンツファイルのパス
     * @param maxLength サムネイルの大きさ
     * @return サムネイル画像を返す、但し作成失敗時はnull
     */
    public static Bitmap makeCoverThumbnail(String filePath, int maxLength) {
        HBBookInformation info = null;
        Bitmap result = null;

        Context context = Application.getContext();
        try {
            HBReader reader = RawReaderFactory.createReader(
                    context, filePath, DirectoryUtil.getViewerTempDir().getAbsolutePath(), false);
            // The loader reports back through a callback. The latch turns that into a blocking
            // wait, and both success and failure release it.
            final CountDownLatch latch = new CountDownLatch(1);
            info = HBBookInformationFactory.createBookInformation(context, reader,
                    new HBPageThumbnail.HBPageThumbnailListener() {
                        @Override
                        public void onPageThumbnailFailed() {
                            latch.countDown();
                        }

                        @Override
                        public void onPageThumbnailComplete(HBPageThumbnail pageThumbnail) {
                            latch.countDown();
                        }
                    });

            HBPageThumbnail loader = info.createCoverThumbnail(maxLength);
            if (loader != null) {
                loader.execute();
                // Waits at most 4 seconds and ignores whether the wait timed out; getBitmap is
                // read whether or not the loader finished.
                latch.await(4000, TimeUnit.MILLISECONDS);
                result = loader.getBitmap();
            }
        } catch (HBReader.HBReaderException e) {
            LogUtil.E(ThumbnailUtil.class, e);
        } catch (InterruptedException e) {
            LogUtil.E(ThumbnailUtil.class, e);
        } finally {
            // The book information is released on every path, including exceptions, after the
            // bitmap has been read.
            if (info != null) {
                info.release();
            }
        }
        return result;
    }

    /**
     * 種類ごとにキャッシュした縮小サムネイルを取得する
     *
     * @param filePath  元画像のパス
     * @param size      未使用
     * @param scaleType キャッシュの種類
     * @param targetHeight 目的の縦幅
     * @return 縮小画像
     */
    public static Bitmap getScaledThumbnail(String filePath, int size, ThumbnailScaleType scaleType, int targetHeight) {
        Bitmap bitmap = null;
        // Also creates the cache folder if needed, so the folder exists before saveScaledThumbnail
        // writes into it.
        File baseDir = getThumbnailCacheDirFromOriginal(filePath);
        File target = null;
        switch (scaleType) {
            case FOR_BIAXIAL:
                target = new File(baseDir, "biaxial");
                break;
            case FOR_GRID:
                target = new File(baseDir, "grid");
                break;
            case FOR_LIST:
                target = new File(baseDir, "list");
                break;
            default:
                break;
        }

        // クエリしたいファイルが無い、あるいは、サイズが違っていたらリサイズをする
        if (target != null) {
            // A cached file is reused only when its height equals targetHeight. A missing file or
            // any other height makes the image be regenerated from filePath, overwriting the
            // cache.
            if (target.exists()) {
                Point p = calcThumbnailSize(target.getAbsolutePath());
                // 高さは目的のサイズと同じか？
                if (p.y == targetHeight) {
                    return BitmapFactory.decodeFile(target.getAbsolutePath());
                }
            }
            bitmap = saveScaledThumbnail(filePath, target.getAbsolutePath(), targetHeight);
        }
        return bitmap;
    }

    /**
     * 指定のサイズで画像を保存する
     *
     * @param baseFile  元画像のパス
     * @param scaleFile 保存先のパス
     * @param size      目的のサイズ
     * @return 縮小画像
     */
    public static Bitmap saveScaledThumbnail(String baseFile, String scaleFile, int size) {
        // The scaled bitmap is returned even if writing the cache file fails; the failure is only
        // logged.
        Bitmap bitmap = BitmapUtil.createScaledBitmap(baseFile, size);

        if (bitmap != null) {
            try {
                FileOutputStream fos = new FileOutputStream(scaleFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();

            } catch (FileNotFoundException e) {
                LogUtil.E(ThumbnailUtil.class, e);
            } catch (IOException e) {
                LogUtil.E(ThumbnailUtil.class, e);
            }
        }
        return bitmap;
    }

    /**
     * The folder name is the original file's name without its extension, so all scale types of one
     * cover share one folder.
     */
    public static File getThumbnailCacheDirFromOriginal(String path) {
        String fileName = getFileNameWithoutExtension(path);
        File target = new File(DirectoryUtil.getThumbnailDir(DirectoryUtil.THUMDIR_CACHES), fileName);
        if (!target.exists()) {
            target.mkdirs();
        }
        return target;
    }

    /**
     * Returns the text between the last '/' and the last '.': "/data/book.epub" gives "book". It
     * returns null for null or empty input, for a path with no dot, and when the last dot starts
     * the name or lies in a directory, as in "/x/.cover" or "a.b/c".
     */
    public static String getFileNameWithoutExtension(String path) {

        String fileName = null;
        if (path != null && path.length() != 0) {
            int dot = Math.min(path.lastIndexOf('.'), path.length() - 1);
            int start = path.lastIndexOf('/') + 1;
            if (start < dot) {
                fileName = path.substring(start, dot);
            }
        }

        return fileName;
    }

    // 本のメタデータ（HBBibliography）を取得して返す
    private static HBBibliography getBibliography(String filePath) {
        HBBookInformation info = null;

        Context context = Application.getContext();
        HBBibliography result = null;
        try {
            HBReader reader = RawReaderFactory.createReader(
                    context, filePath, DirectoryUtil.getViewerTempDir().getAbsolutePath(), false);
            // No thumbnail listener is passed because only the metadata is read; info is released
            // in finally after the bibliography has been taken.
            info = HBBookInformationFactory.createBookInformation(context, reader, null);
            result = info.getBibliography();

        } catch (HBReader.HBReaderException e) {
            LogUtil.E(ImportContentsUtil.class, e);
        } finally {
            if (info != null) {
                info.release();
            }
        }
        return result;
    }
}
