package jp.co.sydatra.ebook.kcfr;

/**
 * resource class.<br>
 * dummy implements.
 */
@SuppressWarnings({"EmptyClass", "ClassNameSameAsAncestorName"})
public final class R {
    private R() {
    }

}
