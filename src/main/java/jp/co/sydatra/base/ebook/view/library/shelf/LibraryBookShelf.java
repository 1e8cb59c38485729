/*
 * Presents a library shelf on a TextureViewCompat as a tree of animation layers: a vertically
 * scrolling container of rows, with a background that is either tiled or scaled to fill the
 * screen. Raw touch events pass from the texture view listener to TouchMotionAnalyzer, then to
 * GestureAnalyzer and its recognizers. Their handlers drive the vertical ScrollEngine, per-row
 * horizontal scrolling, the pinch zoom engine, taps, and long-press drags of either an item or a
 * whole row. During a row drag, the itemAdapter wrapper hides the source row and shows a blank row
 * at the destination index. The index fields are shifted on every insert and delete to keep that
 * mapping right. Drawing is pull-based: postRenderRequest starts a timer while the surface is
 * valid, and each tick locks the canvas, applies animations and stops the timer once nothing is
 * animating.
 */
package jp.co.sydatra.base.ebook.view.library.shelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Collection;

import jp.co.sydatra.base.ebook.util.LogUtil;
import jp.co.sydatra.base.ebook.view.library.layer.BitmapLayer;
import jp.co.sydatra.base.ebook.view.library.layer.ScrollLayer;
import jp.co.sydatra.base.ebook.view.library.view.TextureViewCompat;
import jp.co.sydatra.base.ebook.view.library.view.TextureViewCompatFactory;
import jp.co.sydatra.ebook.animation.AnimationLayer;
import jp.co.sydatra.ebook.animation.AnimationTransaction;
import jp.co.sydatra.ebook.animation.timer.SharedTimer;
import jp.co.sydatra.ebook.animation.timer.TimerUtil;
import jp.co.sydatra.ebook.gesture.GestureAnalyzer;
import jp.co.sydatra.ebook.gesture.GestureRecognizer;
import jp.co.sydatra.ebook.gesture.LongPressGestureRecognizer;
import jp.co.sydatra.ebook.gesture.PinchGestureRecognizer;
import jp.co.sydatra.ebook.gesture.ScrollGestureRecognizer;
import jp.co.sydatra.ebook.gesture.TapGestureRecognizer;
import jp.co.sydatra.ebook.gesture.TouchMotion;
import jp.co.sydatra.ebook.gesture.TouchMotionAnalyzer;

/**
 * Implements OnTouchMotionListener so that mTouchMotionAnalyzer, which init registers with this
 * object, can hand analysed motions to onTouchMotion and on to the gesture analyzer.
 */
public class LibraryBookShelf implements TouchMotionAnalyzer.OnTouchMotionListener {

	/**
	 * コレクション背景表示色
	 */
	public static final int DEFAULT_BACKGROUND_COLOR = 0xFFC4C4C4;

	/**
	 * 詳細表示時背景色
	 */
	public static final int DETAIL_BACKGROUND_COLOR = 0xFF222222;

	/**
	 * 上下影の高さ
	 */
	public static final float SHADOW_HEIGHT = 100;

	/**
	 * 上側影色
	 */
	public static final int SHADOW_ABOVE_COLOR = Color.argb(64, 0, 0, 0);

	/**
	 * 下側影色
	 */
	public static final int SHADOW_BELOW_COLOR = Color.argb(0, 0, 0, 0);

	/**
	 * A row of the vertical container. All tap and drag coordinates passed to it are local to the
	 * row, computed as content coordinates minus the position of the row layer.
	 */
	public interface RowItem extends ScrollContainer.Item {
		/**
		 * The returned engine becomes currentHorizontalScrollEngine, whose horizontal velocity
		 * decides whether the next touch starts a horizontal scroll at once. It may be null, as
		 * BlankRowItem returns.
		 */
		ScrollEngine getScrollEngine();

		/**
		 * Called for Began, Changed and Ended with the recognizer's x translation as dx. This
		 * class always passes 0 as dy.
		 */
		void onHorizontalScrolled(GestureRecognizer.State s, float dx, float dy, long eventTIme);

		void onSingleTapped(float x, float y);

		void onDoubleTapped(float x, float y);

		/**
		 * dragBegan passes the origin of the dragged layer's bounds converted into this row's
		 * layer space. dragMotion and dragEnded pass the row-local finger position.
		 */
		void onDragEnter(DraggableItem item, float x, float y);

		void onDragMotion(DraggableItem item, float x, float y);

		void onDragLeave(DraggableItem item);

		/**
		 * Returning true makes the source row receive onDragAccepted and the listener receive
		 * onItemMoved. Returning false makes the source row receive onDragCanceled instead.
		 */
		boolean onDragDrop(DraggableItem item, float x, float y);

		void onDragAccepted(DraggableItem item);

		void onDragCanceled(DraggableItem item);

		/**
		 * Consulted only when provisionDrag returned null. True reports a row long press to the
		 * listener instead of starting a row drag.
		 */
		boolean queryLongPress(float x, float y);

		/**
		 * Called only after the listener has allowed an item drag. Its result, not the provisional
		 * one, becomes draggingItem and is the item whose layer gets reparented.
		 */
		DraggableItem queryDrag(float x, float y);

		/**
		 * A non-null result marks the press as an item drag candidate and is offered to
		 * Listener.onItemDragBegan. Null falls through to queryLongPress and then to a row drag.
		 */
		DraggableItem provisionDrag(float x, float y);

	}

	/**
	 * While dragged, the item's layer is moved under rootLayer. recycle is called exactly once
	 * when the drag ends or is cancelled, after which draggingItem is cleared.
	 */
	public interface DraggableItem {
		AnimationLayer getLayer();

		void recycle();
	}

	public interface DownloadItem {
		Object getTag();

		void setProgress(float progress);

		void onThumbnailRedownloaded();

	}

	public interface Listener {

		/**
		 * Fired at the Began state of both vertical and horizontal scroll gestures.
		 */
		void onScrollGesture();

		void onRowLongPressed(RowItem item);

		void onZoomScaleChanged(float scale);

		void onSizeChanged(int width, int height);

		void onPinchZoomEnded(float scale);

		/**
		 * The return value works as a veto. A row drag starts only when a listener is set and
		 * returns false, so without a listener rows cannot be dragged.
		 */
		boolean onRowDragBegan(RowItem item);

		/**
		 * Same veto rule as onRowDragBegan: an item drag starts only when a listener is set and
		 * this returns false.
		 */
		boolean onItemDragBegan(DraggableItem item);

		/**
		 * Fired each time the dragged item first enters a different row, before that row is relaid
		 * out.
		 */
		void onItemDragMoving(DraggableItem item, RowItem from, RowItem to);

		/**
		 * fromRowIndex is the container index recorded at drag start. toRowIndex is the index of
		 * the row hit at the drop point.
		 */
		void onItemMoved(DraggableItem item, RowItem fromRow, int fromRowIndex, RowItem toRow, int toRowIndex);

		/**
		 * from and to are counted with the hidden source row and the blank both removed. For
		 * example, dragging row 3 into the gap at index 1 reports (3, 1), and dragging it to the
		 * gap at index 6 reports (3, 6).
		 */
		void onRowMoved(RowItem item, int from, int to);

		void onItemDragEnded(DraggableItem item);

		void onRowDragEnded(RowItem item);

	}

	/**
	 * 常に最新のアダプターを保持
	 */
	private ScrollContainer.Adapter<? extends RowItem> rawAdapter;

	/**
	 * LibraryBookShelf では、常にTextureViewCompatを使用します。
	 */
	private final TextureViewCompat mTextureView;

	/**
	 * Each tick renders one frame through render(), which locks the canvas itself. The timer is
	 * started by postRenderRequest and stopped by render when no animation continues, or when the
	 * surface is destroyed.
	 */
	private final SharedTimer renderTimer = new SharedTimer(new TimerUtil.Callback() {

		@Override
		public void onTimer(long time) {
			render();
		}

	});

