package jp.co.sydatra.ebook.core.renderer;

public final class R {
    private R() {
    }
}
