package jp.co.sydatra.nativeaesengine;

public final class R {
    private R()
    {
    }
}
