package jp.co.sydatra.base.ebook.hybookdb.database;

import java.util.Arrays;
import java.util.List;

import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Viewer;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Author;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.BookAttribute;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.DisplayBookDetailData;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Annotation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.CheckNextTitleData;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Hashtag;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.LeftMenuThumbnail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.Reading;

/**
 * ビューア用DBクラス
 * DBコアを呼び出す
 */
public class ViewerDatabase {

	/**
	 * ファイルパスを取得する
	 * 
	 * @param bookId 書籍ID
	 * @param isPublication 社内公開Flag
	 * @return ファイルパス
	 */
	public List<String> getFilePath(int bookId,boolean isPublication) {
		String[] filePaths = null;
		// Every native call in this class passes null as its trailing callback argument and uses
		// only the return value. The native result is an Object, so this cast throws
		// ClassCastException if it is not a String array.
		filePaths = (String[]) NativeMethod4Viewer.instance.getFilePath(bookId,isPublication, null);
		// A null result is handed back as null, not as an empty list, so callers must check for
		// null before iterating.
		if(filePaths == null){
			return null;
		}
		// Arrays.asList wraps the array without copying it. The list has a fixed size: add or
		// remove throws UnsupportedOperationException, while set writes through to the array. The
		// same holds for every list returned by this class.
		return Arrays.asList(filePaths);
	}
	/**
	 * 閲覧情報を取得する
	 * 
	 * @param bookId 書籍ID
	 * @param isPublication 社内公開Flag
	 * @return 閲覧情報
	 */
	public Reading getReadingInfo(int bookId,boolean isPublication) {
		// No null check is needed here because casting null succeeds, so a missing record comes
		// back as null.
		return (Reading) NativeMethod4Viewer.instance.getReadingInfo(bookId,isPublication, null);
	}
	/**
	 * アノテーション配列を取得する
	 * 
	 * @param bookId 書籍ID
	 * @param isPublication 社内公開Flag
	 * @return アノテーション一覧
	 */
	public List<Annotation> getAnnotationArray(int bookId,boolean isPublication) {
		Annotation annotation[] = null;
		// Same contract as getFilePath: null from the native side stays null, and an empty array
		// becomes an empty list.
		annotation = (Annotation[]) NativeMethod4Viewer.instance.getAnnotationArray(bookId,isPublication, null);
		if(annotation == null){
			return null;
		}
		return Arrays.asList(annotation);
	}
	/**
	 * ブックマーク配列を取得する
	 * 
	 * @param bookId 書籍ID
	 * @param isPublication 社内公開Flag
	 * @return ブックマーク一覧
	 */
	public List<Annotation> getBookmarkArray(int bookId, boolean isPublication) {
		Annotation bookmark[] = null;
		bookmark = (Annotation[]) NativeMethod4Viewer.instance.getBookmarkArray(bookId,isPublication, null);
		if(bookmark == null){
			return null;
		}
		return Arrays.asList(bookmark);
	}
	
	/**
	 * アノテーション配列数を取得する
	 * 
	 * @param bookId 書籍ID
	 * @param isPublication 社内公開Flag
	 * @return アノテーション配列数
	 */
	public long getAnnotationCount(int bookId, boolean isPublication) {
		// The count comes back as a primitive long, so there is no null case to handle.
		return NativeMethod4Viewer.instance.getAnnotationCount(bookId,isPublication,null);
	}
	
	/**
	 * アノテーション一覧取得
	 * 
	 * @param bookId 書籍ID
	 * @param limit 取得するアノテーション一覧の最大数
	 * @param offset 取得するアノテーション一覧の開始位置
	 * @param isPublication 社内公開Flag
	 * @return アノテーション一覧
	 */
	public List<Annotation> getAnnotationArrayLimit(int bookId,int limit, long offset,boolean isPublication) {
		Annotation annotation[] = null;
		// limit and offset are passed through unchecked, so any rules for negative or out-of-range
		// values are left to the native side.
		annotation = (Annotation[]) NativeMethod4Viewer.instance.getAnnotationArrayLimit(bookId, limit, offset,isPublication, null);
		if(annotation == null){
			return null;
		}
		return Arrays.asList(annotation);
	}

