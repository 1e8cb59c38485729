/*
 * Models one shelf row: which kind of row it is, the title shown for it, and optionally its books
 * or a remote-config category. The nested enum turns each kind into a localized title through
 * Context string resources. For assortment-tab kinds it also gives a numeric type (0–4) and
 * category (1–10); other kinds get -1, and kinds with no title case get "". Two constructors take
 * the title from the enum, while the third copies it from the remote-config category. The book
 * list can be supplied at construction or attached later with setRecommendBooks.
 */
package jp.co.sydatra.base.ebook.view.library.browse;

import android.content.Context;

import java.util.ArrayList;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.remoteconfig.RCRecommendCategories;

/**
 * 棚の各行の項目を表す
 */
public class BrowseItem {
    // 棚の行種別
    public enum BrowseContent{
        HISTORY,               // 閲覧履歴
        NEW_VOLUME,              // 新刊
        /**
         * No getTitle case exists for this kind, so getTitle returns "" for it; such rows get
         * their title from the constructor that takes an RCRecommendCategory.
         */
        REMOTE_CONFIG,           // リモートコンフィグ
        // 以下品揃えタブ内
        // 種別0 期間限定試し読み
        LIMITED_FREE_COMIC_BOY,           //期間限定試し読み マンガ ボーイズ
        LIMITED_FREE_COMIC_GIRL,          //期間限定試し読み マンガ ガールズ
        // 種別1 期間限定全話試し読み
        LIMITED_SAMPLE_ALL_COMIC_BOY,     //期間限定全話試し読み マンガ ボーイズ
        LIMITED_SAMPLE_ALL_COMIC_GIRL,    //期間限定全話試し読み マンガ ガールズ
        // 種別2 試し読み（定番コンテンツ）
        SAMPLE_COMIC_BOY,                 //試し読み（定番） マンガ ボーイズ
        SAMPLE_COMIC_GIRL,                //試し読み（定番） マンガ ガールズ
        SAMPLE_LITERATURE,                //試し読み（定番） 文学・評論
        SAMPLE_LIGHT_NOVEL,               //試し読み（定番） ライトノベル
        SAMPLE_LIGHT_NOVEL_GIRL,          //試し読み（定番） ライトノベル ガールズ
        SAMPLE_MAGAZINE,                  //試し読み（定番） 雑誌
        SAMPLE_MAGAZINE_BUSINESS,         //試し読み（定番） 雑誌 ビジネス
        SAMPLE_TEXT,                      //試し読み（定番） テキスト
        SAMPLE_BUSINESS,                  //試し読み（定番） ビジネス・教養
        SAMPLE_HOBBY,                     //試し読み（定番） 趣味・調理
        // 種別3 期間限定特価
        LIMITED_SPECIAL_PRICE_COMIC_BOY,  //期間限定特価 マンガ ボーイズ
        LIMITED_SPECIAL_PRICE_COMIC_GIRL,         //期間限定特価 マンガ ガールズ
        LIMITED_SPECIAL_PRICE_LITERATURE,         //期間限定特価 文学・評論
        LIMITED_SPECIAL_PRICE_LIGHT_NOVEL,        //期間限定特価 ライトノベル
        LIMITED_SPECIAL_PRICE_LIGHT_NOVEL_GIRL,   //期間限定特価 ライトノベル ガールズ
        LIMITED_SPECIAL_PRICE_BUSINESS,           //期間限定特価 ビジネス・教養
        // 種別4 1巻お試しマンガ
        FIRST_VOLUMES_COMIC_BOY,          //第1巻お試しマンガ ボーイズ
        FIRST_VOLUMES_COMIC_GIRL,         //第1巻お試しマンガ ガールズ
        /**
         * Although listed after the first-volume kinds, getType puts this kind with the
         * special-price kinds (3), and getCategory puts it with SAMPLE_HOBBY (10).
         */
        SPECIAL_SALE_HOBBY,               //特集 趣味

        ;

