/*
 * Imports book files from content URIs into the contents directory and records them in the book
 * database. register imports the URI or clip items of an Intent as new user content, while update
 * copies one URI over the file of an existing book and rewrites its stored path. Both run the work
 * in a background task behind a non-cancelable progress dialog and pass the Boolean result to the
 * callback afterwards. New imports check the name against ImportContentsUtil's pattern. Both paths
 * keep the destination inside the contents directory and delete a partial file when copying fails.
 */
package jp.co.sydatra.base.ebook.util;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.OpenableColumns;

import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Viewer;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethodBase;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.BookAttribute;
import jp.co.sydatra.base.ebook.view.ProgressDialogFragment;
import jp.co.sydatra.base.ebook.view.library.data.BookWrapper;

public class ImportContentsSequencer {

    public interface Callback {
        void onCompleted(boolean result);
    }

    /**
     * Returns the provider's display name from the first row, or null when the URI is null, the
     * query returns no cursor, or the cursor has no rows.
     */
    public static String getImportFileName(Uri uri) {
        if (uri == null) {
            return null;
        }

        String[] columns = new String[]{
                OpenableColumns.DISPLAY_NAME,
        };

        Cursor cursor = Application.getContext().getContentResolver().query(uri, columns, null, null, null);
        String fileName = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(columns[0]);
                fileName = cursor.getString(index);
            }
            cursor.close();
        }

        return fileName;
    }

    public static void update(final FragmentManager fm, final BookWrapper book, final Uri uri, final String fileName, final Callback callback) {
        // With a null FragmentManager or book, nothing runs and the callback is never called.
        if (fm != null && book != null) {
            final ProgressDialogFragment progress = ProgressDialogFragment.newInstance(null, Application.getContext().getString(R.string.import_progress_message));
            progress.setCancelable(false);

            new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.General) {

                @Override
                protected void onPreExecute() {
                    progress.show(fm, "ImportContentsSequencer");
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    return updateLocalContentPath(book, fileName, uri);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    progress.dismiss();
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }

            }.executeParallel();
        }
    }

    public static void register(final FragmentManager fm, final Intent intent, final Callback callback) {
        // Same guard as update: a null FragmentManager or Intent skips the import and the
        // callback.
        if (fm != null && intent != null) {
            final ProgressDialogFragment progress = ProgressDialogFragment.newInstance(null, Application.getContext().getString(R.string.import_progress_message));
            progress.setCancelable(false);

            new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.General) {

                @Override
                protected void onPreExecute() {
                    progress.show(fm, "ImportContentsSequencer");
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    boolean result = false;

                    Uri uri = intent.getData();
                    // A single data URI takes precedence over clip data; an Intent with neither
                    // gives false.
                    if (uri != null) {
                        result = importLocalContent(uri);
                    } else {
                        ClipData clip = intent.getClipData();
                        if (clip != null) {
                            // Clip items are imported in order, and the loop stops at the first
                            // failure, leaving earlier copies in place. For example, with three
                            // items where the second fails, the result is false and the third is
                            // never tried. An empty clip gives true.
                            result = true;
                            for (int i = 0; i < clip.getItemCount(); i++) {
                                ClipData.Item item = clip.getItemAt(i);
                                if (!importLocalContent(item.getUri())) {
                                    result = false;
                                    break;
                                }
                            }
                        }
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    progress.dismiss();
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }

            }.executeParallel();
        }
    }

    private static boolean importLocalContent(Uri uri) {
        if (uri == null) {
            return false;
        }

        String[] columns = new String[]{
                OpenableColumns.DISPLAY_NAME,
                BaseColumns._ID,
                OpenableColumns.SIZE,
        };

        Cursor cursor = Application.getContext().getContentResolver().query(uri, columns, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int index = cursor.getColumnIndexOrThrow(columns[0]);
            // This first-row display name becomes both the destination file name and the title.
            String fileName = cursor.getString(index);
            cursor.close();

            // Check file type.
            if (!fileName.matches(ImportContentsUtil.getMatches())) {
                return false;
            }

            // すでに同じファイルが存在する場合はスルーする
            File dest = new File(DirectoryUtil.getContentsDir(), fileName);
            // The display name comes from another app and could contain path parts such as "../",
            // so a destination that resolves outside the contents directory is refused.
            if (!isInContentsDir(dest)) {
                return false;
            }
            // A file already at the destination counts as success; it is neither copied over nor
            // registered again.
            boolean isFileExists = NativeMethod4Viewer.instance.isFileExist(dest.getPath(), false, null);
            if (isFileExists) {
                return true;
            }
            if(!copyFile(dest, uri)) {
                return false;
            }

            // The title is the part after the last "/"; for "book.epub", lastIndexOf gives -1, so
            // the whole name is kept.
            String title = fileName.substring(fileName.lastIndexOf("/") + 1);
            return new ImportContentsUtil(NativeMethodBase.instance).registUserContents(dest.getPath(), title, "", "", "");
        }

        return false;
    }

    private static boolean updateLocalContentPath(BookWrapper book, String fileName, Uri uri) {
        if (uri == null || fileName == null) {
            return false;
        }

        // Here an existing file at the destination is overwritten, since FileOutputStream
        // truncates it.
        File dest = new File(DirectoryUtil.getContentsDir(), fileName);
        if (!isInContentsDir(dest)) {
            return false;
        }
        if (!copyFile(dest, uri)) {
            return false;
        } else {
            // DBのファイルパスを更新
            BookAttribute attribute = (BookAttribute) NativeMethod4Common.instance.getBookAttribute(book.getBook().getBookId(), null);
            // The book's attribute record is looked up by book ID, and its path is set to the
            // absolute path of the new copy.
            return NativeMethod4Common.instance.updateFilePath(attribute.getAttributeId(), dest.getAbsolutePath(), true, null);
        }
    }

    private static boolean isInContentsDir(File dest) {
        try {
            // Both sides are made canonical, so "..", "." and symbolic links are resolved before
            // comparing.
            File base = new File(DirectoryUtil.getContentsDir(), "").getCanonicalFile();
            File target = dest.getCanonicalFile();
            // Only parents of the target are compared, so the contents directory itself is never
            // accepted. For example, with base /data/Contents, "../x.epub" resolves to
            // /data/x.epub, whose parents never equal the base.
            for (File f = target.getParentFile(); f != null; f = f.getParentFile()) {
                if (f.equals(base)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // An I/O error while resolving paths is logged and treated as outside.
            LogUtil.E(ImportContentsUtil.class, e);
        }
        return false;
    }

    private static boolean copyFile(File dest, Uri uri) {
        InputStream in;
        try {
            in = Application.getContext().getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            LogUtil.E(ImportContentsUtil.class, e);
            return false;
        }

        if (in == null) {
            return false;
        }

        boolean result = false;
        boolean success = false;
        try {
            OutputStream out = new FileOutputStream(dest);
            byte[] buf = new byte[1024];

            int numberRead;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((numberRead = in.read(buf)) > 0) {
                out.write(buf, 0, numberRead);
            }
            out.close();
            success = true;

        } catch (IOException e) {
            LogUtil.E(ImportContentsUtil.class, e);
        } finally {
            // On failure the partly written destination is deleted so no truncated book remains;
            // the input stream is closed either way.
            if(!success) {
                dest.delete();
            } else {
                result = true;
            }
            try {
                in.close();
            } catch (IOException unused) {
            }
        }
        return result;
    }
}
