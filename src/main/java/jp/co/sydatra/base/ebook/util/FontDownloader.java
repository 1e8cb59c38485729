/*
 * Downloads a font archive over HTTP into a fonts directory and then extracts it, decrypting any
 * "enc" entry into the font's own file name. downloadFont checks the busy flag and the network,
 * names a temp archive from the prefix and the font path, calls download, and on success calls
 * unzipFont, which deletes the temp archive when it finishes. download resumes an existing temp
 * file with a Range header, reports progress to the listener, and stops between chunks once
 * cancelDownload sets the cancel flag. The instance flags isDownloading and cancelRequest are
 * shared by these calls, while the static helpers only check whether a font file is already on
 * disk.
 */
package jp.co.sydatra.base.ebook.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.sydatra.nativeaesengine.provider.NativeAESProvider;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <p>
 * ダウンロード処理クラス
 * </p>
 */
public class FontDownloader {

    /*
     * ========================================================================== Constants
     * ========================================================================
     */

    private static final String TEMP_FILE_PREFIX = "temp-";

    /**
     * 60 * 1000 = 60000 ms, i.e. 60 seconds; only the connect timeout of the HTTP client is set
     * from it.
     */
    private static final int TIMEOUT_LIMIT = 60 * 1000;

    /*
     * ========================================================================== Fields
     * ========================================================================
     */

    private boolean cancelRequest;
    /**
     * Set at the start of download and cleared at its end; while it is true, downloadFont and
     * download return ERROR_OTHER instead of starting a second transfer.
     */
    private boolean isDownloading;

    /**
     * Optional; when it is null, no progress events are sent.
     */
    private DownloadListener listener;

    /**
     * フォントダウンロード
     *
     * @param information フォント情報
     * @return フォントダウンロード結果
     */
    public FontDownloadResult downloadFont(FontInformation information) {
        // A call made during a running download is refused with ERROR_OTHER rather than made to
        // wait.
        if (isDownloading) {
            return FontDownloadResult.ERROR_OTHER;
        }
        // Cleared on each call, so a cancel left over from an earlier download does not stop this
        // one, and a cancel made before this point has no effect.
        cancelRequest = false;

        if (!NetworkUtil.isNetworkConnected()) {
            return FontDownloadResult.ERROR_NETWORK;
        }

        // The private flag picks which fonts directory is used; the same choice is made in
        // hasFile, so lookup and download agree.
        File downloadDir = DirectoryUtil.getFontsDir(information.isPrivateFont());

        if (downloadDir == null) {
            return FontDownloadResult.ERROR_OTHER;
        }

        // Example: path "a.ttf" gives the temp archive "temp-a.ttf" beside the final font; the
        // same name is reused on a retry, which lets download resume it.
        String zipFileName = TEMP_FILE_PREFIX + information.getPath();
        File downloadFile = new File(downloadDir, zipFileName);

        FontDownloadResult result = download(information.getUrl(), downloadFile.getPath());

        // On cancel or error the method returns here, and whatever partial temp file download kept
        // stays for a later resume.
        if (result != FontDownloadResult.SUCCESS) {
            return result;
        }

        // ダウンロードしたフォントを解凍
        return unzipFont(downloadDir, zipFileName, information.getPath());
    }

    /**
     * Null-tolerant wrapper around hasFile.
     */
    public static boolean isFontDownloaded(FontInformation fontInformation) {
        if (fontInformation == null) {
            return false;
        }
        return hasFile(fontInformation);
    }

    /**
     * Only DOWNLOAD and UNKNOWN fonts need a file on disk; the other types count as present. info
     * must not be null.
     */
    public static boolean hasFile(FontInformation info) {
        if (info.getFontType() == FontInformation.FontType.DOWNLOAD
                || info.getFontType() == FontInformation.FontType.UNKNOWN) {
            File fontsDir = DirectoryUtil.getFontsDir(info.isPrivateFont());

            // Checks fontsDir/path, the same name that unzipFont writes the decrypted font to.
            return FontDownloader.validateFile(new File(fontsDir, info.getPath()));
        } else {
            return true;
        }
    }

