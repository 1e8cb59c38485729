/*
 * Lays out adapter items as a vertically scrolling grid on a ScrollLayer and keeps loaded only the
 * rows that overlap the band from originY to height. Loaded items are held as ItemEntry records in
 * ascending adapter-index order. Row height is the largest vertical stride in the row, and the gap
 * between two rows is the larger of their largest item margins. A full reload discards everything
 * and measures rows from index 0 down to the first visible one. A relayout instead repositions the
 * loaded rows, drops rows that left the band, and loads new rows above and below. Both paths then
 * report each item's visible rectangle. Entries are recycled through a static pool, while the
 * insert, delete, attach and detach methods shift the indices of loaded entries to follow adapter
 * changes.
 */
package jp.co.sydatra.base.ebook.view.library.shelf;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import jp.co.sydatra.base.ebook.view.library.layer.ScrollLayer;
import jp.co.sydatra.ebook.animation.AnimationLayer;

public class GridContainer {
	/**
	 * Cell height is width times this ratio; with the default width of 200 it is 280. Only the hit
	 * test uses cell height.
	 */
	public static final float CELL_ASPECT_RATIO = 1.4f;

	/**
	 * The vertical stride is the height this item adds to its row; the row takes the largest
	 * stride of its items.
	 */
	public interface Item extends ScrollContainer.Item {
		float getVerticalStride();
	}

	private ScrollContainer.Adapter<Item> itemAdapter;

	private final ScrollLayer scrollLayer;

	private final LinkedList<ItemEntry> items;
	/**
	 * Its head item, when present, is handed to the adapter for reuse by getRecycledItem.
	 */
	private final Queue<Item> itemPool;

	/**
	 * Margin above the first row. Only a full reload uses it, comparing it with the first row's
	 * item margins.
	 */
	private float edgeMargin;
	/**
	 * Top y of the first loaded row. If it is not above height, relayout falls back to a full
	 * reload.
	 */
	private float entireHeadLine;
	private int rowColumns;
	private float cellWidth;
	private float cellHeight;
	private float cellMargin;

	/**
	 * Scratch buffers shared by all methods. The lists from loadRowItems and getRowItemEntries
	 * stay valid only until the next call of the same method.
	 */
	private final float[] workBuffer;
	private final List<Item> itemBuffer;
	private final List<ItemEntry> itemEntryBuffer;

	/**
	 * Column count is how many cell-plus-margin widths fit, at least 1. Example: a width of 650
	 * with cell 200 and margin 10 gives 650 / 210 = 3.09, so 3 columns. A width of 100 gives 0,
	 * which is raised to 1.
	 */
	public static int calcRowColumns(final float cellWidth, final float cellMargin, final float containerWidth) {
		int rowColumns = (int) (containerWidth / (cellWidth + cellMargin));
		if (rowColumns < 1) { rowColumns = 1; }
		return rowColumns;
	}

	public GridContainer() {
		scrollLayer = new ScrollLayer();

		items = new LinkedList<ItemEntry>();
		itemPool = new LinkedList<Item>();

		edgeMargin = 0.0f;
		entireHeadLine = 0.0f;
		rowColumns = 1;
		cellWidth = 200.0f;
		cellHeight = cellWidth * CELL_ASPECT_RATIO;
		cellMargin = 0.0f;

		workBuffer = new float[] { 0.0f, 0.0f, 0.0f };
		itemBuffer = new ArrayList<Item>();
		itemEntryBuffer = new ArrayList<ItemEntry>();
	}

	public void setAdapter(final ScrollContainer.Adapter<? extends Item> itemAdapter) {
		// The adapter is cast to the wildcard-free type so it can return base Items. Clearing
		// recycles every entry loaded from the previous adapter.
		this.itemAdapter = (ScrollContainer.Adapter<Item>) itemAdapter;
		clear();
	}

	/**
	 * Loaded items are in index order, so the first one whose root-layer y is not negative is the
	 * top visible item. Returns null when nothing is loaded or every item sits above the root
	 * origin.
	 */
	public Item getTopItem() {
		final float[] tmp = workBuffer;
		for (int i = 0; i < items.size(); ++i) {
			final Item item = items.get(i).item;

			// アイテムの座標を取得
			item.getLayer().getPosition(tmp);
			// ルートレイヤーの座標系に変換
			item.getLayer().convertPointsTo(tmp, item.getLayer().getRootlayer());

			if (tmp[1] >= 0) { return item; }
		}

		return null;
	}

