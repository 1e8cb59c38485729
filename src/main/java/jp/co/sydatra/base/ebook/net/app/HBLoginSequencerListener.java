/*
 * Progress callbacks from HBLoginSequencer; needMoveBook tells whether book registration was
 * started after login, and the shown caller always passes a null eventObject.
 */
package jp.co.sydatra.base.ebook.net.app;

import java.util.EventListener;
import java.util.EventObject;

public interface HBLoginSequencerListener extends EventListener {

    void onStartLogin(EventObject eventObject);

    void onLoginDummyAccount(boolean result, boolean needMoveBook, int statusCode, String message, EventObject eventObject);

    void onLogout(boolean result, EventObject eventObject);

    void onRegistProgram(boolean result, EventObject eventObject);

    void onGetDummyAccount(boolean result, int statusCode, String message, EventObject eventObject);

}
