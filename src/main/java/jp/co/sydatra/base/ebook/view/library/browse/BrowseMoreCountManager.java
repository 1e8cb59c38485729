/*
 * Counts how often each assortment shelf kind is opened, per account, and uses those counts to
 * order the shelves. All counts live in one JSON string kept by PropertyUtil and read and written
 * with Moshi. setContentCount parses the string, bumps the chosen kind for the account (creating a
 * list of every default kind on first use) and writes it back. getContentList parses the same
 * string and returns kinds by descending count, falling back to enum declaration order when
 * nothing usable is stored. A null account ID shares the "guest" entry.
 */
package jp.co.sydatra.base.ebook.view.library.browse;

import android.util.Log;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.sydatra.base.ebook.util.PropertyUtil;

public class BrowseMoreCountManager {
    /**
     * Map key used in place of a null account ID, so signed-out views are counted together.
     */
    private static String ACCOUNT_GUEST = "guest";

    public static class BrowseMoreCount {

        /**
         * 品揃え内の項目を管理するクラス
         */
        public static class BrowseMoreItem implements Comparable<BrowseMoreItem> {

            /**
             * Holds BrowseContent.name(); getContentList turns it back into a constant with
             * valueOf.
             */
            public String key;

            public int count;

            public BrowseMoreItem(String key, int count) {
                this.key = key;
                this.count = count;
            }

            @Override
            public int compareTo(BrowseMoreItem o) {
                // Sorts in descending count order: comparing an item with count 5 against one with
                // 2 gives 2 - 5 = -3, so the 5 comes first. Collections.sort is stable, so equal
                // counts keep their stored order.
                return o.count - count;
            }
        }

        /**
         * Maps account ID to that account's list, so several accounts share one stored JSON
         * document.
         */
        public Map<String, List<BrowseMoreItem>> map;

        public BrowseMoreCount(String accountId, List<BrowseMoreItem> tiemList) {
            map = new HashMap<>();
            map.put(accountId, tiemList);
        }

        /**
         * アカウントIDに紐付いたリストを返す
         */
        public List<BrowseMoreItem> getItemList(String accountId) {
            return map.get(accountId);
        }

        /**
         * 品揃えごとのカウントをインクリメントする
         */
        public void increment(String accountId, String key, List<BrowseMoreItem> targetList) {
            // Bumps every item whose key matches. A key missing from the list changes nothing, but
            // the list is still stored.
            for (BrowseMoreItem item : targetList) {
                if (item.key.equals(key)) {
                    item.count++;
                }
            }
            // The put matters when the list was just built by createItems and is not yet in the
            // map; for an existing list it puts back the same object.
            map.put(accountId, targetList);
        }
    }


    /**
     * 並び順に沿ったコンテント一覧を返す
     */
    public static ArrayList<BrowseItem.BrowseContent> getContentList(String accountId) {
        if (accountId == null) {
            accountId = ACCOUNT_GUEST;
        }

        String browseMoreCount = PropertyUtil.getBrowseMoreCount();
        // An empty stored string means nothing has been counted yet.
        if (browseMoreCount.equals("")) {
            // 閲覧数の登録がない
            return getDefaultContentList();
        }

        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<BrowseMoreCount> adapter = moshi.adapter(BrowseMoreCount.class);

        try {
            BrowseMoreCount browseMoreCountObj = adapter.fromJson(browseMoreCount);
            if (browseMoreCountObj == null) {
                return getDefaultContentList();
            }
            List<BrowseMoreCount.BrowseMoreItem> list = browseMoreCountObj.getItemList(accountId);
            if (list == null) {
                return getDefaultContentList();
            }
            // リスト配置
            ArrayList<BrowseItem.BrowseContent> ret = new ArrayList<>();
            // Sorts the parsed list in place, so a list with counts [0, 3, 1] yields the kinds in
            // the order 3, 1, 0. Only kinds present in the stored list are returned.
            Collections.sort(list);
            for (BrowseMoreCount.BrowseMoreItem item : list) {
                // valueOf throws for a stored key that matches no constant; the catch below then
                // handles it like a parse error.
                BrowseItem.BrowseContent value = BrowseItem.BrowseContent.valueOf(item.key);
                ret.add(value);
            }
            return ret;
        } catch (Exception e) {
            // パースエラー
            Log.e("json get error", "getContentList: ", e);
            // Clears the stored JSON so the next setContentCount starts a fresh document instead
            // of failing on the same data again.
            PropertyUtil.setBrowseMoreCount("");
            return getDefaultContentList();
        }
    }