	/**
	 * Root of the layer tree, sized to the surface. Its own render paints only the background; the
	 * container layer and any dragged layer are its sublayers.
	 */
	private final AnimationLayer rootLayer = new AnimationLayer() {
		@Override
		public void render(Canvas c) {
			// With no background set, the plain default shelf colour is used.
			if (backgroundDrawable != null) {
				// Drawable#draw を呼び出す前に setBounds で範囲が設定されている前提
				if (isTiledBackground) {
					c.save();
					// For a tiled background, backgroundRect.top tracks the vertical scroll point.
					// Translating by minus that offset makes the tiles move with the content.
					c.translate(-backgroundRect.left, -backgroundRect.top);
					backgroundDrawable.draw(c);
					c.restore();
				} else {
					// The scaled bitmap is drawn over a black fill at the bounds set by
					// calcBackgroundSize.
					c.drawColor(Color.BLACK);
					backgroundDrawable.draw(c);
				}
			} else {
				c.drawColor(DEFAULT_BACKGROUND_COLOR);
			}
		}
	};

	/**
	 * Its layer is the only permanent sublayer of rootLayer. Its scroll point gives the offset
	 * between view coordinates and content coordinates used by every hit test.
	 */
	private final ScrollContainer verticalContainer = new ScrollContainer();
	/**
	 * Holds the vertical scroll position in its second component. Its listener relays every change
	 * to the container layer and to the tiled background.
	 */
	private final ScrollEngine verticalScrollEngine = new ScrollEngine();
	/**
	 * Null until a horizontal gesture first hits a row. After that it keeps the last touched row's
	 * engine, which can itself be null for a blank row.
	 */
	private ScrollEngine currentHorizontalScrollEngine = null;

	private final PinchZoomEngine zoomEngine = new PinchZoomEngine();

	/**
	 * Shared scratch array of length 4 that many getters fill in place. Each call overwrites it,
	 * so its values must be read before any other method that uses it runs.
	 */
	private final float[] workBuffer = new float[4];
	/**
	 * Stays empty until the first surface size change, so background scaling before that yields an
	 * empty rect.
	 */
	private final Rect screenRect = new Rect();
	private final Rect backgroundRect = new Rect();
	private Drawable backgroundDrawable = null;
	/**
	 * True only for a BitmapDrawable whose vertical tile mode is REPEAT. It decides between
	 * scroll-following tiles and aspect-fill scaling.
	 */
	private boolean isTiledBackground = false;

	/**
	 * 詳細表示中にタッチイベントを転送する対象のアイテム
	 */
	private LibraryBookItem.Detail currentDetail = null;

	/**
	 * 行のドラッグ中に移動先の隙間として使う空行
	 */
	private BlankRowItem blankRowItem = new BlankRowItem();

	/**
	 * ドラッグ中のアイテム
	 */
	private DraggableItem draggingItem;

	/**
	 * アイテムをドラッグしている行
	 */
	private RowItem itemDragSourceRow;

	/**
	 * アイテムをドラッグしている行のコレクションでの順番
	 */
	private int itemDragSourceRowIndex = -1;

	/**
	 * ドラッグ中のアイテムが重なっている行
	 */
	private RowItem itemDragMotionFrameRow;

	/**
	 * ドラッグしている行
	 */
	private RowItem draggingRow;

	/**
	 * ドラッグ中の行がある場合のコレクションでの順番
	 */
	private int rowDragSourceRowIndex = -1;

	/**
	 * 他の行をドラッグ中に開けておく場所のコレクションでの順番
	 */
	private int rowDragDestinationRowIndex = -1;

	/**
	 * ドラッグ中にアイテムが落ちたときの挙動を指示するリスナー
	 */
	private Listener listener;

	/**
	 * ドラッグ開始時のタッチ位置
	 */
	private final PointF dragStartLocation = new PointF();

	/**
	 * ドラッグ開始時のレイヤー位置
	 */
	private final PointF dragStartPoint = new PointF();

	/**
	 * rawAdapter から透過的に処理するアダプター
	 */
	private final ScrollContainer.Adapter<RowItem> itemAdapter = new ScrollContainer.Adapter<RowItem>() {
		// Removes one slot for the hidden source row and adds one for the blank. For example, with
		// 10 raw rows, source 3 and destination 6, the count is 10 - 1 + 1 = 10.
		public int getItemCount() {
			int result = 0;
			if (rowDragSourceRowIndex >= 0) {
				result--;
			}
			if (rowDragDestinationRowIndex >= 0) {
				result++;
			}
			return rawAdapter.getItemCount() + result;
		};

		// Maps a displayed index to a raw index by skipping the source slot and the blank slot.
		// With source 3 and destination 6, index 6 gives the blank, index 3 gives raw 4 (offset
		// +1), index 5 gives raw 6, and index 7 gives raw 7 (offsets +1 and -1 cancel).
		public RowItem getItemAt(int index, RowItem replacement) {
			if (index == rowDragDestinationRowIndex) {
				return blankRowItem;
			}
			int offset = 0;
			if (rowDragSourceRowIndex >= 0 && index >= rowDragSourceRowIndex) {
				offset++;
			}
			if (rowDragDestinationRowIndex >= 0 && index >= rowDragDestinationRowIndex) {
				offset--;
			}
			// The raw cast is needed because the wildcard-typed rawAdapter cannot accept a RowItem
			// replacement argument.
			return (RowItem)((ScrollContainer.Adapter)rawAdapter).getItemAt(index + offset, replacement);
		}
	};

	/**
	 * ユーザーの操作を検出して GestureRecognizer にディスパッチするアナライザ
	 */
	private final TouchMotionAnalyzer mTouchMotionAnalyzer = new TouchMotionAnalyzer();

	/**
	 * ジェスチャー認識アナライザ
	 */
	private final GestureAnalyzer mGestureAnalyzer = new GestureAnalyzer();

	private final ScrollGestureRecognizer verticalScrollRecognizer = new ScrollGestureRecognizer();
	private final ScrollGestureRecognizer horizontalScrollRecognizer = new ScrollGestureRecognizer();
	private final PinchGestureRecognizer pinchRecognizer = new PinchGestureRecognizer();
	private final TapGestureRecognizer singleTapRecognizer = new TapGestureRecognizer();
	private final TapGestureRecognizer doubleTapRecognizer = new TapGestureRecognizer();
	private final LongPressGestureRecognizer longPressRecognizer = new LongPressGestureRecognizer();

	/**
	 * The texture view must exist before init, because initGestureRecognizers reads
	 * ViewConfiguration from the view's context.
	 */
	public LibraryBookShelf(Context context) {
		mTextureView = TextureViewCompatFactory.create(context);
		init();
	}

