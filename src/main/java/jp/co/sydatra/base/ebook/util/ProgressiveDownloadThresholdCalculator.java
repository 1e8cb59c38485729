/*
 * Picks a temporary progressive-download byte threshold for each book from an estimated download
 * speed. A caller records when a book's download starts and then asks for a preview. The time
 * since that start turns the fixed base size into a speed, the speed selects a ratio, and the
 * ratio scales a configured limit. Results are cached by book ID in a map that is cleared together
 * with the start-time map, either for one book or for all books.
 */
package jp.co.sydatra.base.ebook.util;

import java.util.HashMap;
import java.util.Map;

/**
 * プログレッシブDLサイズ閾値計算機能を提供するクラス
 * ダウンロード速度（KB/s）に応じてプログレッシブDLサイズを決定する
 */
public class ProgressiveDownloadThresholdCalculator {

    /**
     * Used as the speed probe size, as the floor of every computed threshold, and as the size
     * below which a book gets no threshold.
     */
    private static final long BASE_BYTES = 2 * 1024 * 1024; // 2MB

    // ダウンロード履歴管理用（書籍IDごとのダウンロード開始時刻を記録）
    private Map<Integer, Long> downloadStartTimes = new HashMap<Integer, Long>();
    // 計算結果キャッシュ（同一処理内での再計算を防ぐ）
    private Map<Integer, Long> thresholdCache = new HashMap<Integer, Long>();

    /**
     * All speed bands are in bytes per second and are tested from the highest down, so a speed
     * exactly on a boundary takes the faster band.
     */
    private static final double FAST_THRESHOLD     = 1024.0 * 1024; // >= 1MB/s (1024KB)
    private static final double NORMAL_THRESHOLD   = 512.0  * 1024; // >= 512KB/s
    private static final double SLOW_THRESHOLD     = 104857.6; // >= 0.1MB/s
    private static final double VERY_FAST_THRESHOLD = 4096.0 * 1024; // >= 4MB/s (4096KB)

    private static final float VERY_FAST_RATIO = 0.08f;
    private static final float FAST_RATIO = 0.15f;
    private static final float NORMAL_RATIO = 0.3f;
    private static final float SLOW_RATIO = 0.5f;
    private static final float VERY_SLOW_RATIO = 0.8f;

    /**
     * ダウンロード速度（bytes/sec）に応じてプログレッシブDLの割り出し比率を取得
     * @param downloadSpeedBytesPerSec ダウンロード速度（bytes/sec）
     * @return プログレッシブダウンロードの比率（0.0～1.0）
     */
    public float progressiveRatioForBytesPerSecond(double downloadSpeedBytesPerSec) {
        // Faster speeds give smaller ratios, and a speed of 0 or below falls through to the 0.8
        // ratio.
        if (downloadSpeedBytesPerSec >= VERY_FAST_THRESHOLD) {
            return VERY_FAST_RATIO;
        } else if (downloadSpeedBytesPerSec >= FAST_THRESHOLD) {
            return FAST_RATIO;
        } else if (downloadSpeedBytesPerSec >= NORMAL_THRESHOLD) {
            return NORMAL_RATIO;
        } else if (downloadSpeedBytesPerSec >= SLOW_THRESHOLD) {
            return SLOW_RATIO;
        } else {
            return VERY_SLOW_RATIO;
        }
    }

    /**
     * ダウンロード開始時刻を記録する
     * 同じ書籍IDは二重に記録しない
     * @param bookId 書籍ID
     */
    public void recordDownloadStartForBookId(int bookId) {
        if (downloadStartTimes.containsKey(bookId)) {
            // 既に開始記録済みなら何もしない
            return;
        }
        // A new start also drops any cached threshold, so the next preview recomputes from this
        // start time.
        downloadStartTimes.put(bookId, System.currentTimeMillis());
        // キャッシュクリア
        thresholdCache.remove(bookId);
    }

    /**
     * 特定の書籍IDのダウンロード追跡をクリア
     * @param bookId 書籍ID
     */
    public void clearTrackingForBookId(int bookId) {
        downloadStartTimes.remove(bookId);
        thresholdCache.remove(bookId);
    }

    /**
     * すべてのダウンロード追跡情報をクリア
     */
    public void clearAllTracking() {
        downloadStartTimes.clear();
        thresholdCache.clear();
    }

    /**
     * 指定書籍IDのキャッシュ済み閾値を返す（未計算の場合はnull）
     * @param bookId 書籍ID
     * @return 既に計算済みの閾値。未算出ならnull
     */
    public Long getCachedThresholdForBookId(int bookId) {
        return thresholdCache.get(bookId);
    }

    /**
     * 閾値プレチェック
     * @param bookId 書籍ID
     * @param totalBytes 書籍の総バイト数（BASE_BYTES未満なら0を返す）
     * @param settingThreshold 比率計算の基準かつ上限となるバイト数（0以下なら未設定）
     * @return 一時的に適用される閾値。0は「プレチェック不可」を意味
     */
    public long previewThresholdForBookId(int bookId, long totalBytes, long settingThreshold) {
        // 1) キャッシュがあればそれを返す
        Long cached = getCachedThresholdForBookId(bookId);
        // A cached value is returned even when the arguments differ from the call that produced
        // it.
        if (cached != null) {
             return cached;
        }

        // 2) totalBytes が「小さい」場合（<BASE_BYTES）は容量判定で確定可能
        if(totalBytes < BASE_BYTES) return 0; // NO_THRESHOLDのbook

        // 開始からの経過秒数
        Long startTime = downloadStartTimes.get(bookId);
        // Without a recorded start, the elapsed time stays 0 and the default 0.3 ratio is used.
        // The 0 returned for small books above is never cached.
        double elapsedSeconds = 0;
        if(startTime != null) {
            elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000.0;
        }

        // 3) BASE_BYTES を用いた速度計算
        float progressiveRatio = 0.3f;
        if (elapsedSeconds > 0) {
            // Example: 2 seconds elapsed gives 2,097,152 / 2 = 1,048,576 bytes/s, exactly the fast
            // boundary, so the ratio is 0.15.
            double baseSpeed = BASE_BYTES / elapsedSeconds; // bytes/sec
            progressiveRatio = progressiveRatioForBytesPerSecond(baseSpeed);
        }

        // 4) 適用する閾値の割り出し
        long threshold = 0;
        if (settingThreshold > 0) {
            // Continuing the example, a 10 MB setting (10,485,760) times 0.15 rounds up to
            // 1,572,864. That is below BASE_BYTES, so it is raised to 2,097,152 and cached.
            threshold = (long) Math.ceil((double) settingThreshold * progressiveRatio);
        } else {         
            // With no setting the product is at most 0.8 of BASE_BYTES, so the floor below always
            // turns it into BASE_BYTES.
            threshold = (long) Math.ceil(progressiveRatio * BASE_BYTES);
        }

        // 5) BASE_BYTES 未満は BASE_BYTES に丸め
        if (threshold < BASE_BYTES) threshold = BASE_BYTES;

        // 6) settingThreshold を超える場合は settingThreshold に丸め
        if (settingThreshold > 0 && threshold > settingThreshold) {
            // This upper clamp runs after the floor, so a setting under BASE_BYTES, such as 1 MB,
            // wins and the result ends up below BASE_BYTES.
            threshold = settingThreshold;
        }

        // 7) キャッシュしておく
        thresholdCache.put(bookId, threshold);
        return threshold;
    }
}
