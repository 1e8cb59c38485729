package jp.co.sydatra.ebook.core.view.container;

import android.graphics.PointF;

import java.util.List;

import jp.co.sydatra.ebook.core.gesture.FlingGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.LongPressGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.PinchGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.ScrollGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.TapDragGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.TapGestureRecognizer;
import jp.co.sydatra.ebook.core.hidden.data.HBAnnotation;
import jp.co.sydatra.ebook.core.renderer.Renderer;
import jp.co.sydatra.ebook.core.view.layer.ContainerLayer;
import jp.co.sydatra.ebook.core.view.layer.SpreadLayer;
import jp.co.sydatra.ebook.core.view.spread.SpreadAdapter;

/**
 * ビュー全体のレイアウトを管理します。
 */
public interface Container {
	
	/**
	 * コンテナのイベントコールバック。
	 */
	public interface ContainerListener {
		
		/**
		 * フリック時の処理を行う前に問い合わせのイベントを発行します。 
		 * 
		 * @param followType 処理の種別。
		 * @param direction 方向。
		 * @param x this event's x coordinate
		 * @param y this event's y coordinate
		 * @return 処理を継続したい場合は true 、そうでない場合は false
		 */
		boolean onConfirmFling(int followType, int direction, float x, float y);
		
		/**
		 * スクロール時の処理を行う前に問い合わせのイベントを発行します。
		 * 
		 * @param followType 処理の種別。
		 * @param direction 方向。
		 * @param x this event's x coordinate
		 * @param y this event's y coordinate
		 * @return 処理への移動を許可する場合は true 、そうでない場合は false
		 */
		boolean onConfirmScroll(int followType, int direction, float x, float y);
		
		/**
		 * シングルタップ時の処理を行う前に問い合わせのイベントを発行します。
		 * 
		 * @param followType 処理の種別。
		 * @param x this event's x coordinate
		 * @param y this event's y coordinate
		 * @return 処理への組み込みを許可する場合は true 、そうでない場合は false
		 */
		boolean onConfirmSingleTap(int followType, float x, float y);
		
		/**
		 * ダブルタップ時の処理を行う前に問い合わせのイベントを発行します。
		 * 
		 * @param followType 処理の種別。
		 * @param x this event's x coordinate
		 * @param y this event's y coordinate
		 * @return 処理への組み込みを許可する場合は true 、そうでない場合は false
		 */
		boolean onConfirmDoubleTap(int followType, float x, float y);
		
		/**
		 * ピンチ時の処理を行う前に問い合わせのイベントを発行します。
		 * 
		 * @param followType 処理の種別。
		 * @param x this event's x coordinate
		 * @param y this event's y coordinate
		 * @return 処理への組み込みを許可する場合は true 、そうでない場合は false
		 */
		boolean onConfirmPinch(int followType, float x, float y);
		
		/**
		 * 長押し時の処理を行う前に問い合わせのイベントを発行します。
		 * 
		 * @param followType 処理の種別。
		 * @param x this event's x coordinate
		 * @param y this event's y coordinate
		 * @return 処理への組み込みを許可する場合は true 、そうでない場合は false
		 */
		boolean onConfirmLongTap(int followType, float x, float y);
		
		/**
		 * 後ろへページ単位でオーバーしたことを通達します。
		 */
		void onRewindOver();
		
		/**
		 * 前へページ単位でオーバーしたことを通達します。
		 */
		void onForwardOver();
		
		/**
		 * ずらし表示時に操作をトレースして処理を移譲します。
		 * 
		 * @param fx this event's x coordinator.
		 * @param fy this event's y coordinator.
		 * @param tx this event's x coordinator.
		 * @param ty this event's y coordinator.
		 */
		void onTraceZoom(float fx, float fy, float tx, float ty);
		
		/**
		 * ページ表示のローディングが完了したことを通達します。
		 */
		void onLoadingOver();
		
