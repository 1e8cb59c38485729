/*
 * Turns a book's file size in bytes into a display string. It picks the largest decimal unit the
 * size reaches and adds that unit's text from the app's string resources.
 */
package jp.co.sydatra.base.ebook.util;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.view.library.data.BookWrapper;

/**
 * 書籍のファイルサイズ表示文字列を作るユーティリティ
 */
public class FileSizeUtil {

    public static String getFileSize(BookWrapper book) {
        return getFileSize(book.getBook());
    }

    /**
     * ファイルサイズを単位付きの文字列にする。サイズが不明（0以下）の場合は null を返す。
     * 単位は十進（1000）で、リスト表示の詳細と同じ表記にする。
     */
    public static String getFileSize(Book book) {
        long size = book.getFileSize();
        // A size of zero or below gives null, so callers must handle null.
        if (size <= 0) {
            return null;
        }
        // Example: 2,500,000 bytes fails the GB test and passes the MB test, giving 2.5 followed
        // by the megabyte string. A size of 999 bytes falls through to the byte branch unchanged.
        if (size >= 1000000000) {    // GB
            return ((float) size / 1000000000) + Application.getContext().getString(R.string.library_book_size_gigabyte);
        } else if (size >= 1000000) {    // MB
            return ((float) size / 1000000) + Application.getContext().getString(R.string.library_book_size_megabyte);
        } else if (size >= 1000) {
            return ((float) size / 1000) + Application.getContext().getString(R.string.library_book_size_kilobyte);
        }
        return size + Application.getContext().getString(R.string.library_book_size_byte);
    }
}
