/*
 * Turns a custom-scheme URL into a download URL, and extracts one file from a downloaded zip.
 * parseSchemeUrl treats the first segment after "://" as the real scheme and peels an optional
 * query off it through parseShemeParam. It stores the rebuilt URL and the "default" query value
 * for the getters. zipToEpub copies the first entry with a recognized extension into the contents
 * directory under a random name and deletes the source zip.
 */
package jp.co.sydatra.base.ebook.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ReadonUtil {
    /**
     * Both fields hold the result of the last parseSchemeUrl call that got past its early returns;
     * an early return leaves the earlier values in place.
     */
    private String downloadUrl;
    private String param;    
    
    public ReadonUtil(){}

    /**
     * スキーム付きURLを分析し、ホスト部分をスキームとしたダウンロードURLに変換
     * 
     * @param targetUrl
     */
    public void parseSchemeUrl(String targetUrl){
        String[] targetUrlList = targetUrl.split("://");
        if(targetUrlList.length < 2) return;
        String urlData = targetUrlList[1];

        String[] servers = urlData.split("/");
        if(servers.length < 2) return;

        String server = servers[0];
        String path = urlData.substring(server.length()+1);
        if(server.indexOf("?") >= 0){
            Map<String, String> params = parseShemeParam(server);
            if (params != null) {
                this.param = params.get("default");
            }
            String[] hosts = server.split("\\?");
            server = (hosts.length > 0)? hosts[0]:null;
        }

        // When the host segment has no "?", it becomes the scheme unchanged and param is not
        // touched.
        this.downloadUrl = server +"://" + path;
    }

    /**
     * zipファイルをepubに変換
     * 
     * @param zipFilePath
     * @return 変換先ファイルのパス
     */
    public String zipToEpub(String zipFilePath) {
        String epubFilePath = null;
        File zipFile = new File(zipFilePath);   
        ZipInputStream zis = null;
        FileOutputStream epub = null;

        try {
            zis = new ZipInputStream(new FileInputStream(zipFile));

            byte[] buffer = new byte[32 * 1024];
            ZipEntry entry;
            
            File epubFile = null;
            while ((entry = zis.getNextEntry()) != null) {
                // ディレクトリと「_」「.」で始まるエントリはスキップ
                if (entry.isDirectory() || entry.getName().startsWith("_") || entry.getName().startsWith(".")) {
                    // The prefix test looks at the whole entry name, so an entry is skipped only
                    // when its top-level name starts with "_" or ".".
                    continue;
                }
                // 保存先ファイル名を決定
                String fileType = getValidExtension(entry.getName());
                // Unrecognized names yield an empty string, which this test skips.
                if (fileType == null || fileType.length() == 0){
                    continue;
                }
                String pathString;
                int i = entry.getName().lastIndexOf("/");
                if(i >= 0) {
                    pathString = entry.getName().substring(entry.getName().lastIndexOf("/") + 1);
                } else {
                    pathString = entry.getName();
                }

                // Only the extension is kept in the output name; a random UUID avoids clashes in
                // the contents directory.
                epubFile = new File(DirectoryUtil.getContentsDir(), UUID.randomUUID().toString() + fileType);

                // 出力ストリームを開く
                epub = new FileOutputStream(epubFile);

                int len;
                while ((len = zis.read(buffer)) != -1) {
                    epub.write(buffer, 0, len);
                }
                epub.close();
                zis.closeEntry();
                epubFilePath = epubFile.getAbsolutePath();
                // Clearing the reference stops the finally block from closing the stream a second
                // time.
                epub = null;
                // The zip is deleted only after a complete copy. If no entry qualifies or an
                // IOException occurs, the zip stays and null is returned.
                zipFile.delete();
                // Only the first qualifying entry is extracted; later entries are ignored.
                break;
            }
        } catch (IOException e) {
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    //何もしない
                }
            }
            if (epub != null) {
                try {
                    epub.close();
                } catch (IOException e) {
                    //何もしない
                }
            }
        }
        return epubFilePath;
    }

    /**
     * 共有スキームに含まれるクエリを展開します。
     * 
     * @param scheme クエリを含むスキーム(hoge.aaa?woo=eee&yyy)
     * @return 展開したクエリのMap（クエリが無い場合はnull）
     */
    private static Map<String, String> parseShemeParam(String scheme) {
        // Stays null when the text has no "?" or nothing follows it, and parseSchemeUrl tests for
        // that.
        Map<String, String> paramDict = null;

        String[] targetUrlList = scheme.split("\\?");
        if(targetUrlList != null && targetUrlList.length > 1){
            String part = targetUrlList[1];

            //queryの末尾が「=」の場合は「=」を消す ex, return_env=
            if (part.endsWith("=")) {
                // Only the last pair is affected: "a=1&k=" becomes "a=1&k", so k is then stored as
                // the "default" value rather than as a key with an empty value.
                part = part.substring(0, part.length() - 1);
            }

            // Example: "h?v&k=&m=n" gives default=v, k="" and m=n. A pair such as "a=b=c" stores
            // an empty key with an empty value, and text after a second "?" is ignored.
            String[] queries = part.split("&");
            for (int i = 0; i < queries.length; i++) {
                String pair = queries[i];
                String[] values = pair.split("=");
                String key = "";
                String val = "";
                if((values != null && values.length == 1) && !pair.endsWith("=")){
                    //defaltの場合  ex,aaa&value2
                    key = "default";
                    val = values[0];
                }else if((values != null && values.length == 1) && pair.endsWith("=")){
                     //"=" があるけど、パラメータが無い場合  ex,aaa=&value2=
                     key = values[0]; 
                     val = "";
                }else if(values != null && values.length == 2){
                    //パラメータがある場合  ex,aaa=value1&value2=value2&
                    key = values[0];
                    val = values[1];
                }
                
                if (paramDict == null) paramDict = new HashMap<String, String>();
                // Later pairs with the same key overwrite earlier ones, including repeated bare
                // values under "default".
                paramDict.put(key, val);
            }
        }
        return paramDict;
    }

    // ファイル名から認められる形式を返す
    private String getValidExtension(String name) {
        // Matching is a case-sensitive suffix test, and the empty default lets callers treat
        // unknown types as skippable.
        String extension = "";
        if (name.endsWith(".epub")) {
            extension = ".epub";
        } else if (name.endsWith(".book")) {
            extension = ".book";
        } else if (name.endsWith(".zbf")) {
            extension = ".zbf";
        } else if (name.endsWith(".hbc")) {
            extension = ".hbc";
        } else if (name.endsWith(".txt")) {
            extension = ".txt";
        } else if (name.endsWith(".zip")) {
            extension = ".zip";
        } else if (name.endsWith(".pdf")) {
            extension = ".pdf";
        } else if (name.endsWith(".kbe")) {
            extension = ".kbe";
        } else if (name.endsWith(".ibe")) {
            extension = ".ibe";
        }
        return extension;
    }



    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getParam() {
        return param;
    }
}
