package jp.co.sydatra.base.ebook.hybookdb.database;

/**
 * ライブラリーDBクラス
 */
public class LibraryDatabase {
}
