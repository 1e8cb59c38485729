package jp.co.sydatra.ebook.core.renderer.io;

public final class R {

    private R() { }
}
