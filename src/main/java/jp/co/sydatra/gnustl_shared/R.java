package jp.co.sydatra.gnustl_shared;

public final class R {
    private R() {}
}
