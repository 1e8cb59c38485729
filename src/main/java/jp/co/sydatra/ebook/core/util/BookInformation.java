/*
 * Opens a book through a RendererManager to read its bibliography once, synchronously, and to
 * render a cover thumbnail asynchronously. Thumbnail completion, thumbnail failure and renderer
 * exceptions are forwarded to the caller's listener as complete or failed. Each of them then calls
 * dispose, which cancels the task, disposes the RendererManager and drops the listener. After that
 * the instance still answers getBibliography, but createCoverThumbnail can only return null.
 */
package jp.co.sydatra.ebook.core.util;

import android.content.Context;

import jp.co.sydatra.ebook.core.HBCoreUtil;
import jp.co.sydatra.ebook.core.common.HBBibliography;
import jp.co.sydatra.ebook.core.common.HBBookInformation;
import jp.co.sydatra.ebook.core.common.data.HBPageThumbnail;
import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.data.BookInfo;
import jp.co.sydatra.ebook.core.renderer.Renderer;
import jp.co.sydatra.ebook.core.view.RendererManager;

// ----------------------------------------------------------------------------
/**
 * 書籍の書誌情報と表紙サムネイルを取得する。
 */
public class BookInformation implements HBBookInformation, RendererManager.AsyncReflowCallback,
        HBPageThumbnail.HBPageThumbnailListener {

    /**
     * Set at most once per RendererManager and kept until dispose, so a non-null value blocks a
     * second render.
     */
    private HBPageThumbnail mRenderThumbnailTask;
    private HBPageThumbnail.HBPageThumbnailListener mListener;
    private RendererManager mRendererManager;
    private HBBibliography mBibliography;

    /** コンストラクタ */
    public BookInformation(Context context, HBReader reader, HBPageThumbnail.HBPageThumbnailListener listener) {
        // HBCoreUtil receives the application Context, which lives as long as the process, rather
        // than the Context passed in.
        HBCoreUtil.setContext(context.getApplicationContext());
        // インスタンス化
        mRendererManager = new RendererManager(reader, this);
        mListener = listener;

        // This call blocks until the BookInfo is read. The HBBibliography below captures it, so
        // getBibliography keeps working after dispose releases the RendererManager.
        final BookInfo bookInfo = mRendererManager.getBookInfoSync();

        mBibliography = new HBBibliography() {
            @Override
            public String getTitle() {
                return bookInfo.getTitle();
            }

            @Override
            public String getAuthor() {
                return bookInfo.getAuthor();
            }

            @Override
            public String getPublisher() {
                return bookInfo.getPublisher();
            }

            @Override
            public boolean isImageContent() {
                return (bookInfo.getContentType() == BookInfo.CONTENT_IMAGE);
            }

            @Override
            public String getBookFormat() {
                return bookInfo.getBookFormat();
            }
        };
    }

    // ------------------------------------------------------ //
    // HBBookInformation
    // ------------------------------------------------------ //
    @Override
    public synchronized HBBibliography getBibliography() {
        return mBibliography;
    }

    @Override
    public HBPageThumbnail createCoverThumbnail(int orientation) {

        // The check and the creation hold the same lock as dispose, so a task is not started on a
        // RendererManager that dispose is releasing.
        synchronized(this) {
            if (mRendererManager != null && mRenderThumbnailTask == null) {
                mRenderThumbnailTask = mRendererManager.renderCoverThumbnail(orientation);
                // When renderCoverThumbnail returns null, null is returned without notifying the
                // listener or disposing.
                if (mRenderThumbnailTask != null) {
                    mRenderThumbnailTask.setListener(this);
                    DebugUtil.logd(getClass().getSimpleName() + ":" + "createCoverThumbnail");
                }
                return mRenderThumbnailTask;
            }
        }

        // Reached when dispose has already run or a task already exists. A repeated call therefore
        // reports failure and, through dispose, cancels the earlier task.
        HBPageThumbnail.HBPageThumbnailListener listener = mListener;
        if (listener != null) {
            // 例外時と同じハンドリング
            listener.onPageThumbnailFailed();
        }
        dispose();
        return null;
    }

    @Override
    public void release() {
        dispose();
    }

    // ------------------------------------------------------ //
    // HBPageThumbnailListener
    // ------------------------------------------------------ //
    @Override
    public void onPageThumbnailComplete(HBPageThumbnail thumbnail) {
        DebugUtil.logd(getClass().getSimpleName() + ":" + "onPageThumbnailComplete");
        // Copied to a local because dispose, possibly on another thread, can null mListener
        // between the check and the call.
        HBPageThumbnail.HBPageThumbnailListener listener = mListener;
        if (listener != null) {
            listener.onPageThumbnailComplete(thumbnail);
        }
        // Every terminal callback disposes, so one instance serves a single cover request.
        dispose();
    }

    @Override
    public void onPageThumbnailFailed() {
        DebugUtil.logd(getClass().getSimpleName() + ":" + "onPageThumbnailFailed");
        HBPageThumbnail.HBPageThumbnailListener listener = mListener;
        if (listener != null) {
            listener.onPageThumbnailFailed();
        }
        dispose();
    }

    // ------------------------------------------------------ //
    // Callback
    // ------------------------------------------------------ //
    @Override
    public void onRendererException(Renderer.RendererException e) {
        // A renderer error is reported to the listener as a thumbnail failure, the same handling
        // as the failure path of createCoverThumbnail.
        DebugUtil.logd(getClass().getSimpleName() + ":" + "onRendererException");
        DebugUtil.printStackTrace(e);
        HBPageThumbnail.HBPageThumbnailListener listener = mListener;
        if (listener != null) {
            listener.onPageThumbnailFailed();
        }
        dispose();
    }

    /**
     * Each resource is released once and its field nulled, so repeated calls from several
     * callbacks only log.
     */
    private synchronized void dispose() {
        DebugUtil.logd(getClass().getSimpleName() + ":" + "dispose");
        if (mRenderThumbnailTask != null) {
            mRenderThumbnailTask.cancel();
            mRenderThumbnailTask = null;
        }
        if (mRendererManager != null) {
            mRendererManager.dispose();
            mRendererManager = null;
        }
        mListener = null;
    }

    // ------------------------------------------------------ //
    // Callback unused
    // ------------------------------------------------------ //
    @Override
    public void onTapResult(Renderer.TapResult tapResult) {
        // unused
    }

    /**
     * Like onTapResult above, the remaining RendererManager callbacks carry nothing needed for
     * bibliography or cover work and are left empty.
     */
    @Override
    public void onTextPointCleared() {
        // unused
    }

    @Override
    public void onSelectResult(Renderer.SelectResult results, boolean doCopy) {
        // unused
    }

    @Override
    public void onParsePrepared(int pages, boolean rebuild) {
        // unused
    }

    @Override
    public void onParseUpdated(float percentageComplete) {
        // unused
    }

    @Override
    public void onAsyncReflowFinished(int currentRenderPageIndex) {
        // unused
    }

    @Override
    public void onSearchResultFound(long position) {
        // unused
    }

    @Override
    public void onSearchCanceled() {
        // unused
    }
}
