/*
 * Callback contract for LoginService operations, each delivering its result together with a status
 * or error code and a message. HBLoginSequencer passes null wherever such a listener would go, so
 * that flow does not receive these callbacks.
 */
package jp.co.sydatra.base.ebook.net.app;

import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.AppControls;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.RegisteredMachine;

public interface LoginServiceListener extends EventListener {

    public abstract void onGetAppControl(AppControls appControls, EventObject eventObject);

    public abstract void onLogin(boolean result, int statusCode, String message, EventObject eventObject);

    public abstract void onAutoLogin(boolean result, int errorCode, String message, EventObject eventObject);

    public abstract void onLogout(boolean result, int errorCode, String message, EventObject eventObject);

    public abstract void onGetRegisteredMachines(List<RegisteredMachine> registeredMachines, int statusCode, String message, EventObject eventObject);

    /**
     * Unlike the other login callbacks, the check result is an int rather than a boolean.
     */
    public abstract void onCheckLogin(int returnValue, int statusCode, String message, EventObject eventObject);

    public abstract void onGetDummyAccount(String memberId, String Password, int statusCode, String message, EventObject eventObject);

    public abstract void onUnregistMachine(boolean result, int statusCode, String message, EventObject eventObject);

}
