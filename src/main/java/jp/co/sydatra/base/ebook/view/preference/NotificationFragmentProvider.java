/*
 * Holds one process-wide, replaceable factory for a Fragment. The default factory returns null,
 * and setFactory ignores null arguments, so getFactory never returns null.
 */
package jp.co.sydatra.base.ebook.view.preference;

import androidx.fragment.app.Fragment;

public class NotificationFragmentProvider {
    public interface NotificationFragmentFactory {
        Fragment newInstance();
    }

    private static NotificationFragmentFactory sFactory = new NotificationFragmentFactory() {
        @Override
        public Fragment newInstance() {
            return null;
        }
    };

    public static NotificationFragmentFactory getFactory() {
        return sFactory;
    }

    public static void setFactory(NotificationFragmentFactory factory) {
        if(factory != null) {
            NotificationFragmentProvider.sFactory = factory;
        }
    }
}