	/**
	 * Wires the surface callbacks, the touch pipeline and the layer tree, then the engine
	 * listeners. Layer setup runs with animations disabled so the initial structure appears
	 * without transitions.
	 */
	private void init() {
		mTextureView.setListener(new TextureViewCompat.Listener() {

			public void onSurfaceTextureAvailable() {
				LogUtil.D(getClass(), "onSurfaceTextureAvailable");
			}

			public void onSurfaceTextureUpdated() {
				LogUtil.D(getClass(), "onSurfaceTextureUpdated");
			}

			// Relayout runs only when the size actually differs. Repeated callbacks with the same
			// size just request a frame.
			public void onSurfaceTextureSizeChanged(int width, int height) {
				LogUtil.D(getClass(), "onSurfaceTextureSizeChanged: %d %d", width, height);
				if (width != screenRect.width() || height != screenRect.height()) {
					// サイズ変更
					AnimationTransaction
						.begin() //
						.setAnimationEnabled(false);

					// screenRect must be updated before calcBackgroundSize, which reads it to
					// scale or tile the background.
					screenRect.set(0, 0, width, height);
					rootLayer.setBounds(0, 0, width, height);
					calcBackgroundSize();

					// workBuffer now holds the scroll point; index 1 is the vertical offset that
					// positions the visible window.
					float[] scrollPoint = workBuffer;
					verticalScrollEngine.getScrollPoint(scrollPoint);
					verticalContainer.getLayer().scrollTo(0, scrollPoint[1]);
					// Items in the new visible window are reloaded first and then positioned, both
					// for the window starting at the current scroll y.
					verticalContainer.reloadItems(0, scrollPoint[1], width, scrollPoint[1] + height);
					verticalContainer.relayoutItems(0, scrollPoint[1], width, scrollPoint[1] + height);

					AnimationTransaction.commit();

					if (listener != null) {
						listener.onSizeChanged(width, height);
					}
				}
				// フレーム再描画を要求する
				postRenderRequest();
			}

			// Stopping the timer keeps later ticks from trying to lock a canvas on a destroyed
			// surface.
			public boolean onSurfaceTextureDestroyed() {
				LogUtil.D(getClass(), "onSurfaceTextureDestroyed");

				// 描画を終了
				renderTimer.stopTimer();

				return false; // 自動で release は行わない
			}

			// When a detail is set, it sees every event first, and a frame is requested only if it
			// reports handling the event. This method returns false in every case.
			public boolean dispatchTouchEvent(MotionEvent event) {
				if (currentDetail != null) {
					if (currentDetail.dispatchTouchEvent(event)) {
						postRenderRequest();
					}
				}
				return false;
			}

			// A touch that lands while a fling is still moving makes the scroll recognizer fire
			// without waiting for the movement slop. The test is on the squared velocity, so a
			// speed of 0.2 either way gives 0.04 > 0.01 and detects immediately. This method
			// always returns true.
			public boolean onTouchEvent(MotionEvent event) {
				// まず、現在スクロール中かチェックし、スクロール中の場合は
				// すぐスクロールジェスチャー処理を開始する。
				ScrollEngine vse = verticalScrollEngine;
				float verticalVelocity = vse.getVelocity(workBuffer)[1];
				if (verticalVelocity * verticalVelocity > 0.01f) {
					verticalScrollRecognizer.setDetectImmediately(true);
				} else {
					verticalScrollRecognizer.setDetectImmediately(false);
				}

				// With no row engine known yet, horizontal detection always waits for the slop.
				if (currentHorizontalScrollEngine != null) {
					float horizontalVelocity = currentHorizontalScrollEngine.getVelocity(workBuffer)[0];
					if (horizontalVelocity * horizontalVelocity > 0.01f) {
						horizontalScrollRecognizer.setDetectImmediately(true);
					} else {
						horizontalScrollRecognizer.setDetectImmediately(false);
					}
				} else {
					horizontalScrollRecognizer.setDetectImmediately(false);
				}

				// 直ちにタッチイベント解析へ転送
				mTouchMotionAnalyzer.analyze(event);
				return true;
			}

			// Draws into a canvas supplied by the view instead of locking one as the timer path
			// does.
			public void requestDraw(Canvas canvas) {
				render(canvas);
			}

		});

		// The analyzer's output comes back through onTouchMotion, which feeds mGestureAnalyzer.
		mTouchMotionAnalyzer.setListener(this);
		initGestureRecognizers();

		// レイヤー構造の設定
		AnimationTransaction.begin().setAnimationEnabled(false);

		rootLayer.setAnchorPoint(0, 0, 0);

		verticalContainer.setDirection(ScrollContainer.Direction.Vertical);
		rootLayer.addSublayer(verticalContainer.getLayer());

		AnimationTransaction.commit();

		// 縦スクロールエンジンリスナー
		verticalScrollEngine.setListener(new ScrollEngine.ScrollEngineListener() {
			// Keeps the tiled background, the container's layout and its layer scroll in step with
			// the engine, then requests a frame.
			@Override
			public void onScrollPointChanged() {
				float[] point = workBuffer;
				verticalScrollEngine.getScrollPoint(point);
				float x = point[0];
				float y = point[1];

				if (backgroundDrawable != null && isTiledBackground) {
					// For example, at y = 250 on a 1080x1920 screen the rect becomes (0, 250,
					// 1080, 2170), and render translates by -250 so the tiles scroll with the
					// content.
					backgroundRect.set(0, (int)y, screenRect.right, (int)y + screenRect.bottom);
					backgroundDrawable.setBounds(backgroundRect);
				}

				// 表示範囲のレイヤーをレイアウト
				int width = mTextureView.getView().getWidth();
				int height = mTextureView.getView().getHeight();

				AnimationTransaction
					.begin()//
					.setAnimationEnabled(false);
				// The container is relaid out for the new window before its layer is scrolled,
				// both inside one transaction with animations off.
				verticalContainer.relayoutItems(x, y, x + width, y + height);
				verticalContainer.getLayer().scrollTo(x, y);
				AnimationTransaction.commit();

				postRenderRequest();
			}

			// Clears the flag that the last touch may have set from a nonzero vertical velocity.
			@Override
			public void onScrollFinished() {
				// 慣性スクロールをすぐ処理開始するようにしていたが、
				// 停止したのでフラグを解除しもとに戻す.
				verticalScrollRecognizer.setDetectImmediately(false);
			}
		});

		// ピンチズームエンジンのリスナー
		zoomEngine.setListener(new PinchZoomEngine.PinchZoomEngineListener() {
			@Override
			public void onZoomScaleChanged(float zoomScale) {
				if (listener != null) {
					listener.onZoomScaleChanged(zoomScale);
				}
			}
		});
	}

