/*
 * Implements one pooled, vertically scrolling "list" shelf row. Book items live in a
 * ScrollContainer whose layer, a shelf-name tray and an optional detail panel are stacked on
 * baseLayer. Items come from a caller's raw adapter, reached through itemAdapter. itemAdapter
 * hides the row being dragged and shows a BlankItem gap at the drop position. Drag callbacks,
 * insertItemAt and deleteItemAt all keep dragSourceIndex and dragDestinationIndex consistent, so
 * container indices and raw indices stay aligned. Instances are taken with obtain() and returned
 * to the shared pool by recycle(), which resets per-use state but keeps the constructor's scroll
 * direction and shadow setting.
 */
package jp.co.sydatra.base.ebook.view.library.shelf;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.LinkedList;

import jp.co.sydatra.base.ebook.view.library.layer.BitmapLayer;
import jp.co.sydatra.base.ebook.view.library.layer.ScrollLayer;
import jp.co.sydatra.ebook.animation.AnimationLayer;
import jp.co.sydatra.ebook.animation.AnimationTransaction;
import jp.co.sydatra.ebook.animation.FloatArrayCalculator;
import jp.co.sydatra.ebook.animation.KeyframeAnimation;
import jp.co.sydatra.ebook.gesture.GestureRecognizer;

/**
 * 一覧表示の棚
 */
public final class LibraryListShelf implements LibraryBookShelf.RowItem {
	/**
	 * Callbacks for pool return, layer attach and detach, redraw requests, and taps. Taps are
	 * reported per row in edit mode and per item otherwise.
	 */
	public static interface Listener {
		/**
		 * プールに返却された時に呼び出されます。
		 * @param shelf	棚
		 */
		public void onRecycle(LibraryListShelf shelf);

		/**
		 * この棚がレイヤーとして追加された時に呼び出されます。
		 *
		 * @param shelf 棚
		 */
		public void onDataDidAppear(LibraryListShelf shelf);

		/**
		 * この棚がレイヤーとして取り除かれた時に呼び出されます。
		 *
		 * @param shelf 棚
		 */
		public void onDataDidDisappear(LibraryListShelf shelf);

		/**
		 * この棚を再描画する必要がある時に呼び出されます。
		 *
		 * @param shelf 棚
		 * @param withAnimation アニメーションで反映すべきならtrue
		 */
		public void onInvalidate(LibraryListShelf shelf, boolean withAnimation);

		/**
		 * 単一タップを検出した時に呼び出されます。
		 *
		 * @param shelf	棚
		 */
		public void onRowSingleTapped(LibraryListShelf shelf);

		/**
		 * 棚の内容項目をタップを検出した時に呼び出されます。
		 *
		 * @param shelf 	棚
		 * @param item  	タップされた項目
		 */
		public void onItemSingleTapped(LibraryListShelf shelf, ScrollContainer.Item item);

		/**
		 * ダブルタップを検出した時に呼び出されます。
		 *
		 * @param shelf	棚
		 */
		public void onRowDoubleTapped(LibraryListShelf shelf);

		/**
		 * 棚の内容項目がダブルタップされた時に呼び出されます。
		 *
		 * @param shelf 	棚
		 * @param item  	タップされた項目
		 */
		public void onItemDoubleTapped(LibraryListShelf shelf, ScrollContainer.Item item);
	}

	/**
	 * A drag payload that also exposes the dragged container item, the index it was lifted from
	 * and the index it was finally dropped at.
	 */
	public static interface DraggableItem extends LibraryBookShelf.DraggableItem {
		public ScrollContainer.Item getItem();

		public int getSourceItemIndex();

		public int getDestinationItemIndex();
	}

	/**
	 * Invisible placeholder shown at the drop position during a drag. Its stride and margin are
	 * copied from the dragged item, so the gap it opens is exactly that item's size.
	 */
	private static class BlankItem implements ScrollContainer.Item {
		/**
		 * Set by addDragDestination from the dragged item's stride; zero until the first drag.
		 */
		public float stride = 0;
		public float margin = 0;
		public AnimationLayer layer = new AnimationLayer();

		@Override
		public void recycle() {
			layer.removeFromSuperlayer();
			layer.setSublayers(null);
			layer.removeAllAnimations();
		}

		/* (非 Javadoc)
		 * @see jp.co.sydatra.base.ebook.view.library.shelf.ScrollContainer.Item#getLayer()
		 */
		@Override
		public AnimationLayer getLayer() {
			return layer;
		}

		/* (非 Javadoc)
		 * @see jp.co.sydatra.base.ebook.view.library.shelf.ScrollContainer.Item#setVisibleRect(float, float, float, float)
		 */
		@Override
		public void setVisibleRect(float x, float y, float w, float h) {}

		/* (非 Javadoc)
		 * @see jp.co.sydatra.base.ebook.view.library.shelf.ScrollContainer.Item#getMargin()
		 */
		@Override
		public float getMargin() {
			return margin;
		}

		/* (非 Javadoc)
		 * @see jp.co.sydatra.base.ebook.view.library.shelf.ScrollContainer.Item#getStride()
		 */
		@Override
		public float getStride() {
			return stride;
		}

