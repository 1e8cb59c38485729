/*
 * Base fragment for app-bar screens that subscribes itself to the event bus while attached and
 * manages one menu popup at a time. showMenuPopup dismisses any tracked popup before showing a new
 * one and records it in mMenuPopup. The popup's dismiss listener and dismissPopup both clear that
 * field, and a configuration change dismisses it. The helpers look up floating buttons and tabs in
 * the hosting activity's layout, and tint the drawer's status bar with a darker version of a
 * color.
 */
package jp.co.sydatra.base.ebook.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.leinardi.android.speeddial.SpeedDialView;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.view.widget.MenuPopupPanel;
import jp.co.sydatra.menufloatingactionbutton.MenuFloatingActionButton;

import org.greenrobot.eventbus.Subscribe;

public class BaseAppBarFragment extends Fragment {

    protected static final long TRANSITION_DURATION = 500;

    protected MenuPopupPanel mMenuPopup = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration on attach is paired with unregistration on detach, so the bus never holds a
        // fragment that has been detached.
        Bus.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Bus.getInstance().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup is anchored to views laid out for the old configuration, so it is closed
        // rather than left in place.
        dismissPopup();
    }

    @Subscribe
    public void onEventDummy(EventDummy dummy) {
        // dummy method
    }

    protected void setStatusBarColor(int color) {
        if (getActivity() == null) {
            return;
        }

        DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer);
        // No status bar tint is applied if the activity layout has no R.id.drawer.
        if (drawerLayout != null) {
            // Each channel is scaled to 80% and truncated; for example, (200, 100, 50) becomes
            // (160, 80, 40). Color.rgb then builds an opaque color, so any alpha in the input is
            // dropped.
            int red = Math.min((int) (0.8F * Color.red(color)), 0xFF);
            int green = Math.min((int) (0.8F * Color.green(color)), 0xFF);
            int blue = Math.min((int) (0.8F * Color.blue(color)), 0xFF);

            int darkenColor = Color.rgb(red, green, blue);

            drawerLayout.setStatusBarBackgroundColor(darkenColor);
        }
    }

    protected RadioGroup getChengeTab(int chengeTubId) {
        // The lookup goes through the activity, not this fragment's own view.
        return (RadioGroup) getActivity().findViewById(chengeTubId);
    }

    protected FloatingActionButton getFAB(int id, int imgRes, View.OnClickListener listener) {
        // The overloads chain: lookup by id, then set the icon, then attach the click listener.
        FloatingActionButton fab = getFAB(id, imgRes);
        fab.setOnClickListener(listener);

        return fab;
    }

    protected FloatingActionButton getFAB(int id, int imgRes) {
        FloatingActionButton fab = getFAB(id);
        fab.setImageResource(imgRes);
        // The icon resource id is stored as the view's tag, so the current icon can be read back
        // from the button.
        fab.setTag(imgRes);

        return fab;
    }

    protected FloatingActionButton getFAB(int id) {
        return (FloatingActionButton) getActivity().findViewById(id);
    }

    protected MenuFloatingActionButton getMenuFAB(int id, int imgRes) {
        return (MenuFloatingActionButton) getActivity().findViewById(id);
    }

    /**
     * Cast from an activity lookup; returns null if the id is not in the activity layout.
     */
    protected SpeedDialView getSpeedDialView(int id) {
        return (SpeedDialView) getActivity().findViewById(id);
    }

    protected MenuPopupPanel showMenuPopup(final MenuPopupPanel popup, final View anchor) {
        // NOTE: removes other popups
        dismissPopup();

        // After the dismiss above, a null popup or anchor leaves nothing tracked, and the popup is
        // returned unshown.
        if (popup == null || anchor == null) {
            return popup;
        }

        mMenuPopup = popup;
        anchor.setSelected(true);

        // The anchor stays selected while the popup is open. The listener clears both the
        // selection and the field however the popup closes.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.setSelected(false);
                mMenuPopup = null;
            }
        });
        popup.showOnAnchor(anchor, 2, 0);

        return popup;
    }

    protected void dismissPopup() {
        if (mMenuPopup != null) {
            // The field is cleared here as well as in the dismiss listener, so the check above
            // also works if dismiss() does not fire the listener.
            mMenuPopup.dismiss();
            mMenuPopup = null;
        }
    }

    /**
     * Event type used only by the placeholder subscriber above.
     */
    public static final class EventDummy {
    }
}
