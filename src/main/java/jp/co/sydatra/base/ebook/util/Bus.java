package jp.co.sydatra.base.ebook.util;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds one EventBus, created when the class loads, and getInstance always returns that same
 * instance.
 */
public class Bus {
    private static EventBus sBus;

    static {
        sBus = new EventBus();
    }

    public static EventBus getInstance() {
        return sBus;
    }
}
