/*
 * Runs the viewer's audio overlay. start() hands in an AudioPlayer and attaches callbacks that
 * move a seek bar and a "current / total" label in whole seconds. The play button toggles
 * playback. The back button rewinds three seconds, and it repeats once a second while
 * long-pressed. Releasing the seek bar seeks to the chosen second. The player is released and the
 * overlay returns to MAIN mode in three cases: a non-looping track reaches its end, the toolbar
 * navigation is pressed, or a reflow event reports state 0.
 */
package jp.co.sydatra.base.ebook.view.page;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.ViewerOverlayAudioBinding;
import jp.co.sydatra.base.ebook.view.page.audio.AudioPlayer;
import jp.co.sydatra.base.ebook.view.widget.Tinter;

import org.greenrobot.eventbus.Subscribe;

public class ViewerAudioPlayerFragment
        extends ViewerOverlay.ViewerAboveOverlayFragment {

    private ViewerOverlayAudioBinding binding;
    /**
     * Delay in milliseconds between repeated clicks during a long press, so a held back button
     * rewinds three seconds each second.
     */
    private static final int REPEAT_INTERVAL = 1000;
    private AudioPlayer mAudioPlayer;
    /**
     * Records that the user wants playback running. It stays true through the temporary pause of a
     * long-press rewind, so lifting the finger resumes playback.
     */
    private boolean mIsAudioPlaying = false;
    /**
     * True while the back button is held during playback. It makes audioPause leave the play/pause
     * icon and mIsAudioPlaying untouched.
     */
    private boolean mIsAudioUndoPressed = false;
    /**
     * Set when a non-looping track reaches its end and cleared by start(). While set, audioPlay
     * does nothing, and onResume sends the overlay back to MAIN.
     */
    private boolean mFinished = false;
    private int mAutoPlayingPageIndex = -1; // -1: not playing; 0,1,2,...: playing

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ViewerOverlayAudioBinding.inflate(getLayoutInflater());
        final RelativeLayout root = binding.getRoot();

        binding.viewerAudioButtonPlay.setOnClickListener(view -> audioPlay());
        binding.viewerBottombarAudio.viewerAudioButtonBack.setOnClickListener(view -> audioBack());

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The player is released before the mode switch, so the audio stops when the overlay
        // closes.
        binding.appbarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                                                  @Override
                                                                  public void onClick(View v) {
                                                                      releaseAudioPlayer();
                                                                      getOverlay().setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
                                                                  }
                                                              }
        );
        binding.appbarToolbar.setNavigationIcon(Tinter.tintDrawable(binding.appbarToolbar.getNavigationIcon(), getContext().getColor(R.color.gray6)));

        binding.viewerBottombarAudio.seekbarAudio.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            // Progress is in seconds. After seeking, playback resumes only if the user had been
            // playing.
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                audioSeek(seekBar.getProgress());
                if (mIsAudioPlaying && mAudioPlayer != null) {
                    mAudioPlayer.play();
                }
            }
        });
        // A long press on the back button turns single rewinds into a repeating rewind.
        addLongClickRepeatChecker(binding.viewerBottombarAudio.viewerAudioButtonBack);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Covers a track that finished while the fragment was not in front: the overlay leaves
        // audio mode on return.
        if (mFinished) {
            getOverlay().setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
        }
    }

    @Override
    public void onDestroy() {
        // Frees the player even when the overlay was never closed through its own controls.
        releaseAudioPlayer();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void showOverlay() {
        // Slides the toolbar and bottom area back to their laid-out positions over 400 ms with a
        // decelerating curve.
        binding.appbar.animate().setDuration(400)
                .setInterpolator(new LinearOutSlowInInterpolator())
                .translationY(0);

        binding.viewerAudioBottomarea.animate().setDuration(400)
                .setInterpolator(new LinearOutSlowInInterpolator())
                .translationY(0);

        getOverlay().setStatusBarColor(getContext().getColor(R.color.gray6));
    }

    @Override
    public void hideOverlay() {
        // Moves the toolbar up and the bottom area down by their own heights, pushing both past
        // the screen edges in 250 ms.
        binding.appbar.animate().setDuration(250)
                .setInterpolator(new FastOutLinearInInterpolator())
                .translationY(-binding.appbar.getHeight());

        binding.viewerAudioBottomarea.animate().setDuration(250)
                .setInterpolator(new FastOutLinearInInterpolator())
                .translationY(binding.viewerAudioBottomarea.getHeight());
    }

    @Subscribe
    public void onReflowStateChangedEvent(ViewerPageViewFragment.ReflowStateChangedEvent event) {
        // Reflow state 0 ends audio mode the same way as the toolbar navigation does.
        if (event.reflowState == 0) {
            releaseAudioPlayer();
            getOverlay().setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
        }
    }

    /**
     * 1、音声プレーヤーページであるか判定。
     * 2、または、レイアウトに型変換の音声プレーヤーページとして、ユーザーに指定されたであるか判定。
     */
    public boolean checkOverlapPlaying(String playerId, int pageIdx, boolean isAuto) {
        // Either condition counts as overlap. For example, with mAutoPlayingPageIndex 2, the call
        // (any id, 2, true) returns true. Requires a player set by start().
        if (mAudioPlayer.getId().equals(playerId)) {
            return true;
        }
        if (isAuto && mAutoPlayingPageIndex == pageIdx) {
            return true;
        }
        return false;
    }

    public void start(AudioPlayer player, boolean loop, boolean isAutoPlay, int nFlowPageIdx) {
        mFinished = false;
        // Looping must be set here because audioUpdate reads isLooping to decide whether reaching
        // the end releases the player.
        player.setLooping(loop);
        player.setListener(new AudioPlayer.Listener() {
            @Override
            public void onPrepared() {
                // Once prepared, audioPlay starts playback from the READY state.
                audioPlay();
            }

            @Override
            public void onFinishPlaying(boolean error) {
                // Reporting the seek bar's maximum drives audioUpdate into its end-of-track
                // branch.
                audioUpdate((int) binding.viewerBottombarAudio.seekbarAudio.getMax());
            }

            @Override
            public void onProgress(float percentage, long currentPosition) {
                // The position is in milliseconds and is cut to whole seconds: 65,900 ms becomes
                // 65, shown as "01:05".
                audioUpdate((int) (currentPosition / 1000));
            }
        });
        if (isAutoPlay) {
            // The page index is recorded only for autoplay, which lets checkOverlapPlaying spot a
            // repeated autoplay of the same page.
            mAutoPlayingPageIndex = nFlowPageIdx;
        }
        mAudioPlayer = player;
        // The duration is rounded up to whole seconds, so a trailing partial second still counts:
        // 61,200 ms gives 61.2, which becomes 62.
        binding.viewerBottombarAudio.seekbarAudio.setMax((int) Math.ceil(player.getDuration() / 1000f));
        audioUpdate(0);
        audioPlay();
    }

    /**
     * The null check lets this run any number of times. Resetting the autoplay index and playing
     * flag means checkOverlapPlaying and the touch handler see no active playback.
     */
    public void releaseAudioPlayer() {
        if (mAudioPlayer != null) {
            mAudioPlayer.setListener(null);
            mAudioPlayer.pause();
            mAudioPlayer.release();
            mAudioPlayer = null;
            mAutoPlayingPageIndex = -1;
            mIsAudioPlaying = false;
        }
    }

    /**
     * 時間情報を更新する
     */
    private void audioUpdate(int time) {
        // The total time is taken from the seek bar maximum set in start().
        binding.viewerBottombarAudio.textPlaytime.setText(String.format(
                "%s / %s",
                getTimeText(time),
                getTimeText(Math.round(binding.viewerBottombarAudio.seekbarAudio.getMax()))));
        binding.viewerBottombarAudio.seekbarAudio.setProgress(time);

        // A time at or past the maximum marks the end of the track. A looping player keeps going.
        if (time >= Math.round(binding.viewerBottombarAudio.seekbarAudio.getMax())) {
            if (!mAudioPlayer.isLooping()) {
                mFinished = true;
                // Release happens at once, so audio stops immediately. The mode switch follows 500
                // ms later on the main thread.
                releaseAudioPlayer();

                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        getOverlay().setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
                    }
                }, 500);
            }
        }
    }

    private void audioPlay() {
        // Once the track has finished, nothing plays until start() clears the flag.
        if (mFinished) {
            return;
        }
        // Acts as a toggle. PLAYING pauses. READY or PAUSING plays and shows the pause icon.
        // RELEASED only shows the play icon. Any other state does nothing.
        switch (mAudioPlayer.getPlayerState()) {
            case PLAYING:
                audioPause();
                break;
            case READY:
            case PAUSING:
                binding.viewerAudioButtonPlay.setImageResource(R.drawable.pause);
                binding.viewerAudioButtonProgress.setVisibility(View.VISIBLE);
                mAudioPlayer.play();
                mIsAudioPlaying = true;
                break;
            case RELEASED:
                binding.viewerAudioButtonPlay.setImageResource(R.drawable.play);
                binding.viewerAudioButtonProgress.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void audioPause() {
        // During a long-press rewind the player pauses but the UI keeps showing playback, so
        // ACTION_UP can resume it.
        if (!mIsAudioUndoPressed) {
            binding.viewerAudioButtonPlay.setImageResource(R.drawable.play);
            binding.viewerAudioButtonProgress.setVisibility(View.INVISIBLE);
            mIsAudioPlaying = false;
        }
        mAudioPlayer.pause();
    }

    /**
     * シークする
     */
    private void audioSeek(int time) {
        if (mAudioPlayer != null) {
            // The seek takes milliseconds, so 42 seconds becomes 42,000.
            mAudioPlayer.seekByMillisecond(time * 1000);
            audioUpdate(time);
        }
    }

    /**
     * バック
     */
    private void audioBack() {
        // Rewinds three seconds without going below zero: progress 10 gives 7, and progress 2
        // gives 0.
        audioSeek(Math.max(0, binding.viewerBottombarAudio.seekbarAudio.getProgress() - 3));
    }

    private static String getTimeText(int time) {
        // Splits seconds into parts, and hours appear only when non-zero. For example, 3725 gives
        // "01:02:05" and 125 gives "02:05".
        int hour = time / 3600;
        int minute = (time - hour * 3600) / 60;
        int second = time % 60;
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }
    }

    /**
     * Repeats clicks on the view while it is long-pressed, pausing playback during the press.
     */
    private void addLongClickRepeatChecker(final View view) {
        // The runnable reposts itself every REPEAT_INTERVAL. Checking the flag first ends the loop
        // once the finger lifts.
        final Handler handler = new Handler(Looper.getMainLooper());
        // A mutable holder lets the anonymous listeners share one flag, since captured locals
        // cannot be reassigned.
        final BooleanWrapper isPressed = new BooleanWrapper(false);
        final Runnable repeatRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isPressed.value) {
                    return;
                }
                view.performClick();
                handler.postDelayed(this, REPEAT_INTERVAL);
            }
        };
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isPressed.value = true;
                // The first repeat click fires right away. Returning true consumes the long click,
                // so no extra click fires on release.
                handler.post(repeatRunnable);
                return true;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting or cancelling stops the repeat. If the user was playing, audioPlay
                // resumes from the PAUSING state.
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    isPressed.value = false;

                    if (mIsAudioPlaying) {
                        mIsAudioUndoPressed = false;
                        audioPlay();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Pausing on touch down keeps playback paused while rewinds repeat. ACTION_UP
                    // or ACTION_CANCEL resumes it.
                    if (mIsAudioPlaying) {
                        mIsAudioUndoPressed = true;
                        audioPause();
                    }
                }
                // Returning false leaves normal touch handling in place, so the click and
                // long-click listeners still fire.
                return false;
            }
        });
    }

    private static class BooleanWrapper {
        public boolean value;

        public BooleanWrapper(boolean value) {
            this.value = value;
        }
    }
}
