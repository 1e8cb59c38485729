/*
 * Normalises a store URL before it is loaded. URLs ending in "html" or containing "//k-kinoppy"
 * are returned as they are. For all others the steps run in order: readerFlag is switched from 1
 * to 0, then displayCtrl and readerFlag are added according to how the URL ends, then preorderFlag
 * is set, and "ver=" plus STORE_API_VERSION is appended. All choices come from PropertyUtil's
 * safe-search, reader-only and reserve-display settings. After the displayCtrl step the string
 * always ends in "&", so the later steps can append bare parameters.
 */
package jp.co.sydatra.base.ebook.view.store.list;

import java.util.Arrays;

import jp.co.sydatra.base.ebook.util.PropertyUtil;

public class StoreUrlCheack {

    public static String urlCheack(String setPath) {

        // htmlのURLはそのまま戻す
        if (setPath.endsWith("html")) {
            // These return early and get no ver parameter.
            return setPath;
        }

        // k-kinoppyを含むURLはそのまま戻す
        if (setPath.indexOf("//k-kinoppy") >= 0) {
            return setPath;
        }

        // The first element still carries the path and "?", so a parameter written right after "?"
        // never matches a whole-element check below.
        String pathA[] = setPath.split("&");

        // リーダー対応のみ表示でない場合はreaderFlagを0にする
        if (!PropertyUtil.isStoreDisplayOnlyReader()) {
            // Only an exact "readerFlag=1" element triggers this, but replace then rewrites every
            // occurrence of that text in the URL.
            if (Arrays.asList(pathA).contains("readerFlag=" + StoreDef.TABLET)) {
                setPath = setPath.replace("readerFlag=" + StoreDef.TABLET,
                        "readerFlag=" + StoreDef.SMARTPHONE);
            }
        }

        // パラメータに表示制御=1が含まれていない場合、設定に応じて表示制御パラメータを付加する
        if (!Arrays.asList(pathA).contains("displayCtrl=1")) {

            // The branch depends on how the URL ends. A trailing "&" takes the parameters as they
            // are, a bare ".php" first needs "?&", and anything else needs a leading "&".
            if (setPath.endsWith("&")) {
                if (PropertyUtil.isStoreSafeSearch()
                        && PropertyUtil.isStoreDisplayOnlyReader()) {
                    setPath += "displayCtrl=1&" + "readerFlag="
                            + StoreDef.TABLET + "&";
                } else if (PropertyUtil.isStoreSafeSearch()) {
                    setPath += "displayCtrl=1&";
                } else if (!PropertyUtil.isStoreSafeSearch()) {
                    if (PropertyUtil.isStoreDisplayOnlyReader()) {
                        setPath += "displayCtrl=0&" + "readerFlag="
                                + StoreDef.TABLET + "&";
                    } else {
                        setPath += "displayCtrl=0&";
                    }
                }
            } else if (setPath.endsWith("php")) {
                if (PropertyUtil.isStoreSafeSearch()
                        && PropertyUtil.isStoreDisplayOnlyReader()) {
                    setPath += "?&displayCtrl=1&" + "readerFlag="
                            + StoreDef.TABLET + "&";
                } else if (PropertyUtil.isStoreSafeSearch()
                        && !PropertyUtil.isStoreDisplayOnlyReader()) {
                    setPath += "?&displayCtrl=1&" + "readerFlag="
                            + StoreDef.SMARTPHONE + "&";
                } else if (!PropertyUtil.isStoreSafeSearch()
                        && PropertyUtil.isStoreDisplayOnlyReader()) {
                    setPath += "?&displayCtrl=0&" + "readerFlag="
                            + StoreDef.TABLET + "&";
                } else if (!PropertyUtil.isStoreSafeSearch()
                        && !PropertyUtil.isStoreDisplayOnlyReader()) {
                    setPath += "?&displayCtrl=0&" + "readerFlag="
                            + StoreDef.SMARTPHONE + "&";
                } else {
                    setPath += "?&";
                }
            } else if (setPath.endsWith("displayCtrl=" + StoreDef.TABLET)) {
                if (PropertyUtil.isStoreSafeSearch()
                        && PropertyUtil.isStoreDisplayOnlyReader()) {
                    setPath += "&" + "readerFlag=" + StoreDef.TABLET + "&";
                } else if (PropertyUtil.isStoreSafeSearch()) {
                    setPath += "&";
                } else if (!PropertyUtil.isStoreSafeSearch()
                        && PropertyUtil.isStoreDisplayOnlyReader()) {

                    setPath = setPath.replace("displayCtrl=" + StoreDef.TABLET,
                            "displayCtrl=0");
                    setPath += "&" + "readerFlag=" + StoreDef.TABLET + "&";
                } else if (!PropertyUtil.isStoreSafeSearch()) {
                    setPath = setPath.replace("displayCtrl=" + StoreDef.TABLET,
                            "displayCtrl=0");
                    setPath += "&";
                } else if (PropertyUtil.isStoreDisplayOnlyReader()) {
                    setPath += "&" + "readerFlag=" + StoreDef.TABLET + "&";
                } else {
                    setPath += "&";
                }
            } else {
                // The URL ends in some other parameter, so "&" goes first, e.g. "…&a=1" becomes
                // "…&a=1&displayCtrl=1&" with safe search on and reader-only off.
                if (PropertyUtil.isStoreSafeSearch()
                        && PropertyUtil.isStoreDisplayOnlyReader()) {
                    setPath += "&" + "displayCtrl=1&" + "readerFlag="
                            + StoreDef.TABLET + "&";
                } else if (PropertyUtil.isStoreSafeSearch()) {
                    setPath += "&" + "displayCtrl=1&";
                } else if (!PropertyUtil.isStoreSafeSearch()) {
                    if (PropertyUtil.isStoreDisplayOnlyReader()) {
                        setPath += "&" + "displayCtrl=0&" + "readerFlag="
                                + StoreDef.TABLET + "&";
                    } else {
                        setPath += "&" + "displayCtrl=0&";
                    }
                } else {
                    setPath += "&";
                }
            }
        } else {
            // displayCtrl=1 is already present, so only the differences are added: displayCtrl=0
            // is appended (the existing entry stays) when safe search is off, and readerFlag=1
            // when reader-only display is on.
            if (setPath.endsWith("&")) {
                if (!PropertyUtil.isStoreSafeSearch()
                        && PropertyUtil.isStoreDisplayOnlyReader()) {
                    setPath += "displayCtrl=0&" + "readerFlag="
                            + StoreDef.TABLET + "&";
                } else if (PropertyUtil.isStoreDisplayOnlyReader()) {
                    setPath += "readerFlag=" + StoreDef.TABLET + "&";
                } else if (!PropertyUtil.isStoreSafeSearch()) {
                    setPath += "displayCtrl=0&";
                }
            } else if (setPath.endsWith("php")) {

                // Same rules as above for a URL with no query yet, which first receives "?&".
                if (!PropertyUtil.isStoreSafeSearch()
                        && PropertyUtil.isStoreDisplayOnlyReader()) {
                    setPath += "?&" + "displayCtrl=0&" + "readerFlag="
                            + StoreDef.TABLET + "&";
                } else if (PropertyUtil.isStoreDisplayOnlyReader()) {
                    setPath += "?&" + "readerFlag=" + StoreDef.TABLET + "&";
                } else if (!PropertyUtil.isStoreSafeSearch()) {
                    setPath += "?&" + "displayCtrl=0&";
                } else {
                    setPath += "?&";
                }

            } else {
                if (!PropertyUtil.isStoreSafeSearch()
                        && PropertyUtil.isStoreDisplayOnlyReader()) {
                    setPath += "&" + "displayCtrl=0&" + "readerFlag="
                            + StoreDef.TABLET + "&";
                } else if (PropertyUtil.isStoreDisplayOnlyReader()) {
                    setPath += "&" + "readerFlag=" + StoreDef.TABLET + "&";
                } else if (!PropertyUtil.isStoreSafeSearch()) {
                    setPath += "&" + "displayCtrl=0&";
                } else {
                    setPath += "&";
                }
            }
        }

        // 予約商品表示フラグをセット
        if (PropertyUtil.getStoreDisplayReserve() != true
                && setPath.indexOf("preorderFlag=2") >= 0) {
            // With reserve display off, preorderFlag=2 is rewritten to 0. The branches below
            // rewrite 0 to 2 when it is on, or add preorderFlag with the matching value when it is
            // absent. A value that already matches the setting is left alone.
            if (setPath.endsWith("&")) {
                setPath = setPath.replace("preorderFlag=2", "preorderFlag=0");
            } else {
                setPath = setPath.replace("preorderFlag=2", "preorderFlag=0")
                        + "&";
            }
        } else if (PropertyUtil.getStoreDisplayReserve() == true
                && setPath.indexOf("preorderFlag=0") >= 0) {
            if (setPath.endsWith("&")) {
                setPath = setPath.replace("preorderFlag=0", "preorderFlag=2");
            } else {
                setPath = setPath.replace("preorderFlag=0", "preorderFlag=2")
                        + "&";
            }
        } else if (PropertyUtil.getStoreDisplayReserve() != true
                && setPath.indexOf("preorderFlag") < 0) {
            if (setPath.endsWith("&")) {
                setPath += "preorderFlag=0&";
            } else {
                setPath += "&" + "preorderFlag=0&";
            }
        } else if (PropertyUtil.getStoreDisplayReserve() == true
                && setPath.indexOf("preorderFlag") < 0) {
            if (setPath.endsWith("&")) {
                setPath += "preorderFlag=2&";

            } else {
                setPath += "&" + "preorderFlag=2&";
            }
        }

        // API バージョン追記
        setPath += "ver=" + StoreDef.STORE_API_VERSION;

        return setPath;
    }

}
