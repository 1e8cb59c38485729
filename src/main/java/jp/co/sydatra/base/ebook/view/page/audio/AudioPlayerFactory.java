/*
 * Chooses a player implementation from the file name's extension and sets the full file name as
 * the player's id, which is the key AudioPlayerManager stores it under. A construction failure is
 * logged and turns into a null result, so callers must check for null.
 */
package jp.co.sydatra.base.ebook.view.page.audio;

import java.io.File;
import java.io.IOException;

import trikita.log.Log;

/**
 * AudioPlayerを作るファクトリ
 */
public class AudioPlayerFactory {

    /**
     * AudioPlayerを作成します。
     *
     * @param seekableDataSource 音声データの読み込み元
     * @param fileName 音声ファイルのパス
     * @return 作成したAudioPlayer。作成に失敗した場合はnull
     */
    public static AudioPlayer create(SeekableDataSource seekableDataSource, String fileName) {
        AudioPlayer songPlayer;
        // String.endsWith is case-sensitive, so names ending in ".MP4" or ".M4A" go to
        // MediaCodecPlayer; only the base name is passed to MP4MediaPlayer.
        if (fileName.endsWith(".mp4") || fileName.endsWith(".m4a")) {
            try {
                songPlayer = new MP4MediaPlayer(seekableDataSource, new File(fileName).getName());
                songPlayer.setId(fileName);
            } catch (IOException e) {
                Log.e(e);
                return null;
            }
        } else {
            try {
                songPlayer = new MediaCodecPlayer(seekableDataSource);
                songPlayer.setId(fileName);
            } catch (IOException | IllegalArgumentException e) {
                Log.e(e);
                return null;
            }
        }
        return songPlayer;
    }
}
