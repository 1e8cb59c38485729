/*
 * Resolves, and mostly creates, the app's on-disk folder layout under one root picked by
 * getAppDir: thumbnails, per-member annotation and shelf-snapshot folders, contents, caches, fonts
 * and wallpapers. That root depends on two settings stored through ContentProviderWrapper under
 * "storage" (the removable flag and the root path) and on a device-model check, so every path
 * helper follows whichever storage those settings name. The class also lists mounted removable
 * volumes, with one code path for API 30+ and another for older releases, and offers recursive
 * delete and size helpers. resetAllData rewrites the storage settings and then re-runs the native
 * database start-up against the new root.
 */
package jp.co.sydatra.base.ebook.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethodBase;
import jp.co.sydatra.base.ebook.hybookdb.database.DBConfig;

/**
 * ディレクトリ周りを整理するためのUtil.<br/>
 *
 */
public class DirectoryUtil {
    /**
     * Values accepted by getThumbnailDir; any other int, including the gap from 4 to 8, falls into
     * the default branch and yields null.
     */
    public final static int THUMDIR_ROOT = 0;				//サムネイルフォルダ共通
    public final static int THUMDIR_ORIGINAL_COVER = 1;		//original/cover　固定ディレクトリ
    public final static int THUMDIR_DEVICE_COVER = 2;		//Android: android/cover　固定ディレクトリ
    public final static int THUMDIR_DEVICE_SIDECOVER = 3;	//Android: android/side-cover　固定ディレクトリ
    public final static int THUMDIR_CACHES = 9;				//thumbnail/caches　固定ディレクトリ

    /**
     * サムネイルフォルダを取得する
     */
    public static File getThumbnailDir(int thumDirType) {

        File targetDir;
        // The thumbnail root is created on every call, even when thumDirType turns out to be
        // unknown.
        File dir = new File(DirectoryUtil.getAppDir(), "thumbnail");
        if (!dir.exists()) dir.mkdirs();

        switch(thumDirType){

            case THUMDIR_ROOT: //サムネイルフォルダ共通
                targetDir = dir;
                break;

            case THUMDIR_ORIGINAL_COVER:
                //original/cover　固定ディレクトリ
                targetDir = new File(dir, "original/cover");
                break;

            case THUMDIR_DEVICE_COVER:
                //Android: android/cover　固定ディレクトリ
                targetDir = new File(dir,"android/cover");
                break;

            case THUMDIR_DEVICE_SIDECOVER:
                //Android: android/side-cover　固定ディレクトリ
                targetDir = new File(dir,"android/side-cover");
                break;

            case THUMDIR_CACHES:
                //thumbnail/caches　固定ディレクトリ
                targetDir = new File(dir,"caches");
                break;

            default:
                //通常はあり得ない
                targetDir = null;
        }

        // Subfolders are created lazily on first request; mkdirs also creates the intermediate
        // "original" or "android" level, and a null target is returned unchanged.
        if(targetDir!=null&&!targetDir.exists()) targetDir.mkdirs();

        return targetDir;

    }

    /**
     * Turns an absolute thumbnail path into one relative to the thumbnail root, e.g.
     * "<root>/thumbnail/android/cover/a.jpg" becomes "android/cover/a.jpg"; null gives "".
     */
    public static String trimThumbnailDir(String path){
        if (path == null) return "";
        final String thumDir = getThumbnailDir(THUMDIR_ROOT).getPath();
        // The trailing slash is appended before matching so the result has no leading "/", and
        // String.replace strips every occurrence of the prefix, not just the first.
        return path.replace( thumDir.charAt(thumDir.length()-1) == '/' ? thumDir : thumDir + "/", "");
    }

    /**
     * Inverse of trimThumbnailDir: rejoins a relative name onto the thumbnail root; null or ""
     * gives "" rather than the root itself.
     */
    public static String addThumbnailDir(String path){
        if(path == null || path.length() == 0) return "";
        return new File(getThumbnailDir(THUMDIR_ROOT), path).getPath();
    }

    /**
     * 落書きの保存先の取得(ログインID別)
     */
    private static File getAnnotationGraffitiDir_Base(boolean forGuest) {
        File dir = new File(DirectoryUtil.getAppDir(), "annotation");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A null or empty member id also maps to "guest", so the guest folder is shared by guests
        // and by logged-out users.
        String member = (forGuest) ? "guest" : AccountUtil.getMemberId();

        if(member==null || member.isEmpty())
            member = "guest";
        File memberDir = new File(dir, member);
        if (!memberDir.exists()) {
            memberDir.mkdirs();
        }
        return memberDir;
    }

