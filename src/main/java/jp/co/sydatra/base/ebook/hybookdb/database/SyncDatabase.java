package jp.co.sydatra.base.ebook.hybookdb.database;

/**
 * 同期専用データベースクラス
 */
public class SyncDatabase {
}
