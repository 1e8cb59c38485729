/*
 * Builds request URLs for a catalog search service and thumbnail image URLs for books.
 * makeRequestUrl picks a condition fragment by restrictId and a category code filter by
 * thTopicNum. It joins them after the fixed base conditions, adds the fascicle exclusion when
 * PropertyUtil.visibleFascicle() is false, and then appends paging, attribute filter and ordering
 * parameters. Every field is a final constant string, so the instance holds no changing state and
 * calls may come in any order. makeThumbnailUrl derives an image path from the leading characters
 * of an ISBN.
 */
package jp.co.sydatra.ebook.net;

import jp.co.sydatra.base.ebook.net.EXSearchProvider;
import jp.co.sydatra.base.ebook.util.PropertyUtil;

/**
 * Implements the provider interface as pure string assembly; it never contacts the service, it
 * only produces URLs for a caller to request.
 */
public class EXSearch implements EXSearchProvider.EXSearch {

    /**
     * EXSのURL
     */
    private final String _exsUrl = "https://catalog-search.example/search.do";

    /**
     * EXSURLベースパス
     */
    private final String _exsBasePath = "country=jp&alt=atom&spelling.enabled=true&minAvailability=outOfStock&key=YOUR_API_KEY&safe=false";

    /**
     * EXSレスポンスのフィルター
     * jhu-price1：定価
     * jhu-price4：税込み販売価格
     * nips-cod：ISBNコード
     * jhu-sample1-noindex-：試し読み区分
     * tok-flg：読み放題フラグ
     * jhu-iapflg1-：IAPフラグ
     * author：著者
     * pubdate：発行日
     * publisher-noindex-：出版社
     * tit-sub-noindex-：タイトル
     * tit-full-noindex-：フルタイトル
     * tit-id：書籍コード
     * tit-seq-num：巻数
     * sr-flg：正続フラグ
     */
    private final String _exsAttributeFileter = "attributeFilter=jhu-price1(int),jhu-price4-noindex-(int),nips-cod(text),jhu-sample1-noindex-(text),tok-flg(text),jhu-iapflg1(text),author(text),pubdate(text),publisher-noindex-(text),tit-sub-noindex-(text),tit-full-noindex-(text),tit-id(text),tit-seq-num(int),sr-flg(int)";


    /**
     * EXS表示順序
     * ebk-ord-qnt1:購入数が多い順
     */
    private final String _exsOrder = "rankBy=ebk-ord-qnt1:descending";

    /**
     * 検索条件のベース
     * table-kbn:電子書籍区分(M固定)
     * aut-safe-flg : 成人向け（自主規制）
     * man-safe-flg : 成人向け（法令指定）
     * pc-flg:PCフラグ
     */
    private final String _exsRestrictBase = "restrictBy=table-kbn(text)=M,~aut-safe-flg(text)=1,~man-safe-flg(text)=1,~pc-flg=1";

    /**
     * 検索条件：販売可能なもの (読み放題フラグ=1 且つ 税込販売価格=0以外)
     */
    private final String _exsRestrictSale = "tok-flg(text)=1,~jhu-price4-noindex-(int)=0";

    /**
     * 検索条件：試し読みがあるもの
     */
    private final String _exsRestrictTrial = "jhu-sample1-noindex-(text)=2";

    /**
     * 検索条件：試し読みがあり、全巻無料チェック
     */
    private final String _exsRestrictTrialFull = "content-info(text)=無料試し読み閲覧期間";

    /**
     * 検索条件：読み放題、かつTopicの「無料」作品
     */
    private final String _exsRestrictFree = "tok-flg(text)=1,jhu-price4-noindex-(int)=0";

    /**
     * 検索条件：試し読みがあり、1巻、正続-1
     */
    private final String _exsRestrictFirstVol = "tit-seq-num(int)=1,sr-flg(int)=1";

    /**
     * EXS 取得件数
     */
    private final String _exsResultCount = "maxResults=";

    /**
     * EXS 取得開始位置
     */
    private final String _exsStartIndex = "startIndex=";

    /**
     * EXS 付録巻の除外条件
     */
    private final String _exsExcludeFascicle = "prog-type-noindex-(text)=1";

    /**
     * 少年マンガ
     */
    private final String _thCodeComicBoys = "thn-cod(int)=[112000,118099],~thn-cod(int)=[112200,113999],~thn-cod(int)=[114128,114198],~thn-cod(int)=[115100,117999],~thn-cod(int)=[118006,118010],~thn-cod(int)=118020,~thn-cod(int)=[118030,118031]";

    /**
     * 少女マンガ
     */
    private final String _thCodeComicGirls = "thn-cod(int)=[113000,118031],~thn-cod(int)=[113200,115999],~thn-cod(int)=[116036,116098],~thn-cod(int)=[116100,118005],~thn-cod(int)=[118011,118019],~thn-cod(int)=[118021,118029]";

