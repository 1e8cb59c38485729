// Stand-in for androidx.camera.view.PreviewView (not served here): a plain FrameLayout where the
// camera preview would show. No camera is driven, so it shows no picture and getBitmap has none.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        // This returns a fresh provider that draws nothing, whereas PreviewView returns its own
        // provider, which renders the frames.
        return new Preview.SurfaceProvider() {
        };
    }

    /** The picture the preview shows now; null while no camera streams to it. */
    public Bitmap getBitmap() {
        return null;
    }
}
