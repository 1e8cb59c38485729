package jp.co.sydatra.jniparcel;

public final class R {
    private R() {}
}
