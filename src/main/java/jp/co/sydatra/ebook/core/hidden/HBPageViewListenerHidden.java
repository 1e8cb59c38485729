package jp.co.sydatra.ebook.core.hidden;

/**ページビューのイベントリスナーを定義したインタフェース
 */
public interface HBPageViewListenerHidden {
	/**サブコンテンツ表示要求を受け取るメソッド
	 * @param subContentsId サブコンテンツアップid
	 */
	public void onPageViewSelectInternalSubContents(String subContentsId);
	
}
