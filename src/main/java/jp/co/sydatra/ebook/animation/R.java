package jp.co.sydatra.ebook.animation;

/**
 * Resource ID class of the animation library.
 */
public final class R {
    private R() {}

}
