/*
 * Keeps a scrolling strip of items filled from an Adapter, but only loads the items that fall
 * inside a visible range along one axis. Each loaded item is held in a pooled ItemEntry (adapter
 * index plus item) inside the items list, and its AnimationLayer is placed as a sublayer of
 * scrollLayer. The public reloadItems lays out from index 0, while relayoutItems starts from the
 * existing entries at entireHeadLine, drops entries that leave the range and loads more at both
 * ends; both then call broadcastItems. The two Calculator instances read or write one scalar in a
 * three-float position, so one layout routine serves both directions. Every position read or write
 * goes through the single workBuffer.
 */
package jp.co.sydatra.base.ebook.view.library.shelf;

import java.util.LinkedList;
import java.util.Queue;

import jp.co.sydatra.base.ebook.view.library.layer.ScrollLayer;
import jp.co.sydatra.ebook.animation.AnimationLayer;
import jp.co.sydatra.ebook.animation.AnimationTransaction;

public class ScrollContainer {
	/**
	 * Reads and writes slot 0 (x) of a position buffer, for horizontal layout.
	 */
	private static final Calculator staticHorizontalCalculator;
	/**
	 * Reads and writes slot 1 (y) of a position buffer, for vertical layout.
	 */
	private static final Calculator staticVerticalCalculator;

	/**
	 * Layout treats stride as the item's extent along the scroll axis and margin as the gap before
	 * it. Two neighbours are separated by the larger of their two margins.
	 */
	public static interface Item {
		/**
		 * AnimationLayerを取得する。
		 * @return AnimationLayerなオブジェクトが返ります
		 */
		AnimationLayer	getLayer();
		
		/**
		 * ユーザデータを設定する。
		 * @param tag 設定するユーザ定義データ
		 */
		void			setTag(Object tag);

		/**
		 * ユーザデータを取得する。
		 * @return 設定されたユーザデータが返ります
		 */
		Object			getTag();
		
		/**
		 * このオブジェクトを再利用可能状態にする。
		 */
		void			recycle();
		
		/**
		 * オブジェクトの幅を取得する。
		 * @return 幅が返ります
		 */
		float			getStride();
		
		/**
		 * オブジェクトの余白を取得する。
		 * @return 余白が返ります
		 */
		float			getMargin();
		
		/**
		 * オブジェクトの可視部分を設定する。
		 * @param left 左端のX座標
		 * @param top 上端のY座標
		 * @param right 右端のX座標
		 * @param bottom 下端のY座標
		 */
		void			setVisibleRect(float left, float top, float right, float bottom);
	}
	
	public static enum Direction {
		Horizontal,
		Vertical,
	}
	
	/**
	 * getItemAt receives the result of getRecycledItem, which is null when the pool is empty.
	 */
	public static interface Adapter<T> {
		int getItemCount();
		T getItemAt(int index, final T recycledItem);
	}
	
	/**
	 * Returning true from entry stops walkLoadedItems at that entry.
	 */
	public static interface EntryWalker<E extends Item> {
		boolean entry(Entry<E> entry);
	}
	
	public static interface Entry<E extends Item> {
		E getItem();
		int getIndex();
	}
	
	/**
	 * set copies src into target with the axis slot replaced by newValue and returns target.
	 * Callers pass workBuffer as both arrays, so the other two slots keep whatever that buffer
	 * last held.
	 */
	private static interface Calculator {
		float get(final float[] buffer);
		float[] set(final float[] buffer, final float[] src, float newValue);
	}
	
	/**
	 * Pairs an adapter index with its item; released instances go to a static pool shared by all
	 * containers and guarded by synchronizing on it.
	 */
	private static final class ItemEntry implements Entry<Item> {
		private static final LinkedList<ItemEntry> staticPool = new LinkedList<ScrollContainer.ItemEntry>();
		
		public int index;
		public Item item;
		
		/**
		 * Clears the index, recycles the held item and returns this entry to the pool, so the
		 * caller must not touch the entry afterwards.
		 */
		public void recycle() {
			index = -1;
			if(item != null) {
				item.recycle();
				item = null;
			}
			
			synchronized(staticPool) {
				staticPool.offer(this);
			}
		}
		
		public static ItemEntry obtain(int index, Item item) {
			final ItemEntry entry = obtain();
			entry.index = index;
			entry.item = item;
			return entry;
		}
		
		private static ItemEntry obtain() {
			synchronized(staticPool) {
				if(staticPool.isEmpty()) {
					return new ItemEntry();
				}
				else {
					return staticPool.poll();
				}
			}
		}
		
