package jp.co.sydatra.nativezipreader;

public final class R {

	private R() { }
}
