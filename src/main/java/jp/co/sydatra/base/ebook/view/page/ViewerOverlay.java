/*
 * Hosts the viewer's overlay layer: a main overlay fragment that lives for the whole view, one
 * interchangeable "above" overlay fragment, a navigation hint text and a reflow-zoom button
 * beneath them. setOverlayMode swaps which child fragment is visible. showOverlay, hideOverlay and
 * hideOverlayDelayed toggle the overlay's shown state and pass it on to the current child through
 * the abstract showOverlay/hideOverlay pair. The hint, the reflow button and the overlay each hide
 * themselves with a delayed Runnable posted on their own view, so every show cancels and reposts
 * its own timer. All UI access goes through the binding, which exists only between onCreateView
 * and onDestroyView.
 */
package jp.co.sydatra.base.ebook.view.page;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentTransaction;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.ViewerOverlayBinding;
import jp.co.sydatra.base.ebook.util.FragmentInstantiator;
import jp.co.sydatra.base.ebook.util.LogUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.util.SimpleAnimationListener;
import jp.co.sydatra.ebook.core.common.HBPageView;
import jp.co.sydatra.ebook.core.common.config.HBBookForm;

import org.greenrobot.eventbus.Subscribe;

public class ViewerOverlay extends ViewerBaseFragment {

    /**
     * Delays are in milliseconds and are used with View.postDelayed; this one is public so callers
     * can pass it to hideOverlayDelayed.
     */
    public static final long HIDE_OVERLAY_DELAY           = 3000;
    private static final long HIDE_NAVIGATION_DELAY       = 1500;
    private static final long HIDE_REFLOW_BUTTON_DELAY    = 3000;

    private ViewerOverlayBinding binding;

    /**
     * Created once with the fragment and reused for every return to MAIN; the other modes build a
     * new fragment each time they are entered.
     */
    private final ViewerMainOverlayFragment mMainOverlay = FragmentInstantiator.instance(ViewerMainOverlayFragment.class);
    /**
     * Always the child fragment that showOverlay and hideOverlay forward to; it starts as the main
     * overlay to match mOverlayMode.
     */
    private ViewerAboveOverlayFragment mCurrentOverlay = mMainOverlay;
    private OverlayMode mOverlayMode = OverlayMode.MAIN;
    /**
     * Starts true because the overlay is visible when first shown; hideOverlay and
     * hideOverlayDelayed use it to skip redundant work.
     */
    private boolean mIsShowing = true;
    /**
     * Re-entrancy guard: while a mode switch is running, nested setOverlayMode calls are ignored
     * rather than starting a second transaction.
     */
    private boolean isSettingMode = false;

    /// === Overlay Modes ===========================================================================

    public enum OverlayMode {
        /**
         * Each value picks exactly one fragment class in setOverlayMode; only MAIN reuses an
         * existing instance.
         */
        MAIN,
        SEARCH,
        THUMBNAILS,
        TRACE_ZOOM,
        SELECT_TEXT,
        AUDIO,
        GRAFFITI,
        SELECT_GRAFFITI,
    }

    /// === Overlay Event Listeners =================================================================