    public static File getAnnotationGraffitiDir_forGuest(){
        return getAnnotationGraffitiDir_Base(true);
    }

    public static File getAnnotationGraffitiDir(){
        return getAnnotationGraffitiDir_Base(false);
    }

    /**
     * Creating variant; getContentsDirNotForCreate builds the same path without touching the disk,
     * so callers can test for existence without side effects.
     */
    public static File getContentsDir() {
        File contoentRoot = new File(getAppDir(), "Contents");
        if (!contoentRoot.exists()) {
            contoentRoot.mkdirs();
        }
        return contoentRoot;
    }

    public static File getContentsDirNotForCreate() {
        return new File(getAppDir(), "Contents");
    }


    /**
     * Only the path is built here; the folder is not created.
     */
    public static File getUserDownloadContentsDir() {
        return new File(getAppDir(), "UserDownloadContents");
    }


    /**
     * 全てのデータベースディレクトリを示す。
     */
    public static File getDBDir() {
        // Databases sit directly in the app dir, so changing the storage settings moves where the
        // database files are looked up.
        return getAppDir();
    }


    /**
     * true gives the private internal "fonts" folder, which never depends on the storage settings;
     * false gives "Fonts" under the app dir and can return null.
     */
    public static File getFontsDir(boolean usePrivate) {
        if (usePrivate) {
            return getPrivateFontsDir();
        }
        else {
            return prepareFontsDir();
        }
    }


    public static File getPrivateFontsDir() {
        // Context.getDir creates the folder if it is missing, so no mkdirs is needed here.
        return Application.getContext().getDir("fonts", Context.MODE_PRIVATE);
    }


    /**
     * キャッシュフォルダを取得する
     */
    public static File getCacheDir() {
        File cacheRoot = new File(DirectoryUtil.getAppDir(), "Caches");
        if (!cacheRoot.exists()) {
            cacheRoot.mkdirs();
        }
        return cacheRoot;
    }

    /**
     * ビューワ用の一時フォルダを取得する.
     */
    public static File getViewerTempDir() {
        // Only the Caches parent is created; the temp folder itself is left to the caller.
        return new File(DirectoryUtil.getCacheDir(), "temp");
    }

    /**
     * 外部ストレージディレクトリを取得する
     */
    public static File getStorageDir() {
        // getExternalFilesDir(null) can return null when shared storage is unavailable.
        return Application.getContext().getExternalFilesDir(null);
    }

    /**
     * 外部ストレージのルートディレクトリを取得する
     * @return ストレージのディレクトリ
     */
    @Deprecated
    public static File getOldStorageDir(){
        return Environment.getExternalStorageDirectory();
    }

    /**
     * 本棚スナップ画像の保存先ファイルを取得する(ログインID別)
     */
    public static File getBookShelfSelectorSnapPath(String fileName, boolean forGuest){
        final String snapshotDirName = "shelfSnap";
        final File dir = new File(getAppDir(), snapshotDirName);
        if (!dir.exists()) dir.mkdirs();
        // Same guest fallback as the annotation folders; only the folders are created, never the
        // returned file.
        String member = (forGuest) ? "guest" : AccountUtil.getMemberId();

        if(member==null || member.isEmpty())
            member = "guest";

        final File memberDir = new File(dir, member);
        if (!memberDir.exists()) memberDir.mkdirs();

        return new File(memberDir, fileName);
    }

    /**
     * 外部ストレージ直下のアプリ名フォルダを取得する.
     */
    @Deprecated
    public static File getLookupDir() {
        String appName = Application.getContext().getResources().getString(R.string.app_name);
        return new File(getOldStorageDir(), appName);
    }

    /**
     * ダウンロードフォルダを取得する.
     */
    @Deprecated
    public static File getDownloadDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * アプリのデータ格納ディレクトリを取得する.
     * コンテンツストレージがリムーバブルの場合はそのストレージ上のアプリ用ディレクトリを返す.
     */
    public static File getAppDir() {
        // Removable storage wins; otherwise the device model decides between the external files
        // dir (with internal fallback) and the internal files dir.
        if (isContentStorageRemovable()) {
            final String rootPath = getContentStorageRootPath();
            final String shapingRootPath = getShapingRootPath(rootPath);

            // Example: root path "/storage/ABCD-1234/Books" on volume "/storage/ABCD-1234" becomes
            // "/storage/ABCD-1234/Android/data/<package>/files".
            String fullPath = String.format("%s/Android/data/%s/files",
                    shapingRootPath, Application.getApplication().getPackageName());
            File app = new File(fullPath);
            if (!app.exists()) app.mkdirs();
            return app;
        }
        else {
            if (isDefaultDir()) {
                return getDefaultAppDir();
            }
            else {
                return getInternalAppDir();
            }
        }
    }