	/**
	 * 書籍情報を取得する
	 * 
	 * @param bookId 書籍ID
	 * @param isPublication 社内公開Flag
	 * @return 書籍情報
	 */
	public Book getBookInformation(int bookId,boolean isPublication) {
		Book book = (Book) NativeMethod4Viewer.instance.getBookInformation(bookId,isPublication, null);
		if(book == null){
			return null;
		}
		return book;
	}
	
	/**
	 * 目次リストを取得する
	 * 
	 * @param limit 取得件数
	 * @param isLibraryLocked true のとき隠れ本棚の書籍を含めない
	 * @param isPublication 社内公開Flag
	 * @return 目次リスト
	 */
	public List<LeftMenuThumbnail> getLeftMenuThumbnailArray(int limit, boolean isLibraryLocked, boolean isPublication) {
		LeftMenuThumbnail[] contents = (LeftMenuThumbnail[]) NativeMethod4Viewer.instance.getLeftMenuThumbnailArray(limit, isLibraryLocked,isPublication,null);
		if(contents == null){
			return null;
		}
		return Arrays.asList(contents);
	}
	
	/**
	 * 著者情報を取得する
	 * 
	 * @param bookId 書籍ID
	 * @param isPublication 社内公開Flag
	 * @return 著者情報
	 */
	public List<Author> getAuthorArray(int bookId, boolean isPublication) {
		Author[] author = null;
		author = (Author[]) NativeMethod4Viewer.instance.getAuthorArray(bookId,isPublication, null);
		if(author == null){
			return null;
		}
		return Arrays.asList(author);
	}
	
	/**
	 * タイトルIDを取得する
	 * 
	 * @param bookId 書籍ID
	 * @return タイトルID
	 */
	public String getTitleId(int bookId){
		// Unlike most methods here, title lookups take no publication flag and go through
		// NativeMethod4Common instead of the viewer native.
		return NativeMethod4Common.instance.getTitleId(bookId, null);
	}
	
	/**
	 * 閲覧情報を登録する
	 * 
	 * @param reading 閲覧情報
	 * @param isPublication 社内公開Flag
	 * @return true=成功 false=失敗
	 */
	public boolean registReadingInfo(Reading reading, boolean isPublication) {
		return NativeMethod4Viewer.instance.registReadingInfo(reading,isPublication,null);
	}
	
	/**
	 * アノテーションを更新する
	 * 
	 * @param annotationId アノテーションID
	 * @param bookId 書籍ID
	 * @param type タイプ [0 = アンダーライン, 1 = ハイライト, 2 = スタンプ, 3 = 付箋, 4 = コメント, 5 = 文字落書き, 6 = フリー落書き, 7=検索マーカ, 8=発言]
	 * @param anValue 値
	 * @param isPublication 社内公開Flag
	 * @return true=成功 false=失敗
	 */
	public boolean updateAnnotation(int annotationId,String bookId, int type, String anValue, boolean isPublication) {
		return NativeMethod4Viewer.instance.updateAnnotation(annotationId,bookId,type,anValue,isPublication, null);
	}

	/**
	 * Annotation更新（PostMessage用）
	 * 
	 * @param annotation Annotation/Bookmark情報
	 * @param isPublication 社内公開Flag
	 * @return 更新結果　true=成功 false=失敗
	 */
	public boolean updateAnnotationAll(Annotation annotation, boolean isPublication) {
		return NativeMethod4Viewer.instance.updateAnnotationAll(annotation,isPublication, null);
	}
	
	/**
	 * 線描画線幅更新（PostMessage用）
	 * 
	 * @param bookId 書籍ID
	 * @param value 線幅(%)
	 * @param isPublication 社内公開Flag
	 * @return 更新結果 true=成功 false=失敗
	 */
	public boolean updateGraffitiLineWidth(int bookId, int value, boolean isPublication) {
		return NativeMethod4Viewer.instance.updateGraffitiLineWidth(bookId, value,isPublication, null);
	}

