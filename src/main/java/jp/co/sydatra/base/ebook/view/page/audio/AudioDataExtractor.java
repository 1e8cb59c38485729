/*
 * Declares the extractor interface and the AudioMetaData holder, whose package-visible fields
 * MP3DataExtractor fills with format, rate, channel and duration values.
 */
package jp.co.sydatra.base.ebook.view.page.audio;

/**
 * オーディオデータからフレームにあたる情報を抽出するクラスのインターフェース
 */
public interface AudioDataExtractor {

    /**
     * メタデータなどの音声データの情報を保持するクラス
     */
    class AudioMetaData {
        String mimeType;
        int bitrate;
        int sampleRate;
        int channelCount;
        long durationUs;
        long durationMs;
    }
}