    /**
     * True only for an existing regular file, so a directory at that path counts as not
     * downloaded.
     */
    private static boolean validateFile(File file) {
        if (file == null) {
            return false;
        }
        return file.isFile();
    }

    /**
     * ダウンロードを実行する
     *
     * @param fontUrl     フォントURL
     * @param downloadPath フォントを保存するファイルパス
     * @return ダウンロード結果
     */
    private FontDownloadResult download(String fontUrl, String downloadPath) {
        if (isDownloading || fontUrl == null) {
            return FontDownloadResult.ERROR_OTHER;
        }
        isDownloading = true;

        // Stays ERROR_OTHER for any status the switch does not handle.
        FontDownloadResult result = FontDownloadResult.ERROR_OTHER;
        Request request = new Request.Builder().url(fontUrl).get().build();

        InputStream is = null;
        BufferedOutputStream output = null;
        long length;
        try {
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_LIMIT, TimeUnit.MILLISECONDS).build();
            // ダウンロード終了したファイルのサイズ
            File file = new File(downloadPath);
            // File.length returns 0 for a missing file, so a fresh download starts at offset 0.
            long lengthFinished = file.length();

            // Example: a 5000-byte temp file sends "bytes=5000-", asking the server only for the
            // rest.
            if (file.exists()) {
                // そのURLのZipが途中で終わっている場合はContinueする
                request = request.newBuilder().addHeader("range", "bytes=" + lengthFinished + "-").build();
            }

            // The call runs synchronously on the calling thread, so downloadFont blocks until the
            // transfer ends.
            Response response = httpClient.newCall(request).execute();
            // Any other status leaves result at ERROR_OTHER. A 416 discards the temp file; the
            // others keep it.
            switch (response.code()) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_PARTIAL:
                    // For a 206 this is the size of the remaining range, not of the whole file; it
                    // is -1 when the server sends no length.
                    length = response.body().contentLength();
                    // A 200 carries the whole body, so it replaces any partial file.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        lengthFinished = 0;
                    }

                    // プログレス表示更新イベント
                    if (listener != null) {
                        // The first event reports the bytes already on disk before any new data
                        // arrives.
                        listener.onProgressDownload(lengthFinished, length);
                    }

                    is = new BufferedInputStream(response.body().byteStream());
                    // 206 はダウンロード先のファイルに追記し、200 は上書きする。
                    output = new BufferedOutputStream(new FileOutputStream(downloadPath,
                            response.code() == HttpURLConnection.HTTP_PARTIAL));

                    // Counts only the bytes of this response, so progress adds it to
                    // lengthFinished.
                    long total = 0;

                    byte[] data = new byte[1024];
                    // The cancel flag is checked before each read, so a cancel takes effect within
                    // one 1024-byte chunk; the loop otherwise ends when read returns -1 at the end
                    // of the body.
                    for (int count = 0; !cancelRequest && (count = is.read(data, 0, 1024)) > 0; ) {

                        total += count;
                        output.write(data, 0, count);

                        // プログレス表示更新イベント
                        if (listener != null) {
                            // Example: resuming at 5000 bytes and having read 2048 reports 7048.
                            listener.onProgressDownload(lengthFinished + total, length);
                        }

                    }

