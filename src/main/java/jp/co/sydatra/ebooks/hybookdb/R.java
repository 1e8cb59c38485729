package jp.co.sydatra.ebooks.hybookdb;

public final class R {
    private R() {}
}