        /**
         * タイトルを返す
         */
        public String getTitle(Context context) {
            // A missing Context yields an empty title rather than an exception, so callers without
            // a Context still get a usable string.
            if(context == null) {
                return "";
            }

            switch(this){
                case HISTORY: {
                    return context.getString(R.string.browse_category_history);
                }
                case NEW_VOLUME: {
                    return context.getString(R.string.browse_category_new_volume);
                }
                case LIMITED_FREE_COMIC_BOY: {
                    return context.getString(R.string.browse_category_limited_free_comic_boy);
                }
                case LIMITED_FREE_COMIC_GIRL: {
                    return context.getString(R.string.browse_category_limited_free_comic_girl);
                }
                case LIMITED_SAMPLE_ALL_COMIC_BOY: {
                    return context.getString(R.string.browse_category_limited_sample_all_comic_boy);
                }
                case LIMITED_SAMPLE_ALL_COMIC_GIRL: {
                    return context.getString(R.string.browse_category_limited_sample_all_comic_girl);
                }
                case SAMPLE_COMIC_BOY: {
                    return context.getString(R.string.browse_category_sample_comic_boy);
                }
                case SAMPLE_COMIC_GIRL: {
                    return context.getString(R.string.browse_category_sample_comic_girl);
                }
                case SAMPLE_LITERATURE: {
                    return context.getString(R.string.browse_category_sample_literature);
                }
                case SAMPLE_LIGHT_NOVEL: {
                    return context.getString(R.string.browse_category_sample_light_novel);
                }
                case SAMPLE_LIGHT_NOVEL_GIRL: {
                    return context.getString(R.string.browse_category_sample_light_novel_girl);
                }
                case SAMPLE_MAGAZINE: {
                    return context.getString(R.string.browse_category_sample_magazine);
                }
                case SAMPLE_MAGAZINE_BUSINESS: {
                    return context.getString(R.string.browse_category_sample_magazine_business);
                }
                case SAMPLE_TEXT: {
                    return context.getString(R.string.browse_category_sample_text);
                }
                case SAMPLE_BUSINESS: {
                    return context.getString(R.string.browse_category_sample_business);
                }
                case SAMPLE_HOBBY: {
                    return context.getString(R.string.browse_category_sample_hobby);
                }
                case LIMITED_SPECIAL_PRICE_COMIC_BOY: {
                    return context.getString(R.string.browse_category_limited_special_price_comic_boy);
                }
                case LIMITED_SPECIAL_PRICE_COMIC_GIRL: {
                    return context.getString(R.string.browse_category_limited_special_price_comic_girl);
                }
                case LIMITED_SPECIAL_PRICE_LITERATURE: {
                    return context.getString(R.string.browse_category_limited_special_price_literature);
                }
                case LIMITED_SPECIAL_PRICE_LIGHT_NOVEL: {
                    return context.getString(R.string.browse_category_limited_special_price_light_novel);
                }
                case LIMITED_SPECIAL_PRICE_LIGHT_NOVEL_GIRL: {
                    return context.getString(R.string.browse_category_limited_special_price_light_novel_girl);
                }
                case LIMITED_SPECIAL_PRICE_BUSINESS: {
                    return context.getString(R.string.browse_category_limited_special_price_business);
                }
                case FIRST_VOLUMES_COMIC_BOY: {
                    return context.getString(R.string.browse_category_first_volumes_comic_boy);
                }
                case FIRST_VOLUMES_COMIC_GIRL: {
                    return context.getString(R.string.browse_category_first_volumes_comic_girl);
                }
                case SPECIAL_SALE_HOBBY: {
                    return context.getString(R.string.browse_category_special_sale_hobby);
                }
            }
            // Reached only for kinds with no case above, which among the declared constants is
            // REMOTE_CONFIG.
            return "";
        }
        /**
         * 品揃えタブの種別を返す
         */
        public int getType(){
            // Groups the assortment kinds into the five numbered blocks of the enum; for example,
            // SAMPLE_MAGAZINE falls into the third group and returns 2.
            switch(this){
                case LIMITED_FREE_COMIC_BOY:
                case LIMITED_FREE_COMIC_GIRL:
                    return 0;
                case LIMITED_SAMPLE_ALL_COMIC_BOY:
                case LIMITED_SAMPLE_ALL_COMIC_GIRL:
                    return 1;
                case SAMPLE_COMIC_BOY:
                case SAMPLE_COMIC_GIRL:
                case SAMPLE_LITERATURE:
                case SAMPLE_LIGHT_NOVEL:
                case SAMPLE_LIGHT_NOVEL_GIRL:
                case SAMPLE_MAGAZINE:
                case SAMPLE_MAGAZINE_BUSINESS:
                case SAMPLE_TEXT:
                case SAMPLE_BUSINESS:
                case SAMPLE_HOBBY:
                    return 2;
                case LIMITED_SPECIAL_PRICE_COMIC_BOY:
                case LIMITED_SPECIAL_PRICE_COMIC_GIRL:
                case LIMITED_SPECIAL_PRICE_LITERATURE:
                case LIMITED_SPECIAL_PRICE_LIGHT_NOVEL:
                case LIMITED_SPECIAL_PRICE_LIGHT_NOVEL_GIRL:
                case LIMITED_SPECIAL_PRICE_BUSINESS:
                case SPECIAL_SALE_HOBBY:
                    return 3;
                case FIRST_VOLUMES_COMIC_BOY:
                case FIRST_VOLUMES_COMIC_GIRL:
                    return 4;
            }
            // HISTORY, NEW_VOLUME and REMOTE_CONFIG land here, since they are not assortment-tab
            // kinds.
            return -1;
        }
        /**
         * 品揃えタブのカテゴリーを返す
         */
        public int getCategory(){
            // Category is the genre axis, cutting across getType's groups; for example,
            // LIMITED_SPECIAL_PRICE_LIGHT_NOVEL_GIRL gives category 5 with type 3. Checked across
            // all assortment kinds, each has a distinct (type, category) pair, so the pair
            // identifies the kind.
            switch(this){
                case LIMITED_FREE_COMIC_BOY:
                case LIMITED_SAMPLE_ALL_COMIC_BOY:
                case SAMPLE_COMIC_BOY:
                case LIMITED_SPECIAL_PRICE_COMIC_BOY:
                case FIRST_VOLUMES_COMIC_BOY:
                    return 1;
                case LIMITED_FREE_COMIC_GIRL:
                case LIMITED_SAMPLE_ALL_COMIC_GIRL:
                case SAMPLE_COMIC_GIRL:
                case LIMITED_SPECIAL_PRICE_COMIC_GIRL:
                case FIRST_VOLUMES_COMIC_GIRL:
                    return 2;
                case SAMPLE_LITERATURE:
                case LIMITED_SPECIAL_PRICE_LITERATURE:
                    return 3;
                case SAMPLE_LIGHT_NOVEL:
                case LIMITED_SPECIAL_PRICE_LIGHT_NOVEL:
                    return 4;
                case SAMPLE_LIGHT_NOVEL_GIRL:
                case LIMITED_SPECIAL_PRICE_LIGHT_NOVEL_GIRL:
                    return 5;
                case SAMPLE_MAGAZINE:
                    return 6;
                case SAMPLE_MAGAZINE_BUSINESS:
                    return 7;
                case SAMPLE_TEXT:
                    return 8;
                case SAMPLE_BUSINESS:
                case LIMITED_SPECIAL_PRICE_BUSINESS:
                    return 9;
                case SAMPLE_HOBBY:
                case SPECIAL_SALE_HOBBY:
                    return 10;
            }
            // As in getType, the three non-assortment kinds return -1.
            return -1;
        }

    }