	/**
	 * Returns the adapter index of a loaded item. A null or unloaded item also yields 0, the same
	 * value as index 0.
	 */
	public int indexOf(final Item item) {
		if (item != null) {
			for (int i = 0; i < items.size(); ++i) {
				if (items.get(i).item == item) { return items.get(i).index; }
			}
		}

		return 0;
	}

	public int getTopItemIndex() {
		return indexOf(getTopItem());
	}

	/**
	 * Unlike getTopItem, the position is not converted to root coordinates, so x and y must be in
	 * the scroll layer's space. The hit box is one cell, with edges inclusive.
	 */
	public ScrollContainer.Entry<Item> getItemAtPoint(final float x, final float y) {
		final float[] tmp = workBuffer;

		for (int i = 0; i < items.size(); ++i) {
			final ScrollContainer.Entry<Item> entry = items.get(i);
			final Item item = entry.getItem();

			item.getMargin();

			// アイテムの座標を取得
			item.getLayer().getPosition(tmp);
			// シェルフ領域のRECTに含まれているか
			if (x >= tmp[0] && x <= tmp[0] + cellWidth && y >= tmp[1] && y <= tmp[1] + cellHeight) {
				return entry;
			}
		}

		return null;
	}

	/**
	 * Walks backward so the entry inserted at i does not shift the entries still to be visited. If
	 * the index is loaded, a new adapter item is inserted before it and the loaded entries from
	 * that index onward move up by one. If the index is not loaded, only later indices move up.
	 * The new layer is not positioned here.
	 */
	public void insertItemAt(final int index) {
		for (int i = items.size() - 1; i >= 0; --i) {
			final ItemEntry entry = items.get(i);
			if (entry.index == index) {
				final Item item = itemAdapter.getItemAt(index, getRecycledItem());
				items.add(i, ItemEntry.obtain(index, item));
				scrollLayer.addSublayer(item.getLayer());
				entry.index += 1;
			} else if (entry.index > index) {
				entry.index += 1;
			}
		}
	}

	/**
	 * The i-- keeps the loop on the element that slid into the removed slot. recycle on the entry
	 * also recycles its item. Later entries move down by one.
	 */
	public void deleteItemAt(final int index) {
		for (int i = 0; i < items.size(); ++i) {
			final ItemEntry entry = items.get(i);
			if (entry.index == index) {
				items.remove(i--);
				entry.recycle();
			} else if (entry.index > index) {
				entry.index -= 1;
			}
		}
	}

