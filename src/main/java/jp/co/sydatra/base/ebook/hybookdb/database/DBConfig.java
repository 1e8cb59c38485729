/*
 * Holds the library database's settings as public static fields and fills them all in one pass in
 * DBConfigSet, from DirectoryUtil paths, NetConfig host settings, HyBookDefine constants, string
 * resources and literal index labels. Each getter is an instance method but reads a static field,
 * so every DBConfig instance sees the same values, and each setter is static and simply assigns.
 * Until DBConfigSet or a setter runs, the fields keep Java defaults: null, 0 or false. The one
 * instance field, JniPresetSmartBookShelfList, only matters as the fallback in
 * getJniPresetSmartBookShelfList when the static preset list is null or empty.
 */
package jp.co.sydatra.base.ebook.hybookdb.database;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.BookShelfBackgroundData;
import jp.co.sydatra.base.ebook.net.NetConfig;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.PresetSmartBookShelfInformation;
import jp.co.sydatra.base.ebook.util.ResourcesUtil;

/**
 * Declares no constructor, so the default one is used, and creating an instance does not run
 * DBConfigSet.
 */
public class DBConfig {

    /**
     * Public and static like the other settings here, so any class can read or overwrite it
     * directly without the setter; after DBConfigSet it holds
     * DirectoryUtil.getAnnotationGraffitiDir() as a string with no trailing slash.
     */
    public static String AnnotationGraffitiDir;
    /**
     * Filled from DirectoryUtil.getCacheDir() and read back through getCacheDir, whose name
     * differs from this field's.
     */
    public static String CachesDir;
    public static String DeletePermitDir;
    /**
     * Absolute path of a log file whose name carries the date of the DBConfigSet call that
     * computed it.
     */
    public static String LogFilePath;
    public static String ThumbnailDir;
    /**
     * Scheme and host joined by "://" with no path; the path part is kept separately in
     * WallPaperUrlPath.
     */
    public static String WallPaperUrlDomain;
    public static String WallPaperUrlPath;
    public static boolean IsUseGraffiti;
    public static boolean LockStatusSync;
    /**
     * DBConfigSet sets this to 1, the only value this class assigns to it.
     */
    public static int SyncDeleteFilePattern;

    /**
     * Holds the same List object as HyBookDefine.PRE_SMARTBOOKSHELF_LIST, because the setter
     * stores the reference rather than a copy.
     */
    public static List<PresetSmartBookShelfInformation> PresetSmartBookShelf_LIST;
    /**
     * The only non-static field: it belongs to one instance and is returned only when
     * PresetSmartBookShelf_LIST is null or empty.
     */
    private PresetSmartBookShelfInformation[] JniPresetSmartBookShelfList;
    /**
     * Holds the relative name "original/cover", unlike ThumbnailDir, which holds a full directory
     * path string.
     */
    public static String ThumbnailDirName;
    public static String ThumbnailCachesDirName;
    public static String BookShelfNameTemplate;
    public static String ShelfNameTemplate;
    /**
     * Set to "%d", the integer placeholder in Java format strings.
     */
    public static String TemplateString;
    public static String DefaultBookShelfName;
    /**
     * Kept as the string "1", not as an int.
     */
    public static String DefaultBookShelfSyncId;
    /**
     * Background and layout come in pairs for three shelf kinds (default, normal, smart), each
     * taken from HyBookDefine by DBConfigSet.
     */
    public static BookShelfBackgroundData DefaultBookShelfCreateBackground;
    public static int DefaultBookShelfCreateLayout;
    public static BookShelfBackgroundData NormalBookShelfCreateBackground;
    public static int NormalBookShelfCreateLayout;
    public static BookShelfBackgroundData SmartBookShelfCreateBackground;
    public static int SmartBookShelfCreateLayout;
    /**
     * Smart shelf section labels come from string resources, so they carry the text of the
     * resource configuration in effect when DBConfigSet ran.
     */
    public static String SmartShelfSectionUnknown;
    public static String SmartShelfSectionNotRead;
    public static String SmartShelfSectionAuthorUnknown;
    public static String SmartShelfSectionToday;
    public static String SmartShelfSectionWeek;
    public static String SmartShelfSectionMonth;
    public static String SmartShelfTitleNameAthor;
    public static String SmartShelfYearMonth;
    /**
     * The base name "default" and the extension "jpg" are kept apart; the extension has no dot.
     */
    public static String WallpaperDefaultFileName;
    public static String WallpaperFileExtention;

