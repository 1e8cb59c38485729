/*
 * Runs the trace-zoom overlay: a toolbar, a play/pause button, an auto-play speed seek bar and a
 * mask-transparency switch over the page view. startAutoPlay posts mAutoPlayRunnable, which
 * advances the viewport; while playing, each PageViewportChangedEvent reposts it after
 * mAutoPlayInterval until stopAutoPlay removes it. All posting goes through the bottom-area view,
 * so removeCallbacks on that view cancels the pending step. The view binding exists only between
 * onCreateView and onDestroyView, and onStop stops auto-play and resets the zoom.
 */
package jp.co.sydatra.base.ebook.view.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.ViewerOverlayTracezoomBinding;
import jp.co.sydatra.base.ebook.util.PropertyUtil;

import org.greenrobot.eventbus.Subscribe;

/**
 * トレースズーム用のオーバーレイ実装
 */
public class ViewerTraceZoomFragment extends ViewerOverlay.ViewerAboveOverlayFragment {

    /**
     * Set in onCreateView and cleared in onDestroyView, so view access is valid only between them.
     */
    private ViewerOverlayTracezoomBinding binding;

    /**
     * Delay in ms between viewport steps; 1000 matches the 1.0 written to the speed label at
     * start.
     */
    private long mAutoPlayInterval = 1000;
    private boolean mIsAutoPlaying = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = ViewerOverlayTracezoomBinding.inflate(getLayoutInflater());
        binding.viewerTracezoomButtonPlay.setOnClickListener(view -> {
            if (mIsAutoPlaying) {
                stopAutoPlay();
            } else {
                startAutoPlay();
            }
        });
        // 半透明制御
        binding.viewerTracezoomMask.setOnCheckedChangeListener((button, isOn) -> {
            // The value is applied to the page view at once and also persisted, so
            // onActivityCreated can restore it next time.
            getViewerActivity().getPageView().setMaskTransparency(isOn);
            PropertyUtil.setPageTraceZoomMaskTransparent(isOn);
        });
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // コントロールに対応するイベント
        binding.appbarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 戻るボタンの処理
                // The overlay is taken first: resetting the zoom switches it to MAIN, which
                // detaches this fragment.
                ViewerOverlay overlay = getOverlay();
                getViewerActivity().getPageView().zoomToDefault();
                overlay.setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
            }
        });

        // トレースズームモード用
        binding.viewerTracezoomBottombar.textAutoplayspeed.setText(getContext().getString(R.string.viewer_tracezoom_play_speed, 1.0f));
        // Called here to put the flag, button icon and progress view into the stopped state.
        stopAutoPlay();
        // 自動再生速度のシークバー設定
        binding.viewerTracezoomBottombar.seekbarAutoplayspeed.setMin(1.0f);
        binding.viewerTracezoomBottombar.seekbarAutoplayspeed.setMax(60.0f);
        // Progress maps to the interval as progress × 500 ms, so the 1–60 range covers 500 ms to
        // 30 s; the starting value of 2 gives 1000 ms.
        binding.viewerTracezoomBottombar.seekbarAutoplayspeed.setProgress(2.0f);
        // シークバーをタッチしたときのリスナ
        binding.viewerTracezoomBottombar.seekbarAutoplayspeed.setOnSeekChangeListener(
                new OnSeekChangeListener() {

                    // いじっている途中
                    @Override
                    public void onSeeking(SeekParams seekParams) {
                        IndicatorSeekBar seekBar = seekParams.seekBar;
                        // Updated while dragging, so the label and the next scheduled step use the
                        // new speed; for example, progress 7 gives 3500 ms, passed to the label as
                        // 3.5.
                        mAutoPlayInterval = seekBar.getProgress() * 500;
                        binding.viewerTracezoomBottombar.textAutoplayspeed.setText(
                                getContext().getString(R.string.viewer_tracezoom_play_speed,
                                        mAutoPlayInterval / 1000.0f));
                    }

                    // 指をはなしたとき
                    @Override
                    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                        mAutoPlayInterval = seekBar.getProgress() * 500;
                        binding.viewerTracezoomBottombar.textAutoplayspeed.setText(
                                getContext().getString(R.string.viewer_tracezoom_play_speed,
                                        mAutoPlayInterval / 1000.0f));
                    }

                    // 最初に指を触れたとき
                    @Override
                    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                        // 処理なし
                    }
                });
        // マスク制御
        boolean maskTransparent = PropertyUtil.isPageTraceZoomMaskTransparent();
        // Restores the saved mask state to both the page view and the switch.
        getViewerActivity().getPageView().setMaskTransparency(maskTransparent);
        binding.viewerTracezoomMask.setChecked(maskTransparent);
    }

    @Override
    public void onStop() {
        // Leaving the screen cancels any pending step and returns the page to its default zoom.
        super.onStop();
        // 念のためストップ
        stopAutoPlay();
        // デフォルトに設定する
        getViewerActivity().getPageView().zoomToDefault();
    }

    /**
     * コントローラーをすべて表示します。
     */
    @Override
    public void showOverlay() {
        // Both bars slide back to translationY 0 over 400 ms.
        binding.appbar.animate()
                .setDuration(400)
                .setInterpolator(new LinearOutSlowInInterpolator())
                .translationY(0);
        binding.viewerTracezoomBottomarea.animate()
                .setDuration(400)
                .setInterpolator(new LinearOutSlowInInterpolator())
                .translationY(0);
        // オーバーレイ表示時に色を合わせる
        getOverlay().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.gray3));
    }

    /**
     * コントローラーをすべて非表示にします。
     */
    @Override
    public void hideOverlay() {
        // The bars slide out by their own height, the app bar up and the bottom area down, over
        // 250 ms; each height is read at call time.
        binding.appbar.animate()
                .setDuration(250)
                .setInterpolator(new FastOutLinearInInterpolator())
                .translationY(-binding.appbar.getHeight());
        binding.viewerTracezoomBottomarea.animate()
                .setDuration(250)
                .setInterpolator(new FastOutLinearInInterpolator())
                .translationY(binding.viewerTracezoomBottomarea.getHeight());
    }

    /**
     * トレースズームの表示位置が移動されたときに起動
     */
    @Subscribe
    public void onPageViewportChangedEvent(ViewerPageViewFragment.PageViewportChangedEvent event) {
        // Run the auto-play runnable after this viewport.
        if (mIsAutoPlaying && mAutoPlayInterval > 0) {
            // Before doing it, remove the last one.
            binding.viewerTracezoomBottomarea.removeCallbacks(mAutoPlayRunnable);
            // The previous post is removed first, so at most one step is pending and repeated
            // events restart the delay instead of queuing extra steps.
            binding.viewerTracezoomBottomarea.postDelayed(mAutoPlayRunnable, mAutoPlayInterval);
        }
    }

    /**
     * Auto-playで次の表示位置へ進むRunnable
     */
    private Runnable mAutoPlayRunnable = new Runnable() {
        // This runnable does not repost itself; the chain continues only when the viewport move
        // produces a PageViewportChangedEvent.
        @Override
        public void run() {
            // 処理内容としては次の画面へ送る
            getViewerActivity().getPageView().nextViewport();
        }
    };

    public void startAutoPlay() {
        // Does nothing when already playing, so a second call cannot post a second runnable.
        if (!mIsAutoPlaying) {
            mIsAutoPlaying = true;
            // 再生から停止のイメージへ
            binding.viewerTracezoomButtonPlay.setImageResource(R.drawable.pause);
            // プログレスの表示
            binding.viewerTracezoomProgress.setVisibility(View.VISIBLE);
            // オートプレイ開始
            binding.viewerTracezoomBottomarea.postDelayed(mAutoPlayRunnable, mAutoPlayInterval);
            // オーバーレイを消す
            getOverlay().hideOverlay();
        }
    }

    public void stopAutoPlay() {
        // Has no guard, so repeated calls leave the same stopped state; onActivityCreated also
        // uses it to set the initial look.
        mIsAutoPlaying = false;
        // 停止から再生のイメージへ
        binding.viewerTracezoomButtonPlay.setImageResource(R.drawable.play);
        // プログレスの非表示
        binding.viewerTracezoomProgress.setVisibility(View.INVISIBLE);
        // オートプレイ停止
        binding.viewerTracezoomBottomarea.removeCallbacks(mAutoPlayRunnable);
    }
}
