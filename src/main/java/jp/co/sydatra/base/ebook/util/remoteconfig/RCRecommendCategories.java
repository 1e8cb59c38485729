/*
 * Builds three recommendation categories from numbered remote config keys. Each category has a
 * title, a url, a production flag and a url type worked out from the url's host. Every category is
 * added even when its values are blank, so callers use isEmpty to skip unset slots and
 * isProduction to test the flag against the signed-in account. Classifying a url on the first
 * search host also rewrites that url with a result-count query.
 */
package jp.co.sydatra.base.ebook.util.remoteconfig;

import android.net.Uri;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;

import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.UrlQueryUtil;

public class RCRecommendCategories {
    public ArrayList<RCRecommendCategory> categories = new ArrayList<>();

    enum CodingKeys {
        recommend_add_category_title,
        recommend_add_category_url,
        recommend_add_production,
    }

    enum CategoryNumber {
        First(1),
        Second(2),
        Third(3);

        private int id;

        CategoryNumber(int id) {
            this.id = id;
        }

        String getId() {
            return String.valueOf(this.id);
        }
    }

    RCRecommendCategories(FirebaseRemoteConfig remoteConfig) {

        for (CategoryNumber categoryNumber : CategoryNumber.values()) {
            // For Second, the keys read are recommend_add_category_title2,
            // recommend_add_category_url2 and recommend_add_production2.
            String title = remoteConfig.getString(CodingKeys.recommend_add_category_title.toString() + categoryNumber.getId());
            String url = remoteConfig.getString(CodingKeys.recommend_add_category_url.toString() + categoryNumber.getId());
            boolean production = remoteConfig.getBoolean(CodingKeys.recommend_add_production.toString() + categoryNumber.getId());
            categories.add(new RCRecommendCategory(title, url, production));
        }
    }

    public enum UrlType {
        EXSearch,
        Search,
        Other;

        /**
         * Matches exact, case-sensitive enum names; null or any other name gives Other.
         */
        public static UrlType from(String name) {
            if (name == null) {
                return Other;
            } else if (name.equals(UrlType.EXSearch.name())) {
                return UrlType.EXSearch;
            } else if (name.equals(UrlType.Search.name())) {
                return UrlType.Search;
            }
            return Other;
        }
    }

    public class RCRecommendCategory {
        public String title;
        public String url;
        public UrlType urlType;
        boolean production;
        private final String INFOCITY_DOMAIN = "company.example";
        private final String KINOKUNIYA_DOMAIN = "bookstore.example";

        private final String EXSEARCH = "search.bookstore.example";
        private final String SEARCH = "ebooks.bookstore.example";

        RCRecommendCategory(String title, String url, boolean production) {
            this.title = title;
            this.url = url;
            this.production = production;
            // This must run after url is assigned, because getUrlType reads url and may replace
            // it.
            urlType = getUrlType();
        }

        private UrlType getUrlType() {
            if (url == null || url.equals("")) {
                return UrlType.Other;
            }

            try {
                Uri uri = Uri.parse(url);
                if (uri == null) {
                    return UrlType.Other;
                }

                String host = uri.getHost();
                if (host == null || host.equals("")) {
                    return UrlType.Other;
                }

                // The host strings are compile-time constants, which lets them serve as case
                // labels. Matching is exact, so any other host falls to Other.
                switch (host) {
                    case EXSEARCH:
                        // Only this host gets its url rewritten, with maxResults=20 added before
                        // callers read the url.
                        url = UrlQueryUtil.addQueryValue(url, "maxResults", "20");
                        return UrlType.EXSearch;
                    case SEARCH:
                        return UrlType.Search;
                    default:
                        return UrlType.Other;
                }
            } catch (Exception e) {
                Log.e("RCRecommendCategories",  "getUrlType: Failed Uri parse", e);
                return UrlType.Other;
            }
        }

        /**
         * A blank title or a blank url marks the slot as unset.
         */
        public boolean isEmpty() {
            if (title == null || title.equals("") || url == null || url.equals("")) {
                return true;
            }
            return false;
        }

        public boolean isProduction() {
            // A true flag returns true for any user. Otherwise only a login id whose domain equals
            // one of the two constants returns true, and a missing login id returns false.
            if (production) return true;

            String loginId = AccountUtil.getLoginId();
            if (loginId == null || loginId.isEmpty()) return false;

            // The text after the last '@' is taken as the domain; an id without '@' is compared as
            // a whole.
            String[] emailSplit = loginId.split("@", 0);
            String domain = emailSplit[emailSplit.length - 1];

            return domain.equals(INFOCITY_DOMAIN) || domain.equals(KINOKUNIYA_DOMAIN);
        }

    }
}
