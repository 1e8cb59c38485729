/*
 * Plain holder for a version string with major and minor numbers.
 */
package jp.co.sydatra.base.ebook.hybookdb;

/**
  * 書籍の詳細情報を保持するためのクラス
 */
public class BookInfo {
    public String version;
    public int major;
    public int minor;
}
