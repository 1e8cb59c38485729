package jp.co.sydatra.ebook.core.hidden;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.ebook.core.data.TTSReadableTextInfo;
import jp.co.sydatra.ebook.core.hidden.data.HBAnnotation;

/**スタブページビュー
 * @see {@link HBPageViewListenerHidden}
 */
public interface HBPageView extends jp.co.sydatra.ebook.core.common.HBPageView {
	/**イベントリスナーを設定する
	 * @param listener
	 */
	public void setListenerHidden(HBPageViewListenerHidden listener);
	
	/**注釈リストを取得する
	 * @see {@link HBAnnotation}
	 * @return
	 */
	@Override
	public List<? extends HBAnnotation> getAnnotationList();
	
	/**ペイントモードに移行する
	 * @see {@link HBPageViewListener}
	 * @param annotationType 注釈の種別
	 * @param graffiti ペイント対象の注釈
	 * @return 移行ができたかの可否
	 */
	public boolean startDrawingGraffiti(int annotationType,HBAnnotation graffiti);
	
	/**ペイントモード中か判定する
	 * @return trueの場合、ペイントモード中
	 */
	public boolean isDrawingGraffiti();
	
	/**ペイントを終了する
	 * @see {@link HBPageViewListener}
	 */
	public HBAnnotation endDrawingGraffiti();
	
	/**ペイント選択をキャンセルする
	 */
	public void cancelGraffitiSelection();

	/**編集中のannotationを変更する。
	 * @param annotation 編集中のannotation
	 * @return trueの場合、編集配列に追加された
	 */
	public boolean changeDrawingGraffiti(HBAnnotation annotation);

	/**TTS機能を利用可能かどうか調べる
	 * @return TTS可能か
	 */
	public boolean isTTSReadable();

	/**TTS読み上げ対象をセットする
	 * @param startTTSIndex TTS読み上げ対象の開始indexを指定する
	 * @param endTTSIndex TTS読み上げ対象の終了indexを指定する
	 */
	public void setTTSTargetIndex(long startTTSIndex, long endTTSIndex);

	/**TTS読み上げ対象の情報を取得する
	 *	@param startTTSIndex TTS読み上げ対象を取得する開始index
	 *	@param maxTTSText TTS読み上げ対象の上離限データ件数(TTSReadableTextInfo)
	 *	@return 読み上げ対象書き出し情報要素(TTSReadableTextInfo)
	 */
	public ArrayList<TTSReadableTextInfo> getTTSReadableTexts(long startTTSIndex, int maxTTSText);

	/**
	 * ページのindexを取得します
	 * @param x x座標
	 * @param y y座標
	 * @return インデックス（－１なら外の指定値）
	 * @see {@link HBPageViewListener}
	 */
	public int getPageIndexAtPoint(float x, float y);

	/**
	 * サブコンテンツビューアエクスポートリスナーを実行するメソッド
	 * @param subContentsId サブコンテンツupid
	 * @return 実行結果（アプリ実装者が設定）
	 * @see {@link HBPageViewListenerHidden}
	 */
	public View createSubContentsViewer(String subContentsId);

	/**指定したページに指定したノードが表示されているかの判定
	 * @param index 表示されているかどうかを判定するインデックスを指定する
	 * @param pageidx 判定先のページindexを指定する
	 * @return 表示されている場合はTrue、表示されていない場合はFalse
	 */
	public boolean isContainAtPage(int pageidx, long index);

}
