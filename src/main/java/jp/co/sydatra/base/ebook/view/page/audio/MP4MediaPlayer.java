/*
 * Plays a media source by copying its bytes into a file in the viewer temp directory and handing
 * that file to an Android MediaPlayer, which the constructor prepares synchronously. The mState
 * field moves between RELEASED, READY, PLAYING and PAUSING. play and pause drive the player and
 * start or stop a main-thread progress poll. Completion either restarts playback from zero when
 * looping is set, or returns the state to READY. release is the end of the lifecycle, and finalize
 * calls it as a fallback.
 */
package jp.co.sydatra.base.ebook.view.page.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.sydatra.base.ebook.util.DirectoryUtil;

public class MP4MediaPlayer implements AudioPlayer {

	/**
	 * Created once in the constructor; after release() it must not be driven again, which is why
	 * most calls check mState first.
	 */
	private final MediaPlayer mMediaPlayer;
	private final Handler mHandler;
	private Listener mListener;
	/**
	 * Starts as RELEASED, so play() does nothing until the prepared callback sets READY.
	 */
	private AudioPlayerState mState = AudioPlayerState.RELEASED;
	private String mId = null;
	private boolean mLooping = false;
	/**
	 * Separate from mState so that a second release() does not call MediaPlayer.release() again,
	 * even though mState is always reset.
	 */
	private boolean mReleased = false;

	/*
	 * Commands
	 */
	private Runnable mUpdateTimeRunnable = new Runnable() {
		@Override
		public void run() {
			// Reschedules itself every 100 ms only while a listener is set and the player is
			// playing, so the loop ends on its own after pause or completion. For example,
			// position 1500 of duration 6000 reports 0.25 and 1500.
			if (mListener != null && mMediaPlayer.isPlaying()) {
				final int crrPosition = mMediaPlayer.getCurrentPosition();
				mListener.onProgress((float) crrPosition / mMediaPlayer.getDuration(), crrPosition);
				mHandler.postDelayed(this, 100);
			}
		}
	};

	/*
	 * Constructor and Finalizer
	 */
	public MP4MediaPlayer(SeekableDataSource dataSource, String source) throws IOException {
		File file = new File(DirectoryUtil.getViewerTempDir(), source);
		// Registers the file for removal when the JVM exits. createNewFile returns false for an
		// existing file, but the stream below truncates it anyway.
		file.deleteOnExit();
		file.createNewFile();
		FileOutputStream fileoutputStream = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int readSize, position = 0;
		// Each pass re-seeks to the absolute byte count written so far, so the copy does not
		// depend on get() advancing the position. The loop stops on the first read that returns 0
		// or less.
		dataSource.seek(0, SeekableDataSource.Whence.BEGIN);
		while ((readSize = dataSource.get(buffer)) > 0) {
			position += readSize;
			fileoutputStream.write(buffer, 0, readSize);
			dataSource.seek(position, SeekableDataSource.Whence.BEGIN);
		}
		fileoutputStream.close();

		mHandler = new Handler(Looper.getMainLooper());

		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// pause() moves the state out of PLAYING, so that play() passes its state check
				// and calls start() again.
				if ( mLooping) {
					pause();
					mMediaPlayer.seekTo(0);
					play();
				} else {
					mState = AudioPlayerState.READY;
				}
				if (mListener != null) {
					mListener.onFinishPlaying(mLooping);
				}
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning false lets MediaPlayer go on to call the completion listener after an
				// error.
				return false;
			}
		});
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mState = AudioPlayerState.READY;
				if (mListener != null) {
					mListener.onPrepared();
				}
			}
		});

		mMediaPlayer.setDataSource(file.getPath());
		mMediaPlayer.prepare();
	}

	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}

	/*
	 * Interface Implementation.
	 */

	@Override
	public void play() {
		if (null != mState && AudioPlayerState.RELEASED != mState &&
				AudioPlayerState.PLAYING != mState) {
			mMediaPlayer.start();
			mState = AudioPlayerState.PLAYING;
			mHandler.postDelayed(mUpdateTimeRunnable, 100);
		}
	}

	@Override
	public void pause() {
		if (null != mState && AudioPlayerState.PLAYING == mState) {
			mMediaPlayer.pause();
			mHandler.removeCallbacks(mUpdateTimeRunnable);
			mState = AudioPlayerState.PAUSING;
		}
	}

	@Override
	public void release() {
		if (!mReleased) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				mHandler.removeCallbacks(mUpdateTimeRunnable);
			}
			mMediaPlayer.release();
			mReleased = true;
		}
		mState = AudioPlayerState.RELEASED;
	}

	@Override
	public void seekByProgress(float percentage) {
		// Converts a 0 to 1 fraction into milliseconds, for example 0.5 of 240000 ms seeks to
		// 120000.
		mMediaPlayer.seekTo((int) (percentage * mMediaPlayer.getDuration()));
	}

	@Override
	public void seekByMillisecond(long timeMs) {
		mMediaPlayer.seekTo((int) timeMs);
	}

	@Override
	public void seekOffsetByMillisecond(long offsetMs) {
		// A negative offset moves backwards from the current position.
		mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition() + (int) offsetMs);
	}

	@Override
	public void setPlaybackSpeeed(float playbackSpeed) {

	}

	@Override
	public void setListener(Listener listener) {
		mListener = listener;
	}

	@Override
	public void setId(String id) {
		mId = id;
	}

	@Override
	public void setLooping(boolean looping) {
		mLooping = looping;
	}

	@Override
	public long getDuration() {
		return mMediaPlayer.getDuration();
	}

	@Override
	public AudioPlayerState getPlayerState() {
		return mState;
	}

	@Override
	public float getProgress() {
		return mMediaPlayer.getCurrentPosition();
	}

	@Override
	public long getProgressMillisecond(){
		return mMediaPlayer.getCurrentPosition();
	}

	@Override
	public float getPlaybackSpeed() {
		return 1.0f;
	}

	@Override
	public String getId() {
		return mId;
	}

	@Override
	public boolean isLooping() {
		return mLooping;
	}
}
