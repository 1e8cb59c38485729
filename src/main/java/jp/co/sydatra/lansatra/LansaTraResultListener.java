/*
 * Single-method callback receiving one RFResult. Callers not interested pass null, as the token
 * refresh does.
 */
package jp.co.sydatra.lansatra;

import jp.co.sydatra.lansatra.util.RFResult;

/**
 * Result of a device or segment request with its code and message.
 */
public interface LansaTraResultListener {
    void onCompleted(RFResult result);
}