                    // A cancelled download keeps its partial file, so the next call resumes from
                    // it.
                    if (cancelRequest) {
                        result = FontDownloadResult.USER_CANCEL;
                    } else {
                        result = FontDownloadResult.SUCCESS;
                    }
                    break;
                // 416 (Range Not Satisfiable) means the requested start offset is not inside the
                // resource; deleting the temp file makes the next attempt start from 0, while the
                // result stays ERROR_OTHER.
                case 416:
                    file.delete();
            }
        } catch (SocketTimeoutException e) {
            // Timeouts and socket errors keep the partial file for a later resume; other
            // IOExceptions delete it below.
            result = FontDownloadResult.ERROR_TIMEOUT;
            e.printStackTrace();
        } catch (SocketException e) {
            result = FontDownloadResult.ERROR_NETWORK;
            e.printStackTrace();
        } catch (IOException e) {
            result = FontDownloadResult.ERROR_IO;
            // IOエラー時は途中のダウンロードファイルを削除
            File file = new File(downloadPath);
            if (file.exists()) {
                file.delete();
            }
            e.printStackTrace();
        } finally {
            // output is closed before input, and any close failure is ignored so that the result
            // is still returned.
            try {
                if (output != null) {
                    output.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                // ignore.
            }
        }
        // Reached after every caught outcome, so a later call may start again.
        isDownloading = false;
        return result;
    }

    /**
     * 解凍を実行する
     *
     * @param directory   ファイル書き込み先ディレクトリ
     * @param zipFileName Zipファイル名
     * @param fontFileName 復号したフォントの保存先ファイル名
     * @return 解凍結果
     */
    private FontDownloadResult unzipFont(File directory, String zipFileName, String fontFileName) {
        // A path that is an existing regular file cannot hold the extracted files.
        if (directory == null || zipFileName == null || directory.isFile()) {
            return FontDownloadResult.ERROR_OTHER;
        }

        // Starts as SUCCESS, so an archive with no usable entries also succeeds.
        FontDownloadResult result = FontDownloadResult.SUCCESS;
        File file = new File(directory, zipFileName);
        // Collects every path written so far, so that a failure can delete them all in the finally
        // block.
        ArrayList<String> unzippedFileInfoList = new ArrayList<>();
        ZipInputStream zipStream = null;
        try {
            zipStream = new ZipInputStream(new FileInputStream(file));
            ZipEntry entry;

            FileOutputStream outputStream = null;

            byte[] buffer = new byte[32768];
            int size;

            while ((entry = zipStream.getNextEntry()) != null) {
                // ディレクトリはコピーしない
                if (entry.isDirectory() || entry.getName().startsWith("_")
                        || entry.getName().startsWith(".")) {
                    continue;
                }
                File dstFile = new File(directory, entry.getName());
                // パストラバーサルに対応
                String canonicalPath = dstFile.getCanonicalPath();
                // The trailing separator rejects names that resolve to the directory itself or to
                // a sibling such as "fonts2" beside "fonts"; for example "../x.ttf" is skipped.
                if (!canonicalPath.startsWith(directory.getCanonicalPath() + File.separator)) {
                    continue;
                }
                // Recorded before writing, so a file left half written by an error is removed as
                // well.
                unzippedFileInfoList.add(dstFile.getPath());
                // 同じファイル名のファイルがあれば削除
                if (dstFile.exists()) {
                    dstFile.delete();
                }

                // getSuffix takes the last extension: "font.ttf.enc" gives "enc", and a name
                // without a dot returns the whole name, so an entry named exactly "enc" is also
                // decrypted.
                if (!getSuffix(dstFile.getName()).equals("enc")) {
                    outputStream = new FileOutputStream(dstFile);

                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive.
                    while ((size = zipStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, size);
                    }
                    outputStream.close();
                } else {
                    // The decrypted font is written under fontFileName, not under the entry's own name.
                    unzippedFileInfoList.add(new File(directory, fontFileName).getPath());
                    // result takes the outcome of each encrypted entry in turn, so it holds the
                    // last one's outcome, and later entries are still extracted after a failed
                    // one.
                    result = decryptFile(zipStream, directory, fontFileName);
                }

                zipStream.closeEntry();
            }
        } catch (IOException e) {
            result = FontDownloadResult.ERROR_IO;
        } catch (Exception e) {
            result = FontDownloadResult.ERROR_OTHER;
        } finally {
            // 失敗した時は解凍済みフォントファイルを削除してエラーを返す
            if (result != FontDownloadResult.SUCCESS) {
                Iterator<String> iterator = unzippedFileInfoList.iterator();
                while (iterator.hasNext()) {
                    File unzippedFile = new File(iterator.next());

                    // ファイルが存在すれば削除
                    if (unzippedFile.exists()) {
                        unzippedFile.delete();
                    }
                }
            }

            if (zipStream != null) {
                try {
                    zipStream.close();
                } catch (IOException e) {
                    // ignore.
                }
            }

            // The temp archive is deleted on success and on failure alike, so a failed extraction
            // needs a full new download rather than a resume.
            file.delete();
        }

        return result;
    }

    /**
     * Decrypts the rest of input with AES/CBC/PKCS5 into directory/fontFileName. input is not closed
     * here, because it is the caller's zip stream.
     */
    private static FontDownloadResult decryptFile(
            InputStream input, File directory, String fontFileName) {
        // Key and IV both come from KeyProvider; the same pair is used for every font.
        byte[] keyBytes = KeyProvider.getFontKey();
        byte[] ivBytes = KeyProvider.getFontInitializationVector();

        FontDownloadResult result = FontDownloadResult.SUCCESS;

        FileOutputStream fileOutputStream = null;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", new NativeAESProvider());
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(ivBytes));

            File dstFile = new File(directory, fontFileName);
            // An existing font file of that name is replaced.
            if (dstFile.exists()) {
                dstFile.delete();
            }
            fileOutputStream = new FileOutputStream(dstFile);
            // Data is decrypted as it is written; the final block and its padding are handled on
            // close.
            CipherOutputStream cipherOutputStream = new CipherOutputStream(fileOutputStream, cipher);

            byte[] buffer = new byte[8192];
            int size;
            // Reads only to the end of the current zip entry, since input is positioned on it.
            while ((size = input.read(buffer)) != -1) {
                cipherOutputStream.write(buffer, 0, size);
            }
            // Closing it also closes fileOutputStream; the close in finally covers the path where
            // an exception skipped this line.
            cipherOutputStream.close();
        } catch (IOException e1) {
            result = FontDownloadResult.ERROR_IO;
        } catch (Exception e) {
            result = FontDownloadResult.ERROR_OTHER;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Examples: "a.b.enc" gives "enc", "font" gives "font", and "font." gives an empty string.
     */
    private static String getSuffix(String fileName) {
        if (fileName == null) {
            return null;
        }
        int point = fileName.lastIndexOf(".");
        if (point != -1) {
            return fileName.substring(point + 1);
        }
        return fileName;
    }

    /**
     * ダウンロードをキャンセルする
     */
    public void cancelDownload() {
        // Only sets the flag; download checks it between chunks, and downloadFont clears it at the
        // start of the next call.
        cancelRequest = true;
    }

    /**
     * ダウンロード状態を取得する
     *
     * @return ダウンロード状態
     */
    public boolean isDownloading() {
        return isDownloading;
    }

    /**
     * ダウンロードリスナーを設定する
     *
     * @param listener ダウンロードリスナー
     */
    public void setListener(DownloadListener listener) {
        // May be null to stop progress events.
        this.listener = listener;
    }

    /**
     * フォントダウンロード結果
     */
    public enum FontDownloadResult {
        /**
         * ダウンロード成功
         */
        SUCCESS,
        /**
         * Timeoutエラー
         */
        ERROR_TIMEOUT,
        /**
         * ネットワークエラー
         */
        ERROR_NETWORK,
        /**
         * IOエラー
         */
        ERROR_IO,
        /**
         * その他のエラー
         */
        ERROR_OTHER,
        /**
         * ユーザによるキャンセル
         */
        USER_CANCEL
        ;
    }

    /**
     * ダウンロードリスナーIF
     */
    public interface DownloadListener {
        /**
         * current is the number of bytes on disk so far, including any resumed part; total is the
         * response's content length, or -1 if it is unknown.
         */
        void onProgressDownload(long current, long total);
    }

}
