/*
 * Shows one library shelf row: a shelf-name tray above a grid of book items, an optional detail
 * panel under the grid, and a checkmark while edit mode is on. The grid never reads the caller's
 * adapter directly. It reads itemAdapter, which hides the item being dragged (dragSourceIndex) and
 * shows a BlankItem placeholder at dragDestinationIndex, so grid positions and adapter positions
 * differ while a drag is running. A drag goes queryDrag (detach the source), then
 * onDragEnter/onDragMotion (move the blank), then onDragDrop (put the item in the blank's slot) or
 * onDragCanceled (reattach it). Rows come from obtain() and return to staticPool through
 * recycle(). Edit mode is a static field of LibraryRowShelf, not per-row state.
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

public final class LibraryGridShelf implements LibraryBookShelf.RowItem {

	/**
	 * Taps go to the row callbacks in edit mode and to the item callbacks otherwise; the appear
	 * and disappear callbacks follow baseLayer joining or leaving a superlayer.
	 */
	public static interface Listener {
		public void onDataDidAppear(LibraryGridShelf tray);

		public void onDataDidDisappear(LibraryGridShelf tray);

		public void onRecycle(LibraryGridShelf tray);

		public void onInvalidate(LibraryGridShelf tray, boolean relayout);

		public void onItemSingleTapped(LibraryGridShelf tray,
				ScrollContainer.Item item);

		public void onItemDoubleTapped(LibraryGridShelf tray,
				ScrollContainer.Item item);

		public void onRowSingleTapped(LibraryGridShelf tray);

		public void onRowDoubleTapped(LibraryGridShelf tray);
	}

	/**
	 * getDestinationItemIndex stays -1 unless onDragDrop placed the item; getSourceItemIndex is
	 * the grid position the item was taken from.
	 */
	public static interface DraggableItem extends LibraryBookShelf.DraggableItem {

		public ScrollContainer.Item getItem();

		public int getDestinationItemIndex();

		public int getSourceItemIndex();
	}

	/**
	 * recycle() adds rows and obtain() takes them; both lock on the list itself.
	 */
	private static final LinkedList<LibraryGridShelf> staticPool = new LinkedList<LibraryGridShelf>();
	/**
	 * Only writes the shared flag; a row shows or hides its checkmark at its next setVisibleRect
	 * call.
	 */
	public static void setEditMode(boolean editMode)
	{
		jp.co.sydatra.base.ebook.view.library.shelf.LibraryRowShelf.staticEditMode = editMode;
	}
	public static boolean isEditMode()
	{
		return jp.co.sydatra.base.ebook.view.library.shelf.LibraryRowShelf.staticEditMode;
	}
	/**
	 * The grid and tray sublayers are attached here when the layer is first shown, not in the
	 * constructor, and the listener hears each attach and detach.
	 */
	private final AnimationLayer baseLayer = new AnimationLayer() {
		@Override
		protected void onAddedToSuperlayer(AnimationLayer newSuperlayer) {
			super.onAddedToSuperlayer(newSuperlayer);

			onLayerDidAppear();
		}

		@Override
		protected void onRemovedFromSuperlayer() {
			super.onRemovedFromSuperlayer();

			onLayerDidDisappear();
		}
	};

	private final BitmapLayer checkmarkLayer = new BitmapLayer();
	private final LibraryShelfnameLayer shelfnameLayer = new LibraryShelfnameLayer();
	private final GridContainer gridContainer = new GridContainer();
	private final RectF visibleRect = new RectF();

	private Listener listener;
	private float height = 0;
	private float margin = 0;
	private Object tag;
	private LibraryBookItem.Detail currentDetail = null;
	private ScrollContainer.Adapter<? extends ScrollContainer.Item> rawAdapter;
	private boolean isSelected;

	/**
	 * Position of the hidden dragged item, counted in a list that still holds it and the blank; -1
	 * when no drag started here.
	 */
	private int dragSourceIndex = -1;
	/**
	 * Grid position of the blank placeholder; -1 when none is shown.
	 */
	private int dragDestinationIndex = -1;

	private Bitmap[] checkmarkBitmaps = null;

	private final BlankItem blankItem = new BlankItem();

	/**
	 * Raw A,B,C,D with B hidden (source 1) and the blank at 0: adding the blank raised source to
	 * 2, so the grid sees blank,A,C,D, and getItemAt(2) gets +1 and -1, giving raw 2 (C).
	 */
	private final ScrollContainer.Adapter<GridContainer.Item> itemAdapter = new ScrollContainer.Adapter<GridContainer.Item>() {

		@Override
		public int getItemCount() {
			int delta = 0;

			if (dragSourceIndex >= 0) {
				delta -= 1;
			}

			if (dragDestinationIndex >= 0) {
				delta += 1;
			}

			return rawAdapter.getItemCount() + delta;
		}

		@Override
		public GridContainer.Item getItemAt(int index, GridContainer.Item recyclableObject) {
			if (index == dragDestinationIndex) {
				return blankItem;
			}

			int delta = 0;

			if (dragSourceIndex >= 0 && index >= dragSourceIndex) {
				delta += 1;
			}

			if (dragDestinationIndex >= 0 && index >= dragDestinationIndex) {
				delta -= 1;
			}

			// Raw cast because the wildcard adapter type cannot accept recyclableObject directly.
			return (GridContainer.Item) ((ScrollContainer.Adapter) rawAdapter).getItemAt(index + delta, recyclableObject);
		}
	};

	public LibraryGridShelf() {
		// The grid's edge margin is tray height plus 30; setTrayHeight keeps the two in step.
		gridContainer.setEdgeMargin(shelfnameLayer.getTrayHeight() + 30f);

		shelfnameLayer.setShadowVisible(false);
	}

	/**
	 * A non-null adapter is always reached through the itemAdapter wrapper, so the drag offsets
	 * apply to it.
	 */
	public void setAdapter(ScrollContainer.Adapter<? extends GridContainer.Item> adapter) {
		rawAdapter = adapter;

		if (adapter != null) {
			gridContainer.setAdapter(itemAdapter);
		} else {
			gridContainer.setAdapter(null);
		}
	}

	/**
	 * Turns an adapter index into a grid position and moves the drag markers that sit after it.
	 * Example: inserting at 3 while source is 1 and no blank is shown makes the grid insert at 2.
	 */
	public void insertItemAt(int index) {
		int indexCorrection = 0;

		if (dragSourceIndex >= 0) {
			if (index < dragSourceIndex) {
				++dragSourceIndex;
			} else {
				--indexCorrection;
			}
		}

		if (dragDestinationIndex >= 0) {
			if (index < dragDestinationIndex) {
				++dragDestinationIndex;
			} else {
				++indexCorrection;
			}
		}

		gridContainer.insertItemAt(index + indexCorrection);

		relayoutItems();
	}

	/**
	 * Mirror of insertItemAt: markers after the deleted index move down, and the grid position is
	 * shifted by the hidden item and the blank.
	 */
	public void deleteItemAt(int index) {
		int indexCorrection = 0;

		if (dragSourceIndex >= 0) {
			if (index < dragSourceIndex) {
				--dragSourceIndex;
			} else {
				--indexCorrection;
			}
		}

		if (dragDestinationIndex >= 0) {
			if (index < dragDestinationIndex) {
				--dragDestinationIndex;
			} else {
				++indexCorrection;
			}
		}

		gridContainer.deleteItemAt(index + indexCorrection);
		relayoutItems();
	}

	/**
	 * Drag markers are dropped before the grid is emptied, so itemAdapter stops offsetting at
	 * once.
	 */
	public void clear() {
		dragSourceIndex = dragDestinationIndex = -1;
		gridContainer.clear();
		relayoutItems();
	}

	public void relayoutItems() {
		gridContainer.relayoutItems(visibleRect.left, visibleRect.top, visibleRect.right, visibleRect.bottom);
	}

	public void reloadItems() {
		gridContainer.reloadItems(visibleRect.left, visibleRect.top, visibleRect.right, visibleRect.bottom);
	}

	public float getCellWidth() {
		return gridContainer.getCellWidth();
	}

	public void setCellWidth(float value) {
		gridContainer.setCellWidth(value);
	}

	public float getCellMargin() {
		return gridContainer.getCellMargin();
	}

	public void setCellMargin(float margin) {
		gridContainer.setCellMargin(margin);
	}

	public int getRowColumns() {
		return gridContainer.getRowColumns();
	}

	public String getShelfname() {
		return shelfnameLayer.getShelfname();
	}

	public void setShelfname(String name) {
		shelfnameLayer.setShelfname(name);
	}

	public Drawable getShelfnameImage() {
		return shelfnameLayer.getBackgroundImage();
	}

	public void setShelfnameImage(Drawable image) {
		shelfnameLayer.setBackgroundImage(image);
	}

	public void setShelfnameColor(int color) {
		shelfnameLayer.setShelfNameColor(color);
	}

	public int getShelfnameColor() {
		return shelfnameLayer.getShelfNameColor();
	}

	public void setShelfnameLineColor(int color) {
		shelfnameLayer.setSectionLine(color);
	}

	public void setTrayHeight(float height) {
		shelfnameLayer.setTrayHeight(height);
		gridContainer.setEdgeMargin(height + 30f);
	}

	public float getTrayHeight() {
		return shelfnameLayer.getTrayHeight();
	}

	/**
	 * The flag is stored even when no bitmaps are set, so setVisibleRect can apply it later; index
	 * 1 is the selected image, 0 the unselected.
	 */
	public void setSelected(boolean selected)
	{
		isSelected = selected;

		if (checkmarkBitmaps == null || checkmarkBitmaps.length < 2)
		{
			return;
		}

		checkmarkLayer.setBitmap(selected ? checkmarkBitmaps[1] : checkmarkBitmaps[0]);
	}

	public ScrollContainer.Item getTopItem()
	{
		return gridContainer.getTopItem();
	}

	public int indexOf(GridContainer.Item item)
	{
		return gridContainer.indexOf(item);
	}
	public int getTopItemIndex()
	{
		return gridContainer.getTopItemIndex();
	}

	/**
	 * The old detail's layer is removed and recycled only when it has a layer. The new layer is
	 * placed at zero height inside a no-animation transaction, and only its final height is set
	 * after the commit.
	 */
	public void setItemDetail(LibraryBookItem.Detail detail) {
		if (currentDetail != null && currentDetail.getLayer() != null) {
			currentDetail.getLayer().removeFromSuperlayer();
			currentDetail.recycle();
		}

		currentDetail = detail;

		if (detail != null) {
			AnimationLayer layer = detail.getLayer();

			if (layer != null) {
				AnimationTransaction.begin().setAnimationEnabled(false);

				currentDetail.setVisibleWidth(visibleRect.width());

				layer.setAnchorPoint(0f, 0f, 0f);
				layer.setPosition(visibleRect.left, currentDetail.getItemPosition(), 0f);
				layer.setBounds(0f, 0f, visibleRect.width(), 0f);

				baseLayer.addSublayer(layer);

				AnimationTransaction.commit();

				layer.setBounds(0f, 0f, visibleRect.width(), currentDetail.getHeight());
			}
		}
	}

	/**
	 * The placeholder is answered with false and never reaches the caller's walker.
	 */
	public <E extends GridContainer.Item> void walkLoadedItems(final ScrollContainer.EntryWalker<E> walker) {
		gridContainer.walkLoadedItems(new ScrollContainer.EntryWalker<E>() {

			@Override
			public boolean entry(ScrollContainer.Entry<E> entry) {
				GridContainer.Item item = entry.getItem();

				if (item instanceof BlankItem) {
					return false;
				}

				return walker.entry(entry);
			}
		});
	}

	/**
	 * Three keyframes move from rest up by hopHeight and back, with a decelerating rise and an
	 * accelerating fall. Example: rest y 100 and hopHeight 20 give a peak y of 80. Adding another
	 * animation under the key "hop" uses the same key.
	 */
	public void applyHopAnimation(int repeatCount, float hopHeight) {
		float[] restPos = baseLayer.getPosition();

		KeyframeAnimation animation = new KeyframeAnimation(AnimationLayer.PropertyAnimation.Target.POSITION, FloatArrayCalculator.factory);

		animation.setDuration(500);
		animation.setRepeatCount(repeatCount);

		animation.setValues(new KeyframeAnimation.Value[] {
				new KeyframeAnimation.Value(0f, restPos),
				new KeyframeAnimation.Value(0.5f, new float[] { restPos[0], restPos[1] - hopHeight, restPos[2] }),
				new KeyframeAnimation.Value(1f, restPos),
		});

		animation.setInterpolators(new Interpolator[] {
				new DecelerateInterpolator(),
				new AccelerateInterpolator()
		});

		baseLayer.addAnimation(animation, "hop");
	}

	// ----
	// LibraryBookShelf.RowItem

	@Override
	public float getStride() {
		// Row height plus margin, plus the detail height when a detail is open. Example: 200 + 10
		// + 150 = 360.
		return currentDetail != null ? height + margin + currentDetail.getHeight() : height + margin;
	}

	/**
	 * All placement here runs without animation. The checkmark is a square twice the tray height,
	 * centred at (width - 2*tray, tray/2). Example: tray 20 and width 600 give a 40x40 mark at
	 * (560, 10).
	 */
	@Override
	public void setVisibleRect(float left, float top, float right, float bottom) {
		visibleRect.set(left, top, right, bottom);

		AnimationTransaction.begin().setAnimationEnabled(false);

		final float trayHeight = shelfnameLayer.getTrayHeight();
		shelfnameLayer.setPosition(visibleRect.left, trayHeight, 0f);
		shelfnameLayer.setWidth(visibleRect.width());

		if (jp.co.sydatra.base.ebook.view.library.shelf.LibraryRowShelf.staticEditMode) {
			// The bitmap is set only when the checkmark is first attached; later changes come
			// through setSelected.
			if (checkmarkLayer.getSuperlayer() == null) {
				baseLayer.addSublayer(checkmarkLayer);

				if (checkmarkBitmaps != null && checkmarkBitmaps.length >= 2)
				{
					checkmarkLayer.setBitmap(isSelected ? checkmarkBitmaps[1] : checkmarkBitmaps[0]);
				}
			}

			checkmarkLayer.setAnchorPoint(0.5f, 0.5f, 0f);
			checkmarkLayer.setBounds(0, 0, trayHeight * 2f, trayHeight * 2f);
			checkmarkLayer.setPosition(visibleRect.width() - trayHeight * 2f, trayHeight / 2, 0f);
		} else {
			checkmarkLayer.removeFromSuperlayer();
		}

		relayoutItems();

		AnimationTransaction.commit();
	}

	/**
	 * The listener is told first, while tag and adapter are still set. Layers are reset without
	 * animation and the row joins the pool last. Height, margin, selection, checkmark bitmaps and
	 * shelf name are not reset here.
	 */
	@Override
	public void recycle() {
		if (listener != null) {
			listener.onRecycle(this);
		}

		AnimationTransaction.begin().setAnimationEnabled(false);

		baseLayer.removeFromSuperlayer();
		baseLayer.setSublayers(null);
		baseLayer.removeAllAnimations();

		shelfnameLayer.setBackgroundImage(null);
		shelfnameLayer.removeAllAnimations();

		ScrollLayer scrollLayer = gridContainer.getLayer();
		scrollLayer.scrollTo(0f, 0f);
		scrollLayer.removeAllAnimations();
		gridContainer.clear();

		AnimationTransaction.commit();

		gridContainer.setAdapter(null);
		this.rawAdapter = null;
		listener = null;
		tag = null;
		currentDetail = null;
		dragSourceIndex = dragDestinationIndex = -1;

		synchronized (staticPool) {
			staticPool.offer(this);
		}
	}

	@Override
	public boolean queryLongPress(float x, float y) {
		if (currentDetail != null) {
			return currentDetail.getItemPosition() <= y && y < currentDetail.getItemPosition() + currentDetail.getHeight();
		}

		return y > height;
	}

	/**
	 * Runs the same checks as queryDrag but leaves the grid and the drag markers untouched. It
	 * refuses edit mode, the detail band, the tray strip, empty points and the blank.
	 */
	@Override
	public LibraryBookShelf.DraggableItem provisionDrag(float x, float y) {
		boolean isInDetail = currentDetail != null && currentDetail.getItemPosition() <= y && y < currentDetail.getItemPosition() + currentDetail.getHeight();

		if (jp.co.sydatra.base.ebook.view.library.shelf.LibraryRowShelf.staticEditMode || isInDetail || y <= shelfnameLayer.getTrayHeight()) {
			return null;
		}

		ScrollContainer.Entry<GridContainer.Item> src = gridContainer.getItemAtPoint(x, y);
		if (src == null) {
			return null;
		}

		GridContainer.Item item = src.getItem();
		if (item == null) {
			return null;
		}

		int srcIndex = src.getIndex();
		if (srcIndex == dragDestinationIndex) {
			return null;
		}

		return new DraggableItemImpl(item, srcIndex);
	}

	@Override
	public LibraryBookShelf.DraggableItem queryDrag(float x, float y) {
		boolean isInDetail = currentDetail != null && currentDetail.getItemPosition() <= y && y < currentDetail.getItemPosition() + currentDetail.getHeight();

		if (jp.co.sydatra.base.ebook.view.library.shelf.LibraryRowShelf.staticEditMode || isInDetail || y <= shelfnameLayer.getTrayHeight()) {
			return null;
		}

		ScrollContainer.Entry<GridContainer.Item> src = gridContainer.getItemAtPoint(x, y);
		if (src == null) {
			return null;
		}

		GridContainer.Item item = src.getItem();
		if (item == null) {
			return null;
		}

		int srcIndex = src.getIndex();
		if (srcIndex == dragDestinationIndex) {
			return null;
		}

		// Taking the source out moves a later blank down one. Example: blank at 4, source 2, so
		// the blank becomes 3.
		if (dragDestinationIndex >= srcIndex) {
			--dragDestinationIndex;
		}

		dragSourceIndex = srcIndex;
		gridContainer.detachItemAt(srcIndex);
		relayoutItems();

		return new DraggableItemImpl(item, srcIndex);
	}

	/**
	 * The dragged layer's anchor point is taken from its bounds, converted into scroll-layer
	 * coordinates and set as its position without animation, so it rejoins the grid where it is
	 * drawn. The blank adjustment undoes the one made in queryDrag.
	 */
	@Override
	public void onDragCanceled(LibraryBookShelf.DraggableItem item) {
		if (dragSourceIndex < 0) {
			return;
		}

		AnimationLayer draggingItemLayer = item.getLayer();

		float[] bounds = new float[] { 0f, 0f, 0f, 0f };
		draggingItemLayer.getBounds(bounds);

		float[] anchorPoint = new float[] { 0f, 0f, 0f };
		draggingItemLayer.getAnchorPoint(anchorPoint);

		ScrollLayer scrollLayer = gridContainer.getLayer();
		float[] points = new float[] { bounds[0] + bounds[2] * anchorPoint[0], bounds[1] + bounds[3] * anchorPoint[1] };
		draggingItemLayer.convertPointsTo(points, scrollLayer);

		AnimationTransaction.begin().setAnimationEnabled(false);
		draggingItemLayer.setPosition(points[0], points[1], 0f);
		AnimationTransaction.commit();

		DraggableItemImpl src = (DraggableItemImpl) item;
		int srcIndex = dragSourceIndex;

		if (dragDestinationIndex >= srcIndex) {
			++dragDestinationIndex;
		}

		dragSourceIndex = -1;

		// When the grid refuses the item, needsRecycle makes DraggableItemImpl.recycle release it.
		if (!gridContainer.attachItemAt(srcIndex, src.item)) {
			src.needsRecycle = true;
		}

		relayoutItems();
	}

	/**
	 * A final motion step first sets the blank under the drop point, and the drop fails when no
	 * blank results. The item replaces the blank and the index is recorded in dstIndex;
	 * dragSourceIndex stays set until onDragAccepted clears it.
	 */
	@Override
	public boolean onDragDrop(LibraryBookShelf.DraggableItem item, float x, float y) {
		onDragMotion(item, x, y);

		if (dragDestinationIndex < 0) {
			return false;
		}

		AnimationLayer draggingItemLayer = item.getLayer();

		float[] bounds = new float[] { 0f, 0f, 0f, 0f };
		draggingItemLayer.getBounds(bounds);

		float[] anchorPoint = new float[] { 0f, 0f, 0f };
		draggingItemLayer.getAnchorPoint(anchorPoint);

		ScrollLayer scrollLayer = gridContainer.getLayer();
		float[] points = new float[] { bounds[0] + bounds[2] * anchorPoint[0], bounds[1] + bounds[3] * anchorPoint[1] };
		draggingItemLayer.convertPointsTo(points, scrollLayer);

		AnimationTransaction.begin().setAnimationEnabled(false);
		draggingItemLayer.setPosition(points[0], points[1], 0f);
		AnimationTransaction.commit();

		DraggableItemImpl src = (DraggableItemImpl) item;
		int dstIndex = dragDestinationIndex;

		if (!gridContainer.replaceItemAt(dstIndex, src.item)) {
			src.needsRecycle = true;
		}

		relayoutItems();

		dragDestinationIndex = -1;
		src.dstIndex = dstIndex;

		return true;
	}

	@Override
	public void onDragAccepted(LibraryBookShelf.DraggableItem item) {
		if (dragSourceIndex >= 0) {
			dragSourceIndex = -1;
		}
	}

	@Override
	public void onDragEnter(LibraryBookShelf.DraggableItem item, float x, float y) {
		onDragMotion(item, x, y);
	}

	@Override
	public void onDragLeave(LibraryBookShelf.DraggableItem item) {
		removeDragDestination();
	}

	/**
	 * Over an item, the blank moves there. Away from any item, points within 8 of the row's top or
	 * bottom drop the blank, and others move it to the end. Example: five items and the blank at 2
	 * give a count of 6, so the blank is removed and added again at 5.
	 */
	@Override
	public void onDragMotion(LibraryBookShelf.DraggableItem item, float x, float y) {
		ScrollContainer.Entry<GridContainer.Item> entry = gridContainer.getItemAtPoint(x, y);

		if (entry != null) {
			int index = entry.getIndex();

			if (index != dragDestinationIndex) {
				removeDragDestination();
				addDragDestination(index, (DraggableItem) item);
			}
		} else if (this.rawAdapter != null) {
			if (y < 8f || y > height - 8f) {
				removeDragDestination();
				return;
			}

			int index = itemAdapter.getItemCount();

			if (dragDestinationIndex < 0) {
				addDragDestination(index, (DraggableItem) item);
			} else if (dragDestinationIndex != index - 1) {
				removeDragDestination();
				addDragDestination(index - 1, (DraggableItem) item);
			}
		} else {
			removeDragDestination();
		}
	}

	@Override
	public void onHorizontalScrolled(GestureRecognizer.State state, float dx, float dy, long duration) {
		// nop.
	}

	@Override
	public ScrollEngine getScrollEngine() {
		return null;
	}

	/**
	 * In edit mode the whole row is the target. Otherwise a tap in the detail band is passed on
	 * with y made relative to the band's top.
	 */
	@Override
	public void onSingleTapped(float x, float y) {
		if (jp.co.sydatra.base.ebook.view.library.shelf.LibraryRowShelf.staticEditMode) {
			if (listener != null) {
				listener.onRowSingleTapped(this);
			}
		} else {
			boolean isInDetail = currentDetail != null && currentDetail.getItemPosition() <= y && y < currentDetail.getItemPosition() + currentDetail.getHeight();

			if (isInDetail) {
				currentDetail.onSingleTap(x, y - currentDetail.getItemPosition());
			} else {
				GridContainer.Item item = getItemAtPoint(x, y);
				if (item != null && listener != null) {
					listener.onItemSingleTapped(this, item);
				}
			}
		}
	}

	@Override
	public void onDoubleTapped(float x, float y) {
		if (jp.co.sydatra.base.ebook.view.library.shelf.LibraryRowShelf.staticEditMode) {
			if (listener != null) {
				listener.onRowDoubleTapped(this);
			}
		} else {
			boolean isInDetail = currentDetail != null && currentDetail.getItemPosition() <= y && y < currentDetail.getItemPosition() + currentDetail.getHeight();

			if (isInDetail) {
				currentDetail.onDoubleTap(x, y - currentDetail.getItemPosition());
			} else {
				GridContainer.Item item = getItemAtPoint(x, y);
				if (item != null && listener != null) {
					listener.onItemDoubleTapped(this, item);
				}
			}
		}
	}

	@Override
	public AnimationLayer getLayer() {
		return baseLayer;
	}

	@Override
	public Object getTag() {
		return tag;
	}

	@Override
	public void setTag(Object value) {
		tag = value;
	}

	// ----
	// LibraryGridShelf (public)

	public static LibraryGridShelf obtain() {
		synchronized (staticPool) {
			if (staticPool.isEmpty()) {
				return new LibraryGridShelf();
			} else {
				return staticPool.poll();
			}
		}
	}

	public ScrollContainer.Adapter<? extends ScrollContainer.Item> getAdapter() {
		return rawAdapter;
	}

	public Bitmap[] getCheckmarkBitmaps() {
		return checkmarkBitmaps;
	}

	public float getHeight() {
		return height;
	}

	public LibraryBookItem.Detail getItemDetail() {
		return currentDetail;
	}

	public Listener getListener() {
		return listener;
	}

	@Override
	public float getMargin() {
		return margin;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setCheckmarkBitmaps(Bitmap[] checkmarkBitmaps) {
		this.checkmarkBitmaps = checkmarkBitmaps;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setMargin(float margin) {
		this.margin = margin;
	}

	// ----
	// LibraryGridShelf (private)

	private void addDragDestination(int index, DraggableItem item) {
		ScrollContainer.Item containerItem = item.getItem();

		blankItem.stride = containerItem.getStride();
		blankItem.margin = containerItem.getMargin();

		if (dragSourceIndex >= index) {
			++dragSourceIndex;
		}

		dragDestinationIndex = index;
		gridContainer.insertItemAt(index);
		relayoutItems();
	}

	/**
	 * The index is cleared before the grid delete, so any itemAdapter query made during the delete
	 * already leaves the blank out; a source after the blank moves down one.
	 */
	private void removeDragDestination() {
		if (dragDestinationIndex >= 0) {
			if (dragSourceIndex > dragDestinationIndex) {
				--dragSourceIndex;
			}

			int index = dragDestinationIndex;
			dragDestinationIndex = -1;
			gridContainer.deleteItemAt(index);
			relayoutItems();
		}
	}

	private GridContainer.Item getItemAtPoint(float x, float y) {
		ScrollContainer.Entry<GridContainer.Item> entry = gridContainer.getItemAtPoint(x, y);

		if (entry != null) {
			return entry.getItem();
		}

		return null;
	}

	/**
	 * Checks on getSuperlayer stop a second attach when the layer is shown again; recycle()
	 * empties the sublayers, so a pooled row attaches them afresh.
	 */
	private void onLayerDidAppear() {
		ScrollLayer scrollLayer = gridContainer.getLayer();

		if (scrollLayer.getSuperlayer() == null) {
			baseLayer.addSublayer(scrollLayer);
		}

		if (shelfnameLayer.getSuperlayer() == null) {
			shelfnameLayer.setAnchorPoint(0f, 0f, 0f);
			baseLayer.addSublayer(shelfnameLayer);
		}

		if (listener != null) {
			listener.onDataDidAppear(this);
		}
	}

	private void onLayerDidDisappear() {
		if (listener != null) {
			listener.onDataDidDisappear(this);
		}
	}

	/**
	 * Placeholder with no content; its stride also serves as the vertical stride, and its tag is
	 * always null.
	 */
	private static class BlankItem implements GridContainer.Item {

		public float stride = 0f;
		public float margin = 0f;
		public AnimationLayer layer = new AnimationLayer();

		@Override
		public void recycle() {
			layer.removeFromSuperlayer();
			layer.setSublayers(null);
			layer.removeAllAnimations();
		}

		@Override
		public AnimationLayer getLayer() {
			return layer;
		}

		@Override
		public float getMargin() {
			return margin;
		}

		@Override
		public float getStride() {
			return stride;
		}

		@Override
		public Object getTag() {
			return null;
		}

		@Override
		public void setTag(Object value) {
			// nop.
		}

		@Override
		public float getVerticalStride() {
			return stride;
		}

		@Override
		public void setVisibleRect(float x, float y, float width, float height) {
			// nop.
		}
	}

	/**
	 * Holds the dragged grid item between drag callbacks; needsRecycle marks an item that the grid
	 * would not take back.
	 */
	private static class DraggableItemImpl implements DraggableItem {

		public GridContainer.Item item;
		public int srcIndex;
		public int dstIndex = -1;
		public boolean needsRecycle = false;

		public DraggableItemImpl(GridContainer.Item item, int srcIndex) {
			this.item = item;
			this.srcIndex = srcIndex;
		}

		/**
		 * Releases the item only when the grid refused it, then clears every field so the object
		 * holds nothing.
		 */
		@Override
		public void recycle() {
			if (needsRecycle && item != null) {
				item.recycle();
			}

			needsRecycle = false;
			item = null;
			srcIndex = dstIndex = -1;
		}

		@Override
		public AnimationLayer getLayer() {
			return item.getLayer();
		}

		@Override
		public int getDestinationItemIndex() {
			return dstIndex;
		}

		@Override
		public ScrollContainer.Item getItem() {
			return item;
		}

		@Override
		public int getSourceItemIndex() {
			return srcIndex;
		}
	}
}
