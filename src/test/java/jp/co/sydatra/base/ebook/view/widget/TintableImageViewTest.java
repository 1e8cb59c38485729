/*
 * Checks that a TintableImageView turns a ColorStateList into an SRC_IN colour filter that follows
 * its selected state. It also checks that Tinter sets such a filter, and that passing null to
 * Tinter clears it, on both that view and a plain ImageView.
 */
package jp.co.sydatra.base.ebook.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The side menus and bars tint their icons by state (selected rows) and clear the tint again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TintableImageViewTest {

    /**
     * The expected filter the assertions compare against by equality, so both the colour and the
     * SRC_IN mode must match what the view sets.
     */
    private static PorterDuffColorFilter filter(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    @Test
    public void tintFollowsStateAndClears() {
        TintableImageView view = new TintableImageView(RuntimeEnvironment.getApplication());
        // The empty state set is the fallback. When the view is unselected, no entry matches
        // state_selected, so the second colour, BLUE, applies; when selected, RED applies.
        view.setTintList(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{Color.RED, Color.BLUE}));
        assertEquals(filter(Color.BLUE), view.getColorFilter());

        view.setSelected(true);
        assertEquals(filter(Color.RED), view.getColorFilter());

        // Null clears the filter, and the later state change shows the view does not bring the
        // tint back.
        Tinter.tintImageView(view, null);
        assertNull(view.getColorFilter());
        view.setSelected(false);
        assertNull(view.getColorFilter());
    }

    @Test
    public void tinterTintsPlainImageViews() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Tinter.tintView(view, Color.GREEN);
        assertEquals(filter(Color.GREEN), view.getColorFilter());
        Tinter.tintImageView(view, null);
        assertNull(view.getColorFilter());
    }
}
