/*
 * Image view that loads a Dropbox thumbnail in the background. beginSetDropboxImage gives the
 * inherited async loader a job that fetches the thumbnail bitmap for one Dropbox path.
 */
package jp.co.sydatra.base.ebook.view.library.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import jp.co.sydatra.base.ebook.dropbox.DropboxClient;
import jp.co.sydatra.base.ebook.util.AsyncImageView;

public class AsyncDropboxImageView extends AsyncImageView {
    public AsyncDropboxImageView(Context context) {
        super(context);
    }

    public AsyncDropboxImageView(Context context, AttributeSet aset) {
        super(context, aset);
    }

    public void beginSetDropboxImage(final String path) {
        beginSetImage(new AsyncImageLoader() {
            @Override
            public Bitmap asyncLoadImage() {
                // A null path or any exception from the thumbnail fetch gives the loader null
                // instead of a bitmap.
                try {
                    if (path != null) {
                        return DropboxClient.getThumbnail(path);
                    }
                } catch (Exception e) {
                }
                return null;
            }
        });
    }
}