    /**
     * 棚定義を定義順に返す
     */
    private static ArrayList<BrowseItem.BrowseContent> getDefaultContentList() {
        // values() gives declaration order; the three non-assortment kinds are removed because
        // they never appear as assortment shelves.
        ArrayList<BrowseItem.BrowseContent> ret = new ArrayList<>(Arrays.asList(BrowseItem.BrowseContent.values()));
        // 閲覧履歴、新刊、リモートコンフィグ削除
        ret.remove(BrowseItem.BrowseContent.HISTORY);
        ret.remove(BrowseItem.BrowseContent.NEW_VOLUME);
        ret.remove(BrowseItem.BrowseContent.REMOTE_CONFIG);
        return ret;
    }

    /**
     * 閲覧数を加算する
     */
    public static void setContentCount(String accountId, BrowseItem.BrowseContent target) {
        if (accountId == null) {
            accountId = ACCOUNT_GUEST;
        }

        String browseMoreCount = PropertyUtil.getBrowseMoreCount();

        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<BrowseMoreCount> adapter = moshi.adapter(BrowseMoreCount.class);

        // With nothing stored, a new document holds only this account, with the target at 1 and
        // every other kind at 0.
        if (browseMoreCount.equals("")) {
            // 閲覧履歴登録なし
            BrowseMoreCount ret = createNewBrowseMoreCountInstance(accountId, target);
            String json = adapter.toJson(ret);
            PropertyUtil.setBrowseMoreCount(json);
        } else {
            // 閲覧履歴登録あり
            try {
                // If parsing fails, the error is only logged and the stored string is left
                // unchanged, unlike getContentList, which clears it. A null parse result also
                // leaves storage untouched.
                BrowseMoreCount browseMoreCountObj = adapter.fromJson(browseMoreCount);
                // アカウントに紐付くカウントをインクリメントする
                if (browseMoreCountObj != null) {
                    List<BrowseMoreCount.BrowseMoreItem> list = browseMoreCountObj.getItemList(accountId);
                    if (list == null) {
                        list = createItems(target);
                    }
                    browseMoreCountObj.increment(accountId, target.name(), list);
                    PropertyUtil.setBrowseMoreCount(adapter.toJson(browseMoreCountObj));
                }
            } catch (Exception e) {
                // パースエラー
                Log.e("json put error", "setBrowseHistory: ", e);
            }
        }
    }

    /**
     * 新しくインスタンス化されたものを返す
     */
    private static BrowseMoreCount createNewBrowseMoreCountInstance(String accountId, BrowseItem.BrowseContent target) {
        return new BrowseMoreCount(accountId, createItems(target));
    }

    /**
     * Builds one item per default kind, with 1 for the target and 0 for the rest. A target outside
     * the default list, such as HISTORY, gives all zeros.
     */
    private static List<BrowseMoreCount.BrowseMoreItem> createItems(BrowseItem.BrowseContent target) {
        List<BrowseMoreCount.BrowseMoreItem> items = new ArrayList<>();
        for (BrowseItem.BrowseContent content : getDefaultContentList()) {
            // 選択された項目の場合はカウントを加算する
            if (content.equals(target)) {
                items.add(new BrowseMoreCount.BrowseMoreItem(content.name(), 1));
            } else {
                items.add(new BrowseMoreCount.BrowseMoreItem(content.name(), 0));
            }
        }
        return items;
    }
}