	/**
	 * Sets thresholds from ViewConfiguration, declares which recognizers yield to which, registers
	 * all six, and forbids simultaneous recognition.
	 */
	private void initGestureRecognizers() {
		verticalScrollRecognizer.setDirection(ScrollGestureRecognizer.ScrollGestureDirection.VerticalOnly);
		verticalScrollRecognizer.setListener(new GestureRecognizer.OnGestureListener() {

			@Override
			public void onGesture(GestureRecognizer recognizer, GestureRecognizer.GestureParam param) {
				onVerticalScrollGesture((ScrollGestureRecognizer)recognizer, (ScrollGestureRecognizer.ScrollGestureParam)param);
			}

		});

		horizontalScrollRecognizer.setDirection(ScrollGestureRecognizer.ScrollGestureDirection.HorizontalOnly);
		horizontalScrollRecognizer.setListener(new GestureRecognizer.OnGestureListener() {

			@Override
			public void onGesture(GestureRecognizer recognizer, GestureRecognizer.GestureParam param) {
				onHorizontalScrollGesture((ScrollGestureRecognizer)recognizer, (ScrollGestureRecognizer.ScrollGestureParam)param);
			}

		});

		pinchRecognizer.setListener(new GestureRecognizer.OnGestureListener() {
			@Override
			public void onGesture(GestureRecognizer recognizer, GestureRecognizer.GestureParam param) {
				onPinchGesture((PinchGestureRecognizer)recognizer, (PinchGestureRecognizer.PinchGestureParam)param);
			}
		});

		singleTapRecognizer.setNumberOfTapsRequired(1);
		singleTapRecognizer.setListener(new GestureRecognizer.OnGestureListener() {

			@Override
			public void onGesture(GestureRecognizer recognizer, GestureRecognizer.GestureParam param) {
				onSingleTapGesture((TapGestureRecognizer)recognizer, (TapGestureRecognizer.TapGestureParam)param);
			}

		});

		doubleTapRecognizer.setNumberOfTapsRequired(2);
		doubleTapRecognizer.setListener(new GestureRecognizer.OnGestureListener() {

			@Override
			public void onGesture(GestureRecognizer recognizer, GestureRecognizer.GestureParam param) {
				onDoubleTapGesture((TapGestureRecognizer)recognizer, (TapGestureRecognizer.TapGestureParam)param);
			}

		});
		
		longPressRecognizer.setListener(new GestureRecognizer.OnGestureListener() {

			@Override
			public void onGesture(GestureRecognizer recognizer, GestureRecognizer.GestureParam param) {
				onLongPressGesture((LongPressGestureRecognizer)recognizer, (LongPressGestureRecognizer.LongPressGestureParam)param);
			}

		});

		// レコグナイザ初期化
		Context context = mTextureView.getView().getContext();
		// Scaled values depend on screen density. The timeouts are static platform values.
		ViewConfiguration vi = ViewConfiguration.get(context);
		
		// The motion analyzer uses the same tap slop and double-tap timeout as the tap
		// recognizers, so both layers agree on what counts as a tap.
		mTouchMotionAnalyzer.setTapAllowableMovement(vi.getScaledTouchSlop());
		mTouchMotionAnalyzer.setTapPeriod(ViewConfiguration.getDoubleTapTimeout());

		// タップの許容距離は ViewConfiguration の値を用いる
		singleTapRecognizer.setTapAllowableMovement(vi.getScaledTouchSlop());
		singleTapRecognizer.setTapsAllowableDistance(vi.getScaledDoubleTapSlop());

		// ダブルタップの時間間隔は ViewConfiguration.getDoubleTapTimeout を用いる
		doubleTapRecognizer.setTapPeriod(ViewConfiguration.getDoubleTapTimeout());
		doubleTapRecognizer.setTapAllowableMovement(vi.getScaledTouchSlop());
		doubleTapRecognizer.setTapsAllowableDistance(vi.getScaledDoubleTapSlop());

		// 長押しの許容距離と時間
		longPressRecognizer.setAllowableMovement(vi.getScaledTouchSlop());
		longPressRecognizer.setMinimumPressDuration(ViewConfiguration.getLongPressTimeout());

		// 水平方向スクロールの移動距離検知
		horizontalScrollRecognizer.setDetectMovement(vi.getScaledTouchSlop());
		// 垂直方向スクロールの移動距離検知
		verticalScrollRecognizer.setDetectMovement(vi.getScaledTouchSlop());

		// 排他制御設定

		// SingleTap < DoubleTap = ダブルタップの片側が SingleTap になる
		singleTapRecognizer.setPriorGestureRecognizer(doubleTapRecognizer);

		// HorizontalScroll < VerticalScroll = 斜め成分でどちらも true になって困る
		horizontalScrollRecognizer.setPriorGestureRecognizer(verticalScrollRecognizer);

		// ジェスチャアナライザに全レコグナイザーを登録
		mGestureAnalyzer.addGestureRecognizer(doubleTapRecognizer);
		// The single tap is set to yield to the double tap, so the first tap of a double tap is
		// not reported on its own.
		mGestureAnalyzer.addGestureRecognizer(singleTapRecognizer);
		mGestureAnalyzer.addGestureRecognizer(longPressRecognizer);
		mGestureAnalyzer.addGestureRecognizer(verticalScrollRecognizer);
		// The horizontal recognizer is set to yield to the vertical one, so a diagonal drag that
		// satisfies both becomes a vertical scroll.
		mGestureAnalyzer.addGestureRecognizer(horizontalScrollRecognizer);
		mGestureAnalyzer.addGestureRecognizer(pinchRecognizer);

		// Because this always answers false, only one recognizer is active at a time. For example,
		// a pinch cannot scroll the shelf while it zooms.
		mGestureAnalyzer.setListener(new GestureAnalyzer.GestureAnalyzerListener() {

			@Override
			public boolean canAnalyzeSimultaneously(GestureRecognizer gr1, GestureRecognizer gr2) {
				// ジェスチャーの同時認識は行わない
				return false;
			}
		});
	}

	/**
	 * Width and height read through this view are 0 until it has been laid out.
	 */
	public View getView() {
		return mTextureView.getView();
	}

	public int getWidth() {
		return getView().getWidth();
	}

	public int getHeight() {
		return getView().getHeight();
	}

	/**
	 * Passing null returns the shelf to DEFAULT_BACKGROUND_COLOR. Any non-bitmap drawable is
	 * stretched to the screen rect.
	 */
	public void setBackgroundImage(Drawable background) {
		this.backgroundDrawable = background;
		if (background instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable)background;
			isTiledBackground = bd.getTileModeY() == Shader.TileMode.REPEAT;

		} else {
			isTiledBackground = false;
		}

		calcBackgroundSize();

