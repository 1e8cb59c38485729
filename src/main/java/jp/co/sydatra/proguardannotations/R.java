package jp.co.sydatra.proguardannotations;

public final class R {
    private R() {}
}
