/*
 * Callback for a posting request that gets the RFResult and the created posting ids in one call.
 */
package jp.co.sydatra.lansatra;

import jp.co.sydatra.lansatra.util.RFResult;

/**
 * Result of a one-shot posting request. postingIds holds the created posting ids, or null when
 * none are known.
 */
public interface LansaTraPostingResultListener {
    void onCompleted(RFResult result, String[] postingIds);
}