    /**
     * Maps a stored root path to the mounted removable volume it lies on, using a substring match
     * and taking the first hit; with no match, or no volumes listed, the path is returned
     * unchanged.
     */
    public static String getShapingRootPath(String rootPath){
        final String[] removableVolumes = getRemovableVolumeList( Application.getContext() );

        String shapingRootPath = rootPath;
        //ストレージルート文字列に外部ストレージを含んだPathの場合にはその外部ストレージのルートを使う
        for(String volume : removableVolumes)
        {
            if(rootPath.contains(volume)) {
                shapingRootPath = volume;
                break;
            }
        }

        return shapingRootPath;
    }

    /**
     * プロパティファイルの格納ディレクトリを取得する.
     */
    public static File getPropertyDir() {
        // Unlike getAppDir this ignores the removable setting, so property files stay on device
        // storage when contents move to a removable volume.
        File propDir;
        if (isDefaultDir()) {
            propDir = getDefaultAppDir();
        }
        else {
            propDir = getInternalAppDir();
        }
        return propDir;
    }

    /**
     * Falls back to internal storage when getExternalFilesDir returns null.
     */
    private static File getDefaultAppDir() {
        File dir = Application.getContext().getExternalFilesDir(null);
        if (dir == null) {
            dir = Application.getContext().getFilesDir();
        }
        return dir;
    }

    private static File getInternalAppDir() {
        return Application.getContext().getFilesDir();
    }


    /**
     * Returns null when the folder cannot be created or the path exists as a non-directory.
     */
    private static File prepareFontsDir() {

        File fontsDir = new File(getAppDir(), "Fonts");

        if (!fontsDir.exists()) {
            if (!fontsDir.mkdirs()) {
                return null;
            }
        }

        if (!fontsDir.isDirectory()) {
            return null;
        }

        return fontsDir;
    }


    /**
     * true unless Build.MODEL matches an entry of getInternalPathModels, ignoring case; matching
     * models keep app data in the internal files dir.
     */
    public static boolean isDefaultDir() {
        boolean isDefault = true;
        ArrayList<String> list = getInternalPathModels();
        for (String name : list) {
            if (name.equalsIgnoreCase(Build.MODEL)) {
                isDefault = false;
                break;
            }
        }
        return isDefault;
    }


    private static ArrayList<String> getInternalPathModels() {
        ArrayList<String> list = new ArrayList<String>(1);
        list.add("Panasonic UT-PB1");
        return list;
    }

    /**
     *  背景画像フォルダを取得
     *
     * @return the wallpaper dir
     */
    public static File getWallpaperDir() {
        File wallDir = new File(getAppDir(), "Wallpaper");
        if (!wallDir.exists()) wallDir.mkdirs();
        return wallDir;
    }

    /**
     * Returns a name relative to the wallpaper folder, e.g. "m1/bg.png" for member "m1", creating
     * the member subfolder; a single-level mkdir suffices because getWallpaperDir has already
     * created the parent.
     */
    public static String formatWallpaperFileName(final String fname) {

        File dir = getWallpaperDir();
        String memberId = PropertyUtil.getLoginInformation().get("memberId");

        if (memberId != null && memberId.length() > 0) {
            File memberDir = new File(dir, memberId);
            if (!memberDir.exists()) memberDir.mkdir();
        }

        return (memberId != null && memberId.length() > 0) ? memberId + "/" + fname : fname;
    }

    /**
     * Looks in the same member subfolder that formatWallpaperFileName writes into, and returns an
     * empty list when that folder is absent.
     */
    public static ArrayList<File> getWallpaperList() {
        File dir = getWallpaperDir();

        String memberId = PropertyUtil.getLoginInformation().get("memberId");

        if (memberId != null && memberId.length() > 0) {
            dir = new File(dir, memberId);
        }

        if (!dir.exists()) return new ArrayList<File>();

        ArrayList<File> list = new ArrayList<File>();
        for (File f : dir.listFiles()) {
            list.add(f);
        }

        return list;
    }

    /**
     * Example: member "m1" and ".jpg" give "m1_<random UUID>.jpg"; with no member the prefix is
     * omitted, and the UUID keeps repeated names apart.
     */
    public static String formatThumbnailFileName(final String fname) {

        String memberId = PropertyUtil.getLoginInformation().get("memberId");

        StringBuilder builder = new StringBuilder();
        if (memberId != null && memberId.length() > 0) builder.append(memberId).append("_");
        builder.append(UUID.randomUUID()).append(fname);

        return builder.toString();
    }

