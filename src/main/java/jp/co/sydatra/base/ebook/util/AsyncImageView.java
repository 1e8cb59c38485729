/*
 * An image view that decodes its bitmap off the UI thread through one OperationQueue shared by all
 * instances. It then shows the bitmap with a 250 ms fade-in. Each beginSetImage call first cancels
 * this view's pending request, so the view holds only one task at a time. The stream and path
 * variants wrap BitmapFactory decoding in an AsyncImageLoader. The task handle is cleared on
 * completion and on cancel.
 */
package jp.co.sydatra.base.ebook.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;

import java.io.InputStream;

import jp.co.sydatra.base.ebook.view.widget.TintableImageView;

public class AsyncImageView extends TintableImageView
{
  private static final OperationQueue staticOperationQueue;

  static {
    // Built once when the class loads, at background thread priority, and shared by every
    // AsyncImageView.
    staticOperationQueue = new OperationQueue("AyncImageViewOperationQueue", 1000, android.os.Process.THREAD_PRIORITY_BACKGROUND);
  }

  private OperationQueue.TaskController task;

  public AsyncImageView (Context context)
  {
    super(context);
  }

  public AsyncImageView (Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public void beginSetImage(final AsyncImageLoader loader)
  {
    // Drops any earlier request this view still holds before queuing the new one.
    cancelSetImage();

    task =
        staticOperationQueue.execute(
            new OperationQueue.Task<Bitmap, AsyncImageLoader>()
            {
              @Override
              public Bitmap onAsyncTask(AsyncImageLoader arg)
              {
                return arg.asyncLoadImage();
              }
            },
            loader,
            new OperationQueue.Callback<Bitmap>() {
              @Override
              public void onCallback(Bitmap bitmap) {
                  onImageLoadingComplete(bitmap);
              }
            }
        );
  }

  public void beginSetImageStream(final InputStream stream)
  {
    beginSetImage(
        new AsyncImageLoader()
        {
          @Override
          public Bitmap asyncLoadImage()
          {
            // The stream is read on the queue's thread and is not closed here, so the caller still
            // owns it.
            return BitmapFactory.decodeStream(stream);
          }
        }
    );
  }

  public void beginSetImagePath(final String path)
  {
    beginSetImage(
        new AsyncImageLoader()
        {
          @Override
          public Bitmap asyncLoadImage()
          {
            return BitmapFactory.decodeFile(path);
          }
        }
    );
  }

  public void cancelSetImage()
  {
    if (task != null)
    {
      task.cancel();
      task = null;
    }
  }

  private void onImageLoadingComplete(Bitmap bitmap) {
    // If decoding failed and returned null, the image is cleared, but the fade-in still runs.
    setImageBitmap(bitmap);

    task = null;

    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f); 
    alphaAnimation.setDuration(250); 
    this.startAnimation(alphaAnimation); 
  }

  /**
   * Exposes the shared image queue, so other code can queue work on the same worker.
   */
  public static OperationQueue staticPrimaryOperationQueue()
  {
    // PrimaryOperationQueue
    return staticOperationQueue;
  }

  public interface AsyncImageLoader
  {
    Bitmap asyncLoadImage();
  }
}
