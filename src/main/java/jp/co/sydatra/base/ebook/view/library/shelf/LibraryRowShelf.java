/*
 * Renders one horizontally scrolling shelf row: a base layer holds a scroll layer of items, a
 * shelf-name tray at y = height and, in edit mode, a checkmark, with an optional detail panel
 * below the row. Horizontal gestures drive a ScrollEngine, and each scroll point change relays out
 * the ScrollContainer and moves its layer. During drag and drop a private adapter wraps the
 * caller's adapter, so the container sees the list with the dragged item taken out and a blank
 * placeholder put in, tracked by dragSourceIndex and dragDestinationIndex. Instances are reused
 * through a static pool: obtain() hands one out and recycle() resets it and returns it.
 */
package jp.co.sydatra.base.ebook.view.library.shelf;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.LinkedList;

import jp.co.sydatra.base.ebook.view.library.layer.BitmapLayer;
import jp.co.sydatra.base.ebook.view.library.layer.ScrollLayer;
import jp.co.sydatra.ebook.animation.AnimationLayer;
import jp.co.sydatra.ebook.animation.AnimationTransaction;
import jp.co.sydatra.ebook.animation.FloatArrayCalculator;
import jp.co.sydatra.ebook.animation.KeyframeAnimation;
import jp.co.sydatra.ebook.animation.Matrix3D;
import jp.co.sydatra.ebook.animation.TransformCalculator;
import jp.co.sydatra.ebook.gesture.GestureRecognizer;

/**
 * 本棚： 棚名　＋　収納項目
 */
public final class LibraryRowShelf implements LibraryBookShelf.RowItem {
	/**
	 * 棚の表示・タップ・リサイクルを通知するリスナー
	 */
	public interface Listener {
		void onInvalidate(LibraryRowShelf box, boolean isSoft);
		void onDataDidAppear(LibraryRowShelf box);
		void onDataDidDisappear(LibraryRowShelf box);
		void onRecycle(LibraryRowShelf box);
		void onRowSingleTapped(LibraryRowShelf box);
		void onRowDoubleTapped(LibraryRowShelf box);
		void onItemSingleTapped(LibraryRowShelf box, ScrollContainer.Item item);
		void onItemDoubleTapped(LibraryRowShelf box, ScrollContainer.Item item);
	}
	
	/**
	 * Drag handle for one item of this row; the destination index stays -1 until a drop on this
	 * row sets it.
	 */
	public interface DraggableItem extends LibraryBookShelf.DraggableItem {
		public int getSourceItemIndex();
		public int getDestinationItemIndex();
		public ScrollContainer.Item getItem();
	}
	
	/**
	 * needsRecycle is set when the container does not take the item back on drop or cancel, so
	 * that recycle() then recycles the item itself.
	 */
	private static class DraggableItemImpl implements DraggableItem {
		public DraggableItemImpl(ScrollContainer.Item i, int srcIdx) {
			item = i;
			srcIndex = srcIdx;
		}
		
		@Override
		public void recycle() {
			if (needsRecycle && item != null) item.recycle();
			needsRecycle = false;
			item = null;
			srcIndex = -1;
			dstIndex = -1;
		}

		public boolean needsRecycle = false;
		public int srcIndex = -1;
		public int dstIndex = -1;
		public ScrollContainer.Item item = null;

		@Override public AnimationLayer getLayer() { return item.getLayer(); }
		@Override public int getDestinationItemIndex() { return dstIndex; }
		@Override public ScrollContainer.Item getItem() { return item; }
		@Override public int getSourceItemIndex() { return srcIndex; }
	}

	/**
	 * Placeholder shown at dragDestinationIndex to open a gap; addDragDestination copies stride
	 * and margin from the dragged item so the gap matches its size.
	 */
	private static class BlankItem implements ScrollContainer.Item {
		public float stride = 0.0f;
		public float margin = 0.0f;
		public AnimationLayer layer = new AnimationLayer();
		
		@Override public void recycle() {
			layer.removeFromSuperlayer();
			layer.setSublayers(null);
			layer.removeAllAnimations();
		}
		@Override public AnimationLayer getLayer() { return layer; }
		@Override public void setTag(Object o) { /* do nothing */ }
		@Override public Object getTag() { return null; }
		@Override public void setVisibleRect(float x0, float y0, float x1, float y1) { /* do nothing */ }
		@Override public float getStride() { return stride; }
		@Override public float getMargin() { return margin; }
	}