    /**
     * Twenty-six Latin index labels, one field per letter, each set by DBConfigSet to its own
     * capital letter.
     */
    public static String TitleIndexAlpA;
    public static String TitleIndexAlpB;
    public static String TitleIndexAlpC;
    public static String TitleIndexAlpD;
    public static String TitleIndexAlpE;
    public static String TitleIndexAlpF;
    public static String TitleIndexAlpG;
    public static String TitleIndexAlpH;
    public static String TitleIndexAlpI;
    public static String TitleIndexAlpJ;
    public static String TitleIndexAlpK;
    public static String TitleIndexAlpL;
    public static String TitleIndexAlpM;
    public static String TitleIndexAlpN;
    public static String TitleIndexAlpO;
    public static String TitleIndexAlpP;
    public static String TitleIndexAlpQ;
    public static String TitleIndexAlpR;
    public static String TitleIndexAlpS;
    public static String TitleIndexAlpT;
    public static String TitleIndexAlpU;
    public static String TitleIndexAlpV;
    public static String TitleIndexAlpW;
    public static String TitleIndexAlpX;
    public static String TitleIndexAlpY;
    public static String TitleIndexAlpZ;
    /**
     * Set to "*", not a letter or kana like the other index labels.
     */
    public static String TitleIndexAthor;
    /**
     * Ten kana index labels, あ, か, さ, た, な, は, ま, や, ら and わ, one field each.
     */
    public static String TitleIndexKanaA;
    public static String TitleIndexKanaKa;
    public static String TitleIndexKanaSa;
    public static String TitleIndexKanaTa;
    public static String TitleIndexKanaNa;
    public static String TitleIndexKanaHa;
    public static String TitleIndexKanaMa;
    public static String TitleIndexKanaYa;
    public static String TitleIndexKanaRa;
    public static String TitleIndexKanaWa;

