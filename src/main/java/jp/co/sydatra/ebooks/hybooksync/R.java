package jp.co.sydatra.ebooks.hybooksync;

public final class R {
    private R() {}
}