	public static boolean isEditMode() { return staticEditMode; }
	public static void setEditMode(boolean f) { staticEditMode = f; }
	/**
	 * Static, so edit mode is shared by every shelf row; in edit mode drags are refused and taps
	 * go to the row listeners instead of the item listeners.
	 */
	static boolean staticEditMode = false;

	public ScrollContainer.Adapter<? extends ScrollContainer.Item> getAdapter() { return rawAdapter; }
	
	public Bitmap[] getCheckmarkBitmaps() { return checkmarkBitmaps; }

	public boolean isSelected() { return isSelected; }

	public LibraryBookItem.Detail getItemDetail() { return currentDetail; }

	@Override public AnimationLayer getLayer() { return baseLayer; }

	public Listener getListener() { return listener; }

	@Override public float getMargin() { return margin; }

	@Override public ScrollEngine getScrollEngine() { return scrollEngine; }

	@Override public Object getTag() { return tag; }

	@Override public void onDragAccepted(LibraryBookShelf.DraggableItem item) {
		// The accepted item now belongs elsewhere, so the source slot is no longer treated as a
		// removed item.
		if (dragSourceIndex >= 0) dragSourceIndex = -1;
	}

	@Override
	public LibraryBookShelf.DraggableItem provisionDrag(float localX, float localY) {
		if (staticEditMode) return null;
		
		final float th = shelfnameLayer.getTrayHeight();
		DraggableItem r = null;
		// Touches in the shelf-name tray at the bottom of the row never start a drag.
		if (localY < height - th) {
			float[] scroll = scrollEngine.getScrollPoint();
			float dx = scroll[0], dy = scroll[1];
			// Scroll offsets are floored to whole pixels, matching the floored offset
			// onScrollPointChanged gives the scroll layer, so hit testing lines up with what is
			// drawn.
			dx = (float)Math.floor(dx);
			dy = (float)Math.floor(dy);
			ScrollContainer.Entry<ScrollContainer.Item> e = scrollContainer.getItemAtPoint(localX + dx, localY + dy);
			ScrollContainer.Item item = e != null? e.getItem(): null;
			if (item != null) {
				int idx = e.getIndex();
				// The blank placeholder's slot cannot be dragged.
				if (idx != dragDestinationIndex) r = new DraggableItemImpl(item, idx);
			}
		}
		return r;
	}

	@Override
	public LibraryBookShelf.DraggableItem queryDrag(float localX, float localY) {
		if (staticEditMode) return null;
		
		final float th = shelfnameLayer.getTrayHeight();
		DraggableItem r = null;
		if (localY < height - th) {
			float[] scroll = scrollEngine.getScrollPoint();
			float dx = scroll[0], dy = scroll[1];
			dx = (float)Math.floor(dx);
			dy = (float)Math.floor(dy);
			ScrollContainer.Entry<ScrollContainer.Item> e = scrollContainer.getItemAtPoint(localX + dx, localY + dy);
			ScrollContainer.Item item = e != null? e.getItem(): null;
			if (item != null) {
				int idx = e.getIndex();
				if (idx != dragDestinationIndex) {
					// The blank sits after the detached item, so removing that item moves the
					// blank one slot left; for example blank at 4 and drag from 2 leaves the blank
					// at 3.
					if (dragDestinationIndex >= idx) --dragDestinationIndex;
					dragSourceIndex = idx;
					// ドラッグ元の項目をコンテナから外す
					scrollContainer.detachItemAt(idx);
					relayoutItems();
					r = new DraggableItemImpl(item, idx);
				}
			}
		}
		return r;
	}

