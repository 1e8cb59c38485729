/*
 * Shows a book cover enlarged in a zoomable dialog sized to three quarters of the screen. The
 * image URL comes from the shared static urlstr, which must be set before the dialog is shown, and
 * Glide fetches it with the User-Agent built by NetUtility. A failed load reveals a reload button
 * that retries the same fetch. Pausing the fragment dismisses the dialog and asks the host
 * StoreActivity to restore its back-page button.
 */
package jp.co.sydatra.base.ebook.view.store;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.Toaster;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;

public class EnlargeCoverDialogFragment extends BaseDialogFragment {
    /**
     * 表紙拡大ダイアログタイプ.
    */
    public static final int TYPE_ENLARGE_COVER = 1;

    private Dialog dialog;
    private View dialogLayout;

    /**
     * Shared by every instance and read on each load attempt; a null value stops the load with a
     * toast instead of fetching.
     */
    public static String urlstr;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog kind comes from the "dialogType" argument, so arguments must be supplied; any
        // kind other than TYPE_ENLARGE_COVER falls back to the base dialog and leaves dialogLayout
        // null, which makes getImageFromURL do nothing.
        switch (getArguments().getInt("dialogType")) {
            case TYPE_ENLARGE_COVER:
                return onCreateCustomDialog();
            default:
                return super.onCreateDialog(savedInstanceState);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause means the enlarged cover never stays open once the fragment is
        // paused; the cast in getStoreActivity requires the host activity to be a StoreActivity.
        dismiss();
        getStoreActivity().backPageFabVisibility();
    }

    private Dialog onCreateCustomDialog() {
        dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialogLayout = View.inflate(getActivity(), R.layout.enlarge_cover_dialog, null);
        dialog.setContentView(dialogLayout);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfigRotate) {
        super.onConfigurationChanged(newConfigRotate);
        // Recomputed after rotation because the 75% size is taken from the current display
        // metrics.
        changeDialogDisplayMetrics();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        changeDialogDisplayMetrics();
        getImageFromURL();
    }

    private void changeDialogDisplayMetrics() {
        Dialog dialog = getDialog();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example: a 1080x1920 pixel display gives an 810x1440 dialog window; any fraction is
        // dropped by the int cast.
        final int width = (int) (dm.widthPixels * 0.75);
        final int height = (int) (dm.heightPixels * 0.75);
        params.width = width;
        params.height = height;
        dialog.getWindow().setAttributes(params);
    }

    private void getImageFromURL() {
        if (dialogLayout != null) {
            final ImageViewTouch imageView = ((ImageViewTouch) dialogLayout.findViewById(R.id.enlargeCoverImageViewTouch));
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

            if (urlstr == null) {
                Toaster.toast("画像を再取得してください。", Toast.LENGTH_SHORT);
                return;
            }
            // The header is attached to this request so the image server receives the agent string
            // from NetUtility.makeUserAgent.
            GlideUrl glideUrl = new GlideUrl(
                    urlstr, new LazyHeaders.Builder()
                    .addHeader("User-Agent", NetUtility.makeUserAgent())
                    .build());

            Glide.with(this)
                    .load(glideUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.i("onException", "error=" + e);
                            final Button button = (Button) dialogLayout.findViewById(R.id.reload);
                            // The retry hides the button, clears the white error background and
                            // restarts the whole load with the current urlstr.
                            button.setVisibility(View.VISIBLE);
                            button.setOnClickListener((view -> {
                                button.setVisibility(View.GONE);
                                imageView.setBackgroundColor(Color.argb(0, 0, 0, 0));
                                getImageFromURL();
                            }));
                            imageView.setBackgroundColor(Color.argb(255, 255, 255, 255));
                            // Returning false lets Glide carry on with its normal failure handling
                            // on the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Log.i("onResourceReady", "ready");
                            // Returning false lets Glide put the loaded drawable into the image
                            // view itself.
                            return false;
                        }
                    })
                    .into(imageView);


        }
    }

    private StoreActivity getStoreActivity() {
        return (StoreActivity) super.getActivity();
    }




}
