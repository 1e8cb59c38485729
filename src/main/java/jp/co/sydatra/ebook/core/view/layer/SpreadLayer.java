/*
 * Builds and maintains the layer tree for one spread. It holds up to two page layout layers, which
 * hold up to two page layers in all, plus a shadow layer sized to the content bounds.
 * setSpreadInfo positions the layers, attaches as many layouts and pages as the spread provides,
 * detaches the rest, and starts rendering. The page layers report back through PageLayer.Listener:
 * finished pages trigger nombre placement, and progress is forwarded to this layer's own Listener.
 * Instances are pooled: recycle returns the child layers to their pools and this layer to a static
 * pool, while obtain and reinitialize supply fresh child layers. The index-based setters need
 * reinitialize to have run, because recycle sets the child arrays to null.
 */
package jp.co.sydatra.ebook.core.view.layer;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.LinkedList;
import java.util.List;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.AnimationTransaction;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.animation.layer.generic.NopLayer;
import jp.co.sydatra.animation.layer.generic.ShadowLayer;
import jp.co.sydatra.ebook.core.hidden.data.HBAnnotation;
import jp.co.sydatra.ebook.core.util.DebugUtil;
import jp.co.sydatra.ebook.core.view.RendererManager;
import jp.co.sydatra.ebook.core.view.spread.SpreadInfo;

/**
 * スプレッドに対する描画
 */
public class SpreadLayer extends NopLayer implements PageLayer.Listener {

	/**
	 * インスタンスプール
	 */
	private final static LinkedList<SpreadLayer> staticPool = new LinkedList<SpreadLayer>();

	/**
	 * ページレイアウトレイヤー（最大二つ）
	 */
	private final PageLayoutLayer[] mPageLayoutLayers = new PageLayoutLayer[2];

	/**
	 * ページレイヤー（最大二つ）
	 */
	private final PageLayer[] mPageLayers = new PageLayer[2];

	/**
	 * ドロップシェード
	 */
	private final ShadowLayer mDropShadeLayer = new ShadowLayer() {
		// This layer draws no content of its own; only its shadow opacity, offset and radius
		// change, through setShadowMode.
		@Override
		protected void renderInContext(AnimationContext context, RenderingContext r) {
			// 描画処理を行わない
		}
	};

	/**
	 * 描画管理
	 */
	private RendererManager mRendererManager;

	/**
	 * スプレッド情報
	 */
	private SpreadInfo mSpreadInfo;

	/**
	 * リスナ
	 */
	private Listener mListener = null;

	/**
	 * コンストラクタ
	 */
	public SpreadLayer() {
		super();
		setAnchorPoint(new Point2(0, 0));

		// シャドウを追加する
		mDropShadeLayer.setAnchorPoint(new Point2(0, 0));
		addSublayer(mDropShadeLayer);
		// Fills both child arrays from their pools; obtain uses the same step for pooled
		// instances.
		reinitialize();
	}

	/**
	 * 描画管理を設定する。
	 * @param rendererManager
	 */
	public void setRendererManager(RendererManager rendererManager) {
		mRendererManager = rendererManager;
		// Needs non-null page layers, which means reinitialize must have run and recycle must not
		// have run since.
		for (int i = 0; i < mPageLayers.length; ++i) {
			mPageLayers[i].setRendererManager(rendererManager);
		}
	}

	/**
	 * フィルタタイプを設定する。
	 * @param filterType
	 */
	public void setFilterType(int filterType) {
		mPageLayers[0].setFilterType(filterType);
		mPageLayers[1].setFilterType(filterType);
		mPageLayoutLayers[0].setFilterType(filterType);
		mPageLayoutLayers[1].setFilterType(filterType);
	}

	/**
	 * 影描画フラグを設定する（2: ドロップシェード、1: 内側のシェード）
	 * @param shadowMode
	 */
	public void setShadowMode(final int shadowMode) {
		// With bit 2 set, the shadow is opaque with radius 10 and offset (0,1); otherwise every
		// shadow value is zero. Bit 1 switches the inner shade on both pages.
		if ((shadowMode & 2) != 0) {
			mDropShadeLayer.setShadowOpacity(1.0f);
			mDropShadeLayer.setShadowOffset(new Size2(0, 1));
			mDropShadeLayer.setShadowRadius(10);
		} else {
			mDropShadeLayer.setShadowOpacity(0.0f);
			mDropShadeLayer.setShadowOffset(new Size2(0, 0));
			mDropShadeLayer.setShadowRadius(0);
		}
		mPageLayers[0].setInnerShadeEnabled((shadowMode & 1) != 0);
		mPageLayers[1].setInnerShadeEnabled((shadowMode & 1) != 0);
	}