		/* (非 Javadoc)
		 * @see jp.co.sydatra.base.ebook.view.library.shelf.ScrollContainer.Item#getTag()
		 */
		@Override
		public Object getTag() {
			return null;
		}

		/* (非 Javadoc)
		 * @see jp.co.sydatra.base.ebook.view.library.shelf.ScrollContainer.Item#setTag(java.lang.Object)
		 */
		@Override
		public void setTag(Object tag) {}
	}

	/**
	 * Concrete drag payload. Its dstIndex stays -1 until onDragDrop succeeds, and recycle resets
	 * every field to the empty state.
	 */
	private static class DraggableItemImpl implements DraggableItem {
		/**
		 * Set when the container would not take the item back on drop or cancel, so the item is no
		 * longer owned by the container. In that case this payload's recycle must recycle the item
		 * itself.
		 */
		public boolean needsRecycle = false;
		public ScrollContainer.Item item;
		public int srcIndex;
		public int dstIndex = -1;

		public DraggableItemImpl(ScrollContainer.Item item, int index) {
			this.item = item;
			srcIndex = index;
		}

		@Override
		public void recycle() {
			if (needsRecycle && item != null) item.recycle();
			needsRecycle = false;
			item = null;
			srcIndex = -1;
			dstIndex = -1;
		}

		/* (非 Javadoc)
		 * @see jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.DraggableItem#getLayer()
		 */
		@Override
		public AnimationLayer getLayer() {
			return item.getLayer();
		}

		/* (非 Javadoc)
		 * @see jp.co.sydatra.base.ebook.view.library.shelf.LibraryListShelf.DraggableItem#getDestinationItemIndex()
		 */
		@Override
		public int getDestinationItemIndex() {
			return dstIndex;
		}

		/* (非 Javadoc)
		 * @see jp.co.sydatra.base.ebook.view.library.shelf.LibraryListShelf.DraggableItem#getItem()
		 */
		@Override
		public ScrollContainer.Item getItem() {
			return item;
		}

		/* (非 Javadoc)
		 * @see jp.co.sydatra.base.ebook.view.library.shelf.LibraryListShelf.DraggableItem#getSourceItemIndex()
		 */
		@Override
		public int getSourceItemIndex() {
			return srcIndex;
		}

	}

	/**
	 * Process-wide pool of returned shelves; every access locks the list itself, so obtain and
	 * recycle may run on different threads.
	 */
	private static final LinkedList<LibraryListShelf> staticPool = new LinkedList<LibraryListShelf>();

	/**
	 * Root layer of the shelf. Being added to or removed from a parent triggers onLayerDidAppear
	 * or onLayerDidDisappear, which rebuild the sublayers and notify the listener.
	 */
	private final AnimationLayer baseLayer = new AnimationLayer() {
		/* (非 Javadoc)
		 * @see jp.co.sydatra.ebook.animation.AnimationLayer#onAddedToSuperlayer(jp.co.sydatra.ebook.animation.AnimationLayer)
		 */
		@Override
		protected void onAddedToSuperlayer(AnimationLayer superlayer) {
			super.onAddedToSuperlayer(superlayer);
			onLayerDidAppear();
		}

		/* (非 Javadoc)
		 * @see jp.co.sydatra.ebook.animation.AnimationLayer#onRemovedFromSuperlayer()
		 */
		@Override
		protected void onRemovedFromSuperlayer() {
			super.onRemovedFromSuperlayer();
			onLayerDidDisappear();
		}
	};
	private final BitmapLayer checkmarkLayer = new BitmapLayer();
	private final LibraryShelfnameLayer shelfnameLayer = new LibraryShelfnameLayer();
	private final ScrollContainer scrollContainer = new ScrollContainer();
	private final RectF visibleRect = new RectF();

	private float height = 0;
	private float margin = 0;
	private Listener listener = null;
	private Bitmap[] checkmarkBitmaps = null;
	private boolean isSelected = false;

	/**
	 * Detail panel shown inside the shelf. When set, its height is added to the stride and taps
	 * inside its band go to it instead of the items.
	 */
	private LibraryBookItem.Detail currentDetail = null;

	/**
	 * Display position, in itemAdapter's sequence, from which raw indices are shifted by one to
	 * skip the detached dragged item; -1 when nothing is lifted from this shelf.
	 */
	private int dragSourceIndex = -1;
	/**
	 * Display position of the BlankItem gap; -1 when there is no gap. getItemCount adds one row
	 * for it.
	 */
	private int dragDestinationIndex = -1;

	private final BlankItem blankItem = new BlankItem();

	/**
	 * Caller's data source; itemAdapter reads from it, and the container itself only ever sees
	 * itemAdapter.
	 */
	private ScrollContainer.Adapter<? extends ScrollContainer.Item> rawAdapter;
	private Object tag;

