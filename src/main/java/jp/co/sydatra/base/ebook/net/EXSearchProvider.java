/*
 * Holds a single replaceable EXSearch implementation that builds search request URLs and thumbnail
 * URLs. Requests are built from a numeric search type, a category and page values, with the type
 * and category values defined as constants here.
 */
package jp.co.sydatra.base.ebook.net;

public class EXSearchProvider {
    public static final int SEARCH_FREE = 0;
    public static final int SEARCH_TRIALFULL = 1;
    public static final int SEARCH_TRIAL = 2;
    public static final int SEARCH_SALE = 3;
    public static final int SEARCH_FIRSTVOL = 4;
    
    public static final int CATEGORY_All = 0;
    public static final int CATEGORY_COMIC_BOYS = 1;
    public static final int CATEGORY_COMIC_GIRLS = 2;
    public static final int CATEGORY_NOVEL = 3;
    public static final int CATEGORY_LIGHTNOVEL = 4;
    public static final int CATEGORY_BL = 5;
    public static final int CATEGORY_FASHION = 6;
    public static final int CATEGORY_MAGAZINE = 7;
    public static final int CATEGORY_TEXT = 8;
    public static final int CATEGORY_BUSINESS = 9;
    public static final int CATEGORY_HOBBY = 10;
    
    public interface EXSearch{
        String makeRequestUrl(int searchType, int category, int catId, int pageNo);
        
        String makeThumbnailUrl(String requestUrl);
    }
    
    
    /**
     * The default implementation returns null for both URLs, so callers get null until a real
     * implementation is installed through setExSearch.
     */
    private static EXSearch sEXSearch  = new EXSearch(){
        
        @Override
        public String makeRequestUrl(int searchType, int category, int catId,
                int pageNo) {
            return null;
        }

        @Override
        public String makeThumbnailUrl(String requestUrl) {
            return null;
        }  
    };
    
    public static EXSearch getEXSearch(){
        return sEXSearch;
    }
    
    /**
     * A null argument is ignored and the current implementation is kept, so getEXSearch never
     * returns null.
     */
    public static void setExSearch(EXSearch s){
        
        if(s != null){
            sEXSearch = s;  
        }
    }
    
    
}
