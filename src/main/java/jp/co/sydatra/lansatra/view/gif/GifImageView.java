/*
 * Plays a GIF by starting one background thread per startAnimation call; the thread decodes frames
 * in a loop and posts each bitmap to the main thread. The volatile animationThread field is both
 * the running flag and the owner token. stopAnimation clears it and interrupts the thread, and the
 * loop ends once the field no longer names that thread. setFile and onDetachedFromWindow stop
 * playback first, so a new file or a detached view leaves no decoding thread running.
 */
package jp.co.sydatra.lansatra.view.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import util.FileUtils2;

/**
 * Plays a GIF file frame by frame. Frames are decoded on a background thread with
 * GifFileDecoder and shown on the main thread, each for the delay the file gives it.
 */
public class GifImageView extends ImageView {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read only by startAnimation; changing it does not affect a thread already playing.
     */
    private File file;
    /**
     * The thread playing the file; a thread stops once it is no longer this one.
     */
    private volatile Thread animationThread;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stops any running animation. The new file plays from its first frame on startAnimation.
     */
    public void setFile(File file) {
        stopAnimation();
        this.file = file;
    }

    public void startAnimation() {
        // A call while a thread is recorded does nothing, so repeated starts do not stack threads.
        if (file == null || animationThread != null) {
            return;
        }
        // The thread decodes this captured file, so a later setFile cannot swap the file mid-play.
        final File gif = file;
        animationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                GifFileDecoder decoder = new GifFileDecoder(gif);
                try {
                    decoder.readHeader();
                    int width = decoder.getWidth();
                    int height = decoder.getHeight();
                    // The identity check lets a stopped thread exit even when a newer thread has
                    // already been started.
                    while (animationThread == Thread.currentThread() && decoder.hasNextFrame()) {
                        int[] pixels = decoder.nextFrame();
                        if (pixels == null) {
                            break;
                        }
                        // Each frame gets its own bitmap, so the bitmap posted to the main thread
                        // is never overwritten by the next decode.
                        final Bitmap frame = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setImageBitmap(frame);
                            }
                        });
                        // The interrupt from stopAnimation usually lands in this sleep, and the
                        // loop then leaves through InterruptedException.
                        Thread.sleep(decoder.getDelay());
                    }
                } catch (IOException e) {
                    FileUtils2.logException("GifImageView", e);
                } catch (InterruptedException e) {
                    // stopAnimation
                } finally {
                    decoder.close();
                    // Only the thread still recorded clears the field, so a replaced thread never
                    // wipes out a newer thread's reference. A thread that reached the last frame
                    // clears it, so startAnimation can play again.
                    if (animationThread == Thread.currentThread()) {
                        animationThread = null;
                    }
                }
            }
        }, "GifImageView");
        animationThread.start();
    }

    /**
     * The last frame shown stays in the view.
     */
    public void stopAnimation() {
        // Clearing the field before interrupting makes the loop's identity check fail even when
        // the interrupt arrives outside the sleep.
        Thread thread = animationThread;
        animationThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here keeps no decoding thread alive after the view leaves the window.
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
