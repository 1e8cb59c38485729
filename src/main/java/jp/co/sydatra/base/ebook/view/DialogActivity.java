/*
 * An activity that exists only to show one alert dialog, with its message taken from the launching
 * intent, and finishes once the dialog's button is clicked. When FLAG_MARKET is set, the button
 * gets the update label and the click opens this app's store listing. FLAG_CLEAN_CACHE is checked
 * only when the market flag is false, and sends the click to cleanCache.
 */
package jp.co.sydatra.base.ebook.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.sydatra.base.ebook.R;

public class DialogActivity extends AppCompatActivity {

    /**
     * Boolean and string extra keys that the launching intent uses to choose the dialog's text and
     * click action.
     */
    public static final String FLAG_MARKET = "market";
    public static final String FLAG_CLEAN_CACHE = "cleen_cache";
    public static final String DIALOG_MESSAGE = "dialog_message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final boolean isMarketLink = intent.getBooleanExtra(FLAG_MARKET, false);
        final boolean isCleanCache = intent.getBooleanExtra(FLAG_CLEAN_CACHE, false);
        String message = intent.getStringExtra(DIALOG_MESSAGE);

        // Only a button click calls finish. onCancelDialog does nothing, so the activity itself is
        // not finished on cancel.
        showMessageDialog(message, new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment dialog, int which) {
                if(isMarketLink)
                    linkToMarket();
                else if (isCleanCache)
                    cleanCache();
                // Runs after either action, so the activity closes even while the store is
                // opening.
                finish();
            }

            @Override
            public void onCancelDialog(BaseDialogFragment dialog) {

            }
        });
    }

    private void showMessageDialog(String message, final BaseDialogFragment.DialogListener listener) {
        Bundle bundle = new Bundle();
        // The keys titleId, message and positiveId are the arguments handed to BaseDialogFragment.
        bundle.putInt("titleId", R.string.app_fullname);
        bundle.putString("message", message);
        // The forced update's button opens the market.
        if (getIntent().getBooleanExtra(FLAG_MARKET, false))
            bundle.putInt("positiveId", R.string.dialog_update_app);
        new BaseDialogFragment().show(getSupportFragmentManager(), BaseDialogFragment.TYPE_ALERT, bundle, listener);
    }

    /**
     * google playのアプリに遷移
     */
    private void linkToMarket() {
        String appPackageName = getPackageName();
        try {
            // The market: scheme is tried first. If no activity handles it,
            // ActivityNotFoundException falls back to the web listing for the same package name,
            // and that second start is not caught.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void cleanCache() {

    }
}