		@Override
		public Item getItem() {
			return item;
		}
		
		@Override
		public int getIndex() {
			return index;
		}
	}
	
	private Adapter<Item> itemAdapter;
	private Direction direction = Direction.Horizontal;
	private final ScrollLayer scrollLayer = new ScrollLayer();
	private final LinkedList<ItemEntry> items = new LinkedList<ScrollContainer.ItemEntry>();
	private final Queue<Item> itemPool = new LinkedList<Item>();	//使い回しはしません。
	private float edgeMargin = 0.0f;
	/**
	 * Axis coordinate of the first loaded item, set by both layout routines and used by
	 * relayoutItems as the anchor for re-placing entries.
	 */
	private float entireHeadLine = 0.0f;
	private final float[] workBuffer = new float[3];
	
	public ScrollContainer() {
		
	}
	
	/**
	 * コンテナ内の要素を供給するアダプタを設定する。
	 * @param itemAdapter アダプタオブジェクト
	 */
	public void setAdapter(Adapter<? extends Item> itemAdapter) {
		// The unchecked cast lets any Item subtype adapter be stored; clearing drops entries that
		// came from the previous adapter.
		this.itemAdapter = (Adapter<Item>)itemAdapter;
		clear();
	}
	
	/**
	 * 一番上にある項目を取得する
	 */
	public Item getTopItem() {
		// Returns the first loaded item whose trailing edge reaches the scroll point plus
		// edgeMargin. Example: scroll point 100, edgeMargin 10, item at 50 with stride 60 gives
		// 110 - 100 - 10 = 0, so that item is returned. Returns null if none qualifies.
		float[] workBuffer = this.workBuffer;
		
		if(direction == Direction.Horizontal) {
			float minX = staticHorizontalCalculator.get(scrollLayer.getScrollPoint(workBuffer));
			int itemCount = items.size();
			
			for(int i = 0; i < itemCount; i++) {
				Item item = items.get(i).item;
				float x = staticHorizontalCalculator.get(item.getLayer().getPosition(workBuffer));
				if((x + item.getStride()) - minX - edgeMargin >= 0.0f) {
					return item;
				}
			}
		}
		else {
			float minY = staticVerticalCalculator.get(scrollLayer.getScrollPoint(workBuffer));
			int itemCount = items.size();
			
			for(int i = 0; i < itemCount; i++) {
				Item item = items.get(i).item;
				float y = staticVerticalCalculator.get(item.getLayer().getPosition(workBuffer));
				if((y + item.getStride()) - minY - edgeMargin >= 0.0f) {
					return item;
				}
			}
		}
		return null;
	}
	
	/**
	 * Itemのコンテナ内でのアダプタ上でのインデックス位置を取得する
	 * @param item 対象の項目
	 * @return インデックス位置。見つからない場合は0が返ります
	 */
	public int indexOf(Item item) {
		// Compares by identity and returns the entry's adapter index. A miss returns 0, the same
		// value as a hit on index 0.
		if(item != null) {
			int itemCount = items.size();
			
			for(int i = 0; i < itemCount; i++) {
				if(items.get(i).item == item) {
					return items.get(i).index;
				}
			}
		}
		return 0;
	}
	
	/**
	 * 一番上にある項目のインデックス位置を取得する
	 */
	public int getTopItemIndex() {
		return indexOf(getTopItem());
	}
	
