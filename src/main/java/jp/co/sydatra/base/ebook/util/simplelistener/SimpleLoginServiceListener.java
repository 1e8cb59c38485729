/*
 * Gives LoginServiceListener empty implementations for every shown callback, so a caller can
 * subclass it and override only the login, logout, machine registration or account results it
 * needs. Each callback gets a result, usually a status code and message, and the request's
 * EventObject.
 */
package jp.co.sydatra.base.ebook.util.simplelistener;

import java.util.EventObject;
import java.util.List;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.AppControls;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.RegisteredMachine;
import jp.co.sydatra.base.ebook.net.app.LoginServiceListener;

/**
 * Every method body is empty and ignores its arguments.
 */
public class SimpleLoginServiceListener implements LoginServiceListener {

    @Override
    public void onLogin(boolean isSuccess, int errorcode, String message, EventObject event) {

    }

    @Override
    public void onLogout(boolean isSuccess, int errorcode, String message, EventObject event) {

    }

    @Override
    public void onGetRegisteredMachines(List<RegisteredMachine> list, int statusCode, String statusMessage, EventObject event) {

    }

    @Override
    public void onUnregistMachine(boolean isSuccess, int statusCode, String statusMessage, EventObject event) {

    }

    @Override
    public void onAutoLogin(boolean isSuccess, int statusCode, String statusMessage, EventObject event) {

    }

    /**
     * Delivers an id and password pair alongside the status values.
     */
    @Override
    public void onGetDummyAccount(String id, String password, int statusCode, String statusMessage, EventObject event) {

    }

    /**
     * liveness is passed as a plain int.
     */
    @Override
    public void onCheckLogin(int liveness, int statusCode, String statusMessage, EventObject event) {

    }

    /**
     * This callback is the only one here without a status code or message; it receives only the
     * AppControls object and the event.
     */
    @Override
    public void onGetAppControl(AppControls appControls, EventObject event) {

    }
}
