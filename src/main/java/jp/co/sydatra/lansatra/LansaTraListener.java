/*
 * Callback that learns only whether a request succeeded, without a code or message.
 */
package jp.co.sydatra.lansatra;

/**
 * Result of a device or segment request as a plain success flag.
 */
public interface LansaTraListener {
    void onCompleted(boolean isSuccess);
}
