/*
 * Keeps the boot screen choice per account as one JSON string in PropertyUtil, converted with
 * Moshi into a ScreenSelection whose map goes from account id to ScreenType. A null or empty
 * account id is stored under "guest". Reads give BROWSE when nothing is stored, the JSON does not
 * parse, or the account has no entry. Writes merge into the stored map, or start a new one when
 * nothing usable is stored. The at-boot and dialog-shown flags are passed straight through to
 * PropertyUtil.
 */
package jp.co.sydatra.base.ebook.view.screenselection;

import android.util.Log;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.util.HashMap;
import java.util.Map;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.PropertyUtil;

public class ScreenSelectionManager {

    /**
     * Map key used whenever the account id is null or empty.
     */
    private static String ACCOUNT_GUEST = "guest";

    public enum ScreenType {
        BROWSE,  // 推薦画面
        CATALOG,  // 書店
        LIBRARY;  // 本棚

        /**
         * Overloads the built-in valueOf(String) with a linear search by ordinal. An unknown
         * ordinal gives BROWSE, so 2 gives LIBRARY and 5 gives BROWSE.
         */
        public static ScreenType valueOf(int ordinal) {
            for (ScreenType screenType :
                    ScreenType.values()) {
                if (screenType.ordinal() == ordinal) {
                    return screenType;
                }
            }
            return BROWSE;
        }

        public int titleId() {
            switch (this) {
                case BROWSE:
                    return R.string.recommendation;
                case CATALOG:
                    return R.string.catalog;
                case LIBRARY:
                    return R.string.library;
            }
            return -1;
        }

        public int descriptionId() {
            switch (this) {
                case BROWSE:
                    return R.string.screen_selection_description_recommendation;
                case CATALOG:
                    return R.string.screen_selection_description_store;
                case LIBRARY:
                    return R.string.screen_selection_description_library;
            }
            return -1;
        }

        /**
         * The CATALOG icon depends on STORE_LINK: ic_catalog when it is on, store when it is off.
         */
        public int resId() {
            switch (this) {
                case BROWSE:
                    return R.drawable.ic_check;
                case CATALOG:
                    if (HyBookDefine.STORE_LINK) {
                        return R.drawable.ic_catalog;
                    } else {
                        return R.drawable.store;
                    }
                case LIBRARY:
                    return R.drawable.ic_bookshelf;
            }
            return -1;
        }
    }

    public static boolean isUse() {
        return PropertyUtil.isUseScreenSelectionAtBoot();
    }

    public static void setUse(boolean isUse) {
        PropertyUtil.setUseScreenSelectionAtBoot(isUse);
    }

    public static boolean isShownDialog() {
        return PropertyUtil.isScreenSelectionDialogShown();
    }

    public static void setShownDialog(boolean isShown) {
        PropertyUtil.setScreenSelectionDialogShown(isShown);
    }

    /**
     * True only when the stored JSON parses and its map has a key for the account. A parse failure
     * is logged and gives false; unlike getScreenType, the stored string is left as it is.
     */
    public static boolean isExistScreenType(String accountId) {

        if (accountId == null || accountId.length() == 0) {
            accountId = ACCOUNT_GUEST;
        }

        String json = PropertyUtil.getScreenSelectionAtBoot();
        if (json.equals("")) {
            return false;
        }
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<ScreenSelection> jsonAdapter = moshi.adapter(ScreenSelection.class);
        try {
            ScreenSelection screenSelection = jsonAdapter.fromJson(json);
            if (screenSelection == null) {
                return false;
            }
            return screenSelection.isExistScreenType(accountId);
        } catch (Exception e) {
            Log.e("json get error", "getScreenType: ", e);

        }
        return false;
    }