    /**
     * 小説
     */
    private final String _thCodeNovel = "thn-cod(int)=[130000,421900],~thn-cod(int)=[131100,131399],~thn-cod(int)=[131505,131601],~thn-cod(int)=[131604,131702],~thn-cod(int)=[131705,131706],~thn-cod(int)=131708,~thn-cod(int)=[131710,131599],~thn-cod(int)=[131602,131698],~thn-cod(int)=[131700,132000],~thn-cod(int)=[132115,132198],~thn-cod(int)=[132200,139999],~thn-cod(int)=[141034,141098],~thn-cod(int)=[141100,149999],~thn-cod(int)=151206,~thn-cod(int)=152216,~thn-cod(int)=[151307,151398],~thn-cod(int)=[151403,151498],~thn-cod(int)=[161101,161305],~thn-cod(int)=[161307,161499],~thn-cod(int)=[161501,161503],~thn-cod(int)=[161505,161507],~thn-cod(int)=[161509,161512],~thn-cod(int)=[161514,161510],~thn-cod(int)=[161513,161598],~thn-cod(int)=[161600,162399],~thn-cod(int)=[162402,162402],~thn-cod(int)=[162600,201399],~thn-cod(int)=[201500,201999],~thn-cod(int)=[202100,202799],~thn-cod(int)=[202900,203099],~thn-cod(int)=[203700,204499],~thn-cod(int)=[204800,419999],~thn-cod(int)=[420001,421603],~thn-cod(int)=[421607,421900]";

    /**
     * ライトノベル
     */
    private final String _thCodeLightNovel = "thn-cod(int)=[131200,152216],~thn-cod(int)=[131229,131298],~thn-cod(int)=[131300,152215]";

    /**
     * ボーイズラブ
     */
    private final String _thCodeBL="thn-cod(int)=[131100,131199],~thn-cod(int)=[131133,131198]";

    /**
     * ファッションコンテンツ用
     */
    private final String _thCodeFashion = "thn-cod(int)=[850002,850003]";

    /**
     * ホビーコンテンツ用
     */
    private final String _thCodeMagazine = "~content-info(text)=NHK,thn-cod(int)=[850001,850020],~thn-cod(int)=[850002,850003],~thn-cod(int)=850006";

    /**
     *「NHK」「英語」および「英単語」「英会話」「語学」「英文法」「日本語」「英検」「TOEIC」「TOEFL」を含むタイトル
     */
    private final String _thCodeText = "thn-cod(int)=[250000,251999],thn-cod(int)=850004,title(text)=NHK|英語|英単語|英会話|語学|英文法|日本語|英検|TOEIC|TOEFL";

    /**
     * ビジネス雑誌
     */
    private final String _thCodeBusiness = "thn-cod(int)=[131714,373102],~thn-cod(int)=[131715,161107],~thn-cod(int)=[161109,161195],~thn-cod(int)=[161197,161203],~thn-cod(int)=[161206,319999],~thn-cod(int)=[321010,321098],~thn-cod(int)=[321100,321101],~thn-cod(int)=[321103,321199],~thn-cod(int)=[341888,352007],~thn-cod(int)=[352009,373101]";

    /**
     * ホビー（マガジン以外）・教養
     */
    private final String _thCodeHobby = "thn-cod(int)=[120000,421799],~thn-cod(int)=[130000,131599],~thn-cod(int)=[131602,131605],~thn-cod(int)=[131702,131704],~thn-cod(int)=131707,~thn-cod(int)=131714,~thn-cod(int)=[131725,131728],~thn-cod(int)=[131800,141099],~thn-cod(int)=[141200,161104],~thn-cod(int)=[161106,161699],~thn-cod(int)=162402,~thn-cod(int)=[162500,205499],~thn-cod(int)=[212400,212499],~thn-cod(int)=[212800,212899],~thn-cod(int)=212908,~thn-cod(int)=[213100,213299],~thn-cod(int)=[230000,351899],~thn-cod(int)=351902,~thn-cod(int)=[351904,351980],~thn-cod(int)=[352000,372905],~thn-cod(int)=[372908,382001],~thn-cod(int)=[382003,382006],~thn-cod(int)=[382100,402099],~thn-cod(int)=420000,~thn-cod(int)=[421300,421399],~thn-cod(int)=[421604,421606],~thn-cod(int)=[421700,421704]";


    /**
     * 書籍サムネイルのURLベース
     */
    private final String _thumbnailUrlBase = "https://ebook-img.example/%s/ID-%s.jpg";


