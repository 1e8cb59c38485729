// Stand-in for androidx.camera.core.CameraSelector (CameraX, not served here): names the camera
// that ProcessCameraProvider binds. No camera is driven.
package androidx.camera.core;

public final class CameraSelector {

    /**
     * This holds no lens filter, unlike CameraX, where it requires a back-facing lens.
     */
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {
    }
}