	/**
	 * Adapter that the container actually uses; it turns display indices into raw indices around
	 * the lifted item and the gap.
	 */
	private final ScrollContainer.Adapter<ScrollContainer.Item> itemAdapter =
		new ScrollContainer.Adapter<ScrollContainer.Item>() {
			/* (非 Javadoc)
			 * @see jp.co.sydatra.base.ebook.view.library.shelf.ScrollContainer.Adapter#getItemCount()
			 */
			@Override
			public int getItemCount() {
				// One row fewer while an item is lifted and one row more while a gap exists. For
				// example, 5 raw items with both active still gives a count of 5.
				int rowOffset = (dragSourceIndex >= 0 ? -1 : 0);
				rowOffset += (dragDestinationIndex >= 0 ? 1 : 0);
				return rawAdapter.getItemCount() + rowOffset;
			}

			/* (非 Javadoc)
			 * @see jp.co.sydatra.base.ebook.view.library.shelf.ScrollContainer.Adapter#getItemAt(int, jp.co.sydatra.base.ebook.view.library.shelf.ScrollContainer.Item)
			 */
			@Override
			public ScrollContainer.Item getItemAt(int index, ScrollContainer.Item convertView) {
				// Display index to raw index: skip forward past the lifted item, and step back
				// over the gap. Example: raw A B C D, source 1, gap 2 gives display A C _ D, and
				// display 3 maps to 3 + 1 - 1 = raw 3 (D).
				if (index == dragDestinationIndex) return blankItem;
				int rowOffset = (dragSourceIndex >= 0 && index >= dragSourceIndex ? 1 : 0);
				rowOffset -= (dragDestinationIndex >= 0 && index >= dragDestinationIndex ? 1 : 0);
				return ((ScrollContainer.Adapter<ScrollContainer.Item>)rawAdapter).getItemAt(
					index + rowOffset, convertView);
			}
		};

	public LibraryListShelf() {
		scrollContainer.setDirection(ScrollContainer.Direction.Vertical);
		// The edge margin equals the tray height, so items are laid out clear of the shelf-name
		// tray; setTrayHeight keeps the two in step.
		scrollContainer.setEdgeMargin(shelfnameLayer.getTrayHeight());

		shelfnameLayer.setShadowVisible(false);
	}

	/**
	 * 指定の編集モードにします。
	 *
	 * @param val trueなら編集モード
	 */
	public static void setEditMode(boolean val) {
		// The flag lives in LibraryRowShelf's static field, so this switches edit mode for both
		// shelf kinds at once and for every instance.
		LibraryRowShelf.staticEditMode = val;
	}

	/**
	 * 編集モードかどうか調べます。
	 *
	 * @return 編集モードなら<code>true</code>
	 */
	public static boolean isEditMode() {
		return LibraryRowShelf.staticEditMode;
	}

	/**
	 * この棚のデータソースとなるオブジェクトを設定します。
	 *
	 * @param a 設定するデータソース
	 */
	public void setAdapter(ScrollContainer.Adapter<? extends ScrollContainer.Item> a) {
		// A non-null adapter is always wrapped by itemAdapter so the drag index mapping applies;
		// null detaches the container from any data.
		rawAdapter = a;
		if (a != null) {
			scrollContainer.setAdapter(itemAdapter);

		} else {
			scrollContainer.setAdapter(null);
		}
	}

	/**
	 * 指定のインデックスに新しい場所を空けます。
	 * 引数のインデックスはgetItemCount()の戻り値から求められます。
	 *
	 * @param index		空ける場所のインデックス
	 */
	public void insertItemAt(int index) {
		// Converts a raw index into a container index. An insert before the lifted item or the gap
		// pushes that marker down. An insert at or after it shifts the target by -1 for the hidden
		// row and +1 for the gap. Example: source 1, gap 4, insert at 2 gives source 1, gap 5,
		// container index 1.
		int rowOffset = 0;

		if (dragSourceIndex >= 0) {
			if (index < dragSourceIndex) {
				++dragSourceIndex;
			} else {
				rowOffset -= 1;
			}
		}

		if (dragDestinationIndex >= 0) {
			if (index < dragDestinationIndex) {
				++dragDestinationIndex;
			} else {
				rowOffset += 1;
			}
		}

		scrollContainer.insertItemAt(index + rowOffset);
		relayoutItems();
	}

 	/**
 	 * 指定のインデックスの項目を削除します。
 	 *
 	 * @param index インデックス
 	 */
	public void deleteItemAt(int index) {
		// Mirror of insertItemAt: a delete before a marker pulls that marker up by one, and
		// otherwise the target index is corrected for the hidden row and the gap.
		int rowOffset = 0;

		if (dragSourceIndex >= 0) {
			if (index < dragSourceIndex) {
				--dragSourceIndex;
			} else {
				rowOffset -= 1;
			}
		}

		if (dragDestinationIndex >= 0) {
			if (index < dragDestinationIndex) {
				--dragDestinationIndex;
			} else {
				rowOffset += 1;
			}
		}

		scrollContainer.deleteItemAt(index + rowOffset);
		relayoutItems();
	}

	/**
	 * この棚の項目をすべて削除します。
	 */
	public void clear() {
		// Both markers are reset before the container is cleared, so itemAdapter stops counting a
		// lifted row or a gap that no longer exists.
		dragSourceIndex = -1;
		dragDestinationIndex = -1;

		scrollContainer.clear();
		relayoutItems();
	}

	/**
	 * この棚の項目をレイアウトし直します。
	 */
	public void relayoutItems() {
		scrollContainer.relayoutItems(visibleRect.left, visibleRect.top, visibleRect.right, visibleRect.bottom);
	}

