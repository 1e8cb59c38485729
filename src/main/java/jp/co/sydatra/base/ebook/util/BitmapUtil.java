/*
 * Builds thumbnails scaled to a given height, with the width set to keep the aspect ratio. The
 * path and resource variants first read only the image bounds. They then pick a rounded
 * subsampling factor and decode at that reduced size. Finally they pass the result to the Bitmap
 * overload, which scales it exactly and recycles the intermediate bitmap.
 */
package jp.co.sydatra.base.ebook.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil
{
  //
  // サムネイルを生成
  //
  public static Bitmap createScaledBitmap(String path, int size)
  {
    BitmapFactory.Options opts = new BitmapFactory.Options();

    opts.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, opts);

    // The requested width follows the aspect ratio. For example, a 1200x1600 image with size 200
    // asks for 150x200, which gives a sample size of 8.
    opts.inSampleSize = calculateInSampleSize(opts, Math.round((float)size * opts.outWidth / opts.outHeight), size);

    opts.inJustDecodeBounds = false;
    Bitmap original = BitmapFactory.decodeFile(path, opts);

    return createScaledBitmap(original, size);
  }

  public static Bitmap createScaledBitmap(int resId, int size)
  {
    BitmapFactory.Options opts = new BitmapFactory.Options();

    opts.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(ResourcesUtil.getResources(), resId, opts);

    opts.inSampleSize = calculateInSampleSize(opts, Math.round((float)size * opts.outWidth / opts.outHeight), size);

    opts.inJustDecodeBounds = false;
    Bitmap original = BitmapFactory.decodeResource(ResourcesUtil.getResources(), resId, opts);

    return createScaledBitmap(original, size);
  }

  public static Bitmap createScaledBitmap(Bitmap original, int size)
  {
    if (original == null)
    {
      LogUtil.D(BitmapUtil.class, "createScaledThumbnail: original is null.");
      return null;
    }

    if (size == 0)
      return null;

    float scaledSize = size;

    // For example, a 300x400 original with size 200 becomes 150x200.
    int width = Math.round(original.getWidth() * scaledSize / original.getHeight());
    int height = Math.round(scaledSize);
    if (width == 0 || height == 0)
    {
      LogUtil.D(BitmapUtil.class, "createScaledThumbnail failed: %d %d", width, height);
      return null;
    }

    Bitmap bitmap = Bitmap.createScaledBitmap(original, width, height, true);
    // Bitmap.createScaledBitmap can return the same object when the size already matches, and
    // recycling it would then destroy the result.
    if (bitmap != original)
    {
      if (original != null)
        original.recycle();
    }

    return bitmap;
  }

  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
  {
    // 画像サイズを読み取る
    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    // Example with 1200x1600 and a request of 150x200: width is not greater than height, so the
    // factor is round(1200/150) = 8. The rounding can also produce 0, which BitmapFactory treats
    // like 1.
    if (height > reqHeight || width > reqWidth)
    {
      // 画像の幅が長い場合、Heightに合わせる
      if (width > height)
      {
        inSampleSize = Math.round(((float)height) / reqHeight);
      }
      else
      {
        inSampleSize = Math.round(((float)width) / reqWidth);
      }
    }

    return inSampleSize;
  }
}
