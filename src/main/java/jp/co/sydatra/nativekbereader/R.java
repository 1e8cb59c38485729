package jp.co.sydatra.nativekbereader;

public final class R {

	private R() { }
}
