package jp.co.sydatra.glanimation;

public final class R {
    private R() {}
}
