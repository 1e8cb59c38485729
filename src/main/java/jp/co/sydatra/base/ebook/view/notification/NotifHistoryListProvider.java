/*
 * Keeps one static NotifHistoryListFactory that the application replaces through setFactory.
 * Callers get the factory, which is never null, and ask it for a history Fragment, which may be
 * null.
 */
package jp.co.sydatra.base.ebook.view.notification;

import androidx.fragment.app.Fragment;

/**
 * Gives the side menus the notification history sheet; the application sets the factory.
 */
public class NotifHistoryListProvider {
    public interface NotifHistoryListFactory {
        Fragment newInstance();
    }

    /**
     * The default factory returns null, so the menus open nothing until another factory is set.
     */
    private static NotifHistoryListFactory sFactory = new NotifHistoryListFactory() {
        @Override
        public Fragment newInstance() {
            // Callers must handle a null Fragment; with this default there is no history screen.
            return null;
        }
    };

    public static NotifHistoryListFactory getFactory() {
        return sFactory;
    }

    /**
     * A null factory is ignored and the current one stays in place.
     */
    public static void setFactory(NotifHistoryListFactory factory) {
        if (factory != null) {
            NotifHistoryListProvider.sFactory = factory;
        }
    }
}
