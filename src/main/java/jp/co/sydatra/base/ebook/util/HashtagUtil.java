/*
 * Finds the hashtag that ends right at a text cursor and swaps it for a given string.
 * replaceHashtagAtIndex first asks getHashtagAtIndex for the tag, and returns the text unchanged
 * when none is found.
 */
package jp.co.sydatra.base.ebook.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HashtagUtil {

    /**
     * @param index is cursor position
     */
    public String getHashtagAtIndex(String text, int index) {
        if (index == 0) return null;
        if (!text.contains("#")) return null;

        String hashString = text.substring(0, index);
        if (!hashString.contains("#")) return null;

        String last = hashString.substring(hashString.length() - 1);

        Pattern pattern = Pattern.compile("\\s|　+");
        Matcher matcher = pattern.matcher(last);
        if (matcher.matches()) {
            // たまたまそこに#があるだけ
            return null;
        }

        // The last word before the cursor is the candidate. For example, text "see #ta more" with
        // index 7 gives words ["see", "#ta"] and returns "#ta".
        String words[] = hashString.split("\\s|　+");
        String hash = words[words.length - 1];

        if (!hash.startsWith("#")) {
            return null;
        }

        return hash;
    }

    /**
     * @param index is cursor position
     */
    public String replaceHashtagAtIndex(String text, String replace, int index) {
        final String hashtag = getHashtagAtIndex(text, index);
        if (hashtag == null) return text;

        // The "$" anchor replaces only the tag touching the cursor. With replace "#tag", the
        // example above becomes "see #tag " followed by " more".
        final String hashString = text.substring(0, index);
        final String remain = text.substring(index);

        // ハッシュタグと置換文字列は正規表現ではなく文字どおりに扱う
        return hashString.replaceAll(Pattern.quote(hashtag) + "$", Matcher.quoteReplacement(replace + " ")) + remain;
    }

    public static final int HASHTAG_LIST_ITEM_HEIGHT = 49;
}
