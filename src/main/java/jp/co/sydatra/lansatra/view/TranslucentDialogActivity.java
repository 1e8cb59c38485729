/*
 * Hosts a DetailFragment in a window with a transparent background. Unless the launching intent
 * sets the fromHistory extra, it turns the PreferenceStore show-last-notification setting off when
 * created and back on when paused. isFromHistory carries the launch flag from onCreate to onPause,
 * so both changes apply to the same launches.
 */
package jp.co.sydatra.lansatra.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import detail.DetailFragment;

import jp.co.sydatra.lansatra.R;

import lansatra.storage.PreferenceStore;

public class TranslucentDialogActivity extends AppCompatActivity {

    /**
     * Set once in onCreate from the intent and read again in onPause; a missing extra counts as
     * false.
     */
    private Boolean isFromHistory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        );
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.translicent_layout);
        Intent intent = getIntent();
        isFromHistory = intent.getBooleanExtra("fromHistory", false);
        // Launches from history leave the stored setting untouched both here and in onPause.
        if (isFromHistory == false) {
            PreferenceStore.setShowLastNotification(this, false);
        }

        DetailFragment detailFragment = new DetailFragment();
        // replace swaps out whatever is in main_frame, so a recreated activity shows a single new
        // DetailFragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, detailFragment).commit();
    }

    @Override
    protected void onPause() {
        if (isFromHistory == false) {
            PreferenceStore.setShowLastNotification(this, true);
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