    /**
     * OBB(APK拡張ファイル)の格納フォルダを取得
     *
     * @return Obbの格納フォルダのFile
     */
    public static File getExpansionFilesDir() {
        String packageName = Application.getContext().getPackageName();
        File rootStorage = Environment.getExternalStorageDirectory();
        // Builds "<primary external storage>/Android/obb/<package>" without checking that it
        // exists.
        return new File(new StringBuilder(rootStorage.toString() + "/Android/obb/" + packageName).toString());
    }


    /**
     * OBBファイル名を取得
     *
     * @param context  　コンテキスト
     * @param expantion 拡張フラグ(trueのときメイン拡張ファイル、falseのときパッチ拡張ファイル)
     *
     * @return OBBファイル名
     */
    public static String getExpansionFileName(Context context, boolean expantion) {
        //VersionCodeを読み込む
        int mainVersion = HyBookDefine.EXPANSION_MAIN;
        int patchVersion = HyBookDefine.EXPANSION_PATCH;

        String expansionFileName = "";
        // Example: true gives "main.<EXPANSION_MAIN>.<package>.obb", false gives
        // "patch.<EXPANSION_PATCH>.<package>.obb".
        if (expantion) {
            expansionFileName = "main." + mainVersion + "." + context.getPackageName() + ".obb";
        }
        else {
            expansionFileName = "patch." + patchVersion + "." + context.getPackageName() + ".obb";
        }

        return expansionFileName;
    }

