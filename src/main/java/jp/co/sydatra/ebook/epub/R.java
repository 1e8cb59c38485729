package jp.co.sydatra.ebook.epub;

public final class R {
	private R() {
		// nop
	}
}