		/**
		 * ページインデックスの変更を通達します。
		 * 
		 * @param pageIndexes 変更後のページインデックス。
		 * @param pageIndex 変更後のメインページインデックス。
		 */
		void onPageIndexChanged(int[] pageIndexes, int pageIndex);
		/**
		 * ずらし表示の終了を通達します。
		 */
		void onFinishTraceZoom();
		/**
		 * 拡大・縮小の変更が完了したことを通達します。
		 * 
		 * @param zoomScale 変更後のスケール値。
		 */
		void onZoom(float zoomScale);
		/**
		 * ビューポートインデックスの変更が完了したことを通達します。
		 * 
		 * @param vpi 変更後のビューポートインデックス。
		 * @param vpc 現在のページインデックス。
		 */
		void onViewportIndexChanged(int vpi, int vpc);
		
		/**
		 * 再描画を要求します。
		 */
		void onRenderRequest();
		
		/**
		 * グラフィティのタッチ操作を作成したことを通達します。
		 * 
		 * @param type  操作種別。
		 * @param annotation グラフィティ設定。
		 * @param point 始点座標。
		 */
		void onGraffitiDrawn(int type, HBAnnotation annotation, PointF point);
	}
	
	/**
	 * アダプターの共通インターフェース定義。
	 */
	public interface Adapter<T> {
		
		/**
		 * 指定したインデックスのアイテムを取得します。
		 * 特定の実装条件に応じて、デフォルトアイテムを返すようにします。
		 * 
		 * @param index インデックス。
		 * @param defaultItem デフォルトアイテム。
		 * @return アイテム。
		 */
		T getItemAt(int index, T defaultItem);
		/**
		 * アイテムの個数を取得します。
		 * @return アイテムの個数。
		 */
		int getItemCount();
	}

	/**
	 * スプレッド等を再取得する際のコールバック。
	 */
	public interface ReloadCallback {
		
		/**
		 * スプレッド等の再取得が完了したことを通達します。
		 */
		void onReloadCompleted();
	}
	
	/**
	 * レイアウトを再計算する際のコールバック。
	 */
	public interface RelayoutCallback {
		
		/**
		 * スプレッド等のレイアウトの再計算が完了したことを通達します。
		 */
		void onRelayoutCompleted();
	}
	
		
	/**
	 * コンテナが表す図書アイテムに対するアダプターを取得します。
	 *  
	 * @return 図書アイテムに対するアダプター。
	 */
	SpreadAdapter getAdapter();
	/**
	 * コンテナが表す図書アイテムに対するアダプターを設定します。
	 * 
	 * @param adapter 図書アイテムに対するアダプター。
	 */
	void setAdapter(SpreadAdapter adapter);
	
	
	/**
	 * コンテナのレイヤー オブジェクトを取得します。
	 * 
	 * @return コンテナのレイヤー。
	 */
	ContainerLayer getLayer();

	/**
	 * ビューのイベントコールバックを取得します。
	 * 
	 * @return ビューのイベントコールバック。
	 */
	ContainerListener getListener();
	/**
	 * ビューのイベントコールバックをセットします。
	 * 
	 * @param listener ビューのイベントコールバック。
	 */
	void setListener(ContainerListener listener);
	
	
	/**
	 * 影の表示モードを取得します。
	 * 
	 * @return int 影の表示モード。
	 */
	int getShadowMode();
	/**
	 * 影の表示モードを設定します。
	 * 
	 * @param shadowMode 影の表示モード。
	 */
	void setShadowMode(int shadowMode);
	/**
     * スクロール処理のバウンドとモーメンタムを設定します。
     * 
     * @param enabled true ... モーメンタムが有効、false ... モーメンタムが無効。
     */
	void setBounceAndMomentumEnabled(boolean enabled);
	/**
	 * ノンブル表示の有効性を取得します。
	 * 
	 * @return ノンブル表示を有効にする場合は true 、そうでない場合は false 。
	 */
	boolean isNombreEnabled();
	/**
	 * ノンブル表示の有効性を設定します。
	 * 
	 * @param enabled ノンブル表示を有効にする場合は true 、そうでない場合は false 。
	 */
	void setNombreEnabled(boolean enabled);
	
