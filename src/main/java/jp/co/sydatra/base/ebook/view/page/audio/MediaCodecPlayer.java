/*
 * Decodes the audio from an MP3DataExtractor with MediaCodec on a background task and streams the
 * PCM output to an AudioTrack. The constructor rejects sources that fail to start or whose MIME
 * type no codec lists. play starts a new MediaCodecPlayerTask and pause cancels it. The playback
 * position lives in the extractor, so a later play resumes where decoding stopped and seeks take
 * effect on the next read. The task holds the monitor of this object while it decodes, and
 * release() takes the same monitor. As a result, the extractor is released only after any running
 * decode loop has exited.
 */
package jp.co.sydatra.base.ebook.view.page.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.ByteBuffer;

import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;

import trikita.log.Log;

public class MediaCodecPlayer implements AudioPlayer {

	private final MP3DataExtractor mExtractor;
	private final Handler mHandler;
	private Listener mListener;
	private MediaCodecPlayerTask mPlayingTask;
	/**
	 * Starts as READY because the constructor has already validated the source, unlike the
	 * MediaPlayer-based player.
	 */
	private AudioPlayerState mState = AudioPlayerState.READY;
	private String mId = null;
	private boolean mLooping = false;
	/**
	 * The last progress and time sent to the listener, used by onProgressUpdate to throttle
	 * notifications.
	 */
	private float mNotifiedProgress = 0;
	private long mNotifiedTimeMs = 0;
	private MediaFormat mFormat;

	private static final long MIN_NOTIFY_TIME_MS_INTERVAL = 1000;
	private static final float MIN_NOTIFY_PROGRESS_INTERVAL = 0.0001f;