	@Override
	public boolean onDragDrop(LibraryBookShelf.DraggableItem dragged, float localX, float localY) {
		// Runs the motion logic first so the blank is at the drop point before it is checked.
		onDragMotion(dragged, localX, localY);
		
		if (dragDestinationIndex >= 0) {
			final AnimationLayer layer = dragged.getLayer();
			float[] rect = { 0.0f, 0.0f, 0.0f, 0.0f };
			layer.getBounds(rect);
			float[] p = { 0.0f, 0.0f, 0.0f };
			layer.getAnchorPoint(p);
			
			ScrollLayer scroller = scrollContainer.getLayer();

			// Anchor point of the dragged layer in its own bounds, e.g. bounds (0, 0, 100, 150)
			// with anchor (0.5, 0.5) gives (50, 75), converted into the scroll layer's space.
			float[] pts = { rect[0] + rect[2] * p[0], rect[1] + rect[3] * p[1] };
			layer.convertPointsTo(pts, scroller);
			
			// Puts the layer at its current on-screen spot inside the scroll layer without
			// animation, so it starts from where the finger left it.
			AnimationTransaction.begin().setAnimationEnabled(false);
			layer.setPosition(pts[0], pts[1], 0.0f);
			AnimationTransaction.commit();
			
			int dstIndex = dragDestinationIndex;

			DraggableItemImpl di = (DraggableItemImpl)dragged;
			// The dragged item takes the blank's slot.
			if (!scrollContainer.replaceItemAt(dstIndex, di.item)) di.needsRecycle = true;
			relayoutItems();
			
			// dragSourceIndex is left as it is here; onDragAccepted clears it.
			dragDestinationIndex = -1;
			di.dstIndex = dstIndex;
			
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onDragEnter(LibraryBookShelf.DraggableItem dragged, float localX, float localY) {
		onDragMotion(dragged, localX, localY);
	}

	@Override
	public void onDragLeave(LibraryBookShelf.DraggableItem dragged) {
		removeDragDestination();
	}

	@Override
	public void onDragCanceled(LibraryBookShelf.DraggableItem dragged) {
		// Only a drag started on this row, via queryDrag, has an item to put back.
		if (dragSourceIndex >= 0) {
			final AnimationLayer layer = dragged.getLayer();
			float[] rect = { 0.0f, 0.0f, 0.0f, 0.0f };
			layer.getBounds(rect);
			float[] p = { 0.0f, 0.0f, 0.0f };
			layer.getAnchorPoint(p);
			
			ScrollLayer scroller = scrollContainer.getLayer();

			float[] pts = { rect[0] + rect[2] * p[0], rect[1] + rect[3] * p[1] };
			layer.convertPointsTo(pts, scroller);
			
			AnimationTransaction.begin().setAnimationEnabled(false);
			layer.setPosition(pts[0], pts[1], 0.0f);
			AnimationTransaction.commit();

			int srcIndex = dragSourceIndex;
			
			int dstIndex = dragDestinationIndex;
			// Putting the item back at or before the blank moves the blank one slot right.
			if (dstIndex >= srcIndex) ++dragDestinationIndex;
			dragSourceIndex = -1;

			DraggableItemImpl itemImpl = (DraggableItemImpl)dragged;
			// Reinserts the item at the slot it was detached from.
			if (!scrollContainer.attachItemAt(srcIndex, itemImpl.item)) itemImpl.needsRecycle = true;
			relayoutItems();
		}
	}

	@Override
	public void onDragMotion(LibraryBookShelf.DraggableItem dragged, float localX, float localY) {
		float[] scroll = scrollEngine.getScrollPoint();
		float dx = scroll[0], dy = scroll[1];
		dx = (float)Math.floor(dx);
		dy = (float)Math.floor(dy);
		ScrollContainer.Entry<ScrollContainer.Item> e = scrollContainer.getItemAtPoint(localX + dx, localY + dy);
		if (e != null) {
			int dstIdx = e.getIndex();
			// Over a different item, the blank moves to that item's slot; over the blank itself
			// nothing changes.
			if (dstIdx != dragDestinationIndex) {
				removeDragDestination();
				addDragDestination(dstIdx, (DraggableItem)dragged);
			}
		} else {
			// Over no item but at least 8 pixels inside the top and bottom edges, the blank goes
			// to the end of the row.
			if (rawAdapter != null && localY >= 8.0f && localY <= height - 8.0f) {
				int n = itemAdapter.getItemCount();
				if (dragDestinationIndex < 0) {
					addDragDestination(n, (DraggableItem)dragged);
				} else if (dragDestinationIndex != n - 1) {
					removeDragDestination();
					addDragDestination(n - 1, (DraggableItem)dragged);
				}
			} else {
				removeDragDestination();
			}
		}
	}
	
	@Override
	public void onHorizontalScrolled(GestureRecognizer.State state, float dx, float dy, long time) {
		switch (state) {
		// Deltas are negated because the scroll point moves opposite to the finger.
		case Began: scrollEngine.beginDrag(-dx, -dy, time); break;
		case Changed: scrollEngine.dragMotion(-dx, -dy, time); break;
		case Ended: scrollEngine.endDrag(-dx, -dy, time); break;
		default: break;
		}
	}

	@Override
	public void onSingleTapped(float localX, float localY) {
		if (staticEditMode) {
			if (listener != null) listener.onRowSingleTapped(this);
		} else {
			// Taps below the row height fall on the detail panel and are passed on in its own
			// coordinates, with height taken off y.
			if (localY > height) {
				if (currentDetail != null) currentDetail.onSingleTap(localX, localY - height);
			} else {
				float[] scroll = scrollEngine.getScrollPoint();
				float dx = scroll[0], dy = scroll[1];
				dx = (float)Math.floor(dx);
				dy = (float)Math.floor(dy);
				ScrollContainer.Item item = getItemAtPoint(localX + dx, localY + dy);
				if (item != null) {
					if (listener != null) listener.onItemSingleTapped(this, item);
				}
			}
		}
	}

	@Override
	public void onDoubleTapped(float localX, float localY) {
		if (staticEditMode) {
			if (listener != null) listener.onRowDoubleTapped(this);
		} else {
			if (localY > height) {
				if (currentDetail != null) currentDetail.onDoubleTap(localX, localY - height);
			} else {
				float[] scroll = scrollEngine.getScrollPoint();
				float dx = scroll[0], dy = scroll[1];
				dx = (float)Math.floor(dx);
				dy = (float)Math.floor(dy);
				ScrollContainer.Item item = getItemAtPoint(localX + dx, localY + dy);
				if (item != null) {
					if (listener != null) listener.onItemDoubleTapped(this, item);
				}
			}
		}
	}

	@Override
	public boolean queryLongPress(float localX, float localY) {
		// Long presses are claimed only in the detail panel below the row.
		return localY > height;
	}

	public void setCheckmarkBitmaps(Bitmap[] images) {
		checkmarkBitmaps = images;
	}

	public void setHeight(float f) {
		height = f;
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setMargin(float f) {
		margin = f;
	}

	@Override public void setTag(Object o) { tag = o; }

	private float height;
	private float margin;
	private ScrollContainer.Adapter<? extends ScrollContainer.Item> rawAdapter;

	private Listener listener;
	
	private Object tag;
	
	private boolean isSelected;
	private Bitmap[] checkmarkBitmaps = null;

	/**
	 * Adding this layer to a parent or removing it from one drives onLayerDidAppear and
	 * onLayerDidDisappear.
	 */
	private final AnimationLayer baseLayer = new AnimationLayer() {
		@Override protected void onAddedToSuperlayer(AnimationLayer superlayer) {
			super.onAddedToSuperlayer(superlayer);
			onLayerDidAppear();
		}

		@Override protected void onRemovedFromSuperlayer() {
			super.onRemovedFromSuperlayer();
			onLayerDidDisappear();
		}
	};  // 外枠
	private final AnimationLayer subbaseLayer = new AnimationLayer();

	private final BitmapLayer checkmarkLayer = new BitmapLayer();
	private final LibraryShelfnameLayer shelfnameLayer = new LibraryShelfnameLayer();
	private final ScrollContainer scrollContainer = new ScrollContainer();
	private final ScrollEngine scrollEngine = new ScrollEngine();

	private final RectF visibleRect = new RectF();
	private final RectF scrolledVisibleRect = new RectF();

	private final KeyframeAnimation wiggleAnimation = new KeyframeAnimation(
		AnimationLayer.PropertyAnimation.Target.TRANSFORM, TransformCalculator.factory
	);
	
	/**
	 * One interpolator for each of the two segments between the three keyframes.
	 */
	private static final Interpolator[] staticWiggleInterpolators = {
		new LinearInterpolator(), new LinearInterpolator(),
	};
	/**
	 * Keyframe values at times 0, 0.5 and 1, built once and shared by every instance.
	 */
	private static final KeyframeAnimation.Value[] staticWiggleValues = new KeyframeAnimation.Value[3];

	// 揺れアニメーション： +2度 → -2度 → +2度 の回転
	static {
		Matrix3D plus = new Matrix3D();
		Matrix3D minus = new Matrix3D();
		plus.preRotate(2.0f, 0.0f, 0.0f, 1.0f);
		minus.preRotate(-2.0f, 0.0f, 0.0f, 1.0f);
		staticWiggleValues[0] = new KeyframeAnimation.Value(0.0f, plus);
		staticWiggleValues[1] = new KeyframeAnimation.Value(0.5f, minus);
		staticWiggleValues[2] = new KeyframeAnimation.Value(1.0f, plus);
	}
	
	private LibraryBookItem.Detail currentDetail = null;
	
	private static final LinkedList<LibraryRowShelf> staticPool = new LinkedList<>();
	
	/**
	 * Reuses a pooled shelf if one exists; the lock matches the one recycle() takes when it
	 * returns a shelf to the pool.
	 */
	public static LibraryRowShelf obtain() {
		synchronized (staticPool) {
			if (staticPool.isEmpty()) return new LibraryRowShelf();
			else return staticPool.poll();
		}
	}
	
	public LibraryRowShelf() {
		scrollContainer.setDirection(ScrollContainer.Direction.Horizontal);
		// Padding at both ends of the horizontal item strip, passed to the container.
		scrollContainer.setEdgeMargin(30.0f);
		
		scrollEngine.setListener(new ScrollEngine.ScrollEngineListener() {
			@Override
			public void onScrollPointChanged() {
				LibraryRowShelf.this.onScrollPointChanged();
			}

			@Override
			public void onScrollFinished() {
			}
		});
		
		wiggleAnimation.setDuration(250);
		// 250 ms per cycle with a repeat count large enough to run for as long as it stays
		// attached.
		wiggleAnimation.setRepeatCount(1000000.0f);
		wiggleAnimation.setValues(staticWiggleValues);
		wiggleAnimation.setInterpolators(staticWiggleInterpolators);
	}

	public void setAdapter(ScrollContainer.Adapter<? extends ScrollContainer.Item> adapter) {
		rawAdapter = adapter;
		if (rawAdapter != null) {
			// The container always reads through itemAdapter, which adds the drag offsets on top
			// of the raw adapter.
			scrollContainer.setAdapter(itemAdapter);
		} else {
			scrollContainer.setAdapter(null);
		}
	}

	/**
	 * Index is in raw adapter terms and is mapped to container terms: a detached source before it
	 * takes one off, and a blank at or before it adds one. For example source 1, blank 3 and raw
	 * index 4 give container index 4 - 1 + 1 = 4.
	 */
	public void insertItemAt(int index) {
		int offset = 0;
		if (dragSourceIndex >= 0) {
			if (index >= dragSourceIndex) {
				offset = -1;
			} else {
				// An item inserted before the detached source pushes the source slot right.
				++dragSourceIndex;
			}
		}
		if (dragDestinationIndex >= 0) {
			if (index < dragDestinationIndex) {
				++dragDestinationIndex;
			} else {
				++offset;
			}
		}
		scrollContainer.insertItemAt(index + offset);
		relayoutItems();
	}

	/**
	 * Same mapping as insertItemAt, with the tracked drag slots moving left instead of right.
	 */
	public void deleteItemAt(int index) {
		int offset = 0;
		if (dragSourceIndex >= 0) {
			if (index >= dragSourceIndex) {
				offset = -1;
			} else {
				--dragSourceIndex;
			}
		}
		if (dragDestinationIndex >= 0) {
			if (index < dragDestinationIndex) {
				--dragDestinationIndex;
			} else {
				++offset;
			}
		}
		scrollContainer.deleteItemAt(index + offset);
		relayoutItems();
	}

	public void clear() {
		dragSourceIndex = -1;
		dragDestinationIndex = -1;
		scrollEngine.reset();
		scrollEngine.setScrollRange(0.0f, 0.0f);
		scrollContainer.clear();
		relayoutItems();
	}

	public void relayoutItems() {
		if (dragDestinationIndex < 0) {
			scrollContainer.relayoutItems(scrolledVisibleRect.left, scrolledVisibleRect.top, scrolledVisibleRect.right, scrolledVisibleRect.bottom);
		} else {
			// While the blank is shown, the layout range is widened by one blank width on each
			// side, e.g. stride 120 and margin 10 give 140 pixels.
			float w = blankItem.stride + blankItem.margin * 2.0f;
			scrollContainer.relayoutItems(scrolledVisibleRect.left - w, scrolledVisibleRect.top, scrolledVisibleRect.right + w, scrolledVisibleRect.bottom);
		}
	}

	public void reloadItems() {
		if (dragDestinationIndex < 0) {
			scrollContainer.reloadItems(scrolledVisibleRect.left, scrolledVisibleRect.top, scrolledVisibleRect.right, scrolledVisibleRect.bottom);
		} else {
			float w = blankItem.stride + blankItem.margin * 2.0f;
			scrollContainer.reloadItems(scrolledVisibleRect.left - w, scrolledVisibleRect.top, scrolledVisibleRect.right + w, scrolledVisibleRect.bottom);
		}
	}
	
	public String getShelfname() { return shelfnameLayer.getShelfname(); }
	public void setShelfname(String v) { shelfnameLayer.setShelfname(v); }

	public Drawable getShelfnameImage() { return shelfnameLayer.getBackgroundImage(); }
	public void setShelfnameImage(Drawable v) { shelfnameLayer.setBackgroundImage(v); }
	
	public void setShelfnameColor(int color) { shelfnameLayer.setShelfNameColor(color); }
	public int getShelfnameColor() { return shelfnameLayer.getShelfNameColor(); }

	public float getScrollPoint() {
		// Read from the scroll layer rather than the engine, so this is the offset actually shown.
		float[] p = scrollContainer.getLayer().getScrollPoint();
		return p[0];
	}
	
	/**
	 * Moves the engine and the layer together and shifts the visible rectangle by the unfloored
	 * value; it does not relay out items.
	 */
	public void setScrollPoint(float v) {
		scrollEngine.scrollTo(v, 0.0f);
		scrollContainer.getLayer().scrollTo(v, 0.0f);
		
		scrolledVisibleRect.set(visibleRect);
		scrolledVisibleRect.offset(v, 0.0f);
	}
	
	public void resetScrollPoint(float v) {
		// Sets the engine's point only; the layer and items follow through onScrollPointChanged if
		// the engine reports a change.
		scrollEngine.reset(v, 0.0f);
	}

	public float getScrollRange() {
		float[] sr = scrollEngine.getScrollRange();
		return sr[0];
	}

	public void setScrollRange(float v) {
		scrollEngine.setScrollRange(v, 0.0f);
	}

	public ScrollContainer.Item getTopItem() {
		return scrollContainer.getTopItem();
	}

	public int getTopItemIndex() {
		return scrollContainer.getTopItemIndex();
	}
	
	public int indexOf(ScrollContainer.Item item) {
		return scrollContainer.indexOf(item);
	}
	
	public void setItemDetail(LibraryBookItem.Detail detail) {
		// The old detail's layer is taken off this row and the detail recycled before the new one
		// replaces it.
		if (currentDetail != null && currentDetail.getLayer() != null) {
			currentDetail.getLayer().removeFromSuperlayer();
			currentDetail.recycle();
		}
		this.currentDetail = detail;
		if (detail != null) {
			AnimationLayer detailLayer = detail.getLayer();
			if (detailLayer != null) {
				// The layer is placed below the row at zero height with animation off, then given
				// its real height after the commit, so the change of height falls outside the
				// non-animated transaction.
				AnimationTransaction.begin().setAnimationEnabled(false);
				currentDetail.setVisibleWidth(visibleRect.width());
				detailLayer.setAnchorPoint(0.0f, 0.0f, 0.0f);
				detailLayer.setPosition(visibleRect.left, height, 0.0f);
				detailLayer.setBounds(0.0f, 0.0f, visibleRect.width(), 0.0f);
				baseLayer.addSublayer(detailLayer);
				AnimationTransaction.commit();
				detailLayer.setBounds(0.0f, 0.0f, visibleRect.width(), currentDetail.getHeight());
			}
		}
	}
	
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	
		// Index 1 holds the selected image and index 0 the unselected one; arrays shorter than two
		// leave the bitmap as it is.
		if (checkmarkBitmaps != null && checkmarkBitmaps.length >= 2) checkmarkLayer.setBitmap(isSelected? checkmarkBitmaps[1]: checkmarkBitmaps[0]);
	}
	
	public <E extends ScrollContainer.Item> void walkLoadedItems(final ScrollContainer.EntryWalker<E> walker) {
		scrollContainer.walkLoadedItems(new ScrollContainer.EntryWalker<E>() {
			@Override
			public boolean entry(ScrollContainer.Entry<E> entry) {
				// The blank placeholder is not passed to the caller's walker; false is returned
				// for it instead.
				boolean r = false;
				E item = entry.getItem();
				if (item instanceof BlankItem) {
					// do nothing
					r = false;
				} else {
					r = walker.entry(entry);
				}
				return r;
			}
		});
	}
	
	public void applyHopAnimation(int repeatCount, float height) {
		// Keyframes use the current position, so the hop starts and ends where the row already is.
		float[] orgPos = baseLayer.getPosition();

		KeyframeAnimation ka = new KeyframeAnimation(
			AnimationLayer.PropertyAnimation.Target.POSITION, FloatArrayCalculator.factory
		);

		ka.setDuration(500);
		ka.setRepeatCount(repeatCount);
		// Rises by height at mid-cycle and comes back, e.g. position (0, 300, 0) with height 20
		// peaks at (0, 280, 0).
		ka.setValues(new KeyframeAnimation.Value[] {
			new KeyframeAnimation.Value(0.0f, orgPos), 
			new KeyframeAnimation.Value(0.5f, new float[] { orgPos[0], orgPos[1] - height, orgPos[2] }),
			new KeyframeAnimation.Value(1.0f, orgPos),
		});
		// Slows on the way up and speeds up on the way down, like a bounce; 500 ms per hop.
		ka.setInterpolators(new Interpolator[] { new DecelerateInterpolator(), new AccelerateInterpolator() });
		baseLayer.addAnimation(ka, "hop");
	}

	/**
	 * Space the row takes in the outer list: row height plus margin, plus the detail panel's
	 * height when one is set.
	 */
	@Override public float getStride() { return currentDetail != null? height + margin + currentDetail.getHeight(): height + margin; }

	public void setTrayHeight(float v) { shelfnameLayer.setTrayHeight(v); }
	public float getTrayHeight() { return shelfnameLayer.getTrayHeight(); }
	
	@Override
	public void setVisibleRect(float x0, float y0, float x1, float y1) {
		float[] sp = scrollEngine.getScrollPoint();
		float dx = (float)Math.floor(sp[0]), dy = (float)Math.floor(sp[1]);
		
		visibleRect.set(x0, y0, x1, y1);
		// Items are laid out in scrolled space, so the visible rectangle is shifted by the floored
		// scroll point.
		scrolledVisibleRect.set(visibleRect);
		scrolledVisibleRect.offset(dx, dy);

		AnimationTransaction.begin().setAnimationEnabled(false);

		// The shelf-name tray sits at the bottom of the row, at y = height.
		shelfnameLayer.setPosition(visibleRect.left, height, 0.0f);
		shelfnameLayer.setWidth(visibleRect.width());
		
		if (currentDetail != null) currentDetail.getLayer().setPosition(visibleRect.left, height, 0.0f);

		if (staticEditMode) {
			// The checkmark is attached on the first layout in edit mode, and its bitmap is set
			// then from the current selection.
			if (checkmarkLayer.getSuperlayer() == null) {
				baseLayer.addSublayer(checkmarkLayer);
				
				if (checkmarkBitmaps != null && checkmarkBitmaps.length >= 2) checkmarkLayer.setBitmap(isSelected? checkmarkBitmaps[1]: checkmarkBitmaps[0]);
			}
			checkmarkLayer.setAnchorPoint(0.5f, 0.5f, 0.0f);
			// A square a quarter of the row height, centred in the visible width; height 200 gives
			// 50 by 50 at (width / 2, 100).
			checkmarkLayer.setBounds(0.0f, 0.0f, height / 4.0f, height / 4.0f);
			checkmarkLayer.setPosition(visibleRect.width() / 2.0f, height / 2.0f, 0.0f);
		} else {
			checkmarkLayer.removeFromSuperlayer();
		}
		
		relayoutItems();

		AnimationTransaction.commit();
	}

	@Override
	public void recycle() {
		// The listener is told before any state is cleared, so it can still read the shelf.
		if (listener != null) listener.onRecycle(this);

		AnimationTransaction.begin().setAnimationEnabled(false);
		
		baseLayer.removeFromSuperlayer();
		// Dropping all sublayers also detaches the scroll, shelf-name, checkmark and detail
		// layers; onLayerDidAppear adds the first two back the next time the shelf is shown.
		baseLayer.setSublayers(null);
		baseLayer.removeAllAnimations();
		
		shelfnameLayer.setBackgroundImage(null);
		shelfnameLayer.removeAllAnimations();
				
		ScrollLayer scrollLayer = scrollContainer.getLayer();
		scrollLayer.scrollTo(0.0f, 0.0f);
		scrollLayer.removeAllAnimations();
		scrollContainer.clear();
		
		AnimationTransaction.commit();
		
		scrollEngine.reset();
		scrollEngine.setScrollRange(0.0f, 0.0f);
		scrollContainer.setAdapter(null);
		
		rawAdapter = null;
		listener = null;
		tag = null;
		if (currentDetail != null) currentDetail.recycle();
		currentDetail = null;
		isSelected = false;
		// Resets the drag state so a reused shelf starts with no source and no blank.
		dragSourceIndex = dragDestinationIndex = -1;
		
		synchronized (staticPool) {
			staticPool.offer(this);
		}
	}
	
	private final BlankItem blankItem = new BlankItem();
	
	/**
	 * Virtual list shown to the container; rawAdapter must be non-null whenever it is used, which
	 * setAdapter ensures by installing it only then.
	 */
	private final ScrollContainer.Adapter<ScrollContainer.Item> itemAdapter = new ScrollContainer.Adapter<ScrollContainer.Item>() {
		@Override public int getItemCount() {
			int r = 0;
			// Count is the raw count, one less for a detached source and one more for the blank: 4
			// raw items with both gives 4.
			if(dragSourceIndex >= 0) r -= 1;
			if(dragDestinationIndex >= 0) ++r;
			r += rawAdapter.getItemCount();
			return r;
		}

		@Override
		public ScrollContainer.Item getItemAt(int index, ScrollContainer.Item recycle) {
			if (index == dragDestinationIndex) {
				return blankItem;
			} else {
				int i0 = 0;
				// Maps a container index back to a raw index. With source 1 and blank 3 over raw A
				// B C D: 0 gives A, 1 gives C, 2 gives D and 3 gives the blank.
				if(dragSourceIndex >= 0 && index >= dragSourceIndex) ++i0;
				if(dragDestinationIndex >= 0 && index >= dragDestinationIndex) --i0;
				return (ScrollContainer.Item)((ScrollContainer.Adapter)rawAdapter).getItemAt(index + i0, recycle);
			}
		}
	};

	private int dragSourceIndex = -1;
	private int dragDestinationIndex = -1;

	private void addDragDestination(int dstIndex, DraggableItem dragged) {
		ScrollContainer.Item item = dragged.getItem(); 
		blankItem.stride = item.getStride();
		blankItem.margin = item.getMargin();

		// A source slot at or after the new blank moves one right, since both indices share the
		// container's index space.
		if (dragSourceIndex >= dstIndex) ++dragSourceIndex;
		dragDestinationIndex = dstIndex;

		scrollContainer.insertItemAt(dragDestinationIndex);
		relayoutItems();
	}

	private void removeDragDestination() {
		if (dragDestinationIndex >= 0) {
			int srcIndex = dragSourceIndex;
			int dstIndex = dragDestinationIndex;

			// Taking out a blank that was before the source moves the source slot one left.
			if (srcIndex > dstIndex) --dragSourceIndex;
			dragDestinationIndex = -1;

			scrollContainer.deleteItemAt(dstIndex);
			relayoutItems();
		}
	}
	
	private ScrollContainer.Item getItemAtPoint(float globalX, float globalY) {
		ScrollContainer.Entry<ScrollContainer.Item> e = scrollContainer.getItemAtPoint(globalX, globalY);
		return e != null? e.getItem(): null;
	}

	private void onLayerDidAppear() {
		ScrollLayer scrollLayer = scrollContainer.getLayer();
		// Layers are added lazily each time this row appears, because recycle() removes all
		// sublayers.
		if (scrollLayer.getSuperlayer() == null) baseLayer.addSublayer(scrollLayer);
		
		if (shelfnameLayer.getSuperlayer() == null) {
			shelfnameLayer.setAnchorPoint(0.0f, 0.0f, 0.0f);
			baseLayer.addSublayer(shelfnameLayer);
		}
		
		if (listener != null) listener.onDataDidAppear(this);
	}

	private void onLayerDidDisappear() {
		if (listener != null) listener.onDataDidDisappear(this);
	}

	private void onScrollPointChanged() {
		float[] sp = scrollEngine.getScrollPoint();
		// Floored, so items and the scroll layer sit on whole pixels.
		float dx = (float)Math.floor(sp[0]), dy = (float)Math.floor(sp[1]);

		scrolledVisibleRect.set(visibleRect);
		scrolledVisibleRect.offset(dx, dy);

		AnimationTransaction.begin().setAnimationEnabled(false);
		
		relayoutItems();
		ScrollLayer scroller = scrollContainer.getLayer();
		scroller.scrollTo(dx, dy);
		
		AnimationTransaction.commit();
		
		// true marks this as a soft invalidate coming from scrolling.
		if (listener != null) listener.onInvalidate(this, true);
	}
}