	/**
	 * この棚の項目を再び読み込みます。
	 */
	public void reloadItems() {
		scrollContainer.reloadItems(visibleRect.left, visibleRect.top, visibleRect.right, visibleRect.bottom);
	}

 	/**
 	 * この棚の名前を取得します。
 	 *
 	 * @return 	この棚の名前
 	 */
	public String getShelfname() {
		return shelfnameLayer.getShelfname();
	}

 	/**
 	 * この棚の名前を設定します。
 	 *
 	 * @param val この棚の名前
 	 */
	public void setShelfname(String val) {
		shelfnameLayer.setShelfname(val);
	}

	/**
	 * 棚のタイトル背景にするイメージを取得します。
	 *
	 * @return イメージ
	 */
	public Drawable getShelfnameImage() {
		return shelfnameLayer.getBackgroundImage();
	}

	/**
	 * 棚のタイトル背景にするイメージを設定します。
	 *
	 * @param d 設定するイメージ
	 */
	public void setShelfnameImage(Drawable d) {
		shelfnameLayer.setBackgroundImage(d);
	}

	/**
	 * 棚名の文字色を設定します。
	 *
	 * @param argb A, R, G, Bの順に8bitで0xAARRGGBBのような整数にします。
	 */
	public void setShelfnameColor(int argb) {
		shelfnameLayer.setShelfNameColor(argb);
	}

	/**
	 * 棚名の文字色を取得します。
	 *
	 * @return A, R, G, Bの順に8bitで0xAARRGGBBのようになっています。
	 */
	public int getShelfnameColor() {
		return shelfnameLayer.getShelfNameColor();
	}

	/**
	 * 棚名表示部分の横棚の高さを設定します。
	 *
	 * @param h 高さ
	 */
	public void setTrayHeight(float h) {
		shelfnameLayer.setTrayHeight(h);
		scrollContainer.setEdgeMargin(h);
	}

	/**
	 * 棚名表示部分の横棚の高さを取得します。
	 *
	 * @return 高さ
	 */
	public float getTrayHeight() {
		return shelfnameLayer.getTrayHeight();
	}

	/**
	 * 選択状態を設定します。
	 *
	 * @param val trueなら選択状態
	 */
	public void setSelected(boolean val) {
		isSelected = val;
		// Index 0 is the unselected image and index 1 the selected one; with a shorter or null
		// array the shown image is left unchanged.
		if (checkmarkBitmaps != null && checkmarkBitmaps.length >= 2) {
			checkmarkLayer.setBitmap(isSelected ? checkmarkBitmaps[1] : checkmarkBitmaps[0]);
		}
	}

	/**
	 * この棚のいちばん上に表示される項目のインデックスを取得します。
	 *
	 * @return 上の項目のインデックス
	 */
	public int getTopItemIndex() {
		return scrollContainer.getTopItemIndex();
	}

	/**
	 * 指定の項目のインデックスを取得します。
	 *
	 * @return インデックス
	 */
	public int indexOf(ScrollContainer.Item item) {
		return scrollContainer.indexOf(item);
	}

	/**
	 * この棚のいちばん上に表示される項目を取得します。
	 *
	 * @return 項目
	 */
	public ScrollContainer.Item getTopItem() {
		return scrollContainer.getTopItem();
	}

	/**
	 * 詳細情報を持つ
	 * {@link LibraryBookItem.Detail}
	 * を設定します。引数をnullにすると、詳細情報を消します。
	 *
	 * @param d 詳細情報項目
	 */
	public void setItemDetail(LibraryBookItem.Detail d) {
		// The previous detail's layer is detached and the detail recycled, but only when it has a
		// layer.
		if (currentDetail != null && currentDetail.getLayer() != null) {
			currentDetail.getLayer().removeFromSuperlayer();
			currentDetail.recycle();
		}

		// The new detail is stored even when its layer is null, so it still adds to getStride and
		// still captures taps in its band.
		currentDetail = d;

		if (d != null) {
			// 描画位置を決めてから追加する！
			AnimationLayer l = d.getLayer();
			if (l != null) {
				// The width, position and a zero height are applied with animation disabled, and
				// the layer is attached inside the same transaction, so it appears in place at
				// once.
				AnimationTransaction.begin().setAnimationEnabled(false);

				currentDetail.setVisibleWidth(visibleRect.width());

				l.setAnchorPoint(0,  0, 0);
				l.setPosition(visibleRect.left, currentDetail.getItemPosition(), 0);

				// レイアウトせず、後から定義し直し
				l.setBounds(0, 0, visibleRect.width(), 0);
				baseLayer.addSublayer(l);

				AnimationTransaction.commit();

				// The real height is set after the commit, outside the no-animation transaction,
				// so the panel is opened from the zero height set above.
				l.setBounds(0, 0, visibleRect.width(), currentDetail.getHeight());
			}
		}
	}