	/**
	 * ビューポートモードを開始します。
	 */
	void startViewport();
	/**
	 * 指定したビューポートの位置でビューポートモードを開始します。
	 * 
	 * @param viewportIndex ビューポートインデックス(0～)。
	 * @param viewportCount ビューポートの設定数。
	 */
	void startViewport(int viewportIndex, int viewportCount);
	/**
	 * タッチ位置にあるビューポートでビューポートモードを開始します。
	 * 
	 * @param touchedPoint タッチ位置。
	 */
	void startViewport(PointF touchedPoint);
	/**
	 * ビューポートの位置を１つ前にずらします。
	 */
	void prevViewport();
	/**
	 * ビューポートの位置を１つ先にずらします。
	 */
	void nextViewport();
	/**
	 * 現在のビューポートインデックスを取得します。
	 * 
	 * @return 現在のビューポートインデックス。
	 */
	int getViewportIndex();

	/**
	 * グラフィティの描画を開始します。
	 * 
	 * @param type 表示モード。
	 * @param annotation 設定する注釈情報。
	 * @return true ... 成功。
	 *         false ... 失敗。
	 */
	boolean startDrawingGraffiti(int type, HBAnnotation annotation);
	/**
	 * グラフィティの表示設定を変更します。
	 * 
	 * @param annotation ... 設定する注釈情報。
	 * @return ... true ... 成功。
	 *              false ... 失敗。
	 */
	boolean changeDrawingGraffiti(HBAnnotation annotation);
	/**
	 * グラフィティの表示モードを終了して、
	 * 現在のグラフィティ情報を取得します。
	 * 
	 * @return グラフィティ情報。
	 */
	HBAnnotation endDrawingGraffiti();
	/**
	 * 現在のレイアウトがグラフィティを描画中かどうかを取得します。
	 */
	boolean isDrawingGraffiti();
	/**
	 * 現在選択状態となっているグラフィティのキャンセルを行います。
	 */
	void cancelGraffitiSelection();
	
	
	/**
	 * ブックがスクロール中であるかどうかを調べます。
	 * 
	 * @return ブックがスクロール中の場合は true 、そうでない場合は false
	 */
	boolean isScrolling();
	/**
	 * ブックがズーミングイン中であるかどうかを調べます。
	 * 
	 * @return ブックがズーミングイン中の場合は true 、そうでない場合は false
	 */
	boolean isZoomingIn();
	
	/**
	 * 現在のフィルタータイプを取得します。
	 * 
	 * @return フィルタータイプ。
	 */
	int getFilterType();
	/**
	 * フィルタータイプを設定します。
	 * 
	 * @param filterType フィルタータイプ。
	 */
	void setFilterType(int filterType);
	/**
	 * 最小ズーム倍率を設定します。
	 * 
	 * @param minScale 最小ズーム倍率。
	 */
	void setMinZoomScale(float minScale);
	/**
	 * 現在のズーム倍率を取得します。
	 * 
	 * @return 現在のズーム倍率。
	 */
	float getZoomScale();
	
	/**
	 * 指定されたページ Index のページにスナップします。
	 * 
	 * @param index ページ Index。
	 * @return 呼び出しが成功した場合は true 、そうでない場合は false
	 */
	boolean navigatePageIndex(int index);
	/**
	 * 指定されたページ Index のページにスナップします。
	 * ページ Index 変更のコールバックは発生させません。
	 * 
	 * @param index ページ Index。
	 * @return 呼び出しが成功した場合は true 、そうでない場合は false
	 */
	boolean navigatePageIndexWithoutCallback(int index);
	
	/**
	 * 現在のページ Index を取得します。
	 * 
	 * @return ページ Index。
	 */
	int getCurrentPageIndex();
	/**
	 * ページ Index を複数取得します。（主に見開きで使用します）。
	 * 
	 * @return ページ Index の配列。
	 */
	int[] getPageIndexes();
	/**
	 * 現在のスプレッド Index を取得します。 
	 * 
	 * @return スプレッド Index。
	 */
	int getCurrentSpreadIndex();
	
	/**
	 * 次のページに移動します。
	 * 
	 * @param animated アニメーションを付与する場合は true 、そうでない場合は false 。
	 * @return 移動に成功した場合は true 、そうでない場合は false 。
	 */
	boolean nextPage(boolean animated);
	/**
	 * 前のページに移動します。
	 * 
	 * @param animated アニメーションを付与する場合は true 、そうでない場合は false 。
	 * @return 移動に成功した場合は true 、そうでない場合は false 。
	 */
	boolean prevPage(boolean animated);
	
