/*
 * Static checks on display names, plus a trim that also strips ideographic spaces; book and shelf
 * names share one non-blank rule, while bookshelf names are always accepted.
 */
package jp.co.sydatra.base.ebook.util;

/**
 * 書籍名・本棚名のフォーマットチェッククラス
 *
 */
public class NameValidator {

//		MAX
	/** 保存可能な本棚名文字数MAX */
	public static final int SHELF_NAME_MAX = 32;

	/** 保存可能な書籍名文字数MAX */
	public static final int BOOKSHELF_NAME_MAX = 30;

	/** 保存可能な付箋本文テキスト文字数MAX */
	public static final int ANNOTATION_COMMENT_MAX = 150;

	/** 保存可能なしおり本文テキスト文字数MAX */
	public static final int BOOKMARK_COMMENT_MAX = 150;


//		Public Methods
	/**
	 * 表示名のフォーマットチェックを行う。
	 * @param name 表示名
	 * @return 空欄や空白のみの場合はfalse
	 */
	public static boolean validateName(String name) {
		boolean res = false;

		// 現状書籍名、本棚名ともに共通のチェック
		if (checkNotEmpty(name)) {
			res = true;
		}

		return res;
	}

	/**
	 * 表示名が空欄でないか判定する
	 * @param name 表示名
	 * @return 空欄の場合false
	 */
	public static boolean checkNotEmpty(String name) {
		boolean res = true;

		// String.trim strips only characters up to U+0020, so a name made only of ideographic
		// spaces (U+3000) still counts as non-empty.
		if (name == null || name.length() <= 0 ||
				name.trim().length() <= 0) {

			res = false;
		}
		return res;
	}


	/**
	 * 先頭と末尾にのみある半角空白、全角空白、制御文字を取り除く
	 * 空白だけで構成される場合は空文字列を返す 
	 * @param value 対象となる文字列
	 * @return 加工後の文字列
	 */
	public static String trimEdgeWhitespace(String value){
		char[] content = value.toCharArray();

		// 前端末カウント
		int st = 0;
		while (st < content.length && ((content[st] <= 32) || (content[st] == 0x3000))) {
            st++;
        }

		// 後端末カウント
        int len = content.length;
        while ((st < len) && ((content[len - 1] <= 32) || (content[len - 1] == 0x3000))) {
            len--;
        }

        // 未補正のものについては補正を行わない
        return ((st > 0) || (len < content.length)) ? value.substring(st, len) : value;
	}
	
	/**
	 * Returns true for every input, including null or empty.
	 */
	public static boolean validateBookShelfName(String name) {
		// 常に有効とする
		return true;
	}

	public  static boolean validateBookName(String bookName) {
		return validateName(bookName);
	}
	public  static boolean validateShelfName(String shelfName) {
		return validateName(shelfName);
	}

}
