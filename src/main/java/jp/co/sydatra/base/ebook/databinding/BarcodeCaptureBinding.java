/*
 * Binds the barcode capture layout, which is inflated straight into a caller-supplied parent
 * rather than into a root of its own. inflate adds the layout's views to parent and binds against
 * parent, so getRoot() returns that parent. bind requires nine views, including both a CameraX
 * PreviewView and a SurfaceView under separate ids, and throws naming the first one it cannot
 * find.
 */
package jp.co.sydatra.base.ebook.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.co.sydatra.base.ebook.R;

public final class BarcodeCaptureBinding implements ViewBinding {
  /**
   * Holds whatever view bind received; after inflate it is the parent passed in, so it can be of
   * any View type.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageButton barcodeButtonHelp;

  @NonNull
  public final AppCompatImageView barcodeDidnotmatch;

  @NonNull
  public final CheckBox barcodeEbookCheck;

  @NonNull
  public final FrameLayout barcodeMask;

  @NonNull
  public final ProgressBar barcodeSearchProgress;

  @NonNull
  public final TextView barcodeStatusText;

  @NonNull
  public final LinearLayout layoutButtons;

  /**
   * preview and previewView are different widgets: a PreviewView under id preview and a
   * SurfaceView under id preview_view.
   */
  @NonNull
  public final PreviewView preview;

  @NonNull
  public final SurfaceView previewView;

  private BarcodeCaptureBinding(@NonNull View rootView,
      @NonNull AppCompatImageButton barcodeButtonHelp,
      @NonNull AppCompatImageView barcodeDidnotmatch, @NonNull CheckBox barcodeEbookCheck,
      @NonNull FrameLayout barcodeMask, @NonNull ProgressBar barcodeSearchProgress,
      @NonNull TextView barcodeStatusText, @NonNull LinearLayout layoutButtons,
      @NonNull PreviewView preview, @NonNull SurfaceView previewView) {
    this.rootView = rootView;
    this.barcodeButtonHelp = barcodeButtonHelp;
    this.barcodeDidnotmatch = barcodeDidnotmatch;
    this.barcodeEbookCheck = barcodeEbookCheck;
    this.barcodeMask = barcodeMask;
    this.barcodeSearchProgress = barcodeSearchProgress;
    this.barcodeStatusText = barcodeStatusText;
    this.layoutButtons = layoutButtons;
    this.preview = preview;
    this.previewView = previewView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BarcodeCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit check makes a null parent fail with the message parent before any inflation,
    // since the layout cannot be added without one.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root and no attach flag, LayoutInflater adds the inflated views to parent;
    // there is no one-argument inflate because a parent is always needed.
    inflater.inflate(R.layout.barcode_capture, parent);
    // Binding the parent rather than a new root means the holder's root is a view the caller
    // already owns.
    return bind(parent);
  }

  @NonNull
  public static BarcodeCaptureBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported by name.
    int id;
    // Each lookup records its id before searching, so a break leaves id naming the view that was
    // missing.
    missingId: {
      id = R.id.barcode_button_help;
      AppCompatImageButton barcodeButtonHelp = ViewBindings.findChildViewById(rootView, id);
      if (barcodeButtonHelp == null) {
        break missingId;
      }

      id = R.id.barcode_didnotmatch;
      AppCompatImageView barcodeDidnotmatch = ViewBindings.findChildViewById(rootView, id);
      if (barcodeDidnotmatch == null) {
        break missingId;
      }

      id = R.id.barcode_ebook_check;
      CheckBox barcodeEbookCheck = ViewBindings.findChildViewById(rootView, id);
      if (barcodeEbookCheck == null) {
        break missingId;
      }

      id = R.id.barcode_mask;
      FrameLayout barcodeMask = ViewBindings.findChildViewById(rootView, id);
      if (barcodeMask == null) {
        break missingId;
      }

      id = R.id.barcode_search_progress;
      ProgressBar barcodeSearchProgress = ViewBindings.findChildViewById(rootView, id);
      if (barcodeSearchProgress == null) {
        break missingId;
      }

      id = R.id.barcode_status_text;
      TextView barcodeStatusText = ViewBindings.findChildViewById(rootView, id);
      if (barcodeStatusText == null) {
        break missingId;
      }

      id = R.id.layout_buttons;
      LinearLayout layoutButtons = ViewBindings.findChildViewById(rootView, id);
      if (layoutButtons == null) {
        break missingId;
      }

      id = R.id.preview;
      PreviewView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.preview_view;
      SurfaceView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      // No cast is made here, unlike the single-root layouts, because rootView is stored as a
      // plain View.
      return new BarcodeCaptureBinding(rootView, barcodeButtonHelp, barcodeDidnotmatch,
          barcodeEbookCheck, barcodeMask, barcodeSearchProgress, barcodeStatusText, layoutButtons,
          preview, previewView);
    }
    // The NullPointerException message ends with the missing entry name, such as id/barcode_mask.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