	/**
	 * ノンブル表示フラグを設定する。
	 * 
	 * @param enabled
	 */
	public void setNombreEnabled(final boolean enabled) {
		mPageLayers[0].setNombreEnabled(enabled);
		mPageLayers[1].setNombreEnabled(enabled);
	}

	/**
	 * アノテーションのリストを設定する。
	 * 
	 * @param annotations アノテーションリスト。
	 */
	public void setAnnotationsList(List<? extends HBAnnotation> annotations) {
		mPageLayers[0].getGraffitiLayer().setAnnotations(annotations);
		mPageLayers[1].getGraffitiLayer().setAnnotations(annotations);
	}

	/**
	 * スプレッド情報を設定する。
	 * @param spreadInfo
	 */
	public void setSpreadInfo(final SpreadInfo spreadInfo) {
		// When null, the info is dropped and rendering cancelled, but the child layers stay
		// attached.
		if (spreadInfo != null) {
			// スプレッド情報を保持する
			mSpreadInfo = spreadInfo;

			// レイヤーのレイアウトを設定する
			AnimationTransaction.begin().setAnimationEnabled(false);
			final RectF spreadFrame = spreadInfo.getPhysicalFrame();
			setFrame(new Rect2(spreadFrame.left, spreadFrame.top, spreadFrame.width(),
					spreadFrame.height()));

			// ページレイアウトレイヤーとページレイヤーの更新
			final SpreadInfo.PageLayout[] pageLayouts = mSpreadInfo.getPageLayouts();
			// i walks the layouts, j the layout layers and k the page layers across all layouts,
			// so pages fill mPageLayers in order. For example, one layout with two pages puts both
			// pages into layout layer 0 and detaches layout layer 1, while two one-page layouts
			// give page 0 to layout 0 and page 1 to layout 1.
			int i = 0;
			int j = 0;
			int k = 0;
			for (; i < pageLayouts.length && j < mPageLayoutLayers.length; ++i, ++j) {
				final SpreadInfo.PageLayout pageLayout = pageLayouts[i];
				final PageLayoutLayer pageLayoutLayer = mPageLayoutLayers[j];
				pageLayoutLayer.setPageLayout(pageLayout);
				addSublayer(pageLayoutLayer);

				// ページレイヤーの更新
				final SpreadInfo.PageLayoutPage[] pages = pageLayout.getPages();
				for (int l = 0; l < pages.length && k < mPageLayers.length; ++l, ++k) {
					final SpreadInfo.PageLayoutPage page = pages[l];
					final PageLayer pageLayer = mPageLayers[k];
					pageLayer.setPageLayoutPage(page);
					pageLayoutLayer.addSublayer(pageLayer);
				}
			}

			// いらないページレイアウトレイヤーとページレイヤーの削除
			for (; j < mPageLayoutLayers.length; ++j) {
				mPageLayoutLayers[j].setPageLayout(null);
				mPageLayoutLayers[j].removeFromSuperlayer();
			}
			// Unused page layers get a null page, so the hit tests and lookups below skip them.
			for (; k < mPageLayers.length; ++k) {
				mPageLayers[k].setPageLayoutPage(null);
				mPageLayers[k].removeFromSuperlayer();
			}

			// 影を設定する
			final RectF contentBounds = mSpreadInfo.getContentBounds();
			mDropShadeLayer.setFrame(new Rect2(contentBounds.left, contentBounds.top,
					contentBounds.width(), contentBounds.height()));
			// Rendering starts only after the layout transaction has been committed.
			AnimationTransaction.commit();

			// ページの描画を開始する
			renderPages();
		} else {
			mSpreadInfo = null;
			cancelRenderPages();
		}
	}

