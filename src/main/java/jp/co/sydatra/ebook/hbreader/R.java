package jp.co.sydatra.ebook.hbreader;

/**
 * ソースコード上のリソースを参照するためのリソースクラス.
 */
public final class R {
	/** インスタンス化できないようにする. */
	private R() {
	}
}
