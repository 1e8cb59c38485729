/*
 * Keeps a per-account list of picked books, each with the content category it came from, as one
 * JSON map stored through PropertyUtil. Every public method reads the whole string and parses it
 * with Moshi into BrowseHistoryMap, and the writers serialise the whole map back, so all accounts
 * share one stored value. A null or empty account name becomes "guest". Each list is kept oldest
 * first and capped at 20, and re-picking a book moves it to the end. Read failures are logged and
 * give an empty list or HISTORY.
 */
package jp.co.sydatra.base.ebook.view.library.browse;

import android.util.Log;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;

public class BrowseHistoryManager {

    /**
     * Per-account cap; when it is reached, the oldest entry at index 0 is dropped before the new
     * one is appended.
     */
    private static final int MAX_BOOKS_COUNT = 20;
    private static String ACCOUNT_GUEST = "guest";

    /**
     * Returns a new list, which is empty when nothing is stored, parsing yields null, the account
     * has no entries, or parsing throws. If any entry lacks a title or thumbnail URL, the stored
     * list is wiped and an empty list is returned.
     */
    public static ArrayList<RecommendBook> getHistories(String account) {
        if (account == null || account.equals("")) {
            account = ACCOUNT_GUEST;
        }
        String json = PropertyUtil.getBrowseHistory();
        if (json.equals("")) {
            return new ArrayList<>();
        }
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<BrowseHistoryMap> jsonAdapter = moshi.adapter(BrowseHistoryMap.class);
        try {
            BrowseHistoryMap item = jsonAdapter.fromJson(json);
            if (item == null) {
                return new ArrayList<>();
            }
            List<RecommendBook> historys = item.makeRecommendBooks(account);
            if (historys == null || historys.size() == 0) {
                return new ArrayList<>();
            } else if (isValidHistory(historys) == false) {
                // This wipes the list stored under AccountUtil.getMemberId(), which is guest when
                // that id is null or empty.
                removeAllHistory(AccountUtil.getMemberId());
                return new ArrayList<>();
            }
            return new ArrayList<>(historys);
        } catch (Exception e) {
            Log.e("json get error", "getBrowseHistory: ", e);
        }
        return new ArrayList<>();
    }

    /**
     * Looks up the category a book was saved with. It falls back to HISTORY when nothing is
     * stored, the account has no list, no entry matches, or parsing fails.
     */
    public static BrowseItem.BrowseContent getBrowseContent(String account, RecommendBook recommendBook) {
        if (account == null || account.equals("")) {
                account = ACCOUNT_GUEST;
        }
        String json = PropertyUtil.getBrowseHistory();
        if (json.equals("")) {
            return BrowseItem.BrowseContent.HISTORY;
        }
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<BrowseHistoryMap> jsonAdapter = moshi.adapter(BrowseHistoryMap.class);
        try {
            BrowseHistoryMap item = jsonAdapter.fromJson(json);
            if (item == null) {
                return BrowseItem.BrowseContent.HISTORY;
            }
            return item.getContent(account, recommendBook);
        } catch (Exception e) {
            Log.e("json get error", "getBrowseHistory: ", e);
        }
        return BrowseItem.BrowseContent.HISTORY;
    }

    /**
     * With nothing stored, this writes a map holding only the new entry. Otherwise it adds the
     * entry and rewrites the map, but writes nothing when parsing fails or yields null.
     */
    public static void setHistories(String account, RecommendBook recommendBook, BrowseItem.BrowseContent browseContent) {
        if (account == null || account.equals("")) {
            account = ACCOUNT_GUEST;
        }
        String json = PropertyUtil.getBrowseHistory();
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<BrowseHistoryMap> jsonAdapter = moshi.adapter(BrowseHistoryMap.class);
        if (json.equals("")) {
            BrowseHistoryMap newItem = new BrowseHistoryMap(account, recommendBook, browseContent);
            json = jsonAdapter.toJson(newItem);
            PropertyUtil.setBrowseHistory(json);
        } else {
            try {
                BrowseHistoryMap item = jsonAdapter.fromJson(json);
                if (item != null) {
                    item.addRecommendBook(account, recommendBook, browseContent);
                    json = jsonAdapter.toJson(item);
                    PropertyUtil.setBrowseHistory(json);
                }
            } catch (Exception e) {
                Log.e("json put error", "setBrowseHistory: ", e);
            }
        }
    }