    /**
     * Starts as "" and is replaced by every constructor, either from getTitle or from the
     * remote-config category.
     */
    public String title = "";
    /**
     * Stays null unless the second constructor or setRecommendBooks provides a list, so readers
     * must handle null.
     */
    public ArrayList<RecommendBook> recommendBooks = null;
    /**
     * Set only by the constructor that takes a category; null for rows built from a Context.
     */
    public RCRecommendCategories.RCRecommendCategory recommendCategory = null; // リモートコンフィグから来るカテゴリ
    public BrowseContent content;

    /**
     * Builds a row whose title comes from the kind's string resource, with no books attached yet.
     */
    public BrowseItem(BrowseContent browseContent, Context context) {
        content = browseContent;
        title = browseContent.getTitle(context);
    }

    public BrowseItem(BrowseContent browseContent, Context context, ArrayList<RecommendBook> recommendBooks) {
        content = browseContent;
        title = browseContent.getTitle(context);
        this.recommendBooks = recommendBooks;
    }

    /**
     * The title is read straight from recommendCategory, so the category must be non-null. No
     * Context is needed because no resource lookup happens.
     */
    public BrowseItem(BrowseContent content, RCRecommendCategories.RCRecommendCategory recommendCategory) {
        this.content = content;
        title = recommendCategory.title;
        this.recommendCategory = recommendCategory;
    }

    /**
     * 作品リストをセットする
     * @param recommendBooks　作品リスト
     */
    public void setRecommendBooks(ArrayList<RecommendBook> recommendBooks) {
        // Stores the caller's list reference, replacing any earlier list.
        this.recommendBooks = recommendBooks;
    }

}