	/**
	 * この棚の中の読み込み済みの項目にアクセスします。
	 * 挿入位置の空き項目ではwalkerを呼ばずにfalseを返します。
	 *
	 * @param walker すべての項目にアクセスするインターフェース
	 */
	public <E extends ScrollContainer.Item>void walkLoadedItems(final ScrollContainer.EntryWalker<E> walker) {
		// Wraps the caller's walker so that the drag gap is never handed to it.
		scrollContainer.walkLoadedItems(new ScrollContainer.EntryWalker<E>() {

				@Override
				public boolean entry(ScrollContainer.Entry<E> item) {
					if (!(item.getItem() instanceof BlankItem)) {
						return walker.entry(item);

					} else {
						return false;
					}
				}

		});
	}

	/**
	 * 棚が跳ねるアニメーションを適用します。
	 *
	 * @param count 繰り返す回数
	 * @param offset 最大の移動量
	 */
	public void applyHopAnimation(int count, float offset) {
		// The start position is read at call time, so each cycle goes up by offset from where the
		// shelf is now and returns there.
		float[] fromValue = baseLayer.getPosition();

		// One cycle lasts 500 ms: rise by offset in y to the 0.5 keyframe, then fall back. It is
		// repeated count times under the "hop" key.
		KeyframeAnimation anim = new KeyframeAnimation(AnimationLayer.PropertyAnimation.Target.POSITION,
				FloatArrayCalculator.factory);
		anim.setDuration(500);
		anim.setRepeatCount(count);
		anim.setValues(new KeyframeAnimation.Value[]{
			new KeyframeAnimation.Value(0,
				fromValue),

			new KeyframeAnimation.Value(0.5f,
				new float[] {
					fromValue[0],
					fromValue[1] - offset,
					fromValue[2],
				}),

			new KeyframeAnimation.Value(1,
				fromValue),
		});

		// One interpolator per segment: the shelf slows into the top of the hop and speeds up on
		// the way down.
		anim.setInterpolators(new Interpolator[] {
			new DecelerateInterpolator(),
			new AccelerateInterpolator(),
		});
		baseLayer.addAnimation(anim, "hop");
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.RowItem#getStride()
	 */
	@Override
	public float getStride() {
		// Vertical space taken by this row. Example: height 100, margin 10 and a 60-high detail
		// give a stride of 170.
		if (currentDetail != null) {
			return height + margin + currentDetail.getHeight();

		} else {
			return height + margin;
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.RowItem#setVisibleRect(float, float, float, float)
	 */
	@Override
	public void setVisibleRect(float left, float top, float right, float bottom) {
		// Stored first, because relayoutItems, setItemDetail and the detail hit tests all read
		// visibleRect.
		visibleRect.set(left, top, right, bottom);

		AnimationTransaction.begin().setAnimationEnabled(false);

		// The tray is anchored at its top-left in onLayerDidAppear, so positioning it at y = tray
		// height places it one tray height down from the top.
		float th = shelfnameLayer.getTrayHeight();
		shelfnameLayer.setPosition(visibleRect.left, th, 0);
		shelfnameLayer.setWidth(visibleRect.width());

		if (LibraryRowShelf.staticEditMode) {
			// The checkmark is attached only once per edit-mode session, and its image is chosen
			// at attach time; later changes go through setSelected.
			if (checkmarkLayer.getSuperlayer() == null) {
				baseLayer.addSublayer(checkmarkLayer);
				if (checkmarkBitmaps != null && checkmarkBitmaps.length >= 2) {
					checkmarkLayer.setBitmap(isSelected ? checkmarkBitmaps[1] : checkmarkBitmaps[0]);
				}
			}

			// The mark is twice the tray height and centred by its anchor. Example: tray 20 gives
			// a 40 by 40 mark centred at (width - 40, 10).
			checkmarkLayer.setAnchorPoint(0.5f, 0.5f, 0);
			float size  = th * 2;
			checkmarkLayer.setBounds(0, 0, size, size);
			checkmarkLayer.setPosition(visibleRect.width() - size, th / 2, 0);
		} else {
			checkmarkLayer.removeFromSuperlayer();
		}

		relayoutItems();
		AnimationTransaction.commit();
	}

	@Override
	public void recycle() {
		// The listener is notified first because it is cleared further down.
		if (listener != null) listener.onRecycle(this);

		AnimationTransaction.begin().setAnimationEnabled(false);

		// Dropping all sublayers also detaches the tray and the scroll layer; onLayerDidAppear
		// re-adds them when the shelf is shown again.
		baseLayer.removeFromSuperlayer();
		baseLayer.setSublayers(null);
		baseLayer.removeAllAnimations();

		shelfnameLayer.setBackgroundImage(null);
		shelfnameLayer.removeAllAnimations();

		ScrollLayer scrollLayer = scrollContainer.getLayer();
		scrollLayer.scrollTo(0, 0);
		scrollLayer.removeAllAnimations();
		scrollContainer.clear();

		AnimationTransaction.commit();

		// Per-use references and drag markers are cleared only after the layer teardown commits,
		// leaving the shelf blank for its next owner.
		scrollContainer.setAdapter(null);
		rawAdapter = null;
		listener = null;
		tag = null;
		currentDetail = null;
		dragSourceIndex = -1;
		dragDestinationIndex = -1;

		// After this the instance may be returned by obtain, so the caller must not use it again.
		synchronized (staticPool) {
			staticPool.offer(this);
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.RowItem#onHorizontalScrolled(jp.co.sydatra.ebook.gesture.GestureRecognizer.State, float, float, long)
	 */
	@Override
	public void onHorizontalScrolled(GestureRecognizer.State state,
			float vx, float vy, long durationMillis)
	{
		// 横方向のスクロールは無効にする
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.RowItem#queryLongPress(float, float)
	 */
	@Override
	public boolean queryLongPress(float x, float y) {
		// With a detail shown, only presses inside the detail's band qualify; otherwise only
		// presses below the row height do.
		if (currentDetail != null) {
			return y >= currentDetail.getItemPosition() && y < currentDetail.getItemPosition() + currentDetail.getHeight();

		} else {
			return y > height;
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.RowItem#provisionDrag(float, float)
	 */
	@Override
	public LibraryBookShelf.DraggableItem provisionDrag(float x, float y) {
		// Uses the same test as queryDrag but changes no state: no marker is moved and nothing is
		// detached.
		boolean isDetailPressed = currentDetail != null &&
			(y >= currentDetail.getItemPosition() && y < currentDetail.getItemPosition() + currentDetail.getHeight());

		if (!LibraryRowShelf.staticEditMode && !isDetailPressed && y > shelfnameLayer.getTrayHeight()) {
			ScrollContainer.Entry<ScrollContainer.Item> pair = scrollContainer.getItemAtPoint(x, y);
			if (pair != null) {
				ScrollContainer.Item item = pair.getItem();

				if (item != null) {
					int srcIndex = pair.getIndex();

					// The gap itself cannot be picked up.
					if (srcIndex != dragDestinationIndex) {	// 挿入位置は押させない。
						return new DraggableItemImpl(item, srcIndex);
					}
				}
			}
		}
		return null;
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.RowItem#queryDrag(float, float)
	 */
	@Override
	public LibraryBookShelf.DraggableItem queryDrag(float x, float y) {
		boolean isDetailPressed = currentDetail != null &&
			(y >= currentDetail.getItemPosition() && y < currentDetail.getItemPosition() + currentDetail.getHeight());

		if (!LibraryRowShelf.staticEditMode && !isDetailPressed && y > shelfnameLayer.getTrayHeight()) {
			ScrollContainer.Entry<ScrollContainer.Item> pair = scrollContainer.getItemAtPoint(x, y);

			if (pair != null) {
				ScrollContainer.Item item = pair.getItem();

				if (item != null) {
					int srcIndex = pair.getIndex();

					if (srcIndex != dragDestinationIndex) {	// 挿入位置は押させない。
						// Detaching the source row removes one display row, so a gap after it
						// moves up one to stay on the same neighbour.
						if (dragDestinationIndex >= srcIndex)
							--dragDestinationIndex;	// 1つ上にスライド

						// The marker is recorded before detachItemAt, so itemAdapter already hides
						// the lifted row when the container asks for its items.
						dragSourceIndex = srcIndex;
						scrollContainer.detachItemAt(srcIndex);
						relayoutItems();

						return new DraggableItemImpl(item, srcIndex);
					}
				}
			}
		}
		return null;
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.RowItem#onDragAccepted(jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.DraggableItem)
	 */
	@Override
	public void onDragAccepted(LibraryBookShelf.DraggableItem item) {
		// After an accepted drag the lifted row is no longer skipped, so the display sequence
		// again matches the raw adapter.
		if (dragSourceIndex >= 0) {
			dragSourceIndex = -1;
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.RowItem#onDragCanceled(jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.DraggableItem)
	 */
	@Override
	public void onDragCanceled(LibraryBookShelf.DraggableItem item) {
		if (dragSourceIndex >= 0) {
			AnimationLayer layer = item.getLayer();

			// The layer's anchor point in its own bounds (origin plus size times anchor) is
			// converted into scroll-layer coordinates and set as its position without animation,
			// before the item is given back to the container.
			float[] bounds = new float[]{0, 0, 0, 0};
			layer.getBounds(bounds);

			float[] anchorPoint = new float[]{0, 0, 0};
			layer.getAnchorPoint(anchorPoint);

			ScrollLayer scrollLayer = scrollContainer.getLayer();
			float[] pt = new float[]{
					bounds[0] + bounds[2] * anchorPoint[0],
					bounds[1] + bounds[3] * anchorPoint[1],
			};
			layer.convertPointsTo(pt, scrollLayer);

			AnimationTransaction.begin().setAnimationEnabled(false);
			layer.setPosition(pt[0], pt[1], 0);
			AnimationTransaction.commit();

			// Reattaching adds a display row back, so a gap at or after the source moves down one,
			// mirroring the shift done in queryDrag.
			int index = dragSourceIndex;
			int dst = dragDestinationIndex;

			if (dst >= index) dragDestinationIndex = dst + 1;
			dragSourceIndex = -1;

			DraggableItemImpl d = (DraggableItemImpl)item;
			// If the container refuses the item, the payload is marked so that its recycle
			// disposes of the item.
			if (!scrollContainer.attachItemAt(index, d.item)) {
				d.needsRecycle = true;
			}
			relayoutItems();
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.RowItem#onDragDrop(jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.DraggableItem, float, float)
	 */
	@Override
	public boolean onDragDrop(LibraryBookShelf.DraggableItem item, float x, float y) {
		// The drop point is processed as a final motion first, so the gap reflects where the item
		// was released; without a gap the drop is refused and false is returned.
		onDragMotion(item, x, y);

		if (dragDestinationIndex >= 0) {
			AnimationLayer layer = item.getLayer();

			float[] bounds = new float[]{0, 0, 0, 0};
			layer.getBounds(bounds);

			float[] anchorPoint = new float[]{0, 0, 0};
			layer.getAnchorPoint(anchorPoint);

			ScrollLayer scrollLayer = scrollContainer.getLayer();
			float[] pt = new float[]{
					bounds[0] + bounds[2] * anchorPoint[0],
					bounds[1] + bounds[3] * anchorPoint[1],
			};
			layer.convertPointsTo(pt, scrollLayer);

			AnimationTransaction.begin().setAnimationEnabled(false);
			layer.setPosition(pt[0], pt[1], 0);
			AnimationTransaction.commit();

			final int dstIndex = dragDestinationIndex;
			DraggableItemImpl d = (DraggableItemImpl)item;
			// The dragged item takes the gap's slot, converted into scroll-layer coordinates as in
			// onDragCanceled; if the container refuses it, the payload will recycle it.
			if (!scrollContainer.replaceItemAt(dstIndex, d.item)) {
				d.needsRecycle = true;
			}
			relayoutItems();

			// The gap is gone once filled, and the drop index is saved on the payload for
			// getDestinationItemIndex.
			dragDestinationIndex = -1;
			d.dstIndex = dstIndex;

			return true;

		} else {
			return false;
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.RowItem#onDragEnter(jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.DraggableItem, float, float)
	 */
	@Override
	public void onDragEnter(LibraryBookShelf.DraggableItem item, float x, float y) {
		onDragMotion(item, x, y);
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.RowItem#onDragLeave(jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.DraggableItem)
	 */
	@Override
	public void onDragLeave(LibraryBookShelf.DraggableItem item) {
		removeDragDestination();
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.RowItem#onDragMotion(jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.DraggableItem, float, float)
	 */
	@Override
	public void onDragMotion(LibraryBookShelf.DraggableItem item, float x, float y) {
		// Over an item, the gap moves to that item's index; it is rebuilt only when the index
		// changes, so small moves over the same row do nothing.
		ScrollContainer.Entry<ScrollContainer.Item> pair = scrollContainer.getItemAtPoint(x, y);
		if (pair != null) {
			int index = pair.getIndex();
			if (index != dragDestinationIndex) {
				removeDragDestination();
				addDragDestination(index, (DraggableItem)item);
			}

		} else if (rawAdapter != null) {
			// Over empty space and at least 8 units inside the top and bottom edges of the row,
			// the gap is put at the end. Closer to an edge, or with no adapter, any gap is
			// removed.
			if (y >= 8 && y <= height - 8) {
				// 項目のない位置では末尾を挿入位置にする
				int count = itemAdapter.getItemCount();
				// Without a gap, count is the next free index, so the gap is appended. With a gap,
				// count already includes it, and the last slot is count - 1. Example: 3 items plus
				// a gap at 1 moves the gap to 3.
				if (dragDestinationIndex < 0) {
					addDragDestination(count, (DraggableItem)item);

				} else if (dragDestinationIndex != count - 1) {
					removeDragDestination();
					addDragDestination(count - 1, (DraggableItem)item);
				}

			} else {
				removeDragDestination();
			}

		} else {
			removeDragDestination();
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.RowItem#onSingleTapped(float, float)
	 */
	@Override
	public void onSingleTapped(float x, float y) {
		// In edit mode a tap always means the whole row; otherwise a tap inside the detail band
		// goes to the detail with y relative to the detail's top, and any other tap goes to the
		// item under it.
		if (LibraryRowShelf.staticEditMode) {
			if (listener != null) listener.onRowSingleTapped(this);

		} else {
			if (currentDetail != null && (y >= currentDetail.getItemPosition() &&
					y < currentDetail.getItemPosition() + currentDetail.getHeight())
			) {
				currentDetail.onSingleTap(x, y - currentDetail.getItemPosition());

			} else {
				ScrollContainer.Item item = getItemAtPoint(x, y);
				if (item != null && listener != null) listener.onItemSingleTapped(this, item);
			}
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.RowItem#onDoubleTapped(float, float)
	 */
	@Override
	public void onDoubleTapped(float x, float y) {
		if (LibraryRowShelf.staticEditMode) {
			if (listener != null) listener.onRowDoubleTapped(this);

		} else {
			if (currentDetail != null && (y >= currentDetail.getItemPosition() &&
					y < currentDetail.getItemPosition() + currentDetail.getHeight())
			) {
				currentDetail.onDoubleTap(x, y - currentDetail.getItemPosition());

			} else {
				ScrollContainer.Item item = getItemAtPoint(x, y);
				if (item != null && listener != null) listener.onItemDoubleTapped(this, item);
			}
		}
	}

	/**
	 * この棚の項目数を取得します。
	 *
	 * @return 項目数
	 */
	public int getItemCount() {
		// Counts through the container's adapter, itemAdapter, so the result includes the drag
		// adjustments: minus the lifted row, plus the gap.
		return scrollContainer.getAdapter().getItemCount();
	}

	/**
	 * この棚のデータソースを取得します。
	 *
	 * @return データソース
	 */
	public ScrollContainer.Adapter<? extends ScrollContainer.Item> getAdapter() {
		return rawAdapter;
	}

	/**
	 * 選択状態を示すビットマップの組を取得します。
	 *
	 * @return ビットマップ
	 */
	public Bitmap[] getCheckmarkBitmaps() {
		return checkmarkBitmaps;
	}

	/**
	 * 棚の高さを取得します。
	 *
	 * @return 高さ
	 */
	public float getHeight() {
		return height;
	}

	/**
	 * 詳細情報を持つ
	 * {@link LibraryBookItem.Detail}
	 * を取得します。
	 *
	 * @return 項目
	 */
	public LibraryBookItem.Detail getItemDetail() {
		return currentDetail;
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.RowItem#getLayer()
	 */
	@Override
	public AnimationLayer getLayer() {
		return baseLayer;
	}

	/**
	 * この棚に設定しているイベントリスナを取得します。
	 *
	 * @return リスナ
	 */
	public Listener getListener() {
		return listener;
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.RowItem#getMargin()
	 */
	@Override
	public float getMargin() {
		return margin;
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.RowItem#getScrollEngine()
	 */
	@Override
	public ScrollEngine getScrollEngine() {
		return null;
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.RowItem#getTag()
	 */
	@Override
	public Object getTag() {
		return tag;
	}

	/**
	 * この棚が選択されているか調べます。
	 *
	 * @return 選択されているならtrue
	 */
	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * 指定のビットマップの組を設定します。
	 *
	 * @param bmp ビットマップの組　index0:非選択、index1:選択
	 */
	public void setCheckmarkBitmaps(Bitmap[] bmp) {
		checkmarkBitmaps = bmp;
	}

	/**
	 * 指定の高さに設定します。
	 *
	 * @param h 高さ
	 */
	public void setHeight(float h) {
		height = h;
	}

	/**
	 * 指定のイベントリスナを設定します。
	 *
	 * @param l リスナ
	 */
	public void setListener(Listener l) {
		listener = l;
	}

	/**
	 * 指定のマージンに設定します。
	 *
	 * @param m マージン
	 */
	public void setMargin(float m) {
		margin = m;
	}

	/* (非 Javadoc)
	 * @see jp.co.sydatra.base.ebook.view.library.shelf.LibraryBookShelf.RowItem#setTag(java.lang.Object)
	 */
	@Override
	public void setTag(Object tag) {
		this.tag = tag;
	}

	private void addDragDestination(int index, DraggableItem item) {
		// The gap copies the dragged item's stride and margin so it opens exactly that item's
		// space.
		ScrollContainer.Item srcItem = item.getItem();
		blankItem.stride = srcItem.getStride();
		blankItem.margin = srcItem.getMargin();

		// 挿入位置は実際の位置と同じ
		int dst = index;

		// Inserting the gap at or before the lifted row's marker pushes that marker down one, so
		// display rows after the gap still map to the right raw items.
		if (dragSourceIndex >= dst) ++dragSourceIndex; // 1つ下にスライド
		dragDestinationIndex = dst;

		scrollContainer.insertItemAt(dst);
		relayoutItems();
	}

	private void removeDragDestination() {
		// Undoes addDragDestination: a source marker below the gap moves up one before the gap row
		// is deleted. Nothing happens when there is no gap.
		int dst = dragDestinationIndex;
		if (dst >= 0) {
			if (dragSourceIndex > dst) --dragSourceIndex; // 1つ上にスライド
			dragDestinationIndex = -1;

			scrollContainer.deleteItemAt(dst);
			relayoutItems();
		}
	}

	private ScrollContainer.Item getItemAtPoint(float localX, float localY) {
		ScrollContainer.Entry<ScrollContainer.Item> pair = scrollContainer.getItemAtPoint(localX, localY);
		return pair != null ? pair.getItem() : null;
	}

	private void onLayerDidAppear() {
		// Both sublayers are attached only when missing, which covers first display and reuse
		// after recycle cleared them; the scroll layer goes first, so the tray is stacked above
		// it.
		ScrollLayer l = scrollContainer.getLayer();
		if (l.getSuperlayer() == null) {
			baseLayer.addSublayer(l);
		}

		if (shelfnameLayer.getSuperlayer() == null) {
			shelfnameLayer.setAnchorPoint(0, 0, 0);
			baseLayer.addSublayer(shelfnameLayer);
		}

		if (listener != null) listener.onDataDidAppear(this);
	}

	private void onLayerDidDisappear() {
		if (listener != null) listener.onDataDidDisappear(this);
	}

	/**
	 * 共有プールから棚を取得します。
	 * <ul>
	 * <li>プールが空なら新しい棚を返します。</li>
	 * <li>プールに棚があればそれを返します。</li>
	 * </ul>
	 * @return 必ずnullでない
	 */
	public static LibraryListShelf obtain() {
		// Reuses a pooled shelf when one is available, and otherwise builds a new one; the lock
		// matches recycle's.
		synchronized (staticPool) {
			return staticPool.isEmpty() ? new LibraryListShelf() : staticPool.poll();
		}
	}
}
