/*
 * Reads an XML configuration document and copies its values into the static fields of
 * HyBookDefine, building the font, preset smart-bookshelf and library-background lists as it goes.
 * Parsing runs as a small state machine: startElement either stores a top-level value directly or
 * switches mCategory when a section tag opens, and while a section is open its child tags are read
 * by that section's branch. endElement closes a section by resetting mCategory to unknown, and
 * commits a finished list item or bookshelf default. Text values beginning with "@" are resolved
 * as Android string or drawable resource names via the application's Resources.
 */
package jp.co.sydatra.base.ebook.util;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BookShelfBackgroundData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Xmlより初期値や定数を読み込む
 */
public class HyBookConfigLoader extends XmlParser {

    /**
     * Section state for the parser; unknown means no section is open, so only top-level tags are
     * recognised.
     */
    private static final int CATEGORY_UNKNOWN = -1;
    private static final int CATEGORY_LOG = 0;
    private static final int CATEGORY_FORMAT = 1;
    private static final int CATEGORY_SERVER = 2;
    private static final int CATEGORY_CONTENT = 3;
    private static final int CATEGORY_FONT = 4;
    private static final int CATEGORY_STYLE = 5;
    private static final int CATEGORY_LICENSE = 6;
    private static final int CATEGORY_SMARTBOOKSHELF = 7;
    private static final int CATEGORY_EXPANSION = 8;
    private static final int CATEGORY_LIBRARY_BACKGROUND = 9;
    private static final int CATEGORY_BOOKSHELF_CREATE_DEFAULT = 10;

    /**
     * Current open section; set by a section start tag in startElement and reset only by the
     * matching end tag in endElement, so sections are never nested inside each other.
     */
    private int mCategory = CATEGORY_UNKNOWN;
    /**
     * Which bookshelf kind the current bookshelftype entry applies to: 0 default, 1 normal, 2
     * smart, as mapped from the type text. It is not reset after an entry is committed, so an
     * entry without a type tag reuses the previous entry's kind.
     */
    private int mBookshelfType = 0;

    /**
     * Item being built between a font start tag and its end tag; null outside that span.
     */
    private FontInformation mFont;
    /**
     * Item being built between a default start tag and its end tag inside the smartbookshelf
     * section.
     */
    private PresetSmartBookShelfInformation mPreSmartBookShelf;
    /**
     * Item being built between a background start tag and its end tag inside the librarybackground
     * section.
     */
    private LibraryBackground mLibraryBackground;

    /**
     * Layout value collected for the current bookshelftype entry; reset to 0 once the entry is
     * committed in endElement.
     */
    private int mDisplayTypeWork = 0;
    /**
     * Background data collected for the current bookshelftype entry; created at the bookshelftype
     * start tag and handed over to HyBookDefine at its end tag.
     */
    private BookShelfBackgroundData mBackgroundDataWork;

