package jp.co.sydatra.ebook.core.common;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.SurfaceView;

import java.util.List;

import jp.co.sydatra.ebook.core.common.HBCommonDefine.Binding;
import jp.co.sydatra.ebook.core.common.HBCommonDefine.BookType;
import jp.co.sydatra.ebook.core.common.HBCommonDefine.FilterType;
import jp.co.sydatra.ebook.core.common.HBCommonDefine.ShadowMode;
import jp.co.sydatra.ebook.core.common.HBCommonDefine.SupportedFunction;
import jp.co.sydatra.ebook.core.common.HBCommonDefine.ViewMode;
import jp.co.sydatra.ebook.core.common.config.HBBookForm;
import jp.co.sydatra.ebook.core.common.config.HBViewportGenerator;
import jp.co.sydatra.ebook.core.common.data.HBAnnotation;
import jp.co.sydatra.ebook.core.common.data.HBBookIndex;
import jp.co.sydatra.ebook.core.common.data.HBPageThumbnail;
import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.renderer.RendererFactory;

/**
 * Typed int parameters and results are plain ints. The annotations are source-only, so any int
 * compiles, and nothing here fixes how an implementation treats a value outside its set.
 * getSupportedFunction() combines several SupportedFunction bits into one int.
 */
public interface HBPageView {

	/**
	 * A class nested in an interface is implicitly public and static, so this needs no page view
	 * instance.
	 */
	public static class HBRendererUtil {
		public static String getRendererVersion(String bookFomat) {
			// Forwards the string unchanged. The result for null or an unrecognised format is
			// decided by RendererFactory.
			return RendererFactory.getRendererVersion(bookFomat);
		}
	}

	/**
	 * SurfaceView を取得します．
	 * <p>
	 * 最後に HBBookForm を構築したときに生成された単数形ページを {@link SurfaceView} にして返します．
	 *
	 * @return SurfaceView を返します．
	 * @deprecated
	 */
	@Deprecated
	SurfaceView getPageSurfaceView();

	/**
	 * ページ表示用の SurfaceView の範囲を取得します．
	 * <p>
	 *
	 * @return ズーミングやスクロールを考慮した SurfaceView の範囲を返します．
	 * @deprecated
	 */
	@Deprecated
	Rect getScreenPageRect();

	/**
	 * フィルターの種別を取得します。
	 *
	 * @return フィルターがない場合は {@link HBCommonDefine.FilterType#NONE}<br>
	 *         セピアの場合は{@link HBCommonDefine.FilterType#SEPIA}<br>
	 *         コントラストの場合は {@link HBCommonDefine.FilterType#LOW_CONTRAST}.<br>
	 *         反転の場合は {@link HBCommonDefine.FilterType#INVERT}
	 */
	@FilterType int getFilterType();

	/**
	 * 背景に適用するフィルターの種別を設定します。
	 *
	 * @param id
	 *            フィルターがない場合は {@link HBCommonDefine.FilterType#NONE}<br>
	 *            セピアの場合は{@link HBCommonDefine.FilterType#SEPIA}<br>
	 *            コントラストの場合は {@link HBCommonDefine.FilterType#LOW_CONTRAST}.<br>
	 *            反転の場合は {@link HBCommonDefine.FilterType#INVERT}
	 */
	void setFilterType(@FilterType int id);

	/**
	 * 外枠に背景があるかどうかを取得します。
	 *
	 * @return 外枠に背景がある場合はtrue、それ以外はfalseをしている。<br>
	 *         指定がない場合はfalseを返す。
	 */
	boolean isMaskTransparency();

	/**
	 * 外枠に背景があるかどうかを設定します。
	 *
	 * @param bool
	 *            外枠に背景をつける場合はtrue、つけない場合はfalseを指定する。<br>
	 *            指定しない場合はfalseを指定する。
	 */
	void setMaskTransparency(boolean bool);

	/**
	 * ノンブル表示の有効設定を取得します
	 *
	 * @return ノンブルを表示する場合{true}、しない場合{false}を返します
	 */
	boolean isNombreEnabled();

	/**
	 * ノンブル表示の有効設定をします
	 *
	 * @param enabled ノンブルを表示する場合{true}、しない場合{false}を設定します
	 *
	 */
	void setNombreEnabled(boolean enabled);

	/**
	 * 端まで表示時の跳ね返りと減速機能の有効設定を取得する
	 *
	 * @return 端まで到達時に戻される場合{true}、端でストップする場合{false}を返す
	 */
	boolean isBounceAndMomentumEnabled();

	/**
	 * 端まで表示時の跳ね返りと減速機能の有効設定をする。
	 *
	 *  端まで到達時に戻すようにする場合{true}、端でストップするようにする場合{false}を設定する
	 */
	void setBounceAndMomentumEnabled(boolean enabled);