    /**
     * 指定したディレクトリ配下とそのツリーをすべて削除します。<br/>
     * Javaの File::deleteではファイルしか削除できないので再帰的に削除します。
     *
     * @param dir the dir
     * @return boolean   削除に成功すればtrue、失敗すればfalse
     */
    public static boolean deleteDir(File dir) {
        // Children are deleted depth-first so each folder is empty by the time it is deleted;
        // failures below are ignored, and only the top-level delete decides the result.
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                deleteDir(file);
            }
        }
        return dir.delete();
    }

    /**
     * 指定したディレクトリ配下とそのツリーをPDFキャッシュディレクトリ以外すべて削除します。<br/>
     * Javaの File::deleteではファイルしか削除できないので再帰的に削除します。
     *
     * @param dir the dir
     * @return boolean   削除に成功すればtrue、失敗すればfalse
     */
    public static boolean deleteDirExceptPdfCacheDir(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            boolean hasPdfCacheDir = false;
            for (File file : files) {
                // Only direct children are checked, by an absolute path ending in "/PDF"; a folder
                // named "PDF" deeper in the tree is deleted.
                if (file.getAbsolutePath().endsWith("/PDF"))
                    hasPdfCacheDir = true;
                else
                    deleteDir(file);
            }
            // When a PDF child was found, the folder and that child are kept and the call reports
            // true.
            if (hasPdfCacheDir) return true;
        }
        return dir.delete();
    }



    /**********************************************************
     * 外部からコンテンツストレージの設定値を取得/設定する
     **********************************************************/

    /**
     * コンテンツストレージがリムーバブルかどうか
     */
    public static boolean isContentStorageRemovable() {
        // Stored in the shared "storage" entry; with nothing stored the default false selects
        // device storage.
        return new ContentProviderWrapper("storage", Application.getContext())
                .getBoolean("removable", false);
    }

    public static void setContentStorageRemovable(boolean removable) {
        new ContentProviderWrapper("storage", Application.getContext())
                .putBoolean("removable", removable);
    }

    public static String getContentStorageRootPath() {
        // With no stored path the current external files dir is the default.
        return new ContentProviderWrapper("storage", Application.getContext())
                .getString("path",
                        Application.getContext().getExternalFilesDir(null).getPath());
    }

    public static void setContentStorageRootPath(String path) {
        new ContentProviderWrapper("storage", Application.getContext())
                .putString("path", path);
    }

    /**
     * すべてのデータ破棄する。
     */
    public static boolean resetAllData(String rootPath, boolean removable) {

        boolean ret = false;
        try {

            // Shuts down the native layer before files are deleted; only top-level files of the
            // property dir are removed, and account.prop, library.prop and subfolders survive.
            NativeMethodBase.instance.nativeMethodTARMINATE(false);

            File dir = getPropertyDir();
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().equals("account.prop")
                            || file.getName().equals("library.prop")) {
                        continue;
                    }
                    if (file.isFile()) {
                        file.delete();
                    }
                    else if (file.isDirectory()) {

                    }
                }
            }

            // The settings must be written before getThumbnailDir runs below, because it resolves
            // through getAppDir and so picks up the new root.
            setContentStorageRootPath(rootPath);
            setContentStorageRemovable(removable);

            DBConfig.setThumbnailDir(DirectoryUtil.getThumbnailDir(THUMDIR_ROOT).getAbsolutePath());
            // Native config and init follow, then preinstalled content is registered again,
            // shelves are rebuilt and a sync task is queued; any exception along the way makes the
            // result false and leaves the earlier steps applied.
            NativeMethodBase.instance.DBConfigLoad(false);
            NativeMethodBase.instance.nativeMethodINIT(false);
            new PreinContentUtil(null);
            PreinContentUtil.registPreinContent();
            NativeMethod4Library.instance.updateSmartBookShelfAll(null);
            NativeMethod4Library.instance.updateBookShelfSortAll(null);
            Application.getSyncService().putTask(15);
            ret = true;
        }
        catch (Exception ex) {
            if (Application.isDebuggable()) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    public static boolean prepareRemovableAppDir(String path) {
        // The given path is created if needed, and the result is true only if it ends up as
        // a directory.
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) return false;
        return dir.isDirectory();
    }

    /**
     * マウントされているリムーバブルストレージのパス一覧を取得する
     */
    public static String[] getSDCardDir(Context context) {
        // Same list as getRemovableVolumeList, exposed publicly.
        return getRemovableVolumeList(context);
    }

    /**
     * 指定フォルダのサイズを調べる.
     */
    public static Long getDirectorySize(File f) {
        // Example: a folder holding 100- and 200-byte files and a subfolder with a 50-byte file
        // gives 350; a null or missing path gives 0.
        Long size = (long) 0;
        if (f == null || !f.exists())
            return size;
        if (!f.isDirectory()) return f.length();
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            for (File file : files)
                size += getDirectorySize(file);
        }
        return size;
    }


    /**
     * マウントされているリムーバブルストレージのパス一覧を取得する.
     *
     * @param context the context
     * @return the removable volume list
     */
    private static String[] getRemovableVolumeList (Context context) {
        // If reflection fails, the exception is caught and this empty list is turned into an empty
        // array.
        List<String> volumeList = new ArrayList<>();
        try {
            StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

            // API 30+ uses the public StorageVolume.getDirectory; older releases reach the
            // non-public volume methods by reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                volumeList = getRemovablePaths(manager);
            }
            else {
                volumeList = getLegacyRemovablePaths(manager);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return volumeList.toArray(new String[volumeList.size()]);
    }

    /**
     * Android11未満でリムーバブルストレージのパスを取得する.
     *
     * @param manager the manager
     * @return the legacy removable paths
     * @throws NoSuchMethodException     the no such method exception
     * @throws InvocationTargetException the invocation target exception
     * @throws IllegalAccessException    the illegal access exception
     */
    private static List<String> getLegacyRemovablePaths(StorageManager manager)
            throws NoSuchMethodException, InvocationTargetException,
            IllegalAccessException {
        List<String> volumeList = new ArrayList<>();

        // 非公開API getVolumeList からストレージ一覧を取得
        Method storageMethod = manager.getClass()
                .getDeclaredMethod("getVolumeList");
        // getDeclaredMethod finds only methods declared on the runtime class itself, so a missing
        // method surfaces as NoSuchMethodException and yields an empty list.
        Object[] volumes = (Object[]) storageMethod.invoke(manager);
        for (Object volume : volumes) {
            Method pathMethod = volume.getClass().getDeclaredMethod("getPath");
            Method isRemovableMethod = volume.getClass().getDeclaredMethod("isRemovable");

            String path = (String) pathMethod.invoke(volume);
            boolean removable = (boolean) isRemovableMethod.invoke(volume);
            // The state is read per path so that only volumes currently mounted are listed.
            String state = Environment.getExternalStorageState(new File(path));

            // 現在接続されている外部ストレージかつREMOVABLEの場合のみリストに格納する
            if (removable && Environment.MEDIA_MOUNTED.equals(state)) {
                volumeList.add(path);
            }
        }

        return volumeList;
    }

    private static List<String> getRemovablePaths(StorageManager manager) {
        List<String> result = new ArrayList<>();
        for (StorageVolume storageVolume : manager.getStorageVolumes()) {
            final File path;
            path = storageVolume.getDirectory();

            boolean removable = storageVolume.isRemovable();
            String state = Environment.getExternalStorageState(path);

            // 現在接続されている外部ストレージかつREMOVABLEの場合のみリストに格納する
            if (removable && Environment.MEDIA_MOUNTED.equals(state)) {
                result.add(path.getPath());
            }
        }

        return result;
    }
}