	/**
	 * スクロールを即座に検出するかどうかを取得します。
	 * 
	 * @return 即座に検出する場合は true 、そうでない場合は false 。  
	 */
	boolean shouldDetectScrollImmediately();
	
	/**
	 * 指定された座標のページを選択します。
	 * 
	 * @param pageIndex ページ Index。
	 * @param point 座標。
	 * @param isDoubleTap ダブルタップの場合は true 、そうでない場合は false
	 * @return レンダラに通達された操作情報。
	 */
	Renderer.TapResult touchToPage(int pageIndex, PointF point, boolean isDoubleTap);

	/**
	 * 現在のページコンテンツを再描画します。
	 */
	void redrawPages();
	
	/**
	 * フレームワークから呼び出されます。スクロール状態の変更時に呼び出されています。
	 */
	void onWholeScrollPointChanged();
	/**
	 * フレームワークから呼び出されます。スクロール終了時に呼び出されています。
	 */
	void onWholeScrollFinished();
	/**
	 * フレームワークから呼び出されます。スクロール状態の変更時に呼び出されています。
	 */
	void onFreeScrollPointChanged();
	/**
	 * フレームワークから呼び出されます。スクロール終了時に呼び出されています。
	 */
	void onFreeScrollFinished();
	
	/**
	 * フレームワークから呼び出されます。シングルタップジェスチャーが発生した際に呼び出されています。
	 * 
	 * @param recognizer 対象となるジェチャーの認識機能を提供するオブジェクト。
	 * @param param ジェチャーの状態を表すパラメータ。
	 * @return 処理結果。
	 */
	int onSingleTapGesture(TapGestureRecognizer recognizer,
			TapGestureRecognizer.TapGestureParam param);
	/**
	 * フレームワークから呼び出されます。ダブルタップジェスチャーが発生した際に呼び出されています。
	 * 
	 * @param recognizer 対象となるジェスチャーの認識機能を提供するオブジェクト。
	 * @param param ジェスチャーの状態を表すパラメータ。
	 * @return 処理結果。
	 */
	int onDoubleTapGesture(TapGestureRecognizer recognizer,
			TapGestureRecognizer.TapGestureParam param);
	/**
	 * フレームワークから呼び出されます。長押しジェスチャーが発生した際に呼び出されています。
	 * 
	 * @param recognizer 対象となるジェスチャーの認識機能を提供するオブジェクト。
	 * @param param ジェスチャーの状態を表すパラメータ。
	 * @return 処理結果。
	 */
	int onLongPressGesture(LongPressGestureRecognizer recognizer, 
			LongPressGestureRecognizer.LongPressGestureParam param);
	/**
	 * フレームワークから呼び出されます。スクロールジェスチャーが発生した際に呼び出されています。
	 * 
	 * @param recognizer 対象となるジェスチャーの認識機能を提供するオブジェクト。
	 * @param param ジェスチャーの状態を表すパラメータ。
	 * @return 処理結果。
	 */
	int onScrollGesture(ScrollGestureRecognizer recognizer, 
			ScrollGestureRecognizer.ScrollGestureParam param);
	/**
	 * フレームワークから呼び出されます。フリックジェスチャーが発生した際に呼び出されています。
	 * 
	 * @param recognizer 対象となるジェスチャーの認識機能を提供するオブジェクト。
	 * @param param ジェスチャーの状態を表すパラメータ。
	 * @return 処理結果。
	 */
	int onFlingGesture(FlingGestureRecognizer recognizer,
			FlingGestureRecognizer.FlingGestureParam param);
	/**
	 * フレームワークから呼び出されます。ピンチジェスチャーが発生した際に呼び出されています。
	 * 
	 * @param recognizer 対象となるジェスチャーの認識機能を提供するオブジェクト。
	 * @param param ジェスチャーの状態を表すパラメータ。
	 * @return 処理結果。
	 */
	int onPinchGesture(PinchGestureRecognizer recognizer, 
			PinchGestureRecognizer.PinchGestureParam param);
	/**
	 * フレームワークから呼び出されます。タップ＆ドラッグジェスチャーが発生した際に呼び出されています。
	 * 
	 * @param recognizer 対象となるジェスチャーの認識機能を提供するオブジェクト。
	 * @param param ジェスチャーの状態を表すパラメータ。
	 * @return 処理結果。
	 */
	int onTapDragGesture(TapDragGestureRecognizer recognizer,
			TapDragGestureRecognizer.TapDragGestureParam param);
	
