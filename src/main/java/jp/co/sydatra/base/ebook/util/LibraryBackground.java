package jp.co.sydatra.base.ebook.util;

/**
 * ライブラリの背景を設定するクラス
 *
 */
public class LibraryBackground {

	/**
	 * All fields start unset. The type is 0 and the strings are null until a setter runs. No
	 * setter checks the colour codes or the resource name, so callers must handle null and
	 * whatever format was stored.
	 */
	private int mType;
	private String mBackgroundResource;
	private String mBackgroundColor;
	private String mTextColor;
	private String mSectionColor;
	private String mLabel;


	/**
	 * 背景種別を返します。
	 * @return 背景種別
	 */
	public int getType() {
		return mType;
	}


	/**
	 * 背景種別を設定します。
	 * @param type 背景種別
	 */
	public void setType(int type) {
		this.mType = type;
	}


	/**
	 * 画像背景にするリソースファイル名を返します
	 * @return 画像背景リソースファイル名
	 */
	public String getBackgroundResource() {
		return mBackgroundResource;
	}


	/**
	 * 画像背景にするリソースファイル名を設定します。
	 * @param backgroundResource 画像背景リソースファイル名
	 */
	public void setBackgroundResource(String backgroundResource) {
		this.mBackgroundResource = backgroundResource;
	}


	/**
	 * 背景のカラーコードを返します。
	 * @return カラーコード
	 */
	public String getBackgroundColor() {
		return mBackgroundColor;
	}


	/**
	 * 背景のカラーコードを設定します。
	 * @param backgroundColor カラーコード
	 */
	public void setBackgroundColor(String backgroundColor) {
		this.mBackgroundColor = backgroundColor;
	}


	/**
	 * テキストのカラーコードを返します。
	 * @return カラーコード
	 */
	public String getTextColor() {
		return mTextColor;
	}


	/**
	 * テキストのカラーコードを設定します。
	 * @param textColor カラーコード
	 */
	public void setTextColor(String textColor) {
		this.mTextColor = textColor;
	}


	/**
	 * セクションタイトルのカラーコードを返します。
	 * @return カラーコード
	 */
	public String getSectionColor() {
		return mSectionColor;
	}


	/**
	 * セクションタイトルのカラーコードを設定します。
	 * @param sectionColor カラーコード
	 */
	public void setSectionColor(String sectionColor) {
		this.mSectionColor = sectionColor;
	}


	/**
	 * ホーム画面に表示される背景表題を返します。
	 * @return 背景表題
	 */
	public String getLabel() {
		return mLabel;
	}


	/**
	 * ホーム画面に表示される背景表題を設定します。
	 * @param lbl 背景表題
	 */
	public void setLabel(String lbl) {
		this.mLabel = lbl;
	}
	
}