	/**
	 * フォントサイズ更新
	 * 
	 * @param fontSize フォントサイズ
	 * @param bookId 書籍ID
	 * @param isPublication 社内公開Flag
	 * @return 更新結果 true=成功 false=失敗
	 */
	public boolean updateFontSize(int bookId, double fontSize, boolean isPublication) {
		return NativeMethod4Viewer.instance.updateFontSize(bookId, fontSize,isPublication,null);
	}
	/**
	 * 最後に表示していたページ番号を更新する
	 * 
	 * @param index 最後に表示していたページ番号
	 * @param bookId 書籍ID
	 * @param isPublication 社内公開Flag
	 * @return 更新結果 true=成功 false=失敗
	 */
	public boolean updateLastIndex(int bookId, long index, boolean isPublication) {
		return NativeMethod4Viewer.instance.updateLastIndex(bookId, index,isPublication,null);
	}
	/**
	 * 最終閲覧日時更新
	 * 
	 * @param dateTime 最終閲覧日時
	 * @param bookId 書籍ID
	 * @param isPublication 社内公開Flag
	 * @return 更新結果 true=成功 false=失敗
	 */
	public boolean updateLastDateTime(int bookId, long dateTime, boolean isPublication) {
		return NativeMethod4Viewer.instance.updateLastDateTime(bookId, dateTime,isPublication, null);
	}
	
	/**
	 * 最後に表示していた段組みを更新する
	 * 
	 * @param type 最後に表示していた段組み<br>
	 * siglecol = ビューアー設定が単柱決め打ちだったことを保持している siglepage = ビューアー設定が単柱制御だったことを保持している multicol =
	 * ビューアー設定が二柱だったことを保持している
	 * @param bookId 書籍ID
	 * @param isPublication 社内公開Flag
	 * @return 更新結果 true=成功 false=失敗
	 */
	public boolean updateLastTurning(int bookId, MetaDef.VIEWER_TURNING_TYPE type,
			boolean isPublication) {
		// The enum is reduced to its value before the native call. A null type throws
		// NullPointerException here, before anything is written.
		return NativeMethod4Viewer.instance.updateLastTurning(bookId, type.getValue(),
				isPublication, null);
	}

	/**
	 * 行間を更新する
	 * 
	 * @param bookId 書籍ID
	 * @param lineSpace 行間
	 * @param isPublication 社内公開Flag
	 * @return 更新結果 true=成功 false=失敗
	 */
	public boolean updateLineSpace(int bookId, int lineSpace, boolean isPublication) {
		return NativeMethod4Viewer.instance.updateLineSpace(bookId,lineSpace,isPublication,null);
	}

	/**
	 * テーマを更新する
	 * 
	 * @param bookId 書籍ID
	 * @param theme テーマ
	 * @param isPublication 社内公開Flag
	 * @return 更新結果 true=成功 false=失敗
	 */
	public boolean updateTheme(int bookId, int theme, boolean isPublication) {
		return NativeMethod4Viewer.instance.updateTheme(bookId, theme,isPublication, null);
	}

	/**
	 * Annotation登録(略式)
	 * 
	 * @param annotation
	 *            Annotation/Bookmark情報
	 * @param isPublication
	 *            社内公開Flag
	 * @return true=成功 false=失敗
	 */
	public boolean registAnnotation(Annotation annotation,
			boolean isPublication) {
		return NativeMethod4Viewer.instance.registAnnotation(annotation,
				isPublication, null);
	}

	/**
	 * アノテーション登録(直接登録)
	 * 
	 * @param annotation アノテーション
	 * @param isPublication 社内公開Flag
	 * @return 登録結果
	 */
	public int registAnnotationBase(Annotation annotation,
			boolean isPublication) {
		return NativeMethod4Viewer.instance.registAnnotationBase(annotation,
				isPublication, null);
	}

	/**
	 * アノテーション削除
	 * 
	 * @param annId アノテーションID
	 * @param isPublication 社内公開Flag
	 * @return true=成功 false=失敗
	 */
	public boolean deleteAnnotation(int annId, boolean isPublication) {
		return NativeMethod4Viewer.instance.deleteAnnotation(annId, isPublication, null);
	}

	/**
	 * ブックマーク登録(略式)
	 * 
	 * @param bookmark
	 *            Annotation/Bookmark情報
	 * @param isPublication
	 *            社内公開Flag
	 * @return true=成功 false=失敗
	 */
	public boolean registBookmark(Annotation bookmark, boolean isPublication) {
		return NativeMethod4Viewer.instance.registBookmark(bookmark, isPublication, null);
	}

	/**
	 * ブックマーク登録(直接登録)
	 * 
	 * @param bookmark
	 *            Bookmark
	 * @param isPublication
	 *            社内公開Flag
	 * @return 登録結果
	 */
	public int registBookmarkBase(Annotation bookmark,
			boolean isPublication) {
		return NativeMethod4Viewer.instance.registBookmarkBase(bookmark, isPublication, null);
	}

