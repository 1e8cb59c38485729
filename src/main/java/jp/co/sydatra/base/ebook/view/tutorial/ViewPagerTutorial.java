/*
 * Shows the tutorial as a full-screen dialog holding a ViewPager2 with one or two WebView pages
 * and matching tabs. The page count depends on HyBookDefine.UPDATE_INFO. tutorialShow starts it:
 * it flags the tutorial as showing, notifies an optional ViewPagerTutorialListener, and shows the
 * dialog. The host's orientation is locked in onStart and released in onStop. onDismiss clears the
 * flag and reports the finish once to the listener.
 */
package jp.co.sydatra.base.ebook.view.tutorial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.tabs.TabLayoutMediator;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.ViewpagerTutorialBinding;
import jp.co.sydatra.base.ebook.util.DeviceUtil;
import jp.co.sydatra.base.ebook.util.DisplaySizeUtil;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.OrientationManager;

public class ViewPagerTutorial extends BaseDialogFragment {

    public interface ViewPagerTutorialListener {

        public void onTutorialStart();
        public void onTutorialFinished();
    }


    public static final int TYPE_TUTORIAL = 1;

    private ViewpagerTutorialBinding binding;

    protected boolean mIsShowing = false;
    protected Activity mActivity;
    protected boolean mIsFromLeftMenu = false;
    /**
     * This listener is separate from the DialogListener handed to tutorialShow, which goes to the
     * base class. It hides any inherited field of the same name.
     */
    protected ViewPagerTutorialListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.TutorialDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.AnimationFadeInOutView;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = ViewpagerTutorialBinding.inflate(getLayoutInflater());
        binding.viewpagerTutorialViewpager.setAdapter(new ViewPagerTutorialAdapter(getActivity()));
        // Coming from the left menu opens the tutorial page, index 1. With a single page,
        // ViewPager2 clamps that index to 0.
        binding.viewpagerTutorialViewpager.setCurrentItem(mIsFromLeftMenu ? 1 : 0);

        // Tab texts must follow the adapter's positions: the update page is position 0 only when
        // UPDATE_INFO is set.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(binding.viewpagerTutorialTabs, binding.viewpagerTutorialViewpager, (tab, position) -> {
            if (HyBookDefine.UPDATE_INFO && position == 0) {
                tab.setText(R.string.tutorial_update);
            } else {
                tab.setText(R.string.tutorial_tutorial);
            }
        });
        tabLayoutMediator.attach();

        if (!HyBookDefine.UPDATE_INFO) {
            // 更新情報、TutorialのTabをなくすので、選択色を元に戻す
            binding.viewpagerTutorialTabs.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.appcolor));
            // The selected and unselected text colors are the same, so the lone tab is drawn in
            // the default toolbar color.
            binding.viewpagerTutorialTabs.setTabTextColors(ContextCompat.getColor(getContext(), R.color.toolbar_text_color_default),
                    ContextCompat.getColor(getContext(), R.color.toolbar_text_color_default));
        }

        binding.viewpagerTutorialFinish.setOnClickListener(v -> {
            finishTutorial();
        });

        return binding.getRoot();
    }

    public class ViewPagerTutorialAdapter extends FragmentStateAdapter {
        ViewPagerTutorialAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public int getItemCount() {
            // One page without update information, two with it.
            return HyBookDefine.UPDATE_INFO ? 2 : 1;
        }

        @Override
        public Fragment createFragment(int position) {
            // A new fragment is built for each position the adapter asks for, mirroring the order
            // of getTutorialContentFragments.
            if (HyBookDefine.UPDATE_INFO && position == 0) {
                return new TutorialContents.UpdateInformationFragment();
            }
            return new TutorialContents.TutorialFragment();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the dialog exists, since the resize works on getDialog().
        changeDialogDisplayMetrics();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied in every onStart, so the lock comes back after the tutorial returns from the
        // background.
        if (!DeviceUtil.isTablet()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            OrientationManager.setActivityOrientationLocked(getActivity(), true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Released in every onStop, even when the dialog is only hidden behind another activity.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        OrientationManager.setActivityOrientationLocked(getActivity(), false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding keeps the fragment from holding on to a destroyed view hierarchy.
        binding = null;
    }

    private void changeDialogDisplayMetrics() {
        if (!DeviceUtil.isTablet() || !DeviceUtil.isScreenSizeXLarge(getContext())) {
            return;
        }

        Dialog dialog = getDialog();

        if (dialog.getWindow() == null) {
            return;
        }

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        DisplayMetrics dm = getResources().getDisplayMetrics();

        if (dm.widthPixels > dm.heightPixels) {
            lp.width = (int) ((dm.widthPixels * 0.75) - DisplayUtil.getPixelIntForDP(16));
        } else {
            lp.width = dm.widthPixels - DisplayUtil.getPixelIntForDP(16);
        }

        lp.height = DisplaySizeUtil.getDisplaySize(getActivity()).y;
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mIsShowing = false;
        // The listener is told once and then cleared, so it must be set again before the next
        // tutorialShow to receive onTutorialStart.
        if (mListener != null)
            mListener.onTutorialFinished();
        mListener = null;
        super.onDismiss(dialog);
    }

    public void tutorialShow(FragmentManager fm, boolean isFromLeftMenu, BaseDialogFragment.DialogListener listener) {
        mIsShowing = true;
        mIsFromLeftMenu = isFromLeftMenu;
        // onTutorialStart fires before the dialog is shown, and only if a listener was set
        // beforehand.
        if (mListener != null)
            mListener.onTutorialStart();
        super.show(fm, ViewPagerTutorial.TYPE_TUTORIAL , new Bundle(), listener);
    }

    /**
     * 直接呼ばないでください、呼ぶとチュートリアルのライフサイクルが崩れます（不具合の元）
     */
    @Deprecated
    @Override
    public void show(FragmentManager manager, int type, Bundle addArgs, DialogListener listener) {
        super.show(manager, type, addArgs, listener);
    }

    public void finishTutorial() {
        // Orientation is restored by onStop and the listener is notified by onDismiss, so
        // dismissing is all this method does.
        dismiss();
    }

    public boolean isShowing() {
        // Reflects the flag set by tutorialShow and cleared in onDismiss.
        return mIsShowing;
    }

    public void setViewPagerTutorialListener(ViewPagerTutorialListener listener) {
        mListener = listener;
    }
}
