// Stand-in for androidx.camera.core.Preview (CameraX, not served here): the preview use case that
// hands the camera's frames to a SurfaceProvider. No camera is driven, so it hands none.
package androidx.camera.core;

public final class Preview {

    /** Where the frames of a preview are drawn (PreviewView gives one). */
    public interface SurfaceProvider {
    }

    private Preview() {
    }

    /**
     * This ignores the provider, unlike CameraX, which keeps it and feeds it frames once bound.
     */
    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