	/**
	 * ブックマーク削除
	 * 
	 * @param annId ブックマークID
	 * @param isPublication 社内公開Flag
	 * @return true=成功 false=失敗
	 */
	public boolean deleteBookmark(int annId, boolean isPublication) {
		return NativeMethod4Viewer.instance.deleteBookmark(annId, isPublication, null);
	}

	/**
	 * スマート本棚更新
	 * 
	 */
	public boolean updateSmartBookShelfAll(){
		// This and updateBookshelfSortAll go through NativeMethod4Library, not the viewer native,
		// and act on all books: they take no book ID or publication flag.
		return NativeMethod4Library.instance.updateSmartBookShelfAll(null);
	}
	
	/**
	 * 本棚自動ソート更新
	 * 
	 */
	public boolean updateBookshelfSortAll(){
		return NativeMethod4Library.instance.updateBookShelfSortAll(null);
	}

	/**
	 * Annotationの同期用IDを取得する
	 * 
	 * @param annId
	 *            アノテーションID
	 * @param isPublication
	 *            社内公開Flag
	 * @return 同期ID番号
	 */
	public String getAnnotationSyncId(int annId, boolean isPublication) {
		return NativeMethod4Viewer.instance.getAnnotationSyncId(annId,isPublication,null);
	}

	/**
	 * 書籍の同期用IDを取得する
	 * 
	 * @param bookId
	 *            書籍ID
	 * @param isPublication
	 *            社内公開Flag
	 * @return 同期ID番号
	 */
	public String getBookSyncId(int bookId, boolean isPublication) {
		return NativeMethod4Viewer.instance.getBookSyncId(bookId,isPublication,null);
	}
	
	/**
	 * 次タイトル情報取得
	 * 
	 * @param bookId 書籍ID
	 * @param isPublication 社内公開Flag
	 * @return 次タイトル情報
	 */
	public CheckNextTitleData isExistsNextTitle(int bookId, boolean isPublication){
		// The cast throws ClassCastException if the native result is not CheckNextTitleData, while
		// null passes through. The next-title and previous-title lookups share this result type.
		return (CheckNextTitleData) NativeMethod4Viewer.instance.isExistsNextTitle(bookId,isPublication,null);
	}

	/**
	 * 前タイトル情報取得
	 * 
	 * @param bookId 書籍ID
	 * @param isPublication 社内公開Flag
	 * @return 前タイトル情報
	 */
	public CheckNextTitleData isExistsBeforeTitle(int bookId, boolean isPublication){
		return (CheckNextTitleData) NativeMethod4Viewer.instance.isExistsBeforeTitle(bookId,isPublication,null);
	}

	/**
	 * 書籍の無料/有料判定
	 * 
	 * @param bookId 書籍ID
	 * @param isPublication 社内公開Flag
	 * @return false=無料　true=有料
	 */
	public boolean isPurchaseBook(int bookId,boolean isPublication){
		// Books opened under the internal publication flag are always reported as free (false),
		// and the native side is never queried for them.
		if(isPublication){
			return false;
		}
		return NativeMethod4Viewer.instance.isPurchaseBook(bookId,isPublication,null);
	}

	/**
	 * Annotation/Bookmarkの前回更新日時の取得
	 * 
	 * @param bookId 書籍ID
	 * @param isPublication 社内公開Flag
	 * @return updateDateTime 前回更新日時
	 */
	public long getAnnotationupdateDate(int bookId,boolean isPublication){
		return NativeMethod4Viewer.instance.getAnnotationUpdateDate(bookId,isPublication,null);
	}

	/**
	 * DBにJSONファイルの入力を行う
	 * @param bookId 書籍ID
	 * @param isPublication 社内公開Flag
	 * @return true=要処理　false=処理なし
	 */
	public boolean checkJsonFile(int bookId, boolean isPublication){
		return NativeMethod4Viewer.instance.checkJsonFile(bookId, isPublication,null);
	}

	/**
	 * ユーザ識別用 UUID取得
	 * @return UUID
	 */
	public String getUUID() {
		return NativeMethod4Viewer.instance.getUUID(null);
	}
	