	/**
	 * 指定された座標が属するページ Index を取得します。
	 * 
	 * @param pagePointF 取得対象となる位置の座標(可視範囲外だと取得できません)。
	 * @return 対象のページ Index（０以上）、ページが取得できなかった場合は -1 。
	 */
	int getPageIndexAtPoint(PointF pagePointF);
	
	/**
	 * 指定された位置のスプレッドレイヤーを構築します。
	 * 
	 * @param spreadIndex スプレッド Index。
	 * @return 構成されたスプレッドレイヤー。
	 */
	SpreadLayer layoutLayerAt(int spreadIndex);
	
	/**
	 * ドキュメントのパース準備が完了したことを通達します。
	 * 
	 * @param callback パース準備のコールバック。
	 */
	void onParsePrepared(Container.ReloadCallback callback);
	/**
	 * アダプター用の非同期リフローが終了したことを通達します。
	 * 
	 * @param callback スプレッド等のリロードコールバック。
	 */
	void onAsyncReflowFinished(Container.ReloadCallback callback);
	/**
	 * スプレッド等をリロードします。
	 * 
	 * @param callback リロードのコールバック。
	 */
	void reloadSpreads(Container.ReloadCallback callback);
	/**
	 * レイヤーを再配置します。
	 */
	void relayoutLayers();

	/**
	 * リロードをキャンセルします。
	 */
	void cancelAllReloadSpreadsTask();
	
	/**
	 * レイヤーをリロードします。
	 */
	void reloadLayers();
	
	/**
	 * レイヤーをクリアします。
	 */
	void clearLayers();
	
	/**
	 * 拡大率の調整を含み、ドキュメントの座標を外部の座標系から内部の座標系に変換します。
	 * 可視座標系から座標を取得してきて、内部でも使う座標に変換したい場合に使用します。
	 * 
	 * @param pageIndex 対象ページ Index。
	 * @param point 可視座標系の座標。
	 * @return 内部座標の座標。
	 */
	PointF convertScaledPagePointFrom(int pageIndex, PointF point);
	/**
	 * 拡大率の調整を含み、ドキュメントの座標を内部の座標系から外部の座標系に変換します。
	 * 内部座標系から座標を取得してきて、可視座標でも使う座標に変換したい場合に使用します。
	 * 
	 * @param pageIndex 対象ページ Index。
	 * @param point 内部座標系の座標。
	 * @return 可視座標の座標。
	 */
	PointF convertScaledPagePointTo(int pageIndex, PointF point);
	/**
	 * 拡大率の調整をしないで、ドキュメントの座標を外部の座標系から内部の座標系に変換します。
	 * 可視座標系から座標を取得してきて、内部でも使う座標に変換したい場合に使用します。
	 * 
	 * @param pageIndex 対象ページ Index。
	 * @param point 可視座標系の座標。
	 * @return 内部座標の座標。
	 */
	PointF convertPagePointFrom(int pageIndex, PointF point);
	/**
	 * 拡大率の調整をしないで、ドキュメントの座標を内部の座標系から外部の座標系に変換します。
	 * 内部座標系から座標を取得してきて、可視座標でも使う座標に変換したい場合に使用します。
	 * 
	 * @param pageIndex 対象ページ Index。
	 * @param point 内部座標系の座標。
	 * @return 可視座標の座標。
	 */
	PointF convertPagePointTo(int pageIndex, PointF point);
	
	/**
	 * コンテナにグラフィティをセットします。
	 * 
	 * @param annotations グラフィティのリスト。
	 */
	void setAnnotations(List<? extends HBAnnotation> annotations);

	/**
	 * 指定された倍率と中心座標でズームします。
	 */
	void zoomByScale(float zoomScale, float centerX, float centerY);
	/**
	 * 指定された座標を中心にダブルタップズームします。
	 */
	void zoomDoubleToPoint(float x, float y);
	/**
	 * ズームを既定の倍率に戻します。
	 */
	void zoomToDefault();
}
