/*
 * Rewrites the order parameter of a query string to the sort value chosen in StoreDialogFragment's
 * search or ranking list. makeSortPram looks up the value at checkedViewPosition and then either
 * prepends a new order entry or substitutes it for the existing one. Any other sortType returns
 * urlParm unchanged.
 */
package jp.co.sydatra.base.ebook.view.store.list;

import java.util.List;

import jp.co.sydatra.base.ebook.view.store.StoreDialogFragment;

public class StoreMakeSortParm {
    /**
     * Each call overwrites these with StoreDialogFragment's current lists.
     */
    public static List<String> mArrayRankingPram;
    public static List<String> mArraySearchPram;

    /**
     * ソートパラメータの作成
     *
     * @param urlParm
     * @param sortType 3:検索 4:ランキング
     * @param checkedViewPosition
     * @return
     */
    public static String makeSortPram(String urlParm, int sortType,
                                      int checkedViewPosition) {

        String sortParm = null;

        String[] strArray = urlParm.split("&");
        String[] newArrDarray = urlParm.split("order=");
        if (sortType == StoreDialogFragment.TYPE_SORT_LIST_SEARCH) {
            mArraySearchPram = StoreDialogFragment.mArraySortItemSearchValue;
            // checkedViewPosition must be a valid index into the list, or get throws.
            sortParm = "&order=" + mArraySearchPram.get(checkedViewPosition);
        } else if (sortType == StoreDialogFragment.TYPE_SORT_LIST_RANKING) {
            mArrayRankingPram = StoreDialogFragment.mArraySortItemRankingValue;
            sortParm = "&order=" + mArrayRankingPram.get(checkedViewPosition);
        }

        // ソート順を今までとソート順変更を行った後の順番に切り替える
        if (sortType == StoreDialogFragment.TYPE_SORT_LIST_SEARCH
                || sortType == StoreDialogFragment.TYPE_SORT_LIST_RANKING) {
            if (urlParm.indexOf("order=") == -1) {
                // With no order yet, the result starts with "&": "a=1" with value "new" becomes
                // "&order=new&a=1".
                urlParm = sortParm + "&" + urlParm;
            } else {

                // jAr is the current order value, taken from just after "order=" up to the next
                // "&" or the end of the string.
                int idx = newArrDarray[1].indexOf("&");
                String jAr = idx == -1 ? newArrDarray[1] : newArrDarray[1].substring(0, idx);
                String replaced = null;
                for (int i = 0; i <= strArray.length - 1; i++) {
                    if (strArray[i].startsWith("order=")) {
                        if (i == 0) {
                            // When order is the first parameter, its text is dropped and sortParm
                            // put in its place: "order=old&a=1" becomes "&order=new&a=1".
                            replaced = sortParm + urlParm.substring(strArray[0].length());
                        } else if (strArray[i].endsWith(jAr)) {
                            // E.g. "a=1&order=old&b=2" becomes "a=1&order=new&b=2".
                            replaced = urlParm.replace("&order=" + jAr, sortParm);
                        } else {
                            replaced = urlParm.replace("&order=", sortParm);
                        }
                    }
                }
                urlParm = replaced;
            }
        }
        return urlParm;
    }
}
