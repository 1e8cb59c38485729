// Stand-in for com.google.mlkit.vision.barcode.BarcodeScanner (not served here). The detection
// engine is not rebuilt: every image completes as a successful scan that found no code.
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.Collections;
import java.util.List;

public class BarcodeScanner {

    private final BarcodeScannerOptions mOptions;

    BarcodeScanner(BarcodeScannerOptions options) {
        mOptions = options;
    }

    public Task<List<Barcode>> process(InputImage image) {
        // Completes at once, unlike ML Kit, whose task completes only after detection runs.
        return Tasks.forResult(Collections.<Barcode>emptyList());
    }
}