		postRenderRequest();
	}

	/**
	 * Tiled and non-bitmap backgrounds get the screen rect as bounds. A non-tiled bitmap is scaled
	 * by the larger of the two axis ratios and centred, so it covers the screen and is cropped on
	 * one axis.
	 */
	private void calcBackgroundSize() {
		if (backgroundDrawable != null) {
			backgroundRect.set(screenRect);

			// 画面端に合わせるようにスケーリングされた背景画像を作成
			if (!isTiledBackground && backgroundDrawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable)backgroundDrawable).getBitmap();
				if (bitmap != null) {
					int bitmapWidth = bitmap.getWidth();
					int bitmapHeight = bitmap.getHeight();
					float horizontalZoom = screenRect.width() / (float)bitmapWidth;
					float verticalZoom = screenRect.height() / (float)bitmapHeight;
					// Example: for a 1080x1920 screen and a 1000x1000 bitmap, the ratios are 1.08
					// and 1.92. The zoom is 1.92, so the scaled size is 1920x1920, left is -(1920
					// - 1080) / 2 = -420, top is 0, and the bounds are (-420, 0, 1500, 1920).
					float zoom = Math.max(horizontalZoom, verticalZoom);
					float scaledWidth = bitmapWidth * zoom;
					float left = -(scaledWidth - screenRect.width()) / 2.0f;
					float scaledHeight = bitmapHeight * zoom;
					float top = -(scaledHeight - screenRect.height()) / 2.0f;
					backgroundRect.set((int)left, (int)top, (int)(left + scaledWidth), (int)(top + scaledHeight));
				}
			}
			backgroundDrawable.setBounds(backgroundRect);
		}

	}

	/**
	 * The container is always given the itemAdapter wrapper, never the raw one. Null is passed
	 * through because the wrapper dereferences rawAdapter on every call.
	 */
	public void setAdapter(ScrollContainer.Adapter<? extends RowItem> adapter) {
		this.rawAdapter = adapter;
		if (adapter != null) {
			verticalContainer.setAdapter(itemAdapter);
		} else {
			verticalContainer.setAdapter(null);
		}
	}

	/**
	 * スクロール範囲を指定します。
	 */
	public void setScrollRange(float scrollRange) {
		// Negative ranges are clamped, so -50 gives the range [0, 0] and the shelf cannot scroll.
		scrollRange = Math.max(0, scrollRange);
		verticalScrollEngine.setScrollRange(0, scrollRange);
	}

	public float getScrollRange() {
		// Index 1 of the engine's range is the maximum vertical scroll.
		float[] range = verticalScrollEngine.getScrollRange();
		return range[1];
	}

	public float getScrollPoint() {
		float[] point = verticalScrollEngine.getScrollPoint();
		return point[1];
	}

	/**
	 * 引数の scrollPoint の位置までコレクションをスクロールします。
	 */
	public void setScrollPoint(float scrollPoint) {
		// Moves the engine and also sets the container layer's scroll directly, so the layer
		// matches even before the engine's listener runs.
		verticalScrollEngine.scrollTo(0, scrollPoint);
		verticalContainer.getLayer().scrollTo(0, scrollPoint);
	}

	/**
	 * スクロール位置を引数の値にリセットします。
	 */
	public void resetScrollPoint(float scrollPoint) {
		verticalScrollEngine.reset(0, scrollPoint);
	}

	public void resetZoomScale(float val) {
		zoomEngine.zoomTo(val);
	}

	/**
	 * 慣性スクロール移動を止めます。
	 */
	public void stopScroll() {
		// Halts any fling by resetting the engine to its own current y.
		ScrollEngine vengine = verticalScrollEngine;
		float y = vengine.getScrollPoint()[1];
		vengine.reset(0, y);
	}

	/**
	 * 現在の表示範囲でアイテムを再レイアウトします。
	 */
	public void relayoutItems() {
		// Uses the container layer's scroll point rather than the engine's, and overwrites
		// workBuffer.
		int width = mTextureView.getView().getWidth();
		int height = mTextureView.getView().getHeight();

		float[] point = workBuffer;
		verticalContainer.getLayer().getScrollPoint(point);
		float x = point[0];
		float y = point[1];
		verticalContainer.relayoutItems(x, y, x + width, y + height);

		postRenderRequest();
	}

	/**
	 * 現在の表示範囲のアイテムをリロードします。
	 */
	public void reloadItems() {
		// Same visible window as relayoutItems, but items are reloaded from the adapter instead of
		// only repositioned.
		int width = mTextureView.getView().getWidth();
		int height = mTextureView.getView().getHeight();

		float[] point = workBuffer;
		verticalContainer.getLayer().getScrollPoint(point);
		float x = point[0];
		float y = point[1];
		verticalContainer.reloadItems(x, y, x + width, y + height);

		postRenderRequest();
	}

	/**
	 * Converts a raw adapter index into a displayed index while a row drag is active, shifting the
	 * stored indices when the insert lands before them. Example: with source 3 and destination 6,
	 * inserting raw 5 gives offset -1, moves the destination to 7 and inserts at container index
	 * 4.
	 */
	public void insertItemAt(int index) {
		int offset = 0;

		if (rowDragSourceRowIndex >= 0) {
			if (index >= rowDragSourceRowIndex) {
				offset--;
			} else {
				rowDragSourceRowIndex++;
			}
		}
		if (rowDragDestinationRowIndex >= 0) {
			if (index < rowDragDestinationRowIndex) {
				rowDragDestinationRowIndex++;
			} else {
				offset++;
			}
		}
		verticalContainer.insertItemAt(index + offset);

		relayoutItems();
	}

	/**
	 * Mirror of insertItemAt. Example: with source 3 and destination 6, deleting raw 1 moves the
	 * source to 2 and the destination to 5, and deletes container index 1.
	 */
	public void deleteItemAt(int index) {
		int offset = 0;

		if (rowDragSourceRowIndex >= 0) {
			if (index >= rowDragSourceRowIndex) {
				offset--;
			} else {
				rowDragSourceRowIndex--;
			}
		}
		if (rowDragDestinationRowIndex >= 0) {
			if (index < rowDragDestinationRowIndex) {
				rowDragDestinationRowIndex--;
			} else {
				offset++;
			}
		}
		verticalContainer.deleteItemAt(index + offset);

		relayoutItems();
	}

	/**
	 * 読み込み済みのアイテムを走査します。行ドラッグ用の空行は除外します。
	 */
	public <E extends RowItem> void walkLoadedItems(final ScrollContainer.EntryWalker<E> walker) {
		// Blank entries answer false without reaching the caller's walker, so callers only ever
		// see real rows.
		verticalContainer.walkLoadedItems(new ScrollContainer.EntryWalker<E>() {
			@Override
			public boolean entry(ScrollContainer.Entry<E> e) {
				// 空白でなければ処理する
				E item = e.getItem();
				if (!(item instanceof BlankRowItem)) {
					return walker.entry(e);
				}
				return false;
			}
		});
	}

	/**
	 * Indices here are container positions, which count the blank row while a row drag is active.
	 */
	public int getTopItemIndex() {
		return verticalContainer.getTopItemIndex();
	}

	/**
	 * 指定の item のインデックスを返します。
	 */
	public int indexOf(ScrollContainer.Item item) {
		return verticalContainer.indexOf(item);
	}

	public ScrollContainer.Item getTopItem() {
		return verticalContainer.getTopItem();
	}

	/**
	 * アニメーションを適用して各レイヤーを描画します。
	 */
	private final void render(Canvas canvas) {
		// Each frame advances animations first. The timer keeps running while any animation
		// continues and stops after the first frame with none. Bitmap filtering is switched off
		// before the layer tree draws.
		if (rootLayer.applyAnimation()) {
			// アニメーションが継続の場合は再描画要求
			postRenderRequest();
		} else {
			// アニメーション停止でレンダリングタイマーを停止
			renderTimer.stopTimer();
		}

		// フィルタを禁止状態に
		BitmapLayer.setFilterBitmap(false);

		rootLayer.renderInCanvas(canvas);
	}

	/**
	 * lockCanvas can return null, for example when the surface is not ready; that frame is then
	 * skipped without unlocking.
	 */
	private final void render() {
		final TextureViewCompat v = mTextureView;

		// UI スレッドからの Canvas 描画
		Canvas canvas = v.lockCanvas();
		if (canvas != null) {
			render(canvas);
			v.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * 再描画を要求します。
	 */
	public void postRenderRequest() {
		// サーフェスが有効な場合はレンダリングタイマーを開始
		if (mTextureView.isValidSurface()) {
			// Without a valid surface no timer starts. The size-changed callback requests a frame
			// once the surface exists.
			renderTimer.startTimerLast();
		}
	}

	@Override
	public void onTouchMotion(TouchMotion motion, Collection<TouchMotion> touches) {
		// Every analysed motion goes to the gesture analyzer together with the current set of
		// touches.
		mGestureAnalyzer.analyze(motion, touches);
	}

	// ///////////////////////////////
	// スクロールジェスチャー処理
	// ///////////////////////////////

	private final void onScrollGesture(ScrollGestureRecognizer recognizer, ScrollGestureRecognizer.ScrollGestureParam param) {
		if (param.getTranslation() != null) {
			// 縦方向か横方向のスクロールかを判断してディスパッチ
			float dx = param.getTranslation().x;
			float dy = param.getTranslation().y;
			if (dx * dx > dy * dy) {
				onHorizontalScrollGesture(recognizer, param);
			} else {
				onVerticalScrollGesture(recognizer, param);
			}
		}
	}

	/**
	 * The finger translation is negated because dragging down must move the scroll point up. For
	 * example, a downward drag of 30 gives dy = -30. Events without a translation are ignored.
	 */
	private final void onVerticalScrollGesture(ScrollGestureRecognizer recognizer, ScrollGestureRecognizer.ScrollGestureParam param) {
		if (param.getTranslation() != null) {
			float dx = 0;
			float dy = -param.getTranslation().y;
			switch (param.getState()) {
			case Began:
				if (listener != null) {
					listener.onScrollGesture();
				}
				verticalScrollEngine.beginDrag(dx, dy, param.getEventTime());
				break;
			case Changed:
				verticalScrollEngine.dragMotion(dx, dy, param.getEventTime());
				break;
			case Ended:
				verticalScrollEngine.endDrag(dx, dy, param.getEventTime());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The target row is hit-tested again on every event, so the horizontal scroll goes to
	 * whichever row is under the finger at that moment. A frame is requested whatever the state.
	 */
	private final void onHorizontalScrollGesture(ScrollGestureRecognizer recognizer, ScrollGestureRecognizer.ScrollGestureParam param) {
		// タッチ位置の行に横スクロールを通知し、その行のスクロールエンジンを保持する
		switch (param.getState()) {
		case Began:
			if (listener != null) {
				listener.onScrollGesture();
			}
			//$FALL-THROUGH$
		case Changed:
		case Ended:
			ScrollLayer vlayer = verticalContainer.getLayer();
			float[] point = workBuffer;
			vlayer.getScrollPoint(point);

			// タッチ座標から再ヒットテストして onHorizontalScrolled を呼び出し
			PointF location = param.getLocation();
			// Adding the container's scroll point converts view coordinates into content
			// coordinates for the hit test.
			float x = location.x + point[0];
			float y = location.y + point[1];
			RowItem row = getRowItemAtPoint(x, y);
			if (row != null) {
				PointF translation = param.getTranslation();
				float dx = translation.x;
				float dy = 0;
				row.onHorizontalScrolled(param.getState(), dx, dy, param.getEventTime());
				// Remembered so the next touch can check whether this row is still flinging.
				currentHorizontalScrollEngine = row.getScrollEngine();
			}
			break;
		default:
			break;

		}
		postRenderRequest();
	}

	// /////////////////////////////////////////////////////////////
	// ピンチジェスチャー（ピンチズーム）
	// ///////////////////////////////////////////////////////////

	private final void onPinchGesture(PinchGestureRecognizer recognizer, PinchGestureRecognizer.PinchGestureParam param) {
		// Reads two touch locations. At Ended, a scale outside the engine's limits is brought back
		// into range before the listener reads it. For example, with a minimum of 0.5, ending at
		// 0.4 calls zoomTo(0.5) and then reports the engine's scale.
		if (param.getLocations() != null) {
			PointF p0 = param.getLocations()[0];
			PointF p1 = param.getLocations()[1];
			switch (param.getState()) {
			case Began:
				zoomEngine.beginPinch(p0.x, p0.y, p1.x, p1.y);
				break;
			case Changed:
				zoomEngine.movePinch(p0.x, p0.y, p1.x, p1.y);
				break;
			case Ended:
				zoomEngine.endPinch(p0.x, p0.y, p1.x, p1.y);
				float zoomScale = zoomEngine.getZoomScale();
				if (zoomScale < zoomEngine.getMinZoomScale()) {
					// 下げ過ぎは範囲内に戻す
					zoomEngine.zoomTo(zoomEngine.getMinZoomScale());
				} else if (zoomScale > zoomEngine.getMaxZoomScale()) {
					// 上げ過ぎは範囲内に戻す
					zoomEngine.zoomTo(zoomEngine.getMaxZoomScale());
				}

				if (listener != null) {
					listener.onPinchZoomEnded(zoomEngine.getZoomScale());
				}
				break;
			default:
				break;

			}
		}
	}

	// /////////////////////////////////////////////////////////////
	// タップジェスチャー
	// ///////////////////////////////////////////////////////////

	private final void onSingleTapGesture(TapGestureRecognizer recognizer, TapGestureRecognizer.TapGestureParam param) {
		// Acts only on Ended. Example: with a scroll y of 400 and a tap at (100, 50), the content
		// point is (100, 450), and a row whose layer sits at y = 300 receives (100, 150).
		if (param.getState() == GestureRecognizer.State.Ended) {
			// シングルタップ
			final ScrollLayer vlayer = verticalContainer.getLayer();
			final float[] point = workBuffer;
			vlayer.getScrollPoint(point);
			PointF location = param.getLocation();
			float x = point[0] + location.x;
			float y = point[1] + location.y;
			RowItem row = getRowItemAtPoint(x, y);
			if (row != null) {
				AnimationLayer layer = row.getLayer();
				float[] layerPosition = layer.getPosition();
				row.onSingleTapped(x - layerPosition[0], y - layerPosition[1]);
			}
		}
	}

	private final void onDoubleTapGesture(TapGestureRecognizer recognizer, TapGestureRecognizer.TapGestureParam param) {
		if (param.getState() == GestureRecognizer.State.Ended) {
			// ダブルタップ
			final ScrollLayer vlayer = verticalContainer.getLayer();
			// Uses a fresh array instead of workBuffer but otherwise maps coordinates exactly as
			// the single tap does.
			final float[] point = new float[] { 0f, 0f, 0f };
			vlayer.getScrollPoint(point);
			PointF location = param.getLocation();
			float x = point[0] + location.x;
			float y = point[1] + location.y;
			RowItem row = getRowItemAtPoint(x, y);
			if (row != null) {
				AnimationLayer layer = row.getLayer();
				float[] layerPosition = layer.getPosition();
				row.onDoubleTapped(x - layerPosition[0], y - layerPosition[1]);
			}
		}
	}

	/**
	 * Began supplies the press location in view coordinates. Changed and Ended supply the
	 * translation from that start. Failed cancels any drag in progress.
	 */
	private final void onLongPressGesture(LongPressGestureRecognizer recognizer, LongPressGestureRecognizer.LongPressGestureParam param) {
		switch (param.getState()) {
		case Began:
			PointF location = param.getLocation();
			dragBegan(location.x, location.y);
			break;
		case Changed: {
			PointF translation = param.getTranslation();
			dragMotion(translation.x, translation.y);
			break;
		}
		case Ended: {
			PointF translation = param.getTranslation();
			dragEnded(translation.x, translation.y);
			break;
		}
		case Failed:
			dragCanceled();
			break;
		default:
			break;
		}
	}

	/**
	 * 引数の座標にあるアイテムを返します。
	 */
	private RowItem getRowItemAtPoint(float x, float y) {
		// Takes content coordinates. The result is null when nothing is hit or the hit item is not
		// a RowItem, and during a row drag it can be the blank row.
		ScrollContainer.Entry<ScrollContainer.Item> entry = verticalContainer.getItemAtPoint(x, y);
		if (entry != null) {
			ScrollContainer.Item rawItem = entry.getItem();
			if (rawItem instanceof RowItem) {
				return (RowItem)rawItem;
			}
		}
		return null;
	}

	/**
	 * 引数の座標にあるアイテムの Entry オブジェクトを返します。
	 */
	private ScrollContainer.Entry<RowItem> getRowEntryAtPoint(float x, float y) {
		// Same hit test as getRowItemAtPoint, but it keeps the entry so callers can read its
		// container index.
		ScrollContainer.Entry entry = verticalContainer.getItemAtPoint(x, y);
		if (entry != null && entry.getItem() instanceof RowItem) {
			return (ScrollContainer.Entry<RowItem>)entry;
		}
		return null;
	}

	/**
	 * Chooses among three outcomes for a long press on a row: an item drag, a row long press
	 * report, or a row drag. The drags start only when the listener allows them.
	 */
	private void dragBegan(float x, float y) {
		// ヒットテスト
		// アイテムがヒットした場合（アイテムの位置を取得
		ScrollLayer vlayer = verticalContainer.getLayer();
		float[] point = new float[] { 0f, 0f, 0f };
		vlayer.getScrollPoint(point);
		float px = point[0] + x;
		float py = point[1] + y;
		ScrollContainer.Entry<RowItem> entry = getRowEntryAtPoint(px, py);
		if (entry != null) {
			RowItem item = entry.getItem();
			AnimationLayer layer = item.getLayer();
			float[] position = layer.getPosition();
			px -= position[0];
			py -= position[1];

			DraggableItem dragableItem = item.provisionDrag(px, py);
			if (dragableItem != null) {
				if (listener != null && !listener.onItemDragBegan(dragableItem)) {
					dragableItem = item.queryDrag(px, py);
					// From here until dragEnded or dragCanceled, draggingItem being non-null is
					// what routes motion to the item-drag path.
					draggingItem = dragableItem;
					itemDragSourceRow = item;
					itemDragSourceRowIndex = entry.getIndex();

					// ItemLayer を最上位にリペアレント
					// アニメーションを無効にしてレイヤーを移動
					AnimationLayer dragableLayer = dragableItem.getLayer();
					float[] layerPosition = new float[] { 0f, 0f, 0f };
					dragableLayer.getPosition(layerPosition);
					float[] converted = new float[] { layerPosition[0], layerPosition[1] };

					// The layer's position is converted into rootLayer space so it stays visually
					// in place after being reparented to the root.
					dragableLayer.getSuperlayer().convertPointsTo(converted, rootLayer);
					float[] bounds = new float[] { 0, 0, 0, 0 };
					dragableLayer.getBounds(bounds);
					float[] frameOrigin = new float[] { bounds[0], bounds[1] };

					// The bounds origin is expressed in the row's layer space for onDragEnter.
					dragableLayer.convertPointsTo(frameOrigin, item.getLayer());
					// dragStartLocation is in view coordinates and dragStartPoint is in root layer
					// coordinates. Later translations are added to each of them.
					dragStartLocation.set(x, y);
					dragStartPoint.set(converted[0], converted[1]);

					AnimationTransaction.begin().setAnimationEnabled(false);

					rootLayer.addSublayer(dragableLayer);
					dragableLayer.setPosition(converted[0], converted[1], layerPosition[2]);

					AnimationTransaction.commit();

					itemDragMotionFrameRow = item;
					item.onDragEnter(dragableItem, frameOrigin[0], frameOrigin[1]);
				}
				postRenderRequest();
			} else if (item.queryLongPress(px, py)) {
				if (listener != null) {
					listener.onRowLongPressed(item);
				}
			} else {
				if (listener != null && !listener.onRowDragBegan(item)) {
					draggingRow = item;
					AnimationLayer dragableLayer = item.getLayer();
					float[] layerPosition = new float[] { 0f, 0f, 0f };
					dragableLayer.getPosition(layerPosition);
					float[] converted = new float[] { layerPosition[0], layerPosition[1] };

					dragableLayer.getSuperlayer().convertPointsTo(converted, rootLayer);

					dragStartLocation.set(x, y);
					dragStartPoint.set(converted[0], converted[1]);

					AnimationTransaction.begin().setAnimationEnabled(false);

					rootLayer.addSublayer(dragableLayer);
					dragableLayer.setPosition(converted[0], converted[1], layerPosition[2]);

					AnimationTransaction.commit();

					// The source index is set before addRowDragDestination, which bumps it past
					// the new blank. Example: long-pressing row 3 detaches it, then the source
					// becomes 4 and the destination 3, so the adapter shows the blank at 3 and
					// hides raw 3.
					rowDragSourceRowIndex = entry.getIndex();
					verticalContainer.detachItemAt(rowDragSourceRowIndex);
					addRowDragDestination(rowDragSourceRowIndex, item);
				}
				// Runs whether or not the listener allowed the row drag.
				relayoutItems();
				postRenderRequest();
			}
		}
		// アイテムがヒットしない場合は何もしない
	}

	/**
	 * Adding the start location to the final translation gives the finger's view position. The
	 * item path delivers drop or cancel callbacks and recycles the item. The row path puts the row
	 * layer back into the container. Both paths finish by clearing every drag index.
	 */
	private void dragEnded(float x, float y) {

		if (draggingItem != null) {
			x += dragStartLocation.x;
			y += dragStartLocation.y;

			// ヒットテスト
			ScrollLayer vlayer = verticalContainer.getLayer();
			float[] point = new float[] { 0f, 0f, 0f };
			vlayer.getScrollPoint(point);
			float px = point[0] + x;
			float py = point[1] + y;
			ScrollContainer.Entry<RowItem> entry = getRowEntryAtPoint(px, py);
			if (entry != null) {
				RowItem item = entry.getItem();
				AnimationLayer layer = item.getLayer();
				float[] position = layer.getPosition();
				px -= position[0];
				py -= position[1];

				// The drop point may be over a row that dragMotion never reported, so leave and
				// enter are sent first to keep the pairing balanced.
				if (itemDragMotionFrameRow != item) {
					if (itemDragMotionFrameRow != null) {
						itemDragMotionFrameRow.onDragLeave(draggingItem);
					}

					itemDragMotionFrameRow = item;
					itemDragMotionFrameRow.onDragEnter(draggingItem, px, py);
				}

				if (itemDragMotionFrameRow.onDragDrop(draggingItem, px, py)) {
					itemDragMotionFrameRow.onDragLeave(draggingItem);
					if (itemDragSourceRow != null) {
						itemDragSourceRow.onDragAccepted(draggingItem);
					}
					if (listener != null) {
						listener.onItemDragEnded(draggingItem);
						// onItemDragEnded is always sent before onItemMoved.
						listener.onItemMoved(draggingItem, itemDragSourceRow, itemDragSourceRowIndex, item, entry.getIndex());
					}
				} else {
					itemDragMotionFrameRow.onDragLeave(draggingItem);
					if (itemDragSourceRow != null) {
						itemDragSourceRow.onDragCanceled(draggingItem);
					}
					if (listener != null) {
						listener.onItemDragEnded(draggingItem);
					}
				}
			} else {
				if (itemDragMotionFrameRow != null) {
					itemDragMotionFrameRow.onDragLeave(draggingItem);
				}
				if (itemDragSourceRow != null) {
					itemDragSourceRow.onDragCanceled(draggingItem);
				}
				if (listener != null) {
					listener.onItemDragEnded(draggingItem);
				}
			}

			draggingItem.recycle();
			draggingItem = null;
		}

		if (draggingRow != null) {
			AnimationLayer dragableLayer = draggingRow.getLayer();
			float[] layerPosition = new float[] { 0f, 0f, 0f };
			dragableLayer.getPosition(layerPosition);

			ScrollLayer vlayer = verticalContainer.getLayer();
			float[] position = new float[] { layerPosition[0], layerPosition[1] };
			// The row layer moves from root space back into container layer space before it
			// rejoins the container.
			vlayer.convertPointsFrom(position, rootLayer);

			AnimationTransaction.begin().setAnimationEnabled(false);

			dragableLayer.setPosition(position[0], position[1], layerPosition[2]);

			AnimationTransaction.commit();

			// A negative destination means the finger ended outside every row. The blank is then
			// restored at the source, which places the row back where it started and reports no
			// move.
			if (rowDragDestinationRowIndex < 0) {
				addRowDragDestination(rowDragSourceRowIndex, draggingRow);
				// If the container does not accept the row, the row is recycled instead.
				if (!verticalContainer.replaceItemAt(rowDragDestinationRowIndex, draggingRow)) {
					draggingRow.recycle();
				}
				relayoutItems();

				if (listener != null) {
					listener.onRowDragEnded(draggingRow);
				}
			} else {
				if (!verticalContainer.replaceItemAt(rowDragDestinationRowIndex, draggingRow)) {
					draggingRow.recycle();
				}
				// Undoes the bump that addRowDragDestination made for a blank placed above the
				// source. Example: with source 4 and destination 1, the source becomes 3 and the
				// move is reported as (3, 1).
				if (rowDragSourceRowIndex > rowDragDestinationRowIndex) {
					rowDragSourceRowIndex--;
				}
				relayoutItems();
				if (listener != null) {
					listener.onRowDragEnded(draggingRow);
					listener.onRowMoved(draggingRow, rowDragSourceRowIndex, rowDragDestinationRowIndex);
				}
			}

			draggingRow = null;

			postRenderRequest();
		}

		itemDragSourceRow = null;
		itemDragMotionFrameRow = null;
		itemDragSourceRowIndex = -1;
		rowDragSourceRowIndex = -1;
		rowDragDestinationRowIndex = -1;
	}

	/**
	 * Moves the dragged layer with the finger and updates drop targets. An item follows both axes,
	 * while a row keeps its start x and moves only vertically.
	 */
	private void dragMotion(float x, float y) {

		if (draggingItem != null) {
			final AnimationLayer dragableLayer = draggingItem.getLayer();
			AnimationTransaction.begin().setAnimationEnabled(false);
			dragableLayer.setPosition(dragStartPoint.x + x, dragStartPoint.y + y, 0);
			AnimationTransaction.commit();

			// ヒットテスト
			float dragX = x + dragStartLocation.x;
			float dragY = y + dragStartLocation.y;

			ScrollLayer vlayer = verticalContainer.getLayer();
			float[] point = new float[] { 0f, 0f, 0f };
			vlayer.getScrollPoint(point);
			float px = point[0] + dragX;
			float py = point[1] + dragY;

			RowItem item = getRowItemAtPoint(px, py);
			if (item != null) {
				AnimationLayer layer = item.getLayer();
				float[] position = layer.getPosition();
				px -= position[0];
				py -= position[1];

				// Enter, the listener's moving event and a relayout happen only when the row under
				// the finger changes. onDragMotion follows on every event.
				if (itemDragMotionFrameRow != item) {
					if (itemDragMotionFrameRow != null) {
						itemDragMotionFrameRow.onDragLeave(draggingItem);
					}

					itemDragMotionFrameRow = item;
					itemDragMotionFrameRow.onDragEnter(draggingItem, px, py);

					if (listener != null) {
						listener.onItemDragMoving(draggingItem, itemDragSourceRow, item);
					}

					relayoutItems();

					LogUtil.D(getClass(), "dragMotion");

				}

				itemDragMotionFrameRow.onDragMotion(draggingItem, px, py);
			} else if (itemDragMotionFrameRow != null) {
				itemDragMotionFrameRow.onDragLeave(draggingItem);
				itemDragMotionFrameRow = null;
			}

			postRenderRequest();
		}

		if (draggingRow != null) {
			AnimationLayer dragableLayer = draggingRow.getLayer();
			AnimationTransaction.begin().setAnimationEnabled(false);
			dragableLayer.setPosition(dragStartPoint.x, dragStartPoint.y + y, 0);
			AnimationTransaction.commit();

			float dragX = x + dragStartLocation.x;
			float dragY = y + dragStartLocation.y;

			ScrollLayer vlayer = verticalContainer.getLayer();
			float[] point = new float[] { 0f, 0f, 0f };
			vlayer.getScrollPoint(point);
			float px = point[0] + dragX;
			float py = point[1] + dragY;

			ScrollContainer.Entry<RowItem> entry = getRowEntryAtPoint(px, py);
			if (entry != null) {
				int index = entry.getIndex();
				// Hitting the blank itself leaves things as they are. Hitting another row moves
				// the gap there, shifting the source index with it.
				if (index != rowDragDestinationRowIndex) {
					removeRowDragDestination();
					addRowDragDestination(index, draggingRow);
				}
			} else {
				// With no row under the finger the gap disappears, and dragEnded then treats the
				// drop as a return to the source.
				removeRowDragDestination();
			}

			postRenderRequest();
		}
	}

	/**
	 * Runs the same teardown as dragEnded, but always treats the drop as refused. An item gets
	 * leave and cancel callbacks, and a row goes back to its source slot with only onRowDragEnded
	 * reported.
	 */
	private void dragCanceled() {

		if (draggingItem != null) {
			if (itemDragMotionFrameRow != null) {
				itemDragMotionFrameRow.onDragLeave(draggingItem);
			}
			if (itemDragSourceRow != null) {
				itemDragSourceRow.onDragCanceled(draggingItem);
			}
			if (listener != null) {
				listener.onItemDragEnded(draggingItem);
			}

			draggingItem.recycle();
			draggingItem = null;
		}

		if (draggingRow != null) {
			AnimationLayer dragableLayer = draggingRow.getLayer();
			float[] layerPosition = new float[] { 0f, 0f, 0f };
			dragableLayer.getPosition(layerPosition);

			ScrollLayer vlayer = verticalContainer.getLayer();
			float[] position = new float[] { layerPosition[0], layerPosition[1] };
			vlayer.convertPointsFrom(position, rootLayer);

			AnimationTransaction.begin().setAnimationEnabled(false);

			dragableLayer.setPosition(position[0], position[1], layerPosition[2]);

			AnimationTransaction.commit();

			// The gap is removed before it is re-added at the source. Example: with source 3 and
			// destination 6, removal deletes index 6, then the add gives source 4 and destination
			// 3, and the row replaces index 3.
			removeRowDragDestination();
			addRowDragDestination(rowDragSourceRowIndex, draggingRow);
			if (!verticalContainer.replaceItemAt(rowDragDestinationRowIndex, draggingRow)) {
				draggingRow.recycle();
			}
			relayoutItems();

			if (listener != null) {
				listener.onRowDragEnded(draggingRow);
			}

			draggingRow = null;

			postRenderRequest();
		}

		itemDragSourceRow = null;
		itemDragMotionFrameRow = null;
		itemDragSourceRowIndex = -1;
		rowDragSourceRowIndex = -1;
		rowDragDestinationRowIndex = -1;
	}

	/**
	 * The blank copies the reference row's stride and margin so the gap is the same height as the
	 * dragged row. A source at or after the gap shifts down one slot.
	 */
	private void addRowDragDestination(int index, RowItem reference) {
		blankRowItem.stride = reference.getStride();
		blankRowItem.margin = reference.getMargin();
		if (rowDragSourceRowIndex >= index) {
			rowDragSourceRowIndex++;
		}
		rowDragDestinationRowIndex = index;
		verticalContainer.insertItemAt(rowDragDestinationRowIndex);
		relayoutItems();
	}

	/**
	 * Does nothing when no gap exists. Otherwise it deletes the blank and moves a source below it
	 * back up by one.
	 */
	private void removeRowDragDestination() {
		int destIndex;
		if ((destIndex = rowDragDestinationRowIndex) >= 0) {
			if (rowDragSourceRowIndex > destIndex) {
				rowDragSourceRowIndex--;
			}
			rowDragDestinationRowIndex = -1;
			verticalContainer.deleteItemAt(destIndex);
			relayoutItems();
		}
	}

	/**
	 * Returns the caller's adapter, not the drag-aware wrapper the container uses.
	 */
	public ScrollContainer.Adapter<? extends ScrollContainer.Item> getAdapter() {
		return rawAdapter;
	}

	public Drawable getBackgroundDrawable() {
		return backgroundDrawable;
	}

	public AnimationLayer getLayer() {
		return rootLayer;
	}

	public Listener getListener() {
		return listener;
	}

	/**
	 * While set, every touch is offered to this detail first. Null stops the forwarding.
	 */
	public void setItemDetail(LibraryBookItem.Detail detail) {
		currentDetail = detail;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setTopShadowVisible(boolean topShadowVisible) {
	}

	// =============================================

	private static class BlankRowItem implements RowItem {
		/**
		 * Empty layer that fills the gap. stride and margin are public so addRowDragDestination
		 * can size it.
		 */
		public AnimationLayer layer = new AnimationLayer();
		public float stride = 0;
		public float margin = 0;

		public float getMargin() {
			return margin;
		}

		/**
		 * Detaches the layer and clears its sublayers and animations.
		 */
		public void recycle() {
			layer.removeFromSuperlayer();
			layer.setSublayers(null);
			layer.removeAllAnimations();
		}

		public AnimationLayer getLayer() {
			return layer;
		}

		public void setVisibleRect(float x, float y, float width, float height) {
		}

		public void setTag(Object itemTag) {
		}

		public Object getTag() {
			return null;
		}

		/**
		 * Null tells onTouchEvent that no horizontal fling can be in progress.
		 */
		public ScrollEngine getScrollEngine() {
			return null;
		}

		public void onSingleTapped(float x, float y) {

		}

		public void onDoubleTapped(float x, float y) {

		}

		public void onHorizontalScrolled(GestureRecognizer.State state, float dx, float dy, long milliseconds) {
		}

		public void onDragEnter(DraggableItem item, float x, float y) {

		}

		public void onDragMotion(DraggableItem item, float x, float y) {

		}

		public void onDragLeave(DraggableItem item) {

		}

		public void onDragAccepted(DraggableItem item) {

		}

		public void onDragCanceled(DraggableItem item) {

		}

		public boolean queryLongPress(float x, float y) {
			return false;
		}

		public DraggableItem queryDrag(float x, float y) {
			return null;
		}

		public float getStride() {
			return stride;
		}

		/**
		 * Refuses every drop, so a drop on the blank is handled as a cancel.
		 */
		public boolean onDragDrop(DraggableItem item, float x, float y) {
			return false;
		}

		public DraggableItem provisionDrag(float x, float y) {
			return null;
		}
	};
}