	///
	/// Constructor and Finalizer
	///
	MediaCodecPlayer(SeekableDataSource dataSource) throws IOException, IllegalArgumentException {
		mExtractor = new MP3DataExtractor(dataSource);
		if (!mExtractor.start()) {
			throw new IllegalArgumentException("Cannot load media file!");
		}

		AudioDataExtractor.AudioMetaData metadata = mExtractor.getMetaData();
		if (!supportsAudioForType(metadata.mimeType)) {
			throw new IllegalArgumentException("Not supported file type!");
		}
		// Built from the extractor metadata. The task's createAudioTrack reads the sample rate and
		// channel count back from it.
		mFormat = MediaFormat.createAudioFormat(metadata.mimeType, metadata.sampleRate, metadata.channelCount);
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	protected void finalize() throws Throwable {
		release();

		super.finalize();
	}

	/**
	 * Returns true if any installed codec, encoder or decoder alike, lists exactly this MIME
	 * string. The comparison is case-sensitive.
	 */
	public static boolean supportsAudioForType(String mime) {
		MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
		for (MediaCodecInfo info : codecInfos) {
			String[] types = info.getSupportedTypes();
			for (String type : types) {
				if (type.equals(mime)) {
					return true;
				}
			}
		}
		return false;
	}

	///
	/// Interface Implementation.
	///
	@Override
	public void play() {
		// The mPlayingTask check stops a second task from starting. After pause() clears it, a new
		// task may start and then block on the monitor until the cancelled one finishes.
		if (null != mState && AudioPlayerState.RELEASED != mState &&
				null == mPlayingTask) {
			mPlayingTask = new MediaCodecPlayerTask();
			mPlayingTask.executeParallel();
			mState = AudioPlayerState.PLAYING;
		}
	}

	@Override
	public void pause() {
		if (null != mState && AudioPlayerState.PLAYING == mState && null != mPlayingTask) {
			// Cancels without interrupting. The decode loop sees isCancelled() on its next
			// iteration and exits.
			mPlayingTask.cancel(false);
			mPlayingTask = null;
			mState = AudioPlayerState.PAUSING;
		}
	}

	@Override
	public void release() {
		if (null != mPlayingTask) {
			mPlayingTask.cancel(false);
			mPlayingTask = null;
		}
		// Waits until any decode loop holding the same monitor has exited before the extractor is
		// released.
		synchronized (this) {
			try {
				mExtractor.release();
			} catch (IOException e) {
				Log.e(e);
			}
		}
		mState = AudioPlayerState.RELEASED;
	}

	@Override
	public void setPlaybackSpeeed(float playbackSpeed) {
	}

	@Override
	public void seekByProgress(float percentage) {
		try {
			// durationUs is in microseconds, for example 0.5 of 180000000 us seeks to 90000000 us.
			mExtractor.seekTo((long) (percentage * (mExtractor.getMetaData().durationUs)));
		} catch (IOException e) {
			Log.e(e);
		}
	}

	@Override
	public void seekByMillisecond(long timeMs) {
		try {
			// The extractor works in microseconds, so milliseconds are multiplied by 1000.
			mExtractor.seekTo(timeMs * 1000);
		} catch (IOException e) {
			Log.e(e);
		}
	}

	@Override
	public void seekOffsetByMillisecond(long offsetMs) {
		try {
			mExtractor.seekTo(mExtractor.getCurrentTime() + offsetMs * 1000);
		} catch (IOException e) {
			Log.e(e);
		}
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
		return mExtractor.getMetaData().durationMs;
	}

	@Override
	public float getProgress() {
		try {
			// Both values are in microseconds, so the result is a 0 to 1 fraction. Any IOException
			// falls through to 0.
			return (float) mExtractor.getCurrentTime() / mExtractor.getMetaData().durationUs;
		} catch (IOException e) {
			Log.e(e);
		}
		return 0;
	}

	@Override
	public long getProgressMillisecond() {
		try {
			return mExtractor.getCurrentTime() / 1000;
		} catch (IOException e) {
			Log.e(e);
		}
		return 0;
	}

	@Override
	public AudioPlayerState getPlayerState() {
		return mState;
	}

	@Override
	public float getPlaybackSpeed() {
		return 1;
	}

	@Override
	public String getId() {
		return mId;
	}

	@Override
	public boolean isLooping() {
		return mLooping;
	}

	private static AudioTrack createAudioTrack(MediaFormat format) {
		int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
		// Any channel count other than 2 is treated as mono. Samples are always 16-bit PCM, and
		// the buffer is the platform minimum for that configuration.
		int channelConfig = (channelCount == 2) ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		int minBufSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
		return returnAudioTrack(sampleRate, channelConfig, audioFormat, minBufSize);
	}

	private static AudioTrack returnAudioTrack(int sampleRate, int channelConfig, int audioFormat, int minBufSize) {
		AudioFormat audioFormatObj = new AudioFormat.Builder()
				.setSampleRate(sampleRate)
				.setEncoding(audioFormat)
				.setChannelMask(channelConfig)
				.build();

		return new AudioTrack.Builder()
				.setAudioFormat(audioFormatObj)
				.setBufferSizeInBytes(minBufSize)
				.setTransferMode(AudioTrack.MODE_STREAM)
				.build();
	}

	private static AudioTrack audioTrackUtil(int sampleRate, int channelConfig, int audioFormat, int minBufSize) {
		return new AudioTrack(
				AudioManager.STREAM_MUSIC,
				sampleRate,
				channelConfig,
				audioFormat,
				minBufSize,
				AudioTrack.MODE_STREAM);
	}

	/**
	 * Null-tolerant, so it can be called from the finally block even if track creation failed.
	 */
	private static void releaseAudioTrack(AudioTrack track) {
		if (null != track) {
			track.flush();
			track.stop();
			track.release();
		}
	}

	private class MediaCodecPlayerTask extends AsyncTaskCompat<SeekableDataSource, Long, Boolean> {

		MediaCodecPlayerTask() {
			super(ExecutorType.General);
		}

		@Override
		protected Boolean doInBackground(SeekableDataSource... params) {
			// Raises the priority of the worker thread to reduce audio underruns while it decodes.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

			AudioTrack audioTrack = createAudioTrack(mFormat);

			boolean finished = false;
			// Holding the monitor of the outer instance for the whole decode makes release() wait
			// for this loop to finish.
			synchronized (MediaCodecPlayer.this) {
				MediaCodec codec = null;
				try {
					codec = MediaCodec.createDecoderByType(mFormat.getString(MediaFormat.KEY_MIME));
					codec.configure(mFormat, null, null, 0);
					codec.start();
					audioTrack.play();

					// Waits of 1 ms on each dequeue keep the loop responsive to cancellation.
					final long kTimeOutUs = 1000;
					MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
					boolean sawInputEOS = false;
					boolean sawOutputEOS = false;
					// Counts iterations since the last non-empty output buffer. After 10 in a row
					// without output, the loop gives up even without end of stream.
					int noOutputCounter = 0;
					int noOutputCounterLimit = 10;
					while (!isCancelled() && !Thread.interrupted() &&
							!sawOutputEOS && noOutputCounter < noOutputCounterLimit) {
						noOutputCounter++;

						// Feed more data to the input buffers.
						if (!sawInputEOS) {
							int inputBufIndex = codec.dequeueInputBuffer(kTimeOutUs);
							if (inputBufIndex >= 0) {
								ByteBuffer dstBuf = codec.getInputBuffer(inputBufIndex);

								int sampleSize = mExtractor.readSampleData(dstBuf);
								if (sampleSize < 0) {
									sawInputEOS = true;
									codec.queueInputBuffer(inputBufIndex, 0, 0, 0,
											MediaCodec.BUFFER_FLAG_END_OF_STREAM);
								} else {
									codec.queueInputBuffer(inputBufIndex, 0, sampleSize, 0, 0);
									// The extractor time in microseconds becomes milliseconds, for
									// example 2500000 becomes 2500.
									publishProgress(mExtractor.getCurrentTime() / 1000);
								}
							}
						}

						// Get output data, and send them to AudioTrack
						final int res = codec.dequeueOutputBuffer(info, kTimeOutUs);
						switch (res) {
							case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
								Log.d("New format " + codec.getOutputFormat());
								releaseAudioTrack(audioTrack);
								// Rebuilds the track to match the sample rate and channel count
								// the decoder actually produces.
								audioTrack = createAudioTrack(codec.getOutputFormat());
								audioTrack.play();
								break;
							case MediaCodec.INFO_TRY_AGAIN_LATER:
								Log.d("dequeueOutputBuffer timed out! " + info);
								break;
							default:
								if (info.size > 0) {
									// reset
									noOutputCounter = 0;
								}

								ByteBuffer buf = codec.getOutputBuffer(res);
								// Copies only info.size bytes out of the codec buffer before
								// releasing it back to the codec.
								byte[] chunk = new byte[buf.capacity()];
								buf.get(chunk, 0, info.size);
								buf.clear();
								if (info.size > 0) {
									audioTrack.write(chunk, 0, info.size);
								}
								codec.releaseOutputBuffer(res, false);
								break;
						}

						// All decoded frames have been rendered, we can stop playing now
						if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
							Log.d("OutputBuffer BUFFER_FLAG_END_OF_STREAM");
							if (mLooping) {
								// Restarts from the first frame. The flush discards queued data,
								// and the fresh BufferInfo clears the end-of-stream flag. Without
								// it, a later timed-out dequeue would leave the old flag set and
								// trigger this branch again.
								mExtractor.seekToFirstFrame();

								codec.flush();
								info = new MediaCodec.BufferInfo();

								sawInputEOS = false;
								sawOutputEOS = false;
								// The looping notice is posted to the main thread because this
								// code runs on the worker thread.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (mListener != null) {
											mListener.onFinishPlaying(true);
										}
									}
								});
							} else {
								sawOutputEOS = true;
								// Only a natural, non-looping end makes doInBackground return
								// true. A cancel, the no-output limit or an IOException returns
								// false.
								finished = true;
							}
						}
					}
				} catch (IOException e) {
					Log.e("CANNOT PLAY AUDIO!!", e);
				} finally {
					// Runs on every exit path so the codec and the audio track are released even
					// after cancellation or an error.
					if (null != codec) {
						codec.flush();
						codec.stop();
						codec.release();
					}
					releaseAudioTrack(audioTrack);
				}
			}
			return finished;
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			if (mListener != null) {
				final long crrTimeMs = values[0];
				final long durationMs = mExtractor.getMetaData().durationMs;
				final float crrProgress = ((float) crrTimeMs / durationMs);
				// Notifies when either the fraction or the time moves past its threshold. For
				// example, in a 600000 ms track, a 100 ms step changes progress by about 0.00017,
				// which exceeds 0.0001, so it is reported.
				if (Math.abs(crrProgress - mNotifiedProgress) > MIN_NOTIFY_PROGRESS_INTERVAL ||
						Math.abs(crrTimeMs - mNotifiedTimeMs) > MIN_NOTIFY_TIME_MS_INTERVAL) {
					mListener.onProgress(crrProgress, crrTimeMs);
					mNotifiedProgress = crrProgress;
					mNotifiedTimeMs = crrTimeMs;
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only the current task clears mPlayingTask and resets PLAYING to READY, so a task
			// that has since been replaced changes nothing.
			if (mPlayingTask == this) {
				mPlayingTask = null;
				if (AudioPlayerState.PLAYING == mState) {
					mState = AudioPlayerState.READY;
				}
			}
			if (result && mListener != null) {
				mListener.onFinishPlaying(false);
			}
		}
	}
}
