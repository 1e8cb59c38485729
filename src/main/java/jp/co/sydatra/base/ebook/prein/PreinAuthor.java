/*
 * Plain holder for an author name and its kana reading, set and read through unchecked accessors;
 * both fields start as null.
 */
package jp.co.sydatra.base.ebook.prein;

/**
 * 予告コンテンツの作成者
 *
 */
public class PreinAuthor {

	/** 名前 */
	private String name;

	/** 名前（カナ） */
	private String kana;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKana() {
		return kana;
	}

	public void setKana(String kana) {
		this.kana = kana;
	}
}
