/*
 * Runs a live back-camera preview and reads a book code from it every half second, then looks the
 * code up in the store and returns the first match's programId. onCreate binds the preview to the
 * activity lifecycle and builds a scanner for EAN-13 only. onResume starts the self-reposting
 * mScanFrame loop and onPause stops it. A bitmap of the shown preview goes to the scanner,
 * onBarcodesDetected picks the first 13-digit 978 or 979 code, and searchProgram sets mSearching
 * to hold off further searches until the store answers with a match or a miss.
 */
package jp.co.sydatra.base.ebook.view.barcode.CameraX;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.EventObject;
import java.util.List;
import java.util.concurrent.ExecutionException;

import jp.co.sydatra.base.ebook.BaseActivity;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.ActivityVisionCameraxLivePreviewBinding;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.PageProgram;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Program;
import jp.co.sydatra.base.ebook.net.store.BookService;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleBookServiceListener;

/**
 * Store barcode reader: the frames of the camera preview are scanned for a book's ISBN (EAN-13),
 * the store is searched for it, and the found book's programId is handed back to the store as
 * the result ("programId" extra).
 */
public class CameraXLivePreviewActivity extends BaseActivity {

    /** Time between two scanned frames, in ms. */
    private static final long FRAME_INTERVAL = 500L;

    private ActivityVisionCameraxLivePreviewBinding binding;
    private BarcodeScanner mScanner;
    /**
     * Tied to the main looper, so the frame loop and the preview bitmap are read on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Set while a found ISBN is being searched, so no second search starts. */
    private boolean mSearching = false;

    private final Runnable mScanFrame = new Runnable() {
        @Override
        public void run() {
            Bitmap frame = captureFrame();
            if (frame != null && !mSearching) {
                // Scanning is asynchronous and several frames may be in flight, so
                // onBarcodesDetected checks mSearching again; a failed scan has no listener, and
                // the next frame is tried. Rotation is 0 because the bitmap is already as shown on
                // screen.
                mScanner.process(InputImage.fromBitmap(frame, 0))
                        .addOnSuccessListener(barcodes -> onBarcodesDetected(barcodes));
            }
            // The loop reposts itself whether or not a frame was scanned; it stops only through
            // removeCallbacks in onPause.
            mHandler.postDelayed(this, FRAME_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityVisionCameraxLivePreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        BarcodeScannerOptions options = new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_EAN_13)
                .build();
        mScanner = BarcodeScanning.getClient(options);
        ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
        future.addListener(() -> {
            try {
                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(binding.previewView.getSurfaceProvider());
                // Binding to this activity's lifecycle starts and stops the camera with it.
                future.get().bindToLifecycle(CameraXLivePreviewActivity.this, CameraSelector.DEFAULT_BACK_CAMERA, preview);
            } catch (ExecutionException | InterruptedException e) {
                // Finishing without setResult returns RESULT_CANCELED to the caller.
                finish();
            }
        }, ContextCompat.getMainExecutor(this));
        Toast.makeText(this, R.string.barcode_capture_guide, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.post(mScanFrame);
    }

    @Override
    protected void onPause() {
        // Stops the loop; onResume posts it again, so only one loop runs at a time.
        mHandler.removeCallbacks(mScanFrame);
        super.onPause();
    }

    /**
     * The picture the preview shows now; null before the preview is laid out or while no camera streams to it.
     */
    private Bitmap captureFrame() {
        int width = binding.previewView.getWidth();
        int height = binding.previewView.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        return binding.previewView.getBitmap();
    }

    private void onBarcodesDetected(List<Barcode> barcodes) {
        // A result that arrives after a search has started, or after finish, is ignored.
        if (mSearching || isFinishing()) {
            return;
        }
        for (Barcode barcode : barcodes) {
            String isbn = barcode.getRawValue();
            // Book codes (Bookland EAN) start with 978 or 979; the second code on Japanese books
            // (192...) is not one.
            if (isbn != null && isbn.matches("97[89]\\d{10}")) {
                searchProgram(isbn);
                return;
            }
        }
    }

    private void searchProgram(String isbn) {
        mSearching = true;
        Toast.makeText(this, R.string.barcode_check_ebook, Toast.LENGTH_SHORT).show();
        new BookService().wordSearchBooks(isbn, true, null, null, 1, null, new SimpleBookServiceListener() {
            @Override
            public void onWordSearchBooks(PageProgram pageProgram, int statusCode, String message, EventObject evtObj) {
                Program[] programs = pageProgram != null ? pageProgram.getProgramArray() : null;
                // Only the first program is used, and only when it has a programId; any other
                // answer, including a null page, counts as not found.
                if (programs != null && programs.length > 0 && programs[0].getProgramId() != null) {
                    Intent data = new Intent();
                    data.putExtra("programId", programs[0].getProgramId());
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    Toast.makeText(CameraXLivePreviewActivity.this, R.string.barcode_capture_caution, Toast.LENGTH_SHORT).show();
                    // Cleared so that the next scanned frame can start a new search.
                    mSearching = false;
                }
            }
        });
    }
}
