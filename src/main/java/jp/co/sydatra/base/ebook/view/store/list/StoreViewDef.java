/*
 * Shared constants for store views, plus two OperationQueue instances, one named for store
 * operations and one for series lists. Both queues are created once with the class and returned by
 * static accessors. The nested classes group int codes for panel groups, book types, panel index
 * kinds and top-panel user lists.
 */
package jp.co.sydatra.base.ebook.view.store.list;

import jp.co.sydatra.base.ebook.util.OperationQueue;

public class StoreViewDef {

    /**
     * A single static instance, so every caller of operationQueue shares the same queue.
     */
    private static final OperationQueue operationQueue = new OperationQueue(
            "StoreOperationQueue");

    private static final OperationQueue seriesListQueue = new OperationQueue(
            "SeriesListQueue");

    /**
     * Built once at class load from NetConfig.host and always uses http, unlike StoreDef.baseUrl,
     * which picks its scheme per call.
     */
    public static final String SPECIAL_ITEM_PATH = "http://"
            + StoreDef.STORE_HOST + "/feature/feature.txt";

    public static final int REQUEST_RELATIONAL_ITEM = 4;
    /**
     * Evaluates to 10.
     */
    public static final int REQUEST_TABLET_RELATIONAL_ITEM = REQUEST_RELATIONAL_ITEM + 6;
    public static final int ITEM_TYPE_BOOK = 0;
    public static final int ITEM_TYPE_EBOOK = 100;

    public static OperationQueue operationQueue() {
        return operationQueue;
    }

    public static OperationQueue seriesListQueue() {
        return seriesListQueue;
    }

    /**
     * These are inner, non-static classes, but their fields are compile-time constants, so they
     * are read as StoreViewDef.PanelGroupType.NONE without any instance.
     */
    public class PanelGroupType {
        public static final int NONE = 0;
        public static final int ITEM_LIST = 1;
        public static final int INDEX_LIST = 2;
        public static final int CUSTOM_LIST = 3;
    }

    public class BookType {
        public static final int JAPANESE_BOOK = 1;
        public static final int FOREIGN_BOOK = 2;
        public static final int ACADEMIC_BOOK = 3;
    }

    public class PanelIndexType {
        public static final int NONE = -1;
        public static final int GENRE = 0;
        public static final int PUBLISHER = 1;
        public static final int AUTHOR = 2;
    }

    public class TopPanelUserListType {
        public static final int NONE = -1;
        public static final int WHISH_LIST = 0;
        public static final int FAVOLITE = 1;
    }
}