	/**
	 * 評価・レビューの評価日時更新
	 * @param bookId　書籍ID
	 * @param evalDate　評価日時
	 * @param evalVersion　評価バージョン
	 * @param purschaedFlag　購入済みフラグ（purschaedFlag=0のとき購入／有料書籍かわからない＆レビューが可能）
	 * @return　評価・レビューダイアログを出すか否か
	 */
	public boolean updateEvaluation(int bookId,int evalDate,String evalVersion,int purschaedFlag){
		// Routed through NativeMethod4Library, although it is exposed on the viewer class; no
		// publication flag is involved.
		return NativeMethod4Library.instance.updateEvaluation(bookId,evalDate,evalVersion,purschaedFlag,null);
	}

	/**
	 * タイトルIDから商品IDを取得
	 * @param titleId タイトルID
	 * @return 商品ID(string)
	 */
	public String getProgramId(int titleId) {
		return NativeMethod4Common.instance.getProgramId(titleId,null);
	}


	/**
	 * タイトルIDからアイテムIDを取得
	 * @param titleId　タイトルID
	 * @return　アイテムID
	 */
	public String getItemId(int titleId) {
		return NativeMethod4Common.instance.getItemId(titleId,null);
	}

	/**書籍IDから書籍属性を取得
	 * @param bookId 書籍ID
	 * @return 書籍属性
	 */
	public BookAttribute getBookAttribute(int bookId) {
		return (BookAttribute) NativeMethod4Common.instance.getBookAttribute(bookId,null);
	}
	
	/**
	 * 書籍詳細情報画面用の書籍情報を取得
	 * @param bookId　書籍ID
	 * @param isPublicationflg　社内公開フラグ
	 * @return　書籍詳細情報
	 */
	public DisplayBookDetailData getDisplayBookDetailData(int bookId,boolean isPublicationflg){
		// No cast is needed here, unlike the other object lookups, because this native call is
		// already typed to return DisplayBookDetailData.
		return NativeMethod4Viewer.instance.getDisplatBookDetailData(bookId, isPublicationflg, null);
	}

	/**
	 * ハッシュタグ登録
	 * @param hashtag ハッシュタグ名
	 * @return true=成功 false=失敗
	 */
	public boolean registHashtag(String hashtag) {
		return NativeMethod4Viewer.instance.registHashtag(hashtag,null);
	}

	/**
	 * ハッシュタグ存在チェック
	 * @param hashtag ハッシュタグ名
	 * @return true=存在する false=存在しない
	 */
	public boolean isExistsHashtag(String hashtag) {
		return NativeMethod4Viewer.instance.isExistsHashtag(hashtag,null);
	}

	/**
	 * ハッシュタグ更新日時更新
	 * @param hashtag ハッシュタグ名
	 * @return true=成功 false=失敗
	 */
	public boolean updateHashtag(String hashtag) {
		return NativeMethod4Viewer.instance.updateHashtag(hashtag,null);
	}

	/**
	 * ハッシュタグ削除チェック
	 * @param hashtag ハッシュタグ名
	 * @return true=存在する false=存在しない
	 */
	public boolean hasHashtagDeleted(String hashtag) {
		return NativeMethod4Viewer.instance.hasHashtagDeleted(hashtag,null);
	}

	/**
	 * ハッシュタグ取得(最終利用順)
	 * 
	 * @return ハッシュタグ一覧
	 */
	public Hashtag[] getLastUsedHashtags() {
		// Hashtag lookups return the raw array rather than a List, and a null result is passed
		// through unchanged.
		return (Hashtag[]) NativeMethod4Viewer.instance.getLastUsedHashtags(null);
	}
	
	/**
	 * ハッシュタグ削除
	 * @param hashtag ハッシュタグ名
	 * @return true=成功 false=失敗
	 */
	public boolean deleteHashtag(String hashtag) {
		return NativeMethod4Viewer.instance.deleteHashtag(hashtag,null);
	}

	/**
	 * 指定文字列で始まるハッシュタグ取得
	 * @param hashtag ハッシュタグ名
	 * @return ハッシュタグ一覧
	 */
	public Hashtag[] getHashtagsStartingWith(String hashtag) {
		// Same contract as getLastUsedHashtags: a raw array, or null when the native side returns
		// null.
		return (Hashtag[]) NativeMethod4Viewer.instance.getHashtagsStartingWith(hashtag,null);
	}
}
