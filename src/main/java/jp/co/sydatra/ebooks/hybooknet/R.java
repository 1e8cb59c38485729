package jp.co.sydatra.ebooks.hybooknet;

public final class R {
    private R() {}
}