	/**
	 * 指定された座標にあるアイテムを取得します
	 * 
	 * @param x X座標
	 * @param y Y座標
	 * @return 該当する要素。
	 */
	public Entry<Item> getItemAtPoint(float x, float y) {
		// The hit range on the scroll axis is [pos - margin, pos + stride], so the gap before an
		// item also counts. Example: pos 100, margin 8, stride 50 matches 92 through 150. The
		// other coordinate is ignored, and the first match in list order wins.
		if(direction == Direction.Horizontal) {
			float[] workBuffer = this.workBuffer;
			float pos, stride, margin;
			int itemCount = items.size();
			
			for(int i = 0; i < itemCount; i++) {
				ItemEntry e = items.get(i);
				stride = e.item.getStride();
				margin = e.item.getMargin();
				AnimationLayer layer = e.item.getLayer();
				pos = staticHorizontalCalculator.get(layer.getPosition(workBuffer));
				if(x >= pos - margin && x <= pos + stride) {
					return e;
				}
			}
		}
		else {
			float[] workBuffer = this.workBuffer;
			float pos, stride, margin;
			int itemCount = items.size();
			
			for(int i = 0; i < itemCount; i++) {
				ItemEntry e = items.get(i);
				stride = e.item.getStride();
				margin = e.item.getMargin();
				AnimationLayer layer = e.item.getLayer();
				pos = staticVerticalCalculator.get(layer.getPosition(workBuffer));
				if(y >= pos - margin && y <= pos + stride) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * 指定されたインデックスの位置に項目追加する。
	 * @param index 項目追加する位置
	 */
	public void insertItemAt(int index) {
		// Walks from the tail so that inserting at slot i leaves the slots not yet visited (below
		// i) unchanged. Entries at or above index move up by one. A new item is fetched only when
		// index is already loaded. Its layer is appended to scrollLayer and gets no position here.
		for(int i = items.size() - 1; i >= 0; i--) {
			ItemEntry e = items.get(i);
			if(e.index == index) {
				Item item = itemAdapter.getItemAt(index, getRecycledItem());
				items.add(i, ItemEntry.obtain(index, item));
				AnimationLayer layer = item.getLayer();
				scrollLayer.addSublayer(layer);
				
				e.index++;
			}
			else if(e.index > index){
				e.index++;
			}
		}
	}
	
	/**
	 * 指定されたインデックス位置の項目を削除する。
	 * @param index 項目を削除する位置
	 */
	public void deleteItemAt(int index) {
		// After a removal, i is stepped back so the entry that shifted into slot i is still
		// examined. Higher indices drop by one, and the removed entry and its item are recycled.
		for(int i = 0; i < items.size(); i++) {
			ItemEntry e = items.get(i);
			if(e.index == index) {
				items.remove(i);
				
				e.recycle();
				
				i--;
			}
			else if(e.index > index){
				e.index--;
			}
		}
	}
	
	/**
	 * 指定されたインデックス位置の項目を置き換える
	 * @param index 置き換える項目の位置
	 * @param item 置き換える項目
	 * @return 位置に項目があった場合trueが返ります
	 */
	public boolean replaceItemAt(int index, Item item) {
		// Adapter index of the first loaded entry. The new layer's sublayer slot is index minus
		// this, e.g. first index 5 and index 7 give slot 2, which assumes that sublayer order
		// matches entry order.
		int basisIndex = items.size() > 0 ? items.getFirst().index : 0;
		
		for(int i = 0; i < items.size(); i++) {
			ItemEntry e = items.get(i);
			if(e.index == index) {
				if(e.item != item) {
					e.item.recycle();
					e.item = item;
					AnimationLayer layer = item.getLayer();
					scrollLayer.insertSublayer(layer, index - basisIndex);
				}
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 指定された位置へ、項目を追加する
	 * @param index 項目を追加する位置
	 * @param item 追加する項目
	 * @return 項目を追加できた場合trueが返ります
	 */
	public boolean attachItemAt(int index, Item item) {
		boolean attached = false; 
		// Appends when index is one past the last loaded adapter index (0 when nothing is loaded).
		// Otherwise this behaves like insertItemAt with a caller-supplied item.
		if(index == (items.isEmpty() ? 0 : items.getLast().index + 1)) {
			items.add(ItemEntry.obtain(index, item));
			AnimationLayer layer = item.getLayer();
			scrollLayer.addSublayer(layer);
			
			attached = true;
		}
		else {
			// When index is already loaded this inserts before it and shifts later indices up.
			// When index is before every loaded entry, all indices still shift up but false is
			// returned.
			for(int i = items.size() - 1; i >= 0; i--) {
				ItemEntry e = items.get(i);
				if(e.index == index) {
					items.add(i, ItemEntry.obtain(index, item));
					AnimationLayer layer = item.getLayer();
					scrollLayer.addSublayer(layer);
					
					e.index++;
					
					attached = true;
				}
				else if(e.index > index){
					e.index++;
				}
			}
		}
		return attached;
	}
	
	/**
	 * 指定された位置の項目アイテムを取り外す（エントリーから削除）
	 * @param index 取り外す項目アイテムの位置
	 * @return 取り外したアイテムが返ります。無い場合はnullが返ります
	 */
	public Item detachItemAt(int index) {
		// The item is handed back to the caller without being recycled. The entry's item field is
		// nulled before e.recycle() so the entry does not recycle it.
		Item removedItem = null;
		for(int i = 0; i < items.size(); i++) {
			ItemEntry e = items.get(i);
			if(e.index == index) {
				items.remove(i--);
				
				// If several entries share the index, the earlier items are recycled and only the
				// last one is returned.
				if(removedItem != null) {
					removedItem.recycle();
				}
				
				removedItem = e.item;
				e.item = null;
				e.recycle();
			}
			else if(e.index > index){
				e.index--;
			}
		}
		return removedItem;
	}	

	/**
	 * 項目アイテムをクリアする
	 */
	public void clear() {
		clearItems();
	}
	
	/**
	 * 指定された範囲の項目アイテムを再生成する
	 * @param left 左上のX座標
	 * @param top 左上のY座標
	 * @param right 右下のX座標
	 * @param bottom 右下のY座標
	 */
	public void reloadItems(float left, float top, float right, float bottom) {
		// Horizontal uses left/right as the visible head and tail lines, vertical uses top/bottom;
		// visible rectangles are then pushed to every loaded item.
		if(itemAdapter == null) {
			return;
		}
		
		switch(direction) {
		case Horizontal:
			{
				reloadItems(staticHorizontalCalculator, left, right);
				broadcastItems(left, top, right, bottom);
			}
			break;
		case Vertical:
			{
				reloadItems(staticVerticalCalculator, top, bottom);
				broadcastItems(left, top, right, bottom);
			}
			break;
		}
	}
	
	/**
	 * 指定された範囲の項目を合わせてリレイアウトする
	 * @param left 左上のX座標
	 * @param top 左上のY座標
	 * @param right 右下のX座標
	 * @param bottom 右下のY座標
	 */
	public void relayoutItems(float left, float top, float right, float bottom) {
		if(itemAdapter == null) {
			return;
		}
		
		switch(direction) {
		case Horizontal:
			{
				relayoutItems(staticHorizontalCalculator, left, right);
				broadcastItems(left, top, right, bottom);
			}
			break;
		case Vertical:
			{
				relayoutItems(staticVerticalCalculator, top, bottom);
				broadcastItems(left, top, right, bottom);
			}
			break;
		}
	}
	
	/**
	 * 読み込まれているアイテムすべてを対象に処理を繰り返す
	 * @param walker アイテムごとのコールバック
	 */
	public void walkLoadedItems(EntryWalker<? extends Item> walker) {
		for(int i = 0; i < items.size(); i++) {
			if(((EntryWalker<Item>)walker).entry(items.get(i))) {
				break;
			}
		}
	}

	/**
	 * Falls back to a full reload when nothing is loaded or the anchor is at or past the tail
	 * line. Otherwise it re-places the loaded entries from entireHeadLine with max-of-margins
	 * gaps, removing those that start at or beyond the tail or end at or before the head. It then
	 * prepends earlier adapter items and appends later ones until the range is covered.
	 */
	private void relayoutItems(Calculator calculator, float visibleHeadLine, float visibleTailLine) {
		if(items.isEmpty()) {
			reloadItems(calculator, visibleHeadLine, visibleTailLine);
			return;
		}
		
		if(entireHeadLine < visibleTailLine) {
			float[] workBuffer = this.workBuffer;
			ItemEntry e;
			Item item;
			AnimationLayer layer;
			float pos, next, headPos, margin, lastMargin;
			
			//note: The top margin should be inherit from the first item.
			lastMargin = items.getFirst().item.getMargin(); 
			// Subtracting the first margin makes the first computed next equal entireHeadLine.
			// Example: anchor 40, margin 10 gives pos 30, and next = max(10,10) + 30 = 40.
			pos = entireHeadLine - lastMargin;
			
			for(int i = 0; i < items.size(); i++) {
				e = items.get(i);
				item = e.item;
				margin = item.getMargin();
				layer = item.getLayer();
				
				next = Math.max(margin, lastMargin) + pos;
				
				if(next < visibleTailLine) {
					pos = item.getStride() + next;
					if(pos > visibleHeadLine) {
						layer.setPosition(calculator.set(workBuffer, workBuffer, next));
					}
					else {
						items.remove(i--);
						e.recycle();
					}
					lastMargin = margin;
				}
				else {
					items.remove(i--);
					e.recycle();
				}
			}
			
			if(items.isEmpty()) {
				reloadItems(calculator, visibleHeadLine, visibleTailLine);
			}
			else {
				e = items.getFirst();
				int fi = e.index;
				lastMargin = e.item.getMargin();
				headPos = calculator.get(e.item.getLayer().getPosition(workBuffer));
				// Extends backwards while space remains before the head line: each new item ends
				// at headPos minus the larger margin. Example: headPos 100, margins 10 and 6,
				// stride 50 give next 90 and a new headPos of 40. The first item that would not
				// fit is recycled and ends the loop.
				while(fi > 0 && headPos > visibleHeadLine) {
					item = itemAdapter.getItemAt(--fi, getRecycledItem());
					margin = item.getMargin();
					next = headPos - Math.max(margin, lastMargin);
					
					if(next > visibleHeadLine) {
						items.addFirst(ItemEntry.obtain(fi, item));
						headPos = next - item.getStride();
						layer = item.getLayer();
						layer.setPosition(calculator.set(workBuffer, workBuffer, headPos));
						// Inserting at sublayer 0 keeps layer order in step with the entries list,
						// which replaceItemAt relies on.
						scrollLayer.insertSublayer(layer, 0);
						lastMargin = margin;
					}
					else {
						item.recycle();
						break;
					}
				}
				
				int itemCount = itemAdapter.getItemCount();
				e = items.getLast();
				int ei = e.index;
				lastMargin = e.item.getMargin();
				pos = calculator.get(e.item.getLayer().getPosition(workBuffer)) + e.item.getStride();
				// Extends forwards from the last item's trailing edge until the adapter runs out
				// or the next start would reach the tail line.
				while(++ei < itemCount && pos < visibleTailLine) {
					item = itemAdapter.getItemAt(ei, getRecycledItem());
					margin = item.getMargin();
					next = pos + Math.max(margin, lastMargin);
					
					if(next < visibleTailLine) {
						items.addLast(ItemEntry.obtain(ei, item));
						layer = item.getLayer();
						//アニメーションなしで末尾に置いてから目的の位置へ移動させる
						AnimationTransaction.begin().setAnimationEnabled(false);
						layer.setPosition(calculator.set(workBuffer, workBuffer, visibleTailLine));
						AnimationTransaction.commit();
						layer.setPosition(calculator.set(workBuffer, workBuffer, next));
						scrollLayer.addSublayer(layer);
						pos = next + item.getStride();
						lastMargin = margin;
					}
					else {
						item.recycle();
						break;
					}
				}
				
				// If nothing was prepended, headPos is still the first entry's current position.
				entireHeadLine = headPos;
			}
		}
		else {
			reloadItems(calculator, visibleHeadLine, visibleTailLine);
		}
	}
	
	/**
	 * Converts the viewport into each item's local coordinates by subtracting its layer position.
	 * The scroll-axis span is clamped to [0, stride], and items with an empty overlap are skipped.
	 * Example (horizontal): item at x 100 with stride 50 and viewport 120 to 300 give x0 20 and x1
	 * 50.
	 */
	private void broadcastItems(float left, float top, float right, float bottom) {
		AnimationLayer layer;
		ItemEntry e;
		float stride;
		float x0, y0, x1, y1;
		
		switch(direction) {
		case Horizontal:
			{
				float[] workBuffer = this.workBuffer;
				for(int i = 0; i < items.size(); i++) {
					e = items.get(i);
					stride = e.item.getStride();
					layer = e.item.getLayer();
					layer.getPosition(workBuffer);
					x0 = Math.max(0.0f, left - workBuffer[0]);
					y0 = top - workBuffer[1];
					x1 = Math.min(stride, right - workBuffer[0]);
					y1 = bottom - workBuffer[1];
					if(x0 <= x1 && y0 <= y1) {
						e.item.setVisibleRect(x0, y0, x1, y1);
					}
				}
			}
			break;
		case Vertical:
			{
				float[] workBuffer = this.workBuffer;
				for(int i = 0; i < items.size(); i++) {
					e = items.get(i);
					stride = e.item.getStride();
					layer = e.item.getLayer();
					layer.getPosition(workBuffer);
					x0 = left - workBuffer[0];
					y0 = Math.max(0.0f, top - workBuffer[1]);
					x1 = right - workBuffer[0];
					y1 = Math.min(stride, bottom - workBuffer[1]);
					if(x0 <= x1 && y0 <= y1) {
						e.item.setVisibleRect(x0, y0, x1, y1);
					}
				}
			}
			break;
		}
	}
	
	private void clearItems() {
		while(!items.isEmpty()) {
			items.remove().recycle();
		}
	}
	
	/**
	 * The first pass only measures: it fetches and recycles items from index 0, with edgeMargin as
	 * the gap before item 0, until an item's end passes the head line. Example: edgeMargin 10,
	 * strides 50, margins 4, head 100. Item 0 ends at 60 and is skipped; item 1 would end at 114,
	 * so the pass stops with pos 60. The second pass then places item 1 at 64 and keeps placing
	 * items while each start stays before the tail line.
	 */
	private void reloadItems(Calculator calculator, float visibleHeadline, float visibleTailline) {
		clearItems();
		if(itemAdapter == null) {
			return;
		}
		
		int fi, last;
		last = itemAdapter.getItemCount();
		float pos = 0.0f;
		float max = edgeMargin;
		
		for(fi = 0; fi < last; fi++) {
			Item item = itemAdapter.getItemAt(fi, getRecycledItem());
			float stride = item.getStride();
			float margin = item.getMargin();
			item.recycle();
			
			float next = Math.max(max, margin) + pos + stride;
			
			// An item whose end is exactly on the head line is still skipped; the loop stops only
			// once an end passes it.
			if(next > visibleHeadline) {
				break;
			}
			
			pos = next;
			//保存された余白
			max = margin;
		}
		
		if(fi < last) {
			float[] workBuffer = this.workBuffer;
			float stride, margin;
			Item item;
			AnimationLayer layer;
			
			for(; fi < last; fi++) {
				item = itemAdapter.getItemAt(fi, getRecycledItem());
				margin = item.getMargin();
				// The gap before each placed item is the larger of its own margin and the previous
				// item's margin.
				pos += Math.max(margin, max);
				max = margin;
				
				if(pos < visibleTailline) {
					items.addLast(ItemEntry.obtain(fi, item));
					stride = item.getStride();
					layer = item.getLayer();
					layer.setPosition(calculator.set(workBuffer, workBuffer, pos));
					scrollLayer.addSublayer(layer);
					pos = pos + stride;
				}
				else {
					item.recycle();
					break;
				}
			}
		}
		
		//先頭項目の位置を記録する
		if(!items.isEmpty()) {
			float[] workBuffer = this.workBuffer;
			// Records the first loaded item's axis coordinate so the next relayoutItems can anchor
			// on it.
			entireHeadLine = calculator.get(items.getFirst().item.getLayer().getPosition(workBuffer));
		}
	}
	
	/**
	 * Takes an item from itemPool when one is queued; otherwise returns null and the adapter must
	 * create one.
	 */
	private Item getRecycledItem() {
		if(itemPool.size() > 0) {
			return itemPool.poll();
		}
		return null;
	}
	
	/**
	 * アダプタオブジェクトを取得する
	 * @return アダプタオブジェクト
	 */
	public Adapter<? extends Item> getAdapter() {
		return itemAdapter;
	}
	
	/**
	 * スクロール方向を取得する
	 * @return スクロール方向
	 */
	public Direction getDirection() {
		return direction;
	}

	/**
	 * コンテナ端の余白を取得する。
	 * @return 取得された端の余白
	 */
	public float getEdgeMargin() {
		return edgeMargin;
	}
	
	/**
	 * ScrollLayer を取得する。
	 * @return ScrollLayerオブジェクトが返ります。
	 */
	public ScrollLayer getLayer() {
		return scrollLayer;
	}

	/**
	 * スクロール方向を設定する。
	 * @param direction 設定するスクロール方向
	 */
	public void setDirection(Direction direction) {
		// Does not lay items out again; the new axis takes effect on the next reload, relayout or
		// query.
		this.direction = direction;
	}

	/**
	 * コンテナ端の余白を設定する。
	 * @param edgeMargin 端の余白の大きさ
	 */
	public void setEdgeMargin(float edgeMargin) {
		// Read by getTopItem and used as the gap before item 0 in a full reload.
		this.edgeMargin = edgeMargin;
	}
	
	static {
		staticHorizontalCalculator = new Calculator() {

			@Override
			public float[] set(float[] target, float[] src, float newValue) {
				target[0] = newValue;
				target[1] = src[1];
				target[2] = src[2];
				return target;
			}

			@Override
			public float get(float[] buffer) {
				return buffer[0];
			}
		};
		
		staticVerticalCalculator = new Calculator() {

			@Override
			public float[] set(float[] target, float[] src, float newValue) {
				target[0] = src[0];
				target[1] = newValue;
				target[2] = src[2];
				return target;
			}

			@Override
			public float get(float[] buffer) {
				return buffer[1];
			}
		};
	}
}