    /**
     * Sets the account's list to null rather than removing the key; makeRecommendBooks and
     * getContent both treat a null list as no history.
     */
    public static void removeAllHistory(String account) {
        String json = PropertyUtil.getBrowseHistory();
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<BrowseHistoryMap> jsonAdapter = moshi.adapter(BrowseHistoryMap.class);
        if (account == null || account.equals("")) {
            account = ACCOUNT_GUEST;
        }
        if (!json.equals("")) {
            try {
                BrowseHistoryMap item = jsonAdapter.fromJson(json);
                if (item != null) {
                    item.removeRecommendBooks(account);
                    json = jsonAdapter.toJson(item);
                    PropertyUtil.setBrowseHistory(json);
                }
            } catch (Exception e) {
                Log.e("json remove all error", "setBrowseHistory: ", e);
            }
        }
    }

    public static class BrowseHistoryMap {

        /**
         * Maps each account name to its entries, oldest first.
         */
        public Map<String, List<BrowseHistory>> object = new HashMap<String, List<BrowseHistory>>();

        public BrowseHistoryMap(String account, RecommendBook book, BrowseItem.BrowseContent content) {
            List<BrowseHistory> books = new ArrayList<>();
            books.add(new BrowseHistory(book, content));
            object.put(account, books);
        }

        /**
         * Returns the books in stored order, oldest first; getHistories callers reverse them for
         * display.
         */
        List<RecommendBook> makeRecommendBooks(String account) {
            ArrayList<RecommendBook> recommendBooks = new ArrayList<>();

            if (object == null) {
                return recommendBooks;
            }
            List<BrowseHistory> historys = object.get(account);
            if (historys == null) {
                return recommendBooks;
            }
            for (BrowseHistory history : historys) {
                recommendBooks.add(history.recommendBook);
            }
            return recommendBooks;
        }

        BrowseItem.BrowseContent getContent(String account, RecommendBook book) {
            List<BrowseHistory> books = object.get(account);
            if (books == null) {
                return BrowseItem.BrowseContent.HISTORY;
            }
            for (BrowseHistory browseHistory: books) {
                if (browseHistory.isEqualProgram(book)) {
                    return browseHistory.content;
                }
            }
            return BrowseItem.BrowseContent.HISTORY;
        }

        /**
         * Example: with 20 entries and a new book, index 0 is dropped and the book appended,
         * leaving 20. If the book is already present, its old entry is removed first, leaving 19,
         * so nothing is dropped and it is re-appended at the end with the new content.
         */
        void addRecommendBook(String account, RecommendBook book, BrowseItem.BrowseContent content) {
            if (object == null) {
                return;
            }
            BrowseHistory deleteBook = null;
            List<BrowseHistory> books = object.get(account);
            if (books == null) {
                books = new ArrayList<>();
                books.add(new BrowseHistory(book, content));
                object.put(account, books);
                return;
            }
            // If several entries match, only the last one found is removed.
            for (BrowseHistory browseHistory : books) {
                if (browseHistory.isEqualProgram(book)) {
                    deleteBook = browseHistory;
                }
            }
            if (deleteBook != null) {
                books.remove(deleteBook);
            }
            if (books.size() >= MAX_BOOKS_COUNT) {
                books.remove(0);
            }
            books.add(new BrowseHistory(book, content));
            object.put(account, books);
        }

        void removeRecommendBooks(String account) {
            if (object == null) {
                return;
            }
            List<BrowseHistory> books = null;
            object.put(account, books);
        }

        public static class BrowseHistory {
            public RecommendBook recommendBook;
            public BrowseItem.BrowseContent content;

            public BrowseHistory(RecommendBook book, BrowseItem.BrowseContent content) {
                recommendBook = book;
                this.content = content;
            }

            /**
             * Matches by programId when both books have one, otherwise by itemId when both have
             * one, and otherwise returns false. For example, a saved entry with no programId still
             * matches a book with the same itemId.
             */
            public boolean isEqualProgram(RecommendBook book) {
                boolean ret = false;
                if (recommendBook != null) {
                    if (recommendBook.programId != null && book.programId != null){
                        ret = recommendBook.programId.equals(book.programId);
                    } else if (recommendBook.itemId != null && book.itemId != null) {
                        ret = recommendBook.itemId.equals(book.itemId);
                    }
                }
                return ret;
            }
        }
    }

    /**
     * Returns false when any book has a null or empty title or thumbnail URL, so a single bad
     * entry invalidates the whole list.
     */
    private static boolean isValidHistory(List<RecommendBook> historys) {
        for (RecommendBook book: historys) {
            if (book.title == null || book.title.length() == 0) {
                return false;
            } else if (book.thumbnailUrl == null || book.thumbnailUrl.length() == 0) {
                return false;
            }
        }
        return true;
    }
}