	/**
	 * {@link HBBookForm} を設定します。
	 * <div class="note">
	 * <p>Note:</p>
	 * <p>指定した {@link HBBookForm} と {@link HBReader} が実際に互換性を持っていることは，
	 * このメソッドの引数からは保証されません。</p>
	 * </div>
	 *
	 * @param bookForm 表示させるブック情報を指定します。
	 * @param characterIndex 表示させる文字Indexを指定します。
	 * @param viewAreaFlags {@link HBBookForm}上のどの領域を表示させるかを示すフラグを指定します。
	 * @return 該当する{@link HBReader}が存在しなかった場合は，falseを返す。
	 * 
	 */
	boolean setBookForm(HBBookForm bookForm, long characterIndex, int viewAreaFlags);

	/**
	 * 現在表示している {@link HBBookForm} を取得します。
	 *
	 * @return 現在表示しているページの {@link HBBookForm} を返します。
	 */
	HBBookForm getBookForm();

	/**
	 * 現在表示しているHBReaderを取得します。
	 *
	 * @return 現在表示中のHBReaderを返します。
	 */
	HBReader getReader();

	/**
	 *
	 * @param viewportflags
	 *            どのビュポートモードにするかを設定する。
	 * @param viewAreaFlags
	 *            表示対象の領域を示すフラグを指定する。
	 * @return 成否
	 */
	boolean startViewport(int viewportflags, int viewAreaFlags);

	/**
	 * ViewportGeneratorを使った要素の表示を行います。
	 *
	 * @return 表示成功:true
	 */
	boolean startViewport();

	/**
	 * HBViewportGeneratorを取得します。
	 *
	 */
	HBViewportGenerator getViewportGenerator();

	/**
	 * HBViewportGeneratorを設定します。
	 *
	 * @param newVpGenerator 設定したい HBViewportGenerator を指定します。
	 */
	void setViewportGenerator(HBViewportGenerator newVpGenerator);


	/**
	 * 現在のビューポートモードを返します。<br>
	 *
	 * @return
	 *			{@link HBCommonDefine.ViewMode#PAGEVIEW}		→ ページモード。<br>
	 *			{@link HBCommonDefine.ViewMode#FREESCROLL}	→ フリースクロールモード。<br>
	 *			{@link HBCommonDefine.ViewMode#VIEWPORT}		→ ビューポートモード。<br>
	 */
	@ViewMode int getViewMode();

	/**
	 * 現在の表示されているビューポートのindexを返します。<br>
	 *
	 * @return ビューポートのindex。<br>
	 *         フリースクロールモードの場合、-1を返します。
	 */
	int getViewportIndex();

	/**
	 * 次のビューポートを表示します。
	 *
	 */
	void nextViewport();

	/**
	 * 次のページを表示します。
	 *
	 */
	void nextPage();

	/**
	 * 前のビューポートを表示します。
	 *
	 */
	void prevViewport();

	/**
	 * 前のページを表示します。
	 *
	 */
	void prevPage();

	/**
	 * 指定したページを表示します。
	 *
	 * @param pageIndex 表示したいページのページインデックスを指定します。
	 */
	void navigatePageIndex(int pageIndex);

	/**
	 * すべてのページを再表示します。
	 */
	void redrawPages();

	/**
	 * 指定したテキストを検索します。
	 *
	 * @param text
	 *            検索したい文字列を指定します。<br>
	 *            特殊文字には対応していないため、ただの文字列検索のみ行います。
	 */
	void searchText(String text);

	/**
	 * 検索中の次のハイライトへの移動します。<br>
	 *
	 */
	 void searchNext();

	/**
	 * 検索中の前のハイライトへの移動します。<br>
	 *
	 */
	 void searchPrev();

	/**
	 * ハイライトをキャンセルします。<br>
	 *
	 */
	 void cancelSearch();

	/**
	 * テキスト選択をキャンセルします。<br>
	 *
	 */
	 void cancelTextSelection();

	/**
	 * 綴じ位置を返します。<br>
	 *
	 * @return 綴じ位置
	 */
	@Binding int getBinding();

	/**
	 * 指定したズーム値を最小スケールに設定します。
	 */
	void setMinZoomScale(float zoomscale);

	/**
	 * 指定した文字Indexのページ番号(0OriginでpageCount引数範囲内)を取得します
	 *
	 * @param characterIndex
	 *            取得したい文字のIndexを指定します。
	 */
	int getPageIndexAtCharacterIndex(long characterIndex);

	/**
	 * 指定したページの先頭の文字Indexを取得します
	 *
	 * @param pageIndex
	 *            取得したいページのページインデックスを指定します。
	 */
	long getCharacterIndexAtPageIndex(int pageIndex);

	/**
	 * 文字数を取得します
	 */
	long getCharacterCount();

	/**
	 * 表示中ページの文字Indexを取得します
	 */
	long getCharacterIndex();

	/**
	 * ズームを既定の倍率に戻します。
	 */
	void zoomToDefault();

	/**
	 * 現在表示中のpageIndexesを取得します
	 *
	 */
	int[] getPageIndexes();