    /**
     * A parse failure also clears the stored string, so later reads return BROWSE without parsing.
     * The lookup in ScreenSelection can itself rewrite the stored JSON.
     */
    public static ScreenType getScreenType(String accountId) {

        if (accountId == null || accountId.length() == 0) {
            accountId = ACCOUNT_GUEST;
        }

        String json = PropertyUtil.getScreenSelectionAtBoot();
        if (json.equals("")) {
            return ScreenType.BROWSE;
        }
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<ScreenSelection> jsonAdapter = moshi.adapter(ScreenSelection.class);
        try {
            ScreenSelection screenSelection = jsonAdapter.fromJson(json);
            if (screenSelection == null) {
                return ScreenType.BROWSE;
            }
            return screenSelection.getScreenType(accountId);

        } catch (Exception e) {
            Log.e("json get error", "getScreenType: ", e);
            PropertyUtil.setScreenSelectionAtBoot("");
            return ScreenType.BROWSE;
        }
    }

    /**
     * An empty value or "{}" is replaced by a new one-entry object. Otherwise the stored object is
     * parsed, the entry is put and the whole object is written back, so stored
     * {"screenTypeMap":{"guest":"BROWSE"}} plus ("u1", LIBRARY) keeps both accounts. If parsing
     * gives null, nothing is written. If parsing throws, the store is replaced by a single entry
     * and every other account is dropped.
     */
    public static void setScreenType(String accountId, ScreenType screenType) {

        if (accountId == null || accountId.length() == 0) {
            accountId = ACCOUNT_GUEST;
        }

        String json = PropertyUtil.getScreenSelectionAtBoot();
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<ScreenSelection> jsonAdapter = moshi.adapter(ScreenSelection.class);
        if (json.equals("") || json.equals("{}")) {
            PropertyUtil.setScreenSelectionAtBoot(jsonAdapter.toJson(new ScreenSelection(accountId, screenType)));
        } else {
            try {
                ScreenSelection screenSelection = jsonAdapter.fromJson(json);
                if (screenSelection != null) {
                    screenSelection.changeScreenType(accountId, screenType);
                    PropertyUtil.setScreenSelectionAtBoot(jsonAdapter.toJson(screenSelection));
                }
            } catch (Exception e) {
                Log.e("json put error", "setScreenType: ", e);
                PropertyUtil.setScreenSelectionAtBoot(jsonAdapter.toJson(new ScreenSelection(accountId, screenType)));
            }
        }
    }


    /**
     * アカウントIDをkey、スクリーンタイプをvalueとしたMapを持つクラス
     * 例：{"screenTypeMap":{"guest":"BROWSE"}}
     */
    public static class ScreenSelection {
        /**
         * Each method checks for a null map before using it.
         */
        Map<String, ScreenType> screenTypeMap;

        public ScreenSelection(String accountId, ScreenType screenType) {
            screenTypeMap = new HashMap<>();
            screenTypeMap.put(accountId, screenType);
        }

        public boolean isExistScreenType(String accountId) {
            return (screenTypeMap != null && screenTypeMap.containsKey(accountId));
        }

        /**
         * When the store is stopped and the stored type is CATALOG, the outer setScreenType
         * rewrites this account to BROWSE in the stored JSON and BROWSE is returned. A missing
         * account also gives BROWSE, but nothing is written.
         */
        public ScreenType getScreenType(String accountId) {
            if (screenTypeMap != null && screenTypeMap.containsKey(accountId)) {
                ScreenType screenType = screenTypeMap.get(accountId);
                if (PropertyUtil.isStoreStopped()) {
                    if (screenType == ScreenType.CATALOG) {
                        setScreenType(accountId, ScreenType.BROWSE);
                        return ScreenType.BROWSE;
                    }
                }
                return screenType;
            } else {
                return ScreenType.BROWSE;
            }
        }

        /**
         * With a null map nothing is put, so setScreenType then writes the object back unchanged.
         */
        public void changeScreenType(String accountId, ScreenType screenType) {
            if (screenTypeMap != null) {
                screenTypeMap.put(accountId, screenType);
            }
        }
    }
}