	/**
	 * Returns true when the index is loaded, even if the item is the same one. A different item
	 * replaces the old one, which is recycled, and the new layer is added to the scroll layer.
	 */
	public boolean replaceItemAt(final int index, final Item item) {
		for (int i = 0; i < items.size(); ++i) {
			final ItemEntry entry = items.get(i);
			if (entry.index == index) {
				if (entry.item != item) {
					entry.item.recycle();
					entry.item = item;

					scrollLayer.addSublayer(item.getLayer());
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * Fast path for appending to a list loaded contiguously from index 0. Example: with entries 0
	 * to 4 loaded, attaching at 5 simply appends. Otherwise it behaves like insertItemAt but with
	 * the given item, and returns false if the index was not loaded; later indices are still
	 * shifted in that case.
	 */
	public boolean attachItemAt(final int index, final Item item) {
		if (index == items.size() && (items.isEmpty() || items.getFirst().index == 0)) {
			items.add(ItemEntry.obtain(index, item));
			scrollLayer.addSublayer(item.getLayer());
			return true;
		}

		boolean attached = false;
		for (int i = items.size() - 1; i >= 0; --i) {
			final ItemEntry entry = items.get(i);
			if (entry.index == index) {
				items.add(i, ItemEntry.obtain(index, item));
				scrollLayer.addSublayer(item.getLayer());
				entry.index += 1;
				attached = true;
			} else if (entry.index > index) {
				entry.index += 1;
			}
		}

		return attached;
	}

	/**
	 * The item is detached from its entry before recycling, so the caller receives it without it
	 * being recycled. Later indices move down by one. Returns null when the index is not loaded.
	 */
	public Item detachItemAt(final int index) {
		Item detached = null;
		for (int i = 0; i < items.size(); ++i) {
			final ItemEntry entry = items.get(i);
			if (entry.index == index) {
				items.remove(i--);
				if (detached != null) { detached.recycle(); }
				detached = entry.item;

				entry.item = null;
				entry.recycle();
			} else if (entry.index > index) {
				entry.index -= 1;
			}
		}

		return detached;
	}

	public void clear() {
		clearItems();
	}

	/**
	 * Returns early when there is no adapter or the cell width is zero. The column count is
	 * derived from the usable width (width minus originX).
	 */
	public void reloadItems(final float originX, final float originY, final float width, final float height) {
		if (itemAdapter == null) { return; }
		if (cellWidth == 0.0f) { return; }

		rowColumns = calcRowColumns(cellWidth, cellMargin, width - originX);

		reloadItems(originX, originY, width, height, rowColumns);
		broadcastItems(originX, originY, width, height);
	}

	/**
	 * Same guards and column count as reloadItems, but keeps the loaded rows where possible
	 * instead of starting over.
	 */
	public void relayoutItems(final float originX, final float originY, final float width, final float height) {
		if (itemAdapter == null) { return; }
		if (cellWidth == 0.0f) { return; }

		rowColumns = calcRowColumns(cellWidth, cellMargin, width - originX);

		relayoutItems(originX, originY, width, height, rowColumns);
		broadcastItems(originX, originY, width, height);
	}

	public void walkLoadedItems(final ScrollContainer.EntryWalker<? extends Item> entryWalker) {
		for (int i = 0; i < items.size(); ++i) {
			((ScrollContainer.EntryWalker) entryWalker).entry(items.get(i));
		}
	}

	/**
	 * Falls back to a full reload when nothing is loaded or the first loaded row already starts at
	 * or below height.
	 */
	private void relayoutItems(final float originX, final float originY, final float width, final float height, final int rowColumns) {
		if (items.isEmpty()) {
			reloadItems(originX, originY, width, height, rowColumns);
			return;
		}

		final float halfCellWidth = cellWidth / 2.0f;
		// Column j is centred in a slot of width (width - originX) / rowColumns. Example: width
		// 600, originX 0, 3 columns and cell 200 give halfUnitWidth 100, so x is 0, 200 and 400.
		final float halfUnitWidth = (width - originX) / (rowColumns * 2.0f);

		if (entireHeadLine < height) {
			// Subtracting the first margin makes the first row's top t come back to entireHeadLine
			// when its margin matches.
			float prevColumnMargin = items.getFirst().item.getMargin();
			float previousMaxHeight = entireHeadLine - prevColumnMargin;

			final float[] tmp = workBuffer;

			for (int i = 0; i < items.size(); i += rowColumns) {
				final List<ItemEntry> rowItems = getRowItemEntries(i, rowColumns, items.size());

				float maxHeight = 0.0f;
				float maxColumnMargin = 0.0f;

				for (int j = 0; j < rowItems.size(); ++j) {
					final ItemEntry entry = rowItems.get(j);

					maxHeight = Math.max(maxHeight, entry.item.getVerticalStride());
					final float columnMargin = entry.item.getMargin();
					maxColumnMargin = Math.max(maxColumnMargin, columnMargin);
				}

				// A row's top is the previous row's bottom plus the larger of the two rows'
				// margins.
				final float t = previousMaxHeight + Math.max(maxColumnMargin, prevColumnMargin);
				final float b = t + maxHeight;

				// Rows that overlap the band are moved. Rows entirely above originY, or starting
				// at or below height, are removed. Stepping i back by the removed count cancels
				// the loop's += rowColumns for a full row.
				if (t < height) {
					if (b > originY) {
						for (int j = 0; j < rowItems.size(); ++j) {
							final AnimationLayer layer = rowItems.get(j).item.getLayer();
							tmp[0] = halfUnitWidth * (1 + j * 2) - halfCellWidth;
							tmp[1] = t;
							layer.setPosition(tmp);
						}
					} else {
						for (int j = 0; j < rowItems.size(); ++j) {
							final ItemEntry entry = rowItems.get(j);
							items.remove(i);
							entry.recycle();
						}

						i -= rowItems.size();
					}

					// Advanced even for rows removed above the band, so the rows after them keep
					// their positions.
					previousMaxHeight = b;
					prevColumnMargin = maxColumnMargin;
				} else {
					for (int j = 0; j < rowItems.size(); ++j) {
						final ItemEntry entry = rowItems.get(j);
						items.remove(i);
						entry.recycle();
					}

					i -= rowItems.size();
				}

				rowItems.clear();
			}

			if (!items.isEmpty()) {
				final int itemCount = itemAdapter.getItemCount();

				float headLine;

				{
					final ItemEntry entry = items.getFirst();
					int index = entry.index;

					float edgeMargin = entry.item.getMargin();

					float start = entry.item.getLayer().getPosition(tmp)[1];

					// Rows are added above the first loaded one while its top is below originY.
					// Each new row sits above by its height plus the larger margin. Entries are
					// added to the front in reverse order to keep ascending indices, and each
					// layer is inserted at sublayer 0. The first row ending at or above originY is
					// loaded only to be recycled, and the loop stops.
					while ((index -= rowColumns) >= 0) {
						if (start > originY) {
							final List<Item> rowItems = loadRowItems(index, rowColumns, itemCount);

							float maxHeight = 0.0f;
							float maxColumnMargin = 0.0f;

							for (int j = 0; j < rowItems.size(); ++j) {
								final Item item = rowItems.get(j);
								maxHeight = Math.max(maxHeight, item.getVerticalStride());
								final float columnMargin = item.getMargin();
								maxColumnMargin = Math.max(maxColumnMargin, columnMargin);
							}

							final float b = start - Math.max(maxColumnMargin, edgeMargin);
							final float t = b - maxHeight;

							if (b > originY) {
								float y = t;
								for (int j = rowItems.size() - 1; j >= 0; --j) {
									final Item item = rowItems.get(j);
									items.addFirst(ItemEntry.obtain(index + j, item));
									final AnimationLayer layer = item.getLayer();
									tmp[0] = halfUnitWidth * (1 + j * 2) - halfCellWidth;
									tmp[1] = y;
									layer.setPosition(tmp);
									scrollLayer.insertSublayer(layer, 0);
								}

								rowItems.clear();
								start = t;
								edgeMargin = maxColumnMargin;
								continue;
							} else {
								for (int j = 0; j < rowItems.size(); ++j) {
									final Item item = rowItems.get(j);
									item.recycle();
								}

								rowItems.clear();
							}
						}

						break;
					}

					// The top of the topmost row now loaded becomes the new headline.
					headLine = start;
				}

				{
					final ItemEntry entry = items.getLast();
					int index = entry.index;

					float edgeMargin = entry.item.getMargin();

					float start;
					// Checks whether the last loaded entry ends a row. If it does not, the rest of
					// that row is filled at the same y first. Example with 3 columns: a last index
					// of 4 gives rowItemCount 3 - 5 % 3 = 1, so only index 5 is loaded at row y. A
					// last index of 5 is not mid-row and gives 3 - 6 % 3 = 3.
					boolean midRow = index % rowColumns != rowColumns - 1;
					if (!midRow) {
						start = previousMaxHeight;
					} else {
						start = entry.item.getLayer().getPosition(tmp)[1];
					}

					int rowItemCount = rowColumns - (index + 1) % rowColumns;
					while ((index += 1) < itemCount) {
						if (start < height) {
							final List<Item> rowItems = loadRowItems(index, rowItemCount, itemCount);

							float maxHeight = 0.0f;
							float maxColumnMargin = 0.0f;

							for (int j = 0; j < rowItems.size(); ++j) {
								final Item item = rowItems.get(j);
								maxHeight = Math.max(maxHeight, item.getVerticalStride());
								final float columnMargin = item.getMargin();
								maxColumnMargin = Math.max(maxColumnMargin, columnMargin);
							}

							final float t = midRow ? start : start + Math.max(maxColumnMargin, edgeMargin);
							// For a partly filled row, the bottom keeps the taller of the existing
							// row bottom (previousMaxHeight) and the new items' extent.
							final float b = midRow ? Math.max(previousMaxHeight, t + maxHeight) : t + maxHeight;

							if (t < height) {
								float y = t;
								for (int j = 0; j < rowItems.size(); ++j) {
									final Item item = rowItems.get(j);
									items.addLast(ItemEntry.obtain(index + j, item));
									final AnimationLayer layer = item.getLayer();
									tmp[0] = halfUnitWidth * (1 + ((index + j) % rowColumns) * 2) - halfCellWidth;
									tmp[1] = y;
									layer.setPosition(tmp);
									scrollLayer.addSublayer(layer);
								}

								rowItems.clear();
								start = b;
								// Moves index to the last item just placed; the loop's += 1 then
								// points at the next row's first index.
								index += rowItemCount - 1;
								rowItemCount = rowColumns;
								edgeMargin = midRow ? Math.max(maxColumnMargin, prevColumnMargin) : maxColumnMargin;
								midRow = false;
								continue;
							} else {
								for (int j = 0; j < rowItems.size(); ++j) {
									final Item item = rowItems.get(j);
									item.recycle();
								}

								rowItems.clear();
							}
						}

						break;
					}
				}

				entireHeadLine = headLine;
			} else {
				reloadItems(originX, originY, width, height, rowColumns);
			}
		}
		else { reloadItems(originX, originY, width, height, rowColumns); }
	}

	/**
	 * Gives each loaded item its visible rectangle in its own coordinates. Top is clamped to at
	 * least 0 and bottom to at most the item's stride. An item with an empty rectangle is not
	 * updated.
	 */
	private void broadcastItems(float originX, float originY, float width, float height) {
		final float[] pos = workBuffer;

		for (int i = 0; i < items.size(); ++i) {
			final ItemEntry entry = items.get(i);

			entry.item.getLayer().getPosition(pos);

			final float unitHeight = entry.item.getVerticalStride();
			final float left = originX - pos[0];
			final float top = Math.max(0.0f, originY - pos[1]);
			final float right = width - pos[0];
			final float bottom = Math.min(unitHeight, height - pos[1]);

			if (left <= right && top <= bottom) {
				entry.item.setVisibleRect(left, top, right, bottom);
			}
		}
	}

	private void clearItems() {
		while (!items.isEmpty()) {
			items.remove().recycle();
		}
	}

	/**
	 * The seek phase loads each row above the band from the adapter only to measure it, then
	 * recycles it. It stops at the first row whose bottom passes originY. Example: originY 500
	 * with 280-high rows and zero margins: row 0 ends at 280, so start becomes 280; row 1 ends at
	 * 560, so loading starts there.
	 */
	private void reloadItems(final float originX, final float originY, final float width, final float height, final int rowColumns) {
		clearItems();

		final int itemCount = itemAdapter.getItemCount();

		int index = 0;

		float start = 0.0f;
		float edgeMargin = this.edgeMargin;

		// seek start position
		{
			while (index < itemCount) {
				int rowItemCount = rowColumns;
				float maxUnitHeight = 0.0f;
				float maxColumnMargin = 0.0f;

				final List<Item> rowItems = loadRowItems(index, rowItemCount, itemCount);

				for (int i = 0; i < rowItems.size(); ++i) {
					final Item item = rowItems.get(i);
					maxUnitHeight = Math.max(maxUnitHeight, item.getVerticalStride());
					final float columnMargin = item.getMargin();
					maxColumnMargin = Math.max(maxColumnMargin, columnMargin);
				}

				for (int i = 0; i < rowItems.size(); ++i) {
					final Item item = rowItems.get(i);
					item.recycle();
				}

				rowItems.clear();

				if (Math.max(edgeMargin, maxColumnMargin) + start + maxUnitHeight > originY) {
					break;
				}

				start += Math.max(edgeMargin, maxColumnMargin) + maxUnitHeight;
				edgeMargin = maxColumnMargin;
				index += rowItemCount;
			}

			if (index >= itemCount) {
				// -1 means every row ends above originY, so nothing is loaded.
				index = -1;
			}
		}

		if (index >= 0) {
			final float[] pos = workBuffer;

			final float offsetX = cellWidth / 2.0f;
			final float unitWidth = (width - originX) / (rowColumns * 2.0f);

			// load the rows that visible.
			while (index < itemCount) {
				int rowItemCount = rowColumns;
				float maxHeight = 0.0f;
				float maxMargin = 0.0f;

				final List<Item> rowItems = loadRowItems(index, rowItemCount, itemCount);

				for (int i = 0; i < rowItems.size(); ++i) {
					final Item item = rowItems.get(i);
					maxHeight = Math.max(maxHeight, item.getVerticalStride());
					final float columnMargin = item.getMargin();
					maxMargin = Math.max(maxMargin, columnMargin);
				}

				float y = start + Math.max(maxMargin, edgeMargin);
				// Rows are loaded down the band until one would start at or below height. That
				// last row is recycled unplaced.
				if (y < height) {
					for (int i = 0; i < rowItems.size(); ++i) {
						final Item item = rowItems.get(i);
						items.addLast(ItemEntry.obtain(index + i, item));

						final AnimationLayer layer = item.getLayer();
						pos[0] = unitWidth * (1 + i * 2) - offsetX;
						pos[1] = y;
						layer.setPosition(pos);

						scrollLayer.addSublayer(layer);
					}

					rowItems.clear();

					start = y + maxHeight;
					edgeMargin = maxMargin;
				} else {
					for (int i = 0; i < rowItems.size(); ++i) {
						final Item item = rowItems.get(i);
						item.recycle();
					}

					rowItems.clear();

					break;
				}

				index += rowItemCount;
			}
		}

		// entireHeadLine is left unchanged when no row was loaded.
		if (items.isEmpty() == false) {
			final float[] pos = workBuffer;
			entireHeadLine = items.getFirst().item.getLayer().getPosition(pos)[1];
		}
	}

	/**
	 * Stops at itemCount, so the last row may be short. Returns the shared itemBuffer, and callers
	 * clear it after moving the items on.
	 */
	private List<Item> loadRowItems(final int index, final int rowItemCount, final int itemCount) {
		itemBuffer.clear();

        if (itemAdapter != null) {
			Item item;
			for (int i = 0; i < rowItemCount; ++i) {
				if (i + index >= itemCount) { break; }
				item = itemAdapter.getItemAt(i + index, getRecycledItem());
				itemBuffer.add(item);
			}
		}

		return itemBuffer;
	}

	/**
	 * The stride argument is the number of loaded entries; a row near the end may hold fewer than
	 * rowItemCount entries.
	 */
	private List<ItemEntry> getRowItemEntries(final int index, final int rowItemCount, final int stride) {
		itemEntryBuffer.clear();

		for (int i = 0; i < rowItemCount; ++i) {
			if (i + index >= stride) { break; }

			ItemEntry itemEntry;

			itemEntry = items.get(index + i);
			itemEntryBuffer.add(itemEntry);
		}

		return itemEntryBuffer;
	}

	/**
	 * Returns null when the pool is empty, in which case the adapter must create the item.
	 */
	private Item getRecycledItem() {
		if (itemPool.size() > 0) {
			return itemPool.poll();
		} else {
			return null;
		}
	}

	/**
	 * The entry pool is static, so all containers share it. Access to it is synchronized.
	 */
	private static final class ItemEntry implements ScrollContainer.Entry<Item> {
		private static final LinkedList<ItemEntry> staticPool = new LinkedList<ItemEntry>();

		public int index;
		public Item item;

		private ItemEntry() { }

		@Override
		public int getIndex() { return index; }

		@Override
		public Item getItem() { return item; }

		/**
		 * Also recycles the held item. detachItemAt clears item first so the item survives.
		 */
		public void recycle() {
			index = -1;
			if (item != null) {
				item.recycle();
				item = null;
			}

			synchronized (staticPool) {
				staticPool.offer(this);
			}
		}

		public static ItemEntry obtain(final int index, final Item item) {
			final ItemEntry entry = obtain();

			entry.index = index;
			entry.item = item;

			return entry;
		}

		private static ItemEntry obtain() {
			synchronized (staticPool) {
				if (staticPool.isEmpty()) {
					return new ItemEntry();
				} else {
					return staticPool.poll();
				}
			}
		}
	}

	public ScrollContainer.Adapter<? extends Item> getAdapter() {
		return itemAdapter;
	}

	public int getRowColumns() {
		return rowColumns;
	}

	public float getEdgeMargin() {
		return edgeMargin;
	}

	public void setEdgeMargin(final float edgeMargin) {
		this.edgeMargin = edgeMargin;
	}

	public float getCellWidth() {
		return cellWidth;
	}

	/**
	 * Cell height is recomputed with the width to keep the fixed aspect ratio.
	 */
	public void setCellWidth(float cellWidth) {
		this.cellWidth = cellWidth;
		cellHeight = cellWidth * CELL_ASPECT_RATIO;
	}

	public float getCellMargin() {
		return cellMargin;
	}

	public void setCellMargin(float cellMargin) {
		this.cellMargin = cellMargin;
	}

	public ScrollLayer getLayer() {
		return scrollLayer;
	}
}