	/**
	 * 指定したpageIndexのページラベルを取得します。
	 *
	 * @return　ページラベル
	 * @param pageIndex 取得したいIndexを引数にいれてください。
	 */
	String getPageLabel(int pageIndex);

	/**
	 * 表示中のページ数(ドキュメント全体のトータルページ数)を取得します。
	 *
	 * @return　HBBookFormのPageCount
	 */
	int getTotalPageCount();

	/**
	 * 指定したページのサイズを取得します。
	 *
	 * @return ページのサイズ
	 */
	Point getPageSize(int pageIndex);

	/**
	 * 指定したページのサムネイルを取得します。
	 *
	 * @param pageIndex 取得したいページのページインデックス
	 * @param width サムネイルの幅
	 * @param height サムネイルの高さ
	 * @return ページのサムネイル
	 */
	HBPageThumbnail getPageThumbnail(int pageIndex, int width, int height);

	/**
	 * 表示されている画面の背景画像を設定します。
	 * 
	 * @param image
	 * @deprecated HBPageView上にあるBack側のマスクに画像を設定します。 通常は00ログの画像を表示します。
	 * 12ログを表示する場合、あるいはES側から画像を設定したい場合のみ設定します。
	 * その場合はMain側ではなくES側が端末にダウンロードした画像を、 指定下さい。
	 */
	@Deprecated
	void setBackCoverImage(Bitmap image);

	/**
	 * 表示されている画面の背景画像を設定します。
	 * 
	 * @param image
	 * @deprecated HBPageView上にあるMain側のMask本体に画像を設定します。通常は00ログの画像を表示しています。
	 * 12ログを表示する場合、あるいはES側から画像を設定したい場合のみ設定します。 
	 * その場合はMain側ではなくES側が端末にダウンロードした画像を、 指定下さい。
	 */
	@Deprecated
	void setCoverImage(Bitmap image);

	/**
	 * CROP機能追従時、表示されている画面から、画面外の残りの領域近傍をCrop部分と同じ画像で使いまわして表示します。
	 * 
	 * @param image
	 * @deprecated
	 */
	@Deprecated
	void setEdgeImage(Bitmap image);

	/**
	 * 背景の Drawable を設定します。
	 *
	 * @param drawable 背景に設定する Drawable
	 */
	void setBackgroundDrawable(Drawable drawable);

	/**
	 * ShadowModeを取得します
	 * 
	 **/
	@ShadowMode int getShadowMode();

	/**
	 * シャドウモードを変更します。
	 * 
	 * @param shadoeMode シャドウモードを選択する、{@link HBCommonDefine.ShadowMode#NONE}とか
	 **/
	void setShadowMode(@ShadowMode int shadoeMode);

	/**
	 * 指定された方法でページアニメーションを設定します。
	 * 
	 **/

	@Deprecated
	void setPageAnimationType(int AnimationType);

	/**
	 * GlView スレッドを終了します。<br>
	 * 一度数したGlViewとインスタンスの共有はできません。<br>
	 * 
	 *
	 */
	void dispose();

	/**
	 * ページキャッシュオーバーレイを表示します．
	 */
	void showPageCacheOverlay();

	/**
	 * ページキャッシュオーバーレイをクリアします．
	 */
	void dismissPageCacheOverlay();

	/**
	 * ページビューで利用できる機能を参照します。
	 *
	 * @return ページビューで利用可能な機能を組み合わせたbitで返します。
	 * 
	 */
	@SupportedFunction
	int getSupportedFunction();

	/**
	 * 書籍形式を取得します。<br>
	 * 
	 * @return 書籍形式
	 */
	String getBookFormat();

	/**
	 * 書籍のタイトルを参照します。<br>
	 * 
	 * @return 書籍のタイトル
	 */
	String getBookTitle();

	/**
	 * 現在ブラウザを使用するテキストがどの形式・状態なのかを返します。<br>
	 *
	 * @return 表示しているない場合や、表示中でも形式が未定の場合 はUNKNOWN<br>
	 * 		固定レイアウであればFIXED<br>
	 * 		リフローレイアウトであればREFLOW<br>
	 */
	@BookType
	int getBookType();

	/**
	 * 目次リストを取得します。<br>
	 * 
	 * @return 目次がない場合：NULL<br>
	 * 
	 */
	List<HBBookIndex> getBookIndexList();

	/**
	 * 注釈データを設定する。<br>
	 * 設定されたデータに従って表示を行う。<br>
	 * 現在のデータはクリアされる。<br>
	 * 
	 * @param annotationList
	 */
	void setAnnotationList(List<? extends HBAnnotation> annotationList);

	/**
	 * The wildcard lets a list of any HBAnnotation subtype be returned. Callers read the elements
	 * as HBAnnotation but can add nothing except null.
	 */
	List<? extends HBAnnotation> getAnnotationList();

	/**
	 * Paired with getListener(), which returns the listener set here.
	 */
	void setListener(HBPageViewListener l);

	HBPageViewListener getListener();

}