	/**
	 * 画面上のXY座標から該当するページのインデックスを返す。
	 * 
	 * @param point
	 *            XY座標。
	 * @return ページインデックス。ページが存在しない場合、-1 を返す。
	 */
	public int getPageIndexAtPoint(final PointF point) {
		// Converts the point from root layer coordinates into each page layer's own coordinates.
		// Edges count as inside, and the first matching page wins. For example, a page 600 wide
		// accepts tx from 0 through 600.
		if (mSpreadInfo == null) {
			return -1;
		}
		for (PageLayer pageLayer : mPageLayers) {
			final SpreadInfo.PageLayoutPage page = pageLayer.getPageLayoutPage();
			if (page == null) {
				continue;
			}
			final Rect2 bounds;
			{
				final Point2 pagePoint = pageLayer.convertPointFrom(new Point2(
						point.x, point.y), getRootlayer());
				final float tx = pagePoint.getX();
				final float ty = pagePoint.getY();
				bounds = pageLayer.getBounds();
				if (tx < 0 || tx > bounds.getSize().getWidth()) {
					// 左右外
					continue;
				}
				if (ty < 0 || ty > bounds.getSize().getHeight()) {
					// 上下外
					continue;
				}
			}
			return page.getPageIndex();
		}
		return -1;
	}

	/**
	 * 該当するページインデックスを持つページレイヤーを返す。
	 * 
	 * @param pageIndex
	 *            ページインデックス。
	 * @return ページレイヤー。
	 */
	public PageLayer getPageLayerAtPageIndex(final int pageIndex) {
		// Checks only attached page layers, the ones with a non-null page.
		if (mSpreadInfo == null) {
			return null;
		}
		for (PageLayer pageLayer : mPageLayers) {
			final SpreadInfo.PageLayoutPage page = pageLayer.getPageLayoutPage();
			if (page != null && pageIndex == page.getPageIndex()) {
				return pageLayer;
			}
		}
		return null;
	}

	/**
	 * 画面上のXY座標から該当するページレイヤーを返す。
	 * 
	 * @param point
	 *            XY座標。
	 * @return ページレイヤー。ページが存在しない場合、null を返す。
	 */
	public PageLayer getPageLayerAtPoint(final PointF point) {
		// Uses the same hit test as getPageIndexAtPoint but returns the layer itself.
		if (mSpreadInfo != null) {
			for (PageLayer pageLayer : mPageLayers) {
				final SpreadInfo.PageLayoutPage page = pageLayer.getPageLayoutPage();
				if (page == null) {
					continue;
				}
				final Rect2 bounds;
				{
					final Point2 pagePoint = pageLayer.convertPointFrom(new Point2(
							point.x, point.y), getRootlayer());
					final float tx = pagePoint.getX();
					final float ty = pagePoint.getY();
					bounds = pageLayer.getBounds();
					if (tx < 0 || tx > bounds.getSize().getWidth()) {
						// 左右外
						continue;
					}
					if (ty < 0 || ty > bounds.getSize().getHeight()) {
						// 上下外
						continue;
					}
				}
				return pageLayer;
			}
		}
		return null;
	}

	/**
	 * 再描画
	 */
	public void redraw() {
		if (mSpreadInfo != null) {
			renderPages();
		}
	}

	/**
	 * ページのレンダリングが完了する。
	 */
	@Override
	public void onPageRendered(final PageLayer layer) {
		// Places the nombres for the whole spread whichever page finished, and needs
		// mRendererManager to be set. A single-page spread puts nombre 0 left when binding is 2
		// and right otherwise, then clears nombre 1; a two-page spread passes the title only to
		// the left nombre.
		if (mSpreadInfo == null) {
			return;
		}
		AnimationTransaction.begin().setAnimationEnabled(false);
		final String title = mRendererManager.getBookInfo().getTitle();
		if (mSpreadInfo.getSpreadPages().length == 1) {
			// 綴じ方向によってノンブルの位置を変更
			if (mRendererManager.getBookInfo().getBinding() == 2) {
				mPageLayers[0].getNombreLayer().setNombre(
						mPageLayers[0].getPageLayoutPage(), title,
						PageNombreLayer.NombrePosition.Left);
				mPageLayers[1].getNombreLayer().clearNombre();
			} else {
				mPageLayers[0].getNombreLayer().setNombre(
						mPageLayers[0].getPageLayoutPage(), title,
						PageNombreLayer.NombrePosition.Right);
				mPageLayers[1].getNombreLayer().clearNombre();
			}
		} else {
			mPageLayers[0].getNombreLayer().setNombre(
					mPageLayers[0].getPageLayoutPage(), title,
					PageNombreLayer.NombrePosition.Left);
			mPageLayers[1].getNombreLayer().setNombre(
					mPageLayers[1].getPageLayoutPage(), null,
					PageNombreLayer.NombrePosition.Right);
		}

		AnimationTransaction.commit();
	}