    /**
     * Handles one start tag. The tag is interpreted according to mCategory, so the same name can
     * mean different things per section: for example "label" fills the current font inside
     * fontlist but the current background inside librarybackground, and "url" sets a per-font URL
     * in one section and a single global site value in the other. Value tags read their text with
     * nextText and convert it with getString, getIntValue, getBooleanValue or getLongValue before
     * storing it.
     */
    protected void startElement(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        String tag = parser.getName();

        // Outside any section: a section tag only switches mCategory, while every other recognised
        // tag is a standalone value stored straight into HyBookDefine. Unrecognised tags fall
        // through and are ignored.
        if (mCategory == CATEGORY_UNKNOWN) {
            switch (tag) {
            case "log":
                mCategory = CATEGORY_LOG;
                break;
            case "format":
                mCategory = CATEGORY_FORMAT;
                break;
            // The serverlist section has no branch of its own below, so every tag inside it is
            // skipped until its end tag resets the category.
            case "serverlist":
                mCategory = CATEGORY_SERVER;
                break;
            case "content":
                mCategory = CATEGORY_CONTENT;
                break;
            case "fontlist":
                mCategory = CATEGORY_FONT;
                // Each fontlist start replaces the list with a new empty one, so a second fontlist
                // section discards fonts collected by an earlier one.
                HyBookDefine.FONT_LIST = new ArrayList<FontInformation>();
                break;
            case "viewerstyle":
                mCategory = CATEGORY_STYLE;
                break;
            case "license":
                mCategory = CATEGORY_LICENSE;
                break;
            case "smartbookshelf":
                mCategory = CATEGORY_SMARTBOOKSHELF;
                // Like fontlist, a new smartbookshelf section starts the preset list from empty.
                HyBookDefine.PRE_SMARTBOOKSHELF_LIST = new ArrayList<PresetSmartBookShelfInformation>();
                break;
            case "expansion":
                mCategory = CATEGORY_EXPANSION;
                break;
            case "librarybackground":
                mCategory = CATEGORY_LIBRARY_BACKGROUND;
                // Created fresh here; the bookshelfcreatedefault section looks labels up in this
                // list, so it only finds them when librarybackground appears earlier in the
                // document.
                HyBookDefine.LIBRARY_BACKGROUND_LIST = new ArrayList<LibraryBackground>();
                break;
            case "bookshelfcreatedefault":
                mCategory = CATEGORY_BOOKSHELF_CREATE_DEFAULT;
                break;
            case "personalinfo":
                // Path values go through getString, so "@name" is replaced by the string resource
                // of that name when one exists.
                HyBookDefine.PATH_PERSONAL_INFO = getString(parser.nextText());
                break;
            case "termsofuse":
                HyBookDefine.PATH_TERMS_OF_USE = getString(parser.nextText());
                break;
            case "termsofuse2":
                HyBookDefine.PATH_TERMS_OF_USE_2 = getString(parser.nextText());
                break;
            case "specifiedcommercialtransactionlaw":
                HyBookDefine.PATH_SPECIFIED_COMMERCIAL_TRANSACTION_LAW = getString(parser.nextText());
                break;
            case "personalinfoen":
                HyBookDefine.PATH_PERSONAL_INFO_EN = getString(parser.nextText());
                break;
            case "termsofuseen":
                HyBookDefine.PATH_TERMS_OF_USE_EN = getString(parser.nextText());
                break;
            case "termsofuse2en":
                HyBookDefine.PATH_TERMS_OF_USE_2_EN = getString(parser.nextText());
                break;
            case "specifiedcommercialtransactionlawen":
                HyBookDefine.PATH_SPECIFIED_COMMERCIAL_TRANSACTION_LAW_EN = getString(parser.nextText());
                break;
            case "dbversion" :
                HyBookDefine.DATABASE_VERSION = getIntValue(parser.nextText());
                break;
            case "updateInfo" :
                HyBookDefine.UPDATE_INFO = getBooleanValue(parser.nextText());
                break;
            case "lockStatusSync" :
                HyBookDefine.LOCKSTATUS_SYNC = getBooleanValue(parser.nextText());
                break;
            case "syncType" :
                HyBookDefine.SYNC_TYPE = getIntValue(parser.nextText());
                break;
            case "storelink" :
                HyBookDefine.STORE_LINK = getBooleanValue(parser.nextText());
                // The second field receives a copy of the same parsed flag, leaving both holding
                // the value from the file.
                HyBookDefine.STORE_LINK_BU = HyBookDefine.STORE_LINK;
                break;
            case "applogin" :
                HyBookDefine.APP_LOGIN = getBooleanValue(parser.nextText());
                break;
            case "syncOrder" :
                HyBookDefine.SYNC_ORDER = getBooleanValue(parser.nextText());
                break;
            case "preorderNotification" :
                HyBookDefine.PREORDER_NOTIFICATION = getBooleanValue(parser.nextText());
                break;
            case "notification" :
                HyBookDefine.STORE_NOTIFICATION = getBooleanValue(parser.nextText());
                break;
            case "beforeAndNext" :
                HyBookDefine.BEFORE_AND_NEXT = getBooleanValue(parser.nextText());
                break;
            case "textcopy" :
                HyBookDefine.TEXT_COPY_ALLOWED = getBooleanValue(parser.nextText());
                break;
            case "app_review" :
                HyBookDefine.APP_REVIEW = getBooleanValue(parser.nextText());
                break;
            case "book_review" :
                HyBookDefine.BOOK_REVIEW = getBooleanValue(parser.nextText());
                break;
            case "preinBibliographyUrl" :
                HyBookDefine.PREIN_BIBLIOGRAPHY_URL = getString(parser.nextText());
                break;
            case "graffiti" :
                HyBookDefine.IS_USE_GRAFFITI = getBooleanValue(parser.nextText());
                break;
            case "progressiveepub" :
                // Read as a long rather than an int, unlike the other numeric settings at this
                // level.
                HyBookDefine.PROGRESSIVE_EPUB_THRESHOLD = getLongValue(parser.nextText());
                break;
            case "tutorialType" :
                HyBookDefine.TUTORIAL_TYPE = getIntValue(parser.nextText());
                break;
            case "cloudlink" :
                HyBookDefine.CLOUD_LINK = getBooleanValue(parser.nextText());
                break;
            case "webstore" :
                HyBookDefine.WEBSTORE_LINK = getBooleanValue(parser.nextText());
                break;
            case "twitter" :
                HyBookDefine.TWITTER_LINK = getBooleanValue(parser.nextText());
                break;
            case "secretBookshelf" :
                HyBookDefine.SECRET_BOOKSHELF = getBooleanValue(parser.nextText());
                break;
            case "simpleBookShelf" :
                HyBookDefine.SIMPLE_BOOKSHELF = getBooleanValue(parser.nextText());
                break;
            case "lansaTraStaging":
                HyBookDefine.LANSATRA_SERVICE_KEY_STAGING = getString(parser.nextText());
                break;
            case "lansaTra":
                HyBookDefine.LANSATRA_SERVICE_KEY = getString(parser.nextText());
                break;
            case "lansaTraTestService":
                HyBookDefine.FLAG_LANSATRA_TEST = getBooleanValue(parser.nextText());
                break;
            case "firebaseAnalytics":
                HyBookDefine.FLAG_FIREBASE_ANALYTICS = getBooleanValue(parser.nextText());
                break;
            case "hashTag":
                HyBookDefine.TWITTER_HASH_TAG = getString(parser.nextText());
                break;
            case "hashTag_extra":
                HyBookDefine.TWITTER_HASH_TAG_EXTRA = getString(parser.nextText());
                break;
            case "contentsDir":
                HyBookDefine.contentsDirName = getString(parser.nextText());
                break;
            case "fileProvider":
                HyBookDefine.FILE_PROVIDER = getString(parser.nextText());
                break;
            case "useSNS" :
                HyBookDefine.USE_SNS = getBooleanValue(parser.nextText());
                break;
            }
        } else if (mCategory == CATEGORY_LOG) {
            // ログ
            switch (tag) {
            // Inside the log section only these three flags are recognised; anything else is
            // skipped.
            case "verbose":
                HyBookDefine.LOG_VERBOSE = getBooleanValue(parser.nextText());
                break;
            case "debug":
                HyBookDefine.LOG_DEBUG = getBooleanValue(parser.nextText());
                break;
            case "info":
                HyBookDefine.LOG_INFO = getBooleanValue(parser.nextText());
                break;
            }
        } else if (mCategory == CATEGORY_FORMAT) {
            // フォーマット情報
            switch (tag) {
            // Each format tag toggles one reader flag in HyBookDefine from its boolean text.
            case "epubtext":
                HyBookDefine.EPUB_TEXT_READER = getBooleanValue(parser.nextText());
                break;
            case "epubcomic":
                HyBookDefine.EPUB_COMIC_READER = getBooleanValue(parser.nextText());
                break;
            case "hyc":
                HyBookDefine.HYC_READER = getBooleanValue(parser.nextText());
                break;
            case "xmdf":
                HyBookDefine.XMDF_READER = getBooleanValue(parser.nextText());
                break;
            case "dotbook":
                HyBookDefine.DOT_BOOK_READER = getBooleanValue(parser.nextText());
                break;
            case "aozora":
                HyBookDefine.AOZORA_READER = getBooleanValue(parser.nextText());
                break;
            case "pdf":
                HyBookDefine.PDF_READER = getBooleanValue(parser.nextText());
                break;
            case "image":
                HyBookDefine.IMAGE_READER = getBooleanValue(parser.nextText());
                break;
            case "omf":
                HyBookDefine.EPUB_OMF_READER = getBooleanValue(parser.nextText());
                break;
            case "omfextended":
                HyBookDefine.EPUB_OMF_READER_EXTENDED = getBooleanValue(parser.nextText());
                break;
            case "unencrypt":
                HyBookDefine.FILE_UNENCRYPT_SUPPORT = getBooleanValue(parser.nextText());
                break;
            }
        } else if (mCategory == CATEGORY_CONTENT) {
            // コンテンツ情報
            switch (tag) {
            case "extension":
                HyBookDefine.CONTENT_EXTENSION = getString(parser.nextText());
                break;
            case "limitThumbnailSize":
                // The thumbnail size limit is parsed as a long.
                HyBookDefine.CONTENT_LIMIT_THUMBNAIL_SIZE = getLongValue(parser.nextText());
                break;
            case "dbk":
                HyBookDefine.DROPBOX_KEY = getString(parser.nextText());
                break;
            case "dbs":
                HyBookDefine.DROPBOX_SECRET = getString(parser.nextText());
                break;
            case "checkContentDownloadable":
                HyBookDefine.CONTENT_DOWNLOAD_CHECK = getBooleanValue(parser.nextText());
                break;
            case "checkSampleDownloadable":
                HyBookDefine.SAMPLE_DOWNLOAD_CHECK = getBooleanValue(parser.nextText());
                break;
            case "downloadAuth":
                HyBookDefine.CONTENT_DOWNLOAD_AUTH = getBooleanValue(parser.nextText());
                break;
            case "limitdate":
                HyBookDefine.CONTENT_LIMITDATE = getBooleanValue(parser.nextText());
                break;
            case "dropbox":
                HyBookDefine.CONTENT_DROPBOX = getBooleanValue(parser.nextText());
                break;
            case "openin":
                HyBookDefine.CONTENT_OPENIN = getBooleanValue(parser.nextText());
                break;
            case "import":
                HyBookDefine.CONTENT_IMPORT = getBooleanValue(parser.nextText());
                break;
            }
        } else if (mCategory == CATEGORY_FONT) {
            // フォント情報
            switch (tag) {
            // Font fields depend on mFont, which exists only after a font start tag; these tags
            // must therefore appear inside a font element.
            case "label":
                mFont.setLabel(getString(parser.nextText()));
                break;
            case "defaultfont":
                // Although it sits in the font section, this value is global and does not touch
                // mFont.
                HyBookDefine.DEFAULT_FONT_INDEX = getIntValue(parser.nextText());
                break;
            case "filepath":
                // Path, family name and URL are stored as raw text without "@" resolution.
                mFont.setPath(parser.nextText());
                break;
            case "familyname":
                mFont.setFamilyName(parser.nextText());
                break;
            case "preinstall":
                mFont.setAssets(getBooleanValue(parser.nextText()));
                break;
            case "previewname":
                // getDrawableId turns "@name" into a drawable id, or 0 when the text lacks "@" or
                // no such drawable exists.
                mFont.setPreviewImageId(getDrawableId(parser.nextText()));
                break;
            case "font":
                // Starts a new font entry; it is only added to FONT_LIST when the matching end tag
                // is handled in endElement.
                mFont = new FontInformation();
                break;
            case "url":
                mFont.setUrl(parser.nextText());
                break;
            case "encrypted":
                mFont.setEncrypted(getBooleanValue(parser.nextText()));
                // The private-font flag is kept equal to the encrypted flag just parsed.
                mFont.setPrivateFont(mFont.isEncrypted());
                break;
            case "sansserif":
                mFont.setSansSerif(getBooleanValue(parser.nextText()));
                break;
            }
        } else if (mCategory == CATEGORY_STYLE) {
            // スタイル
            switch (tag) {
            // Default viewer style index for phones and tablets, stored as ints.
            case "phone":
                HyBookDefine.DEFAULT_STYLE_PHONE = getIntValue(parser.nextText());
                break;
            case "tablet":
                HyBookDefine.DEFAULT_STYLE_TABLET = getIntValue(parser.nextText());
                break;
            }
        } else if (mCategory == CATEGORY_LICENSE) {
            // ライセンス
            switch (tag) {
            case "initpre":
                // License values are stored as text after "@" resource resolution.
                HyBookDefine.KEY_INITPHRASE_PREFIX = getString(parser.nextText());
                break;
            case "initsuff":
                HyBookDefine.KEY_INITPHRASE_SUFFIX = getString(parser.nextText());
                break;
            case "contentId":
                HyBookDefine.PARAM_CID = getString(parser.nextText());
                break;
            }
        } else if (mCategory == CATEGORY_SMARTBOOKSHELF) {
            // スマート本棚のデフォルト
            switch (tag) {
            // Starts a preset entry; name, section, syncid and condition tags fill it until the
            // default end tag appends it to PRE_SMARTBOOKSHELF_LIST.
            case "default":
                mPreSmartBookShelf = new PresetSmartBookShelfInformation();
                break;
            case "name":
                mPreSmartBookShelf.setName(getString(parser.nextText()));
                break;
            case "section":
                mPreSmartBookShelf.setSection(getIntValue(parser.nextText()));
                break;
            case "editable":
                // A global flag rather than a property of the current preset, so the last value
                // seen wins.
                HyBookDefine.SMART_BOOKSHELF_EDITABLE = getBooleanValue(parser.nextText());
                break;
            case "syncid" :
                // Sync id and condition are stored as raw text without resource lookup.
                mPreSmartBookShelf.setSyncId(parser.nextText());
                break;
            case "condition" :
                mPreSmartBookShelf.setCondition(parser.nextText());
                break;
            }
        } else if (mCategory == CATEGORY_EXPANSION) {
            // 拡張ファイル情報
            switch (tag) {
            case "main":
                // Main and patch values of the expansion section are stored as ints.
                HyBookDefine.EXPANSION_MAIN = getIntValue(parser.nextText());
                break;
            case "patch":
                HyBookDefine.EXPANSION_PATCH = getIntValue(parser.nextText());
                break;
            }
        } else if (mCategory == CATEGORY_LIBRARY_BACKGROUND) {
            // ライブラリ背景情報
            switch (tag) {
            case "background":
                // Starts a background entry; the following tags fill it until the background end
                // tag adds it to LIBRARY_BACKGROUND_LIST.
                mLibraryBackground = new LibraryBackground();
                break;
            case "type":
                mLibraryBackground.setType(getIntValue(parser.nextText()));
                break;
            case "label":
                mLibraryBackground.setLabel(getString(parser.nextText()));
                break;
            case "url":
                // Unlike the other tags here this writes a single global value, not a field of
                // mLibraryBackground.
                HyBookDefine.LIBRARY_BOOKSHELF_BACKGROUND_SITE = parser.nextText();
                break;
            case "bgresource":
                // Resource name and colour strings are stored as raw text; no "@" resolution
                // happens for them.
                mLibraryBackground.setBackgroundResource(parser.nextText());
                break;
            case "bgcolor":
                mLibraryBackground.setBackgroundColor(parser.nextText());
                break;
            case "text":
                mLibraryBackground.setTextColor(parser.nextText());
                break;
            case "section":
                mLibraryBackground.setSectionColor(parser.nextText());
                break;
            case "backgroundListType":
                // List type, editable flag and restriction are section-wide settings stored
                // directly in HyBookDefine.
                HyBookDefine.LIBRARY_BACKGRAUND_LIST_TYPE = getIntValue(parser.nextText());
                break;
            case "editable":
                HyBookDefine.LIBRARY_BOOKSHELF_BACKGROUND_EDITABLE = getBooleanValue(parser.nextText());
                break;
            case "editableRestriction":
                HyBookDefine.LIBRARY_BOOKSHELF_BACKGROUND_RESTRICTION = getIntValue(parser.nextText());
                break;
            }
        } else if (mCategory == CATEGORY_BOOKSHELF_CREATE_DEFAULT) {
            /*
                <background>remaster_green_openbook_gold2</background>
                <layout>2</layout>
                <type>0</type>
             */

            switch (tag) {
            case "bookshelftype":
                // Starts one bookshelf default entry; type, layout and background tags fill the
                // working fields until the bookshelftype end tag commits them.
                mBackgroundDataWork = new BookShelfBackgroundData();
                break;
            case "type":
                // Maps the type text to mBookshelfType; text other than default, normal or smart
                // leaves the previous value in place.
                String type = getString(parser.nextText());
                switch (type) {
                case "default":
                    mBookshelfType = 0;
                    break;
                case "normal":
                    mBookshelfType = 1;
                    break;
                case "smart":
                    mBookshelfType = 2;
                    break;
                }
                break;
            case "layout":
                // Layout number kept in mDisplayTypeWork until the entry is committed; for example
                // layout 2 with type smart ends up in smartBookShelfDisplayType as 2.
                mDisplayTypeWork = getIntValue(parser.nextText());
                break;
            case "background":
                // With no background list loaded, the tag is skipped without reading its text and
                // mBackgroundDataWork keeps whatever it already holds.
                if (HyBookDefine.LIBRARY_BACKGROUND_LIST == null ||
                        HyBookDefine.LIBRARY_BACKGROUND_LIST.size() == 0) {
                    break;
                }
                // The text is a background label; the first list entry whose label equals it
                // supplies type, background colour, section colour as line colour and text colour
                // as label font colour. If no label matches, the working data is left without
                // these values.
                String backgroundBookShelf = getString(parser.nextText());
                for (int i=0; i < HyBookDefine.LIBRARY_BACKGROUND_LIST.size() ; i++) {
                    LibraryBackground libraryBackgroundWork = HyBookDefine.LIBRARY_BACKGROUND_LIST.get(i);
                    if(libraryBackgroundWork.getLabel().equals(backgroundBookShelf)) {
                        mBackgroundDataWork.setBackgroundName(backgroundBookShelf);
                        mBackgroundDataWork.setBackgroundType(libraryBackgroundWork.getType());
                        mBackgroundDataWork.setBackgroundColor(libraryBackgroundWork.getBackgroundColor());
                        mBackgroundDataWork.setLineColor(libraryBackgroundWork.getSectionColor());
                        mBackgroundDataWork.setLabelFontColor(libraryBackgroundWork.getTextColor());
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Handles one end tag: a section's own closing tag returns mCategory to unknown, and closing
     * tags of list items or bookshelf entries finish and store the item that startElement built.
     */
    protected void endElement(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        String tag = parser.getName();

        // Simple sections have nothing to commit, so only their own closing tag matters and other
        // end tags inside them are ignored.
        if (mCategory == CATEGORY_LOG && tag.equals("log")) {
            mCategory = CATEGORY_UNKNOWN;
        } else if (mCategory == CATEGORY_FORMAT && tag.equals("format")) {
            mCategory = CATEGORY_UNKNOWN;
        } else if (mCategory == CATEGORY_CONTENT && tag.equals("content")) {
            mCategory = CATEGORY_UNKNOWN;
        } else if (mCategory == CATEGORY_LICENSE && tag.equals("license")) {
            mCategory = CATEGORY_UNKNOWN;
        } else if (mCategory == CATEGORY_STYLE && tag.equals("viewerstyle")) {
            mCategory = CATEGORY_UNKNOWN;
        } else if (mCategory == CATEGORY_FONT) {
            switch (tag) {
            case "fontlist":
                mCategory = CATEGORY_UNKNOWN;
                break;
            case "font":
                // Decides the font type. Preinstalled with no file path becomes a built-in face:
                // gothic when sansserif is true, mincho otherwise, and the assets flag is cleared.
                // Preinstalled with a path means an asset font. Not preinstalled but with a URL
                // means a download font. Otherwise the type is left as FontInformation sets it.
                if (mFont.isAssets()) {
                    if (mFont.getPath() == null) {
                        mFont.setAssets(false);
                        mFont.setFontType(
                            (mFont.isSansSerif() ?
                                FontInformation.FontType.PREINSTALL_GOTHIC :
                                    FontInformation.FontType.PREINSTALL_MINCHO
                            )
                        );
                    } else {
                        mFont.setFontType(FontInformation.FontType.ASSETS);
                    }
                } else if (mFont.getUrl() != null) {
                    mFont.setFontType(FontInformation.FontType.DOWNLOAD);
                }
                // The finished font is appended to the list and the working reference cleared, so
                // the next font must begin with its own start tag.
                HyBookDefine.FONT_LIST.add(mFont);
                mFont = null;
                break;
            }
        } else if (mCategory == CATEGORY_SMARTBOOKSHELF){
            switch (tag){
            case "smartbookshelf":
                mCategory = CATEGORY_UNKNOWN;
                break;
            case "default":
                // Appends the preset built since the default start tag and clears the working
                // reference.
                HyBookDefine.PRE_SMARTBOOKSHELF_LIST.add(mPreSmartBookShelf);
                mPreSmartBookShelf = null;
                break;
            }
        } else if (mCategory == CATEGORY_EXPANSION && tag.equals("expansion")) {
            mCategory = CATEGORY_UNKNOWN;
        } else if (mCategory == CATEGORY_SERVER && tag.equals("serverlist")) {
            mCategory = CATEGORY_UNKNOWN;
        } else if (mCategory == CATEGORY_LIBRARY_BACKGROUND){
            switch (tag){
            case "librarybackground":
                mCategory = CATEGORY_UNKNOWN;
                break;
            case "background":
                // Appends the finished background so that later label lookups in
                // bookshelfcreatedefault can find it.
                HyBookDefine.LIBRARY_BACKGROUND_LIST.add(mLibraryBackground);
                mLibraryBackground = null;
                break;
            }
        } else if (mCategory == CATEGORY_BOOKSHELF_CREATE_DEFAULT) {
            switch (tag){
            case "bookshelfcreatedefault":
                mCategory = CATEGORY_UNKNOWN;
                break;
            case "bookshelftype":
                // Stores the collected layout and background data into the default, normal or
                // smart set chosen by mBookshelfType; any other value stores nothing.
                switch (mBookshelfType) {
                case 0:
                    HyBookDefine.defaultBookShelfDisplayType = mDisplayTypeWork;
                    HyBookDefine.defaultBookShelfBackgroundData = mBackgroundDataWork;
                    break;
                case 1:
                    HyBookDefine.normalBookShelfDisplayType = mDisplayTypeWork;
                    HyBookDefine.normalBookShelfBackgroundData = mBackgroundDataWork;
                    break;
                case 2:
                    HyBookDefine.smartBookShelfDisplayType = mDisplayTypeWork;
                    HyBookDefine.smartBookShelfBackgroundData = mBackgroundDataWork;
                    break;
                }
                // Clearing the working fields keeps values from one entry out of the next;
                // mBookshelfType is deliberately left unchanged here.
                mBackgroundDataWork = null;
                mDisplayTypeWork = 0;
                break;
            }
        }
    }

    private static String getString(String strResId) {
        String retString = null;

        if(strResId != null) {
            retString = strResId;
            if (strResId.startsWith("@")) {
                String packageName = Application.getApplication().getPackageName();
                int id = Application.getApplication().getResources().getIdentifier(
                        strResId.substring(1), "string", packageName);
                if (0 < id) {
                    retString =Application.getApplication().getResources().getString(id);
                }
            }
        }

        return retString;
    }

    private static int getDrawableId(String strDrawableId) {
        if (strDrawableId != null) {
            if (strDrawableId.startsWith("@")) {
                String packageName = Application.getApplication().getPackageName();
                return Application.getApplication().getResources().getIdentifier(
                        strDrawableId.substring(1), "drawable", packageName);
            }
        }

        return 0;
    }
}