    /**
     * Assigns every static field in one pass and overwrites any value set earlier through a
     * setter. Calling it again rebuilds the log file name from the current date and rereads
     * resources, NetConfig and HyBookDefine. It also writes NetConfig.freehandDirPath outside this
     * class.
     */
    public static void DBConfigSet(){


        // The THUMDIR_ROOT directory is passed through unchanged; only its string form is stored.
        setThumbnailDir( DirectoryUtil.getThumbnailDir( DirectoryUtil.THUMDIR_ROOT ).toString() );
        // Only the string form is kept; if the cache directory changes later, CachesDir keeps the
        // old text until DBConfigSet runs again.
        setCachesDir( DirectoryUtil.getCacheDir().toString() );
        setWallPaperUrlDomain(NetConfig.scheme + "://" + NetConfig.host);
        setWallPaperUrlPath(NetConfig.libraryBackgroundPath);
        setAnnotationGraffitiDir( DirectoryUtil.getAnnotationGraffitiDir().toString() );
        // Sets NetConfig.freehandDirPath to the same directory as AnnotationGraffitiDir plus a
        // trailing "/"; the two values differ only by that slash. getAnnotationGraffitiDir is
        // called a second time rather than reusing the stored string.
        NetConfig.freehandDirPath = DirectoryUtil.getAnnotationGraffitiDir().toString() + "/";

        // Formats the current time as year, month and day in eight digits; Locale.US keeps the
        // digits independent of the device's default locale. The name is fixed at this call, so a
        // process still running after midnight keeps the earlier day's name in LogFilePath until
        // DBConfigSet runs again.
        String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis()));
        // The name takes the form dblog_, then the eight date digits, then .txt.
        String filename = "dblog_" + date + ".txt";
        // Resolved to an absolute path inside the directory that
        // DirectoryUtil.getContentsDirNotForCreate returns.
        setLogFilePath( new File(DirectoryUtil.getContentsDirNotForCreate(), filename).getAbsolutePath() );

        setSyncDeleteFilePattern(1);
        // Stores HyBookDefine.contentsDirName as given, without resolving it through DirectoryUtil
        // as the directories above are.
        setDeletePermitDir(HyBookDefine.contentsDirName);

        // Stores the reference, not a copy, so a change made to the list through HyBookDefine or
        // through PresetSmartBookShelf_LIST is seen by both, and getJniPresetSmartBookShelfList
        // reflects it on its next call.
        setPresetSmartBookShelf_LIST( HyBookDefine.PRE_SMARTBOOKSHELF_LIST );
        setDefaultBookShelfCreateBackground( HyBookDefine.defaultBookShelfBackgroundData );
        setDefaultBookShelfCreateLayout( HyBookDefine.defaultBookShelfDisplayType );
        setNormalBookShelfCreateBackground( HyBookDefine.normalBookShelfBackgroundData );
        setNormalBookShelfCreateLayout( HyBookDefine.normalBookShelfDisplayType );
        setSmartBookShelfCreateBackground( HyBookDefine.smartBookShelfBackgroundData );
        setSmartBookShelfCreateLayout( HyBookDefine.smartBookShelfDisplayType );

        // Both flags are copied by value at this call, so later changes to the HyBookDefine fields
        // are not picked up until DBConfigSet runs again.
        setIsUseGraffiti( HyBookDefine.IS_USE_GRAFFITI );
        setLockStatusSync( HyBookDefine.LOCKSTATUS_SYNC );

        // These are relative names, not full paths; "original/cover" contains a slash and so names
        // a nested directory.
        setThumbnailDirName("original/cover");
        setThumbnailCachesDirName("caches");

        // Both name templates are read from string resources through ResourcesUtil at this call.
        setBookShelfNameTemplate( ResourcesUtil.getResources().getString(R.string.library_dbconfig_bookshelfnameTemplate) );

        setShelfNameTemplate( ResourcesUtil.getResources().getString(R.string.library_dbconfig_shelfnameTemplate) );

        // With "%d" as the format, String.format and the number 3 give "3".
        setTemplateString("%d");
        setDefaultBookShelfName( ResourcesUtil.getResources().getString(R.string.defaultBookShelfName) );
        // The default shelf's sync id is stored as the string "1".
        setDefaultBookShelfSyncId("1");

        // Section labels are read once here; if the resource configuration changes afterwards,
        // these fields keep the old text until DBConfigSet runs again.
        setSmartShelfSectionUnknown( ResourcesUtil.getResources().getString(R.string.library_dbconfig_sectionUnknown) );
        setSmartShelfSectionNotRead( ResourcesUtil.getResources().getString(R.string.library_dbconfig_sectionNotRead) );
        setSmartShelfSectionAuthorUnknown( ResourcesUtil.getResources().getString(R.string.library_dbconfig_sectionAuthorUnknown) );
        setSmartShelfSectionToday( ResourcesUtil.getResources().getString(R.string.library_dbconfig_sectionToday) );
        setSmartShelfSectionWeek( ResourcesUtil.getResources().getString(R.string.library_dbconfig_sectionWeek) );
        setSmartShelfSectionMonth( ResourcesUtil.getResources().getString(R.string.library_dbconfig_sectionMonth) );
        setSmartShelfTitleNameAthor( ResourcesUtil.getResources().getString(R.string.library_dbconfig_smartShelfTitleNameAthor) );
        setSmartShelfYearMonth( ResourcesUtil.getResources().getString(R.string.library_dbconfig_smartShelfYearMonth) );

        // The base name and the extension are stored apart and the extension has no dot, so
        // joining them with a dot gives default.jpg.
        setWallpaperDefaultFileName("default");
        setWallpaperFileExtention("jpg");

        // Each Latin index label is its own capital letter, one setter call per field.
        setTitleIndexAlpA("A");
        setTitleIndexAlpB("B");
        setTitleIndexAlpC("C");
        setTitleIndexAlpD("D");
        setTitleIndexAlpE("E");
        setTitleIndexAlpF("F");
        setTitleIndexAlpG("G");
        setTitleIndexAlpH("H");
        setTitleIndexAlpI("I");
        setTitleIndexAlpJ("J");
        setTitleIndexAlpK("K");
        setTitleIndexAlpL("L");
        setTitleIndexAlpM("M");
        setTitleIndexAlpN("N");
        setTitleIndexAlpO("O");
        setTitleIndexAlpP("P");
        setTitleIndexAlpQ("Q");
        setTitleIndexAlpR("R");
        setTitleIndexAlpS("S");
        setTitleIndexAlpT("T");
        setTitleIndexAlpU("U");
        setTitleIndexAlpV("V");
        setTitleIndexAlpW("W");
        setTitleIndexAlpX("X");
        setTitleIndexAlpY("Y");
        setTitleIndexAlpZ("Z");

        // Each kana label is the first kana of its row, from あ to わ, ten in all.
        setTitleIndexKanaA("あ");
        setTitleIndexKanaKa("か");
        setTitleIndexKanaSa("さ");
        setTitleIndexKanaTa("た");
        setTitleIndexKanaNa("な");
        setTitleIndexKanaHa("は");
        setTitleIndexKanaMa("ま");
        setTitleIndexKanaYa("や");
        setTitleIndexKanaRa("ら");
        setTitleIndexKanaWa("わ");
        // The author index label is "*" rather than a letter or kana.
        setTitleIndexAthor("*");
    }

    /**
     * Prefers the static preset list: when it has at least one entry, a new array sized to the
     * list is built on every call, so a list of 3 entries gives a fresh array of length 3, and
     * writing into that array does not change the list. Only when the list is null or empty does
     * it return this instance's array, which is null if setJniPresetSmartBookShelfList was never
     * called.
     */
    public PresetSmartBookShelfInformation[] getJniPresetSmartBookShelfList() {
        // The null test must come first, because calling size() on a null list would throw a
        // NullPointerException.
        if( PresetSmartBookShelf_LIST == null || PresetSmartBookShelf_LIST.size() <= 0 ){
            return JniPresetSmartBookShelfList;
        } else {
            // toArray fills the array created at the list's size and returns that same array.
            return PresetSmartBookShelf_LIST.toArray(new PresetSmartBookShelfInformation[PresetSmartBookShelf_LIST.size()]);
        }

    }

    /**
     * Sets only this instance's array, and getJniPresetSmartBookShelfList ignores it while the
     * static preset list has entries.
     */
    public void setJniPresetSmartBookShelfList(PresetSmartBookShelfInformation[] jniPresetSmartBookShelfList) {
        this.JniPresetSmartBookShelfList = jniPresetSmartBookShelfList;
    }

    /**
     * An instance getter over a static field: every DBConfig instance returns the same value, and
     * it is null until DBConfigSet or setAnnotationGraffitiDir runs.
     */
    public String getAnnotationGraffitiDir() {
        return AnnotationGraffitiDir;
    }

    /**
     * A static setter like this one changes the shared value for all instances, and the next
     * DBConfigSet call replaces whatever was set here.
     */
    public static void setAnnotationGraffitiDir(String graffitiDir) {
        AnnotationGraffitiDir = graffitiDir;
    }

    public String getBookShelfNameTemplate() {
        return BookShelfNameTemplate;
    }

    public static void setBookShelfNameTemplate(String bookShelfNameTemplate) {
        BookShelfNameTemplate = bookShelfNameTemplate;
    }

    /**
     * Returns CachesDir, even though this getter's name differs from the field and from
     * setCachesDir.
     */
    public String getCacheDir() {
        return CachesDir;
    }

    public static void setCachesDir(String cachesDir) {
        CachesDir = cachesDir;
    }
    public BookShelfBackgroundData getDefaultBookShelfCreateBackground() {
        return DefaultBookShelfCreateBackground;
    }

    public static void setDefaultBookShelfCreateBackground(BookShelfBackgroundData defaultBookShelfCreateBackground) {
        DefaultBookShelfCreateBackground = defaultBookShelfCreateBackground;
    }

    /**
     * Returns 0, Java's default for an int field, until a value has been assigned.
     */
    public int getDefaultBookShelfCreateLayout() {
        return DefaultBookShelfCreateLayout;
    }

    public static void setDefaultBookShelfCreateLayout(int defaultBookShelfCreateLayout) {
        DefaultBookShelfCreateLayout = defaultBookShelfCreateLayout;
    }

    public String getDefaultBookShelfName() {
        return DefaultBookShelfName;
    }

    public static void setDefaultBookShelfName(String defaultBookShelfName) {
        DefaultBookShelfName = defaultBookShelfName;
    }

    /**
     * Returns the string "1" after DBConfigSet and null before.
     */
    public String getDefaultBookShelfSyncId() {
        return DefaultBookShelfSyncId;
    }

    public static void setDefaultBookShelfSyncId(String defaultBookShelfSyncId) {
        DefaultBookShelfSyncId = defaultBookShelfSyncId;
    }

    public String getDeletePermitDir() {
        return DeletePermitDir;
    }

    public static void setDeletePermitDir(String deletePermitDir) {
        DeletePermitDir = deletePermitDir;
    }

    /**
     * Returns false before any assignment; after DBConfigSet it returns
     * HyBookDefine.IS_USE_GRAFFITI as it was at that call.
     */
    public boolean getIsUseGraffiti() {
        return IsUseGraffiti;
    }

    public static void setIsUseGraffiti(boolean isUseGraffiti) {
        IsUseGraffiti = isUseGraffiti;
    }

    public boolean getLockStatusSync() {
        return LockStatusSync;
    }

    public static void setLockStatusSync(boolean lockStatusSync) {
        LockStatusSync = lockStatusSync;
    }

    /**
     * The path names a log file for the day on which DBConfigSet last ran.
     */
    public String getLogFilePath() {
        return LogFilePath;
    }

    public static void setLogFilePath(String logFilePath) {
        LogFilePath = logFilePath;
    }

    public BookShelfBackgroundData getNormalBookShelfCreateBackground() {
        return NormalBookShelfCreateBackground;
    }

    public static void setNormalBookShelfCreateBackground(BookShelfBackgroundData normalBookShelfCreateBackground) {
        NormalBookShelfCreateBackground = normalBookShelfCreateBackground;
    }

    public int getNormalBookShelfCreateLayout() {
        return NormalBookShelfCreateLayout;
    }

    public static void setNormalBookShelfCreateLayout(int normalBookShelfCreateLayout) {
        NormalBookShelfCreateLayout = normalBookShelfCreateLayout;
    }

    /**
     * Returns the stored list itself, so a caller that changes it also changes what
     * getJniPresetSmartBookShelfList turns into an array.
     */
    public List<PresetSmartBookShelfInformation> getPresetSmartBookShelf_LIST() {
        return PresetSmartBookShelf_LIST;
    }

    /**
     * Passing null or an empty list makes getJniPresetSmartBookShelfList fall back to the instance
     * array.
     */
    public static void setPresetSmartBookShelf_LIST(List<PresetSmartBookShelfInformation> presetSmartBookShelf_LIST) {
        PresetSmartBookShelf_LIST = presetSmartBookShelf_LIST;
    }

    public String getShelfNameTemplate() {
        return ShelfNameTemplate;
    }

    public static void setShelfNameTemplate(String shelfNameTemplate) {
        ShelfNameTemplate = shelfNameTemplate;
    }

    public BookShelfBackgroundData getSmartBookShelfCreateBackground() {
        return SmartBookShelfCreateBackground;
    }

    public static void setSmartBookShelfCreateBackground(BookShelfBackgroundData smartBookShelfCreateBackground) {
        SmartBookShelfCreateBackground = smartBookShelfCreateBackground;
    }

    public int getSmartBookShelfCreateLayout() {
        return SmartBookShelfCreateLayout;
    }

    public static void setSmartBookShelfCreateLayout(int smartBookShelfCreateLayout) {
        SmartBookShelfCreateLayout = smartBookShelfCreateLayout;
    }

    public String getSmartShelfSectionAuthorUnknown() {
        return SmartShelfSectionAuthorUnknown;
    }

    public static void setSmartShelfSectionAuthorUnknown(String smartShelfSectionAuthorUnknown) {
        SmartShelfSectionAuthorUnknown = smartShelfSectionAuthorUnknown;
    }

    public String getSmartShelfSectionMonth() {
        return SmartShelfSectionMonth;
    }

    public static void setSmartShelfSectionMonth(String smartShelfSectionMonth) {
        SmartShelfSectionMonth = smartShelfSectionMonth;
    }

    public String getSmartShelfSectionNotRead() {
        return SmartShelfSectionNotRead;
    }

    public static void setSmartShelfSectionNotRead(String smartShelfSectionNotRead) {
        SmartShelfSectionNotRead = smartShelfSectionNotRead;
    }

    public String getSmartShelfSectionToday() {
        return SmartShelfSectionToday;
    }

    public static void setSmartShelfSectionToday(String smartShelfSectionToday) {
        SmartShelfSectionToday = smartShelfSectionToday;
    }

    public String getSmartShelfSectionUnknown() {
        return SmartShelfSectionUnknown;
    }

    public static void setSmartShelfSectionUnknown(String smartShelfSectionUnknown) {
        SmartShelfSectionUnknown = smartShelfSectionUnknown;
    }

    public String getSmartShelfSectionWeek() {
        return SmartShelfSectionWeek;
    }

    public static void setSmartShelfSectionWeek(String smartShelfSectionWeek) {
        SmartShelfSectionWeek = smartShelfSectionWeek;
    }

    public String getSmartShelfTitleNameAthor() {
        return SmartShelfTitleNameAthor;
    }

    public static void setSmartShelfTitleNameAthor(String smartShelfTitleNameAthor) {
        SmartShelfTitleNameAthor = smartShelfTitleNameAthor;
    }

    public String getSmartShelfYearMonth() {
        return SmartShelfYearMonth;
    }

    public static void setSmartShelfYearMonth(String smartShelfYearMonth) {
        SmartShelfYearMonth = smartShelfYearMonth;
    }

    /**
     * Returns 1 after DBConfigSet and 0 before it.
     */
    public int getSyncDeleteFilePattern() {
        return SyncDeleteFilePattern;
    }

    public static void setSyncDeleteFilePattern(int syncDeleteFilePattern) {
        SyncDeleteFilePattern = syncDeleteFilePattern;
    }

    /**
     * Returns "%d" after DBConfigSet and null before it.
     */
    public String getTemplateString() {
        return TemplateString;
    }

    public static void setTemplateString(String templateString) {
        TemplateString = templateString;
    }

    public String getThumbnailCachesDirName() {
        return ThumbnailCachesDirName;
    }

    public static void setThumbnailCachesDirName(String thumbnailCachesDirName) {
        ThumbnailCachesDirName = thumbnailCachesDirName;
    }

    public String getThumbnailDir() {
        return ThumbnailDir;
    }

    public static void setThumbnailDir(String thumbnailDir) {
        ThumbnailDir = thumbnailDir;
    }

    /**
     * Returns the relative "original/cover", not the full path string that getThumbnailDir
     * returns.
     */
    public String getThumbnailDirName() {
        return ThumbnailDirName;
    }

    public static void setThumbnailDirName(String thumbnailDirName) {
        ThumbnailDirName = thumbnailDirName;
    }

    /**
     * First of twenty-six Latin index getters, each returning its capital letter after DBConfigSet
     * and null before.
     */
    public String getTitleIndexAlpA() {
        return TitleIndexAlpA;
    }

    public static void setTitleIndexAlpA(String titleIndexAlpA) {
        TitleIndexAlpA = titleIndexAlpA;
    }

    public String getTitleIndexAlpB() {
        return TitleIndexAlpB;
    }

    public static void setTitleIndexAlpB(String titleIndexAlpB) {
        TitleIndexAlpB = titleIndexAlpB;
    }

    public String getTitleIndexAlpC() {
        return TitleIndexAlpC;
    }

    public static void setTitleIndexAlpC(String titleIndexAlpC) {
        TitleIndexAlpC = titleIndexAlpC;
    }

    public String getTitleIndexAlpD() {
        return TitleIndexAlpD;
    }

    public static void setTitleIndexAlpD(String titleIndexAlpD) {
        TitleIndexAlpD = titleIndexAlpD;
    }

    public String getTitleIndexAlpE() {
        return TitleIndexAlpE;
    }

    public static void setTitleIndexAlpE(String titleIndexAlpE) {
        TitleIndexAlpE = titleIndexAlpE;
    }

    public String getTitleIndexAlpF() {
        return TitleIndexAlpF;
    }

    public static void setTitleIndexAlpF(String titleIndexAlpF) {
        TitleIndexAlpF = titleIndexAlpF;
    }

    public String getTitleIndexAlpG() {
        return TitleIndexAlpG;
    }

    public static void setTitleIndexAlpG(String titleIndexAlpG) {
        TitleIndexAlpG = titleIndexAlpG;
    }

    public String getTitleIndexAlpH() {
        return TitleIndexAlpH;
    }

    public static void setTitleIndexAlpH(String titleIndexAlpH) {
        TitleIndexAlpH = titleIndexAlpH;
    }

    public String getTitleIndexAlpI() {
        return TitleIndexAlpI;
    }

    public static void setTitleIndexAlpI(String titleIndexAlpI) {
        TitleIndexAlpI = titleIndexAlpI;
    }

    public String getTitleIndexAlpJ() {
        return TitleIndexAlpJ;
    }

    public static void setTitleIndexAlpJ(String titleIndexAlpJ) {
        TitleIndexAlpJ = titleIndexAlpJ;
    }

    public String getTitleIndexAlpK() {
        return TitleIndexAlpK;
    }

    public static void setTitleIndexAlpK(String titleIndexAlpK) {
        TitleIndexAlpK = titleIndexAlpK;
    }

    public String getTitleIndexAlpL() {
        return TitleIndexAlpL;
    }

    public static void setTitleIndexAlpL(String titleIndexAlpL) {
        TitleIndexAlpL = titleIndexAlpL;
    }

    public String getTitleIndexAlpM() {
        return TitleIndexAlpM;
    }

    public static void setTitleIndexAlpM(String titleIndexAlpM) {
        TitleIndexAlpM = titleIndexAlpM;
    }

    public String getTitleIndexAlpN() {
        return TitleIndexAlpN;
    }

    public static void setTitleIndexAlpN(String titleIndexAlpN) {
        TitleIndexAlpN = titleIndexAlpN;
    }

    public String getTitleIndexAlpO() {
        return TitleIndexAlpO;
    }

    public static void setTitleIndexAlpO(String titleIndexAlpO) {
        TitleIndexAlpO = titleIndexAlpO;
    }

    public String getTitleIndexAlpP() {
        return TitleIndexAlpP;
    }

    public static void setTitleIndexAlpP(String titleIndexAlpP) {
        TitleIndexAlpP = titleIndexAlpP;
    }

    public String getTitleIndexAlpQ() {
        return TitleIndexAlpQ;
    }

    public static void setTitleIndexAlpQ(String titleIndexAlpQ) {
        TitleIndexAlpQ = titleIndexAlpQ;
    }

    public String getTitleIndexAlpR() {
        return TitleIndexAlpR;
    }

    public static void setTitleIndexAlpR(String titleIndexAlpR) {
        TitleIndexAlpR = titleIndexAlpR;
    }

    public String getTitleIndexAlpS() {
        return TitleIndexAlpS;
    }

    public static void setTitleIndexAlpS(String titleIndexAlpS) {
        TitleIndexAlpS = titleIndexAlpS;
    }

    public String getTitleIndexAlpT() {
        return TitleIndexAlpT;
    }

    public static void setTitleIndexAlpT(String titleIndexAlpT) {
        TitleIndexAlpT = titleIndexAlpT;
    }

    public String getTitleIndexAlpU() {
        return TitleIndexAlpU;
    }

    public static void setTitleIndexAlpU(String titleIndexAlpU) {
        TitleIndexAlpU = titleIndexAlpU;
    }

    public String getTitleIndexAlpV() {
        return TitleIndexAlpV;
    }

    public static void setTitleIndexAlpV(String titleIndexAlpV) {
        TitleIndexAlpV = titleIndexAlpV;
    }

    public String getTitleIndexAlpW() {
        return TitleIndexAlpW;
    }

    public static void setTitleIndexAlpW(String titleIndexAlpW) {
        TitleIndexAlpW = titleIndexAlpW;
    }

    public String getTitleIndexAlpX() {
        return TitleIndexAlpX;
    }

    public static void setTitleIndexAlpX(String titleIndexAlpX) {
        TitleIndexAlpX = titleIndexAlpX;
    }

    public String getTitleIndexAlpY() {
        return TitleIndexAlpY;
    }

    public static void setTitleIndexAlpY(String titleIndexAlpY) {
        TitleIndexAlpY = titleIndexAlpY;
    }

    public String getTitleIndexAlpZ() {
        return TitleIndexAlpZ;
    }

    public static void setTitleIndexAlpZ(String titleIndexAlpZ) {
        TitleIndexAlpZ = titleIndexAlpZ;
    }

    /**
     * Returns "*" after DBConfigSet and null before it.
     */
    public String getTitleIndexAthor() {
        return TitleIndexAthor;
    }

    public static void setTitleIndexAthor(String titleIndexAthor) {
        TitleIndexAthor = titleIndexAthor;
    }

    /**
     * Returns "あ" after DBConfigSet and null before it, like each kana getter below.
     */
    public String getTitleIndexKanaA() {
        return TitleIndexKanaA;
    }

    public static void setTitleIndexKanaA(String titleIndexKanaA) {
        TitleIndexKanaA = titleIndexKanaA;
    }

    public String getTitleIndexKanaHa() {
        return TitleIndexKanaHa;
    }

    public static void setTitleIndexKanaHa(String titleIndexKanaHa) {
        TitleIndexKanaHa = titleIndexKanaHa;
    }

    public String getTitleIndexKanaKa() {
        return TitleIndexKanaKa;
    }

    public static void setTitleIndexKanaKa(String titleIndexKanaKa) {
        TitleIndexKanaKa = titleIndexKanaKa;
    }

    public String getTitleIndexKanaMa() {
        return TitleIndexKanaMa;
    }

    public static void setTitleIndexKanaMa(String titleIndexKanaMa) {
        TitleIndexKanaMa = titleIndexKanaMa;
    }

    public String getTitleIndexKanaNa() {
        return TitleIndexKanaNa;
    }

    public static void setTitleIndexKanaNa(String titleIndexKanaNa) {
        TitleIndexKanaNa = titleIndexKanaNa;
    }

    public String getTitleIndexKanaRa() {
        return TitleIndexKanaRa;
    }

    public static void setTitleIndexKanaRa(String titleIndexKanaRa) {
        TitleIndexKanaRa = titleIndexKanaRa;
    }

    public String getTitleIndexKanaSa() {
        return TitleIndexKanaSa;
    }

    public static void setTitleIndexKanaSa(String titleIndexKanaSa) {
        TitleIndexKanaSa = titleIndexKanaSa;
    }

    public String getTitleIndexKanaTa() {
        return TitleIndexKanaTa;
    }

    public static void setTitleIndexKanaTa(String titleIndexKanaTa) {
        TitleIndexKanaTa = titleIndexKanaTa;
    }

    public String getTitleIndexKanaWa() {
        return TitleIndexKanaWa;
    }

    public static void setTitleIndexKanaWa(String titleIndexKanaWa) {
        TitleIndexKanaWa = titleIndexKanaWa;
    }

    public String getTitleIndexKanaYa() {
        return TitleIndexKanaYa;
    }

    public static void setTitleIndexKanaYa(String titleIndexKanaYa) {
        TitleIndexKanaYa = titleIndexKanaYa;
    }

    /**
     * Holds the scheme and host only; the path from getWallPaperUrlPath is stored separately and
     * is not joined here.
     */
    public String getWallPaperUrlDomain() {
        return WallPaperUrlDomain;
    }

    public static void setWallPaperUrlDomain(String wallPaperUrlDomain) {
        WallPaperUrlDomain = wallPaperUrlDomain;
    }

    public String getWallPaperUrlPath() {
        return WallPaperUrlPath;
    }

    public static void setWallPaperUrlPath(String wallPaperUrlPath) {
        WallPaperUrlPath = wallPaperUrlPath;
    }

    public String getWallpaperDefaultFileName() {
        return WallpaperDefaultFileName;
    }

    public static void setWallpaperDefaultFileName(String wallpaperDefaultFileName) {
        WallpaperDefaultFileName = wallpaperDefaultFileName;
    }

    /**
     * Returns "jpg" with no leading dot.
     */
    public String getWallpaperFileExtention() {
        return WallpaperFileExtention;
    }

    /**
     * Accepts any string, null included, since no setter in this class checks its argument.
     */
    public static void setWallpaperFileExtention(String wallpaperFileExtention) {
        WallpaperFileExtention = wallpaperFileExtention;
    }
}