	/**
	 * ページのレンダリングが進行中となる。
	 */
	@Override
	public void onPageProgressive(PageLayer layer) {
		if (mListener != null) {
			mListener.onPageProgressive();
		}
	}

	/**
	 * マルチページのレンダリングを開始する。
	 */
	private void renderPages() {
		// Cancels first, so no page renders twice and each page layer's listener is set again.
		cancelRenderPages();
		for (int i = 0; i < mPageLayers.length; ++i) {
			mPageLayers[i].setListener(this);
			mPageLayers[i].renderPage();
		}
	}

	/**
	 * マルチページのレンダリングを停止する。
	 */
	private void cancelRenderPages() {
		for (int i = 0; i < mPageLayers.length; ++i) {
			mPageLayers[i].setListener(null);
			mPageLayers[i].cancelRenderPage();
		}
	}

	/**
	 * インスタンスをプールに返却する。
	 */
	public void recycle() {
		DebugUtil.logd("SpreadLayer:recycle");
		// Detaches this layer and resets hidden and alpha, so an instance taken from the pool
		// starts visible.
		removeFromSuperlayer();
		setHidden(false);
		setAlpha(1.0f);
		 
		// ページレイアウトレイヤーのプールへの返却
		for (int i = 0; i < mPageLayoutLayers.length; ++i) {
			mPageLayoutLayers[i].recycle();
			mPageLayoutLayers[i] = null;
		}
		// Each page layer's listener is cleared and its rendering cancelled before it goes back to
		// its pool, so no callback reaches this layer afterwards.
		for (int i = 0; i < mPageLayers.length; ++i) {
			mPageLayers[i].setListener(null);
			mPageLayers[i].cancelRenderPage();
			mPageLayers[i].recycle();
			mPageLayers[i] = null;
		}

		// インスタンスのプールの返却
		synchronized (staticPool) {
			// Guarded by the same lock as obtain.
			staticPool.offer(this);
		}
	}

	/**
	 * インスタンスを再使用する
	 * 
	 * @return
	 */
	public static SpreadLayer obtain() {
		// A new instance runs reinitialize in its constructor, and a pooled instance runs it here,
		// so both come back with fresh child layers.
		synchronized (staticPool) {
			if (staticPool.isEmpty()) {
				return new SpreadLayer();
			} else {
				return staticPool.poll().reinitialize();
			}
		}
	}

	/**
	 * インスタンスプールをクリアする。
	 */
	public static void clear() {
		staticPool.clear();
	}

	/**
	 * 再使用用初期化
	 * @return
	 */
	private SpreadLayer reinitialize() {
		// Takes fresh child layers from their own pools, replacing the references that recycle set
		// to null.
		for (int i = 0; i < mPageLayoutLayers.length; ++i) {
			mPageLayoutLayers[i] = PageLayoutLayer.obtain();
			mPageLayoutLayers[i].setAnchorPoint(new Point2(0, 0));
		}
		for (int i = 0; i < mPageLayers.length; ++i) {
			mPageLayers[i] = PageLayer.obtain();
			mPageLayers[i].setAnchorPoint(new Point2(0, 0));
		}
		return this;
	}

	/**
	 * ページレイヤーを取得する。
	 * 
	 * @return ページレイヤー
	 */
	public PageLayer[] getPageLayers() {
		// Returns the live array, whose entries are null after recycle.
		return mPageLayers;
	}

	/**
	 * ページレイアウトレイヤーを取得する。
	 * 
	 * @return ページレイアウトレイヤー
	 */
	public PageLayoutLayer[] getPageLayoutLayers() {
		return mPageLayoutLayers;
	}

	/**
	 * スプレッド情報を取得する。
	 * 
	 * @return スプレッド情報
	 */
	public SpreadInfo getSpreadInfo() {
		return mSpreadInfo;
	}

	public void setListener(Listener listener) {
		this.mListener = listener;
	}

	/**
	 * Receives the progress notices that onPageProgressive forwards from the page layers.
	 */
	public static interface Listener {

		public void onPageProgressive();
		
	}
}
