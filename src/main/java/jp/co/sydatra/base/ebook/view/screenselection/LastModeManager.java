/*
 * Saves the last screen mode as its enum name through PropertyUtil and reads it back with
 * fallbacks to LIBRARY or CATALOG.
 */
package jp.co.sydatra.base.ebook.view.screenselection;

import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.PropertyUtil;

public class LastModeManager {

    public enum LastMode {
        LIBRARY,
        STORE,
        CATALOG,
        VIEWER,
        RECOMMEND,

    }

    public static void setLastMode(LastMode mode) {
        PropertyUtil.setLastMode(mode.name());
    }


    /**
     * An empty stored value, or STORE_LINK turned off, gives LIBRARY. A stored STORE is rewritten
     * to CATALOG before returning, so later reads get CATALOG directly. Any other name is mapped
     * by valueOf.
     */
    public static LastMode getLastMode() {
        String mode = PropertyUtil.getLastMode();
        if (mode.equals("") || !HyBookDefine.STORE_LINK) {
            return LastMode.LIBRARY;
        } else if (mode.equals(LastMode.STORE.name())){
            setLastMode(LastMode.CATALOG);
            return LastMode.CATALOG;
        } else {
            return LastMode.valueOf(mode);
        }
    }
}
