package jp.co.sydatra.base.ebook.prein;

import java.util.ArrayList;

/**
 * 予告コンテンツ
 *
 */
public class PreinContent {

	/** コンテンツID */
	private String contentId;

	/** タイトル */
	private String title;

	/** タイトル（カナ） */
	private String titleKana;

	/** 発行日 */
	private String pubdate;

	/** 内容紹介 */
	private String description;

	/** 作成者リスト */
	private ArrayList<PreinAuthor> authors;

	/** 出版社 */
	private PreinPublisher publisher;

	/** サムネイルURL */
	private String thumbnailUrl;

	/** ジャンル */
	private PreinGenre genre;

	/** コンテンツファイル */
	private String contentFileUrl;

	/** 無効フラグ */
	private boolean disabledFlg = false;

	/**
	 * コンテンツIDの取得
	 *
	 * @return
	 */
	public String getContentId() {
		// Null until set. PreinLoader fills it from the contentId element text as read.
		return contentId;
	}

	/**
	 * コンテンツIDの設定
	 *
	 * @param contentId
	 */
	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	/**
	 * タイトルの取得
	 *
	 * @return
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * タイトルの設定
	 *
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * タイトル（カナ）の取得
	 *
	 * @return
	 */
	public String getTitleKana() {
		return titleKana;
	}

	/**
	 * タイトル（カナ）の設定
	 *
	 * @param titleKana
	 */
	public void setTitleKana(String titleKana) {
		this.titleKana = titleKana;
	}

	/**
	 * 発行日の取得
	 *
	 * @return
	 */
	public String getPubdate() {
		// Kept as the raw text of the pubdate element; no date parsing is done.
		return pubdate;
	}

	/**
	 * 発行日の設定
	 *
	 * @param pubdate
	 */
	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	/**
	 * 内容紹介の取得
	 *
	 * @return
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 内容紹介の設定
	 *
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 作成者リストの取得
	 *
	 * @return
	 */
	public ArrayList<PreinAuthor> getAuthors() {
		// Returns the stored list itself, so changes made by the caller affect this content. It is
		// null when no authors element was read.
		return authors;
	}

	/**
	 * 作成者リストの設定
	 *
	 * @param authors
	 */
	public void setAuthors(ArrayList<PreinAuthor> authors) {
		// Keeps the given list reference; no copy is made.
		this.authors = authors;
	}

	/**
	 * 出版社の取得
	 *
	 * @return
	 */
	public PreinPublisher getPublisher() {
		return publisher;
	}

	/**
	 * 出版社の設定
	 *
	 * @param publisher
	 */
	public void setPublisher(PreinPublisher publisher) {
		this.publisher = publisher;
	}

	/**
	 * サムネイルURLの取得
	 *
	 * @return
	 */
	public String getPreinThumbnailUrl() {
		// Null unless a thumbnailUrl element was read; the text is not checked as a URL.
		return thumbnailUrl;
	}

	/**
	 * サムネイルURLの設定
	 *
	 * @param thumbnailUrl
	 */
	public void setPreinThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	/**
	 * ジャンルの取得
	 *
	 * @return
	 */
	public PreinGenre getGenre() {
		return genre;
	}

	/**
	 * ジャンルの設定
	 *
	 * @param genre
	 */
	public void setGenre(PreinGenre genre) {
		this.genre = genre;
	}

	/**
	 * コンテンツファイルの取得
	 *
	 * @return
	 */
	public String getContentFileUrl() {
		// Kept as the element text; nothing here validates or fetches it.
		return contentFileUrl;
	}

	/**
	 * コンテンツファイルの設定
	 *
	 * @param contentFileUrl
	 */
	public void setContentFileUrl(String contentFileUrl) {
		this.contentFileUrl = contentFileUrl;
	}

	/**
	 * 無効フラグの取得
	 *
	 * @return
	 */
	public boolean getDisabledFlg() {
		// False unless set. PreinLoader sets it only when the content element's disabled attribute
		// is exactly "true".
		return disabledFlg;
	}

	/**
	 * 無効フラグの設定
	 *
	 * @param disabledFlg
	 */
	public void setDisabledFlg(boolean disabledFlg) {
		this.disabledFlg = disabledFlg;
	}
}