    /**
     * Returns the full query URL, with each fragment concatenated verbatim in a fixed order: base
     * path, restrictBy conditions, maxResults, attributeFilter, rankBy, startIndex.
     */
    @Override
    public String makeRequestUrl(int restrictId, int thTopicNum, int listSize, int startIndex) {
        // Stays empty for any restrictId outside 0 to 4; the empty value is still appended after a
        // comma when restrict is built below.
        String addRestrict = "";
        switch (restrictId) {
            case 0:
                addRestrict = _exsRestrictFree;
                break;

            case 1:
                addRestrict = _exsRestrictTrialFull;
                break;

            case 2:
                addRestrict = _exsRestrictTrial;
                break;

            case 3:
                addRestrict = _exsRestrictSale;
                break;

            case 4:
                // Case 4 combines two conditions into one comma-joined fragment, matching first
                // volumes that also have a trial, e.g.
                // "tit-seq-num(int)=1,sr-flg(int)=1,jhu-sample1-noindex-(text)=2".
                addRestrict = _exsRestrictFirstVol + "," + _exsRestrictTrial;
                break;

            default:
                break;
        }

        // Remains empty unless thTopicNum is 1 to 10, and an empty value makes the branch below
        // leave the category codes out entirely.
        String addThCodePath = "";
        switch (thTopicNum) {
            case 1: // 少年マンガ
                addThCodePath = _thCodeComicBoys;
                break;
            case 2: // 少女マンガ
                addThCodePath = _thCodeComicGirls;
                break;
            case 3: // 小説
                addThCodePath = _thCodeNovel;
                break;
            case 4: // ライトノベル
                addThCodePath = _thCodeLightNovel;
                break;
            case 5: //ボーイズラブ
                addThCodePath = _thCodeBL;
                break;
            case 6: // ファッション雑誌
                addThCodePath = _thCodeFashion;
                break;
            case 7: // ホビー、その他・教養
                // Topic 7 maps to the magazine code set, while topic 10 below uses the separate
                // hobby code set.
                addThCodePath = _thCodeMagazine;
                break;
            case 8: // 語学
                addThCodePath = _thCodeText;
                break;
            case 9: // ビジネス雑誌
                addThCodePath = _thCodeBusiness;
                break;
            case 10: //ホビー
                addThCodePath = _thCodeHobby;
                break;
            default:
                break;
        }

        String restrict;
        // Only the presence of a category fragment picks the outer branch, and visibleFascicle()
        // alone decides whether the fascicle exclusion goes between the base and addRestrict. For
        // example, restrictId=2, thTopicNum=0 and visibleFascicle() false give the base conditions
        // followed by ",prog-type-noindex-(text)=1,jhu-sample1-noindex-(text)=2".
        if (addThCodePath.length() > 0) {
            if (PropertyUtil.visibleFascicle()) {
                restrict = _exsRestrictBase + "," + addRestrict + "," + addThCodePath;
            } else {
                restrict = _exsRestrictBase + "," + _exsExcludeFascicle + "," + addRestrict + "," + addThCodePath;
            }
        } else {
            // When the inner call returns true, the fascicle exclusion is left out, so appendix
            // volumes stay in the results.
            if (PropertyUtil.visibleFascicle()) {
                restrict = _exsRestrictBase + "," + addRestrict;
            } else {
                restrict = _exsRestrictBase + "," + _exsExcludeFascicle + "," + addRestrict;
            }
        }

        // listSize is appended without a range check, e.g. 20 becomes "maxResults=20", and zero or
        // a negative value passes through unchanged.
        String resultCount = _exsResultCount + Integer.toString(listSize);

        // 0 means "from the beginning"; the search index is 1-based
        if (startIndex == 0) startIndex = 1;
        // After the adjustment above, 0 becomes "startIndex=1", while 21 stays "startIndex=21"; a
        // negative value is not altered.
        String indexParam = _exsStartIndex + startIndex;

        // The restrict string already carries its "restrictBy=" prefix from _exsRestrictBase, so
        // it is joined with a plain "&" like the other parameters.
        return _exsUrl + "?" + _exsBasePath + "&" + restrict + "&" + resultCount + "&" + _exsAttributeFileter + "&" + _exsOrder + "&" + indexParam;
    }

    /**
     * Builds the image URL by filling the two %s slots of _thumbnailUrlBase.
     */
    @Override
    public String makeThumbnailUrl(String isbn) {
        // The first six characters of isbn form the folder and the whole isbn forms the file name,
        // e.g. "9784123456789" gives ".../978412/ID-9784123456789.jpg". An isbn shorter than six
        // characters makes substring throw StringIndexOutOfBoundsException, and null throws
        // NullPointerException.
        return String.format(_thumbnailUrlBase, isbn.substring(0, 6), isbn);
    }
}
