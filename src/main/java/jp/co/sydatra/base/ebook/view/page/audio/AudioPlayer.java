/*
 * Declares the contract that a page-view audio player offers: a listener for prepared, finished
 * and progress events, play, pause and release, an id used as a lookup key, looping, playback
 * speed, and seeking by milliseconds, by progress fraction or by a relative offset, plus a
 * readable state.
 */
package jp.co.sydatra.base.ebook.view.page.audio;

/**
 * PageViewで再生するaudioプレイヤーのインターフェース
 */
public interface AudioPlayer {

    enum AudioPlayerState {
        READY,
        PLAYING,
        PAUSING,
        RELEASED
    }

    interface Listener {
        void onPrepared();
        void onFinishPlaying(boolean isComplete);
        void onProgress(float progress, long progressMS);
    }

    void setListener(Listener callback);
    void release();
    void play();
    void pause();
    String getId();
    void setId(String id);
    float getProgress();
    long getProgressMillisecond();
    long getDuration();
    boolean isLooping();
    void setLooping(boolean isLooping);
    float getPlaybackSpeed();
    void setPlaybackSpeeed(float speed);
    void seekByMillisecond(long milliseconds);

    void seekByProgress(float progress);
    void seekOffsetByMillisecond(long offsetMilliseconds);
    AudioPlayerState getPlayerState();

}
