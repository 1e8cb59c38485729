/*
 * Walks both content folders recursively and looks up each file in the library database by its
 * name. When a known book's recorded path is empty or no longer exists, the record is pointed at
 * the file found here. All lookups and updates go through NativeMethod4Common.instance.
 */
package jp.co.sydatra.base.ebook.util;

import java.io.File;

import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.BookAttribute;

/**
 * コンテンツファイルのパス再構築。
 * 記録されたパスにファイルがない書籍を、コンテンツフォルダ内の同名ファイルに付け直す。
 */
public class FileRecovery {

    public void repairFilePath() {
        repairDirectory(DirectoryUtil.getContentsDirNotForCreate());
        repairDirectory(DirectoryUtil.getUserDownloadContentsDir());
    }

    private void repairDirectory(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing or unreadable folder, so that whole tree is
        // skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                repairDirectory(file);
                continue;
            }
            Object result = NativeMethod4Common.instance.getBookAttributeByFileName(file.getName(), null);
            // Files the database does not know come back as something other than a BookAttribute
            // and are left alone.
            if (!(result instanceof BookAttribute)) {
                continue;
            }
            BookAttribute attribute = (BookAttribute) result;
            String path = attribute.getPath();
            // A recorded path that still exists is left as it is.
            if (path != null && path.length() > 0 && new File(path).exists()) {
                continue;
            }
            NativeMethod4Common.instance.updateFilePath(attribute.getAttributeId(), file.getAbsolutePath(), true, null);
        }
    }
}