    private Runnable mHideNavigationRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted on textNavigation by showNavigationHint and cancelled by hideNavigationHint
            // and onPause.
            binding.viewerBeneathOverlay.textNavigation.setVisibility(View.GONE);
        }
    };

    private Runnable mHideReflowTextRunnbale = new Runnable() {
        @Override
        public void run() {
            // The timer outlives the view: once it is gone, there is no button left to hide.
            if (binding == null) {
                return;
            }
            // Slides the button out and sets it GONE only when the animation ends, so it stays
            // visible while it moves.
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_over_to_bottom);
            anim.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    binding.viewerBeneathOverlay.textZoomToReflow.setVisibility(View.GONE);
                }
            });
            binding.viewerBeneathOverlay.textZoomToReflow.startAnimation(anim);
        }
    };

    private Runnable mHideOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted on the root view by hideOverlayDelayed; showOverlay, hideOverlay and onPause
            // cancel it.
            hideOverlay();
        }
    };

    /// === Overlay Fragment Super Class ============================================================

    public static abstract class ViewerAboveOverlayFragment extends ViewerBaseFragment {

        /**
         * Valid only while the fragment is a child of ViewerOverlay, as setOverlayMode and
         * onViewCreated arrange; otherwise the cast throws.
         */
        protected ViewerOverlay getOverlay() { return (ViewerOverlay) getParentFragment(); }

        public abstract void showOverlay();
        public abstract void hideOverlay();
    }

    /// === Event Subscription ======================================================================

    @Subscribe
    public void onReflowStateChangedEvent(ViewerPageViewFragment.ReflowStateChangedEvent event) {

        // States 1 and 2 drop the progress screen; state 0 shows it, resets to the main overlay
        // and shows it for HIDE_OVERLAY_DELAY before auto-hiding. Any other value is ignored.
        switch (event.reflowState) {
            case 1:
            case 2:
                binding.viewerBeneathOverlay.viewerProgressScreen.setVisibility(View.GONE);
                break;
            case 0:
                binding.viewerBeneathOverlay.viewerProgressScreen.setVisibility(View.VISIBLE);
                setOverlayMode(OverlayMode.MAIN, null);
                showOverlay();
                hideOverlayDelayed(HIDE_OVERLAY_DELAY);
                break;
        }
    }

    /// === Lifecycle Methods =======================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is kept in a field because the timers, event handler and control methods
        // reach the views through it after this method returns.
        binding = ViewerOverlayBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        // initialize UI - text size
        binding.viewerBeneathOverlay.textNavigation.setTextSize(14);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // commitNow attaches the main overlay synchronously, so it is in place before any
        // setOverlayMode or showOverlay call forwards to it.
        getChildFragmentManager().beginTransaction().replace(R.id.viewer_overlay_main, mMainOverlay).commitNow();
        mCurrentOverlay = mMainOverlay;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The overlay timer is posted on the root view, the hint and reflow timers on their own
        // text views. A pending hint timer would run after a close has dropped the binding.
        if (getView() != null) {
            getView().removeCallbacks(mHideOverlayRunnable);
            binding.viewerBeneathOverlay.textNavigation.removeCallbacks(mHideNavigationRunnable);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /// === Overlay Control Methods =================================================================

    public void setOverlayMode(OverlayMode overlayMode, Bundle argument) {

        // Returning here means a mode requested from inside a switch (for example by a child's
        // showOverlay) is dropped, not queued.
        if (isSettingMode) {
            return;
        }

        /* 既に設定している場合は何もしない */
        if (getOverlayMode() == overlayMode) {
            return;
        }

        isSettingMode = true;

        try {

            // Any hint from the previous mode is cleared before the new overlay appears.
            binding.viewerBeneathOverlay.textNavigation.setVisibility(View.GONE);

            // Every target except SEARCH cancels the page view's search, so leaving the search
            // overlay always stops a running search.
            if (overlayMode != OverlayMode.SEARCH) {
                getViewerActivity().getPageView().cancelSearch();
            }

            ViewerAboveOverlayFragment overlay;

            switch (overlayMode) {
                case MAIN:           // == Main オーバレイ ==================
                    overlay = mMainOverlay;
                    break;
                case TRACE_ZOOM:     // == Trace Zoom オーバレイ ============
                    overlay = FragmentInstantiator.instance(ViewerTraceZoomFragment.class, argument);
                    break;
                case SEARCH:         // == Search オーバレイ ================
                    overlay = FragmentInstantiator.instance(ViewerSearchFragment.class, argument);
                    break;
                case THUMBNAILS:     // == Thumbnails オーバレイ ============
                    ViewerThumbnailFragment thumbnailFragment = FragmentInstantiator.instance(ViewerThumbnailFragment.class, argument);
                    thumbnailFragment.setPageView(getViewerActivity().getPageView());
                    thumbnailFragment.setBookProfile(getViewerActivity().getBookProfile());
                    overlay = thumbnailFragment;
                    break;
                case AUDIO:          // == Audio オーバレイ =================
                    overlay = FragmentInstantiator.instance(ViewerAudioPlayerFragment.class, argument);
                    break;
                case SELECT_TEXT:    // == Select Text オーバレイ ===========
                    overlay = FragmentInstantiator.instance(ViewerSelectFragment.class, argument);
                    break;
                case GRAFFITI:       // == Graffiti オーバレイ ===============
                    overlay = FragmentInstantiator.instance(ViewerGraffitiFragment.class, argument);
                    break;
                case SELECT_GRAFFITI:// == Select Graffiti オーバレイ ========
                    overlay = FragmentInstantiator.instance(ViewerGraffitiSelectFragment.class, argument);
                    break;
                default:
                    // Unreachable for the listed modes; the finally block still clears
                    // isSettingMode.
                    return;
            }

            try {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // MAIN shows the kept main fragment and removes whatever occupied the above slot;
                // other modes hide the main fragment and replace the above slot. Example: SEARCH
                // to THUMBNAILS replaces the search fragment, then THUMBNAILS to MAIN removes the
                // thumbnail fragment.
                if (overlayMode == OverlayMode.MAIN) {
                    transaction.show(mMainOverlay);
                    if (mCurrentOverlay != mMainOverlay) {
                        transaction.remove(mCurrentOverlay);
                    }
                } else {
                    // The main fragment is told to hide its own UI before the transaction hides
                    // the fragment itself.
                    mMainOverlay.hideOverlay();
                    transaction.hide(mMainOverlay);
                    transaction.replace(R.id.viewer_overlay_above, overlay);
                }
                transaction.commitNow();
                // Mode and current overlay change only after the commit succeeds; if it throws,
                // the exception is logged and both keep their old values.
                mCurrentOverlay = overlay;
                mOverlayMode = overlayMode;

                if (overlayMode == OverlayMode.MAIN && getActivity() instanceof ViewerActivity) {
                    ((ViewerActivity) getActivity()).handleSystemUiVisibility();
                }

                // Each mode switch ends with the overlay shown, which also cancels any pending
                // auto-hide.
                showOverlay();

            } catch (Exception e) {
                LogUtil.E(getClass(), e);
            }

        } finally {

            isSettingMode = false;
        }
    }

    public void setStatusBarColor(int color) {
        if (getActivity() == null) {
            return;
        }
        // Darkens each channel to 80%, truncated: a color of (200, 100, 51) becomes a status bar
        // color of (160, 80, 40).
        int statusBarColor = Color.rgb(
            Math.min((int) (Color.red(color)   * 0.8f), 255),
            Math.min((int) (Color.green(color) * 0.8f), 255),
            Math.min((int) (Color.blue(color)  * 0.8f), 255)
        );
        getActivity().getWindow().setStatusBarColor(statusBarColor);
    }

    public void showOverlay() {
        if (getView() == null) {
            return;
        }
        // Showing cancels a pending auto-hide; callers that want the overlay to disappear later
        // must call hideOverlayDelayed afterwards.
        getView().removeCallbacks(mHideOverlayRunnable);
        mIsShowing = true;
        // The reflow button is hidden whenever the overlay is shown.
        binding.viewerBeneathOverlay.textZoomToReflow.setVisibility(View.GONE);

        // When the side menu is configured as always available, showing and hiding the overlay
        // leave its enabled state alone.
        if (!PropertyUtil.isPageSideMenuAlways()) {
            getViewerActivity().getSideMenu().setMenuEnabled(true);
        }

        mCurrentOverlay.showOverlay();
    }

    void showNavigationHint(String message, int navigationEffId) {
        // The hint and the reflow button share the space beneath the overlay; each one's show
        // method hides the other.
        hideReflowButton();
        // The same message already on screen returns without restarting the animation or the hide
        // timer.
        if (binding.viewerBeneathOverlay.textNavigation.isShown() && binding.viewerBeneathOverlay.textNavigation.getText().equals(message)) {
            return;
        }
        binding.viewerBeneathOverlay.textNavigation.setVisibility(View.VISIBLE);
        binding.viewerBeneathOverlay.textNavigation.setText(message);

        // A resource id of 0 or less shows the text without animation.
        if (navigationEffId > 0) {
            binding.viewerBeneathOverlay.textNavigation.startAnimation(AnimationUtils.loadAnimation(getViewerActivity(), navigationEffId));
        }

        // Removing before posting keeps a single pending hide, so the hint disappears
        // HIDE_NAVIGATION_DELAY after the latest call.
        binding.viewerBeneathOverlay.textNavigation.removeCallbacks(mHideNavigationRunnable);
        binding.viewerBeneathOverlay.textNavigation.postDelayed(mHideNavigationRunnable, HIDE_NAVIGATION_DELAY);
    }

    void hideNavigationHint() {
        if (binding.viewerBeneathOverlay.textNavigation.isShown()) {
            binding.viewerBeneathOverlay.textNavigation.removeCallbacks(mHideNavigationRunnable);
            binding.viewerBeneathOverlay.textNavigation.setVisibility(View.GONE);
        }
    }

    void setReflowButtonTextScale(final float scale) {

        if (binding.viewerBeneathOverlay.textZoomToReflow.isShown()) {
            // The label embeds the scale as a whole percentage: 1.5 gives "150%", 0.755 gives
            // "75%".
            String reflowButtonText = getContext().getString(R.string.viewer_reflow_textsize_format, (int) (100 * scale) + "%");
            // The scale is boxed to a Float in the tag so getReflowButtonTextScale can read it
            // back; the tag is only updated while the button is visible.
            binding.viewerBeneathOverlay.textZoomToReflow.setTag(scale);
            binding.viewerBeneathOverlay.textZoomToReflow.setText(reflowButtonText);
        }

        // The listener is set on every call, even when the button is hidden, so a click applies
        // the latest scale passed here.
        binding.viewerBeneathOverlay.textZoomToReflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HBPageView pageView = getViewerActivity().getPageView();
                HBBookForm bookForm = pageView.getBookForm();
                // Only book type 1 reacts to the click; for other types the button stays visible
                // and nothing changes.
                if (pageView.getBookType() == 1) {
                    // Without per-book font sizes the scale is also saved as the shared page font
                    // size.
                    if (!PropertyUtil.isEachBookFontSize()) {
                        PropertyUtil.setPageFontSize(scale);
                    }
                    bookForm.setTextScale(scale);
                    getViewerActivity().getPageViewFragment().setBookForm(bookForm);
                    v.setVisibility(View.GONE);
                }
            }
        });
    }

    float getReflowButtonTextScale() {
        // Returns 1 (no scaling) when the button is hidden or its tag was never set to a Float.
        if (binding.viewerBeneathOverlay.textZoomToReflow.isShown() && binding.viewerBeneathOverlay.textZoomToReflow.getTag() instanceof Float) {
            return (float) binding.viewerBeneathOverlay.textZoomToReflow.getTag();
        } else {
            return 1;
        }
    }

    void showReflowButton() {
        hideNavigationHint();
        // The slide-in animation plays only when the button was hidden; repeated calls while
        // visible just restart the hide timer.
        if (!binding.viewerBeneathOverlay.textZoomToReflow.isShown()) {
            binding.viewerBeneathOverlay.textZoomToReflow.setVisibility(View.VISIBLE);
            binding.viewerBeneathOverlay.textZoomToReflow.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_over_from_bottom));
        }
        binding.viewerBeneathOverlay.textZoomToReflow.removeCallbacks(mHideReflowTextRunnbale);
        binding.viewerBeneathOverlay.textZoomToReflow.postDelayed(mHideReflowTextRunnbale, HIDE_REFLOW_BUTTON_DELAY);
    }

    void hideReflowButton() {
        if (binding.viewerBeneathOverlay.textZoomToReflow.isShown()) {
            binding.viewerBeneathOverlay.textZoomToReflow.removeCallbacks(mHideReflowTextRunnbale);
            binding.viewerBeneathOverlay.textZoomToReflow.setVisibility(View.GONE);
        }
    }

    void hideOverlay() {
        if (getView() == null) {
            return;
        }

        // The pending auto-hide is cancelled and the hint cleared even when the overlay is already
        // hidden or stays up.
        getView().removeCallbacks(mHideOverlayRunnable);

        binding.viewerBeneathOverlay.textNavigation.setVisibility(View.GONE);

        if (!mIsShowing) {
            return; // overlay is already hidden
        }

        // An open bottom menu in the main overlay keeps the overlay shown; mIsShowing stays true
        // so a later call can still hide it.
        if (mMainOverlay.isBottomMenuOpened()) {
            return;
        }

        mIsShowing = false;

        if (!PropertyUtil.isPageSideMenuAlways()) {
            getViewerActivity().getSideMenu().setMenuEnabled(false);
        }

        // Only the current child is told to hide, so in a non-main mode the hidden main fragment
        // is not called again.
        mCurrentOverlay.hideOverlay();
    }

    void hideOverlayDelayed(long duration) {
        if (getView() != null) {
            // Any earlier pending hide is replaced, so the delay always counts from the latest
            // call.
            getView().removeCallbacks(mHideOverlayRunnable);
            if (mIsShowing) { // only schedule while the overlay is shown
                getView().postDelayed(mHideOverlayRunnable, duration);
            }
        }
    }

    /// === Accessor Methods ========================================================================

    public ViewerAboveOverlayFragment getCurrentOverlay() {
        return mCurrentOverlay;
    }

    public OverlayMode getOverlayMode() {
        return mOverlayMode;
    }

    boolean isOverlayShowing() {
        return mIsShowing;
    }

}
