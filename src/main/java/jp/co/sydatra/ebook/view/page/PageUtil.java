/*
 * Holds a single compile-time debug switch, currently set on.
 */
package jp.co.sydatra.ebook.view.page;

public class PageUtil {

  public static final boolean DEBUG = true;
}
