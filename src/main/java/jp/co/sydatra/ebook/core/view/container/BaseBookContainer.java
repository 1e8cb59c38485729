/*
 * Base for book containers that keep their spread layers sorted by spread index and look up
 * spreads with binary searches. The adapter's list of spread infos is expected to be ordered by
 * logical x. A comparator wrapper lets Collections.binarySearch compare list elements against a
 * bare Integer or Float key. relayoutLayers works out which spreads overlap a horizontal range,
 * recycles layers outside that range, and creates or reuses layers through
 * layoutSpreadLayerForSpreadIndex. The other lookups map points and page numbers to positions in
 * the spread list.
 */
package jp.co.sydatra.ebook.core.view.container;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.ebook.core.view.layer.SpreadLayer;
import jp.co.sydatra.ebook.core.view.spread.SpreadInfo;

public abstract class BaseBookContainer extends BaseContainer {

	/**
	 * Dispatches on the runtime class of each argument. Two E1s use compare11, E1 against E2 uses
	 * compare12, and E2 against E1 negates compare12 with the arguments swapped. Any other class
	 * throws IllegalArgumentException. This lets a list of E1 be searched with an E2 key.
	 */
	private static class DualComparatorComparator<E1, E2> implements Comparator<Object> {

		private interface DualComparator<E1, E2> {

			public int compare11(E1 e1, E1 e2);
			public int compare12(E1 e1, E2 e2);
			public int compare22(E2 e1, E2 e2);

		}

		private Class<E1> e1Class;
		private Class<E2> e2Class;
		private DualComparator<Object, Object> comparator;

		@SuppressWarnings("unchecked")
		public DualComparatorComparator(Class<E1> e1Class, Class<E2> e2Class, DualComparator<E1, E2> comparator) {
			this.e1Class = e1Class;
			this.e2Class = e2Class;
			this.comparator = (DualComparator<Object, Object>)comparator;
		}

		@Override
		public int compare(Object object1, Object object2) {
			if(e1Class.isInstance(object1)) {
				if(e1Class.isInstance(object2)) {
					return this.comparator.compare11(object1, object2);
				} else if(e2Class.isInstance(object2)) {
					return this.comparator.compare12(object1, object2);
				} else {
					throw new IllegalArgumentException();
				}
			} else if(e2Class.isInstance(object1)) {
				if(e1Class.isInstance(object2)) {
					return -this.comparator.compare12(object2, object1);
				} else if(e2Class.isInstance(object2)) {
					return this.comparator.compare22(object1, object2);
				} else {
					throw new IllegalArgumentException();
				}
			} else {
				throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * Matches layers against a bare spread index, as spreadLayerForSpreadIndex and
	 * layoutSpreadLayerForSpreadIndex need.
	 */
	private static Comparator<Object> staticSpreadIndexIntegerComparator =
		new DualComparatorComparator<SpreadLayer, Integer>(
			SpreadLayer.class,
			Integer.class,
			new DualComparatorComparator.DualComparator<SpreadLayer, Integer>() {
				@Override
				public int compare11(SpreadLayer o1, SpreadLayer o2) {
					return o1.getSpreadInfo().getSpreadIndex() - o2.getSpreadInfo().getSpreadIndex();
				}

				@Override
				public int compare12(SpreadLayer o1, Integer o2) {
					return o1.getSpreadInfo().getSpreadIndex() - o2;
				}

				@Override
				public int compare22(Integer o1, Integer o2) {
					return o1 - o2;
				}
			}
		);

	/**
	 * Orders spreads by the left x of their logical position. A Float key finds where that x falls
	 * among the left edges.
	 */
	private static Comparator<Object> staticSpreadRectLeftFloatComparator =
		new DualComparatorComparator<SpreadInfo, Float>(
			SpreadInfo.class,
			Float.class,
			new DualComparatorComparator.DualComparator<SpreadInfo, Float>() {
				@Override
				public int compare11(SpreadInfo spreadInfo1, SpreadInfo spreadInfo2) {
					return Float.compare(spreadInfo1.getLogicalPosition().x, spreadInfo2.getLogicalPosition().x);
				}

				@Override
				public int compare12(SpreadInfo spreadInfo1, Float value2) {
					return Float.compare(spreadInfo1.getLogicalPosition().x, value2);
				}

				@Override
				public int compare22(Float value1, Float value2) {
					return Float.compare(value1, value2);
				}
			}
		);

	/**
	 * Orders spreads by the right edge of their logical frame. relayoutLayers uses it to find the
	 * first spread that reaches the left bound.
	 */
	private static Comparator<Object> staticSpreadRectRightFloatComparator =
		new DualComparatorComparator<SpreadInfo, Float>(
			SpreadInfo.class,
			Float.class,
			new DualComparatorComparator.DualComparator<SpreadInfo, Float>() {
				@Override
				public int compare11(SpreadInfo spreadInfo1, SpreadInfo spreadInfo2) {
					return Float.compare(spreadInfo1.getLogicalFrame().right, spreadInfo2.getLogicalFrame().right);
				}

				@Override
				public int compare12(SpreadInfo spreadInfo1, Float o2) {
					return Float.compare(spreadInfo1.getLogicalFrame().right, o2);
				}

				@Override
				public int compare22(Float value1, Float value2) {
					return Float.compare(value1, value2);
				}
			}
		);

	private static Comparator<Object> staticPageIndexIntegerComparator =
		new DualComparatorComparator<SpreadInfo, Integer>(
			SpreadInfo.class,
			Integer.class,
			new DualComparatorComparator.DualComparator<SpreadInfo, Integer>() {
				@Override
				public int compare11(SpreadInfo o1, SpreadInfo o2) {
					return o1.getSpreadIndex() - o2.getSpreadIndex();
				}
				// A spread counts as equal to any page inside its min..max page range. It is
				// greater when all its pages lie above the key and less when all lie below. For
				// pages {4,5}: key 5 gives 0, key 3 gives 1, and key 7 gives -1.
				@Override
				public int compare12(SpreadInfo o1, Integer o2) {
					int result = 0;

					int minPageIndex = Integer.MAX_VALUE;
					int maxPageIndex = Integer.MIN_VALUE;

					for(SpreadInfo.SpreadPage spreadPage : o1.getSpreadPages()) {
						int pageIndex = spreadPage.getPageIndex();
						if(pageIndex == o2) {
							return 0;
						}
						minPageIndex = Math.min(pageIndex, minPageIndex);
						maxPageIndex = Math.max(pageIndex, maxPageIndex);
					}

					if(minPageIndex > o2) {
						result = 1;
					} else if(maxPageIndex < o2) {
						result = -1;
					}

					return result;
				}
				@Override
				public int compare22(Integer value1, Integer value2) {
					return value1 - value2;
				}
			}
		);

	private static Comparator<SpreadLayer> staticSpreadIndexComparator = new Comparator<SpreadLayer>() {
		@Override
		public int compare(SpreadLayer o1, SpreadLayer o2) {
			return o1.getSpreadInfo().getSpreadIndex() - o2.getSpreadInfo().getSpreadIndex();
		}
	};

	public BaseBookContainer(Container.ContainerListener listener) {
		super(listener);
	}

	/**
	 * Returns null when no current layer has this spread index.
	 */
	protected SpreadLayer spreadLayerForSpreadIndex(int index) {
		SpreadLayer result = null;

		int binarySearchResult = Collections.binarySearch(mSpreadLayers, Integer.valueOf(index), staticSpreadIndexIntegerComparator);

		if(binarySearchResult >= 0) { // equal
			result = mSpreadLayers.get(binarySearchResult);
		}

		return result;
	}

	/**
	 * Reuses the existing layer only if it still holds the same SpreadInfo object the adapter now
	 * returns. A stale layer is removed and recycled, and a new one is created at sublayer
	 * position 0. The list is sorted again afterwards so later binary searches stay valid.
	 */
	protected SpreadLayer layoutSpreadLayerForSpreadIndex(int index) {
		int binarySearchResult = Collections.binarySearch(mSpreadLayers, Integer.valueOf(index), staticSpreadIndexIntegerComparator);

		SpreadInfo spreadInfo = mAdapter.getItem(index);

		SpreadLayer result = null;
		if(binarySearchResult >= 0) { // equal
			result = mSpreadLayers.get(binarySearchResult);
		}


		if(result != null && result.getSpreadInfo() == spreadInfo) {
			// 該当インデックスのレイヤを見つけた場合
			return result;
		}

		if(result != null) {
			mSpreadLayers.remove(result);
			result.recycle();
		}

		result = mAdapter.getLayer(index, null, this);

		mLayer.insertSublayer(result, 0);

		// The initLayer hook runs after the layer is attached to mLayer but before it joins
		// mSpreadLayers.
		initLayer(result);

		mSpreadLayers.add(result);
		Collections.sort(mSpreadLayers, staticSpreadIndexComparator); // TODO コストが高いかも

		return result;
	}

	/**
	 * The range [startIndex, endIndex) covers spreads whose right edge reaches the left bound and
	 * whose left x lies before the right bound. With frames 0-100, 100-200 and 200-300 and a rect
	 * from 50 to 150, the start search finds insertion 0 and the end search finds insertion 2, so
	 * spreads 0 and 1 are kept. Positions in the adapter list are compared directly with spread
	 * indexes.
	 */
	protected void relayoutLayers(Rect2 rect) {

		float x1 = rect.getOrigin().getX();
		float x2 = x1 + rect.getSize().getWidth();

		List<?> allSpreadInfos = this.mAdapter.getAllItem();

		int startIndex = Collections.binarySearch(allSpreadInfos, Float.valueOf(Math.min(x1, x2)), staticSpreadRectRightFloatComparator);
		int endIndex = Collections.binarySearch(allSpreadInfos, Float.valueOf(Math.max(x1, x2)), staticSpreadRectLeftFloatComparator);

		// A miss gives -(insertionPoint)-1, so this recovers the insertion point.
		if(startIndex < 0) {
			startIndex = -(startIndex + 1);
		}

		if(endIndex < 0) {
			endIndex = -(endIndex + 1);
		}

		Iterator<SpreadLayer> iterator = mSpreadLayers.iterator();
		while(iterator.hasNext()) {
			SpreadLayer spreadLayer = iterator.next();
			int spreadIndex = spreadLayer.getSpreadInfo().getSpreadIndex();
			if(spreadIndex < startIndex || spreadIndex >= endIndex) {
				// bounds外なのでレイヤ削除
				spreadLayer.recycle();
				iterator.remove();
			}
		}

		for(int spreadIndex = startIndex; spreadIndex < endIndex; ++spreadIndex) {
			layoutSpreadLayerForSpreadIndex(spreadIndex);
		}
	}

	/**
	 * Removes from the head and recycles each layer until the list is empty.
	 */
	protected void clearSpreadLayers() {
		while(!this.mSpreadLayers.isEmpty()) {
			this.mSpreadLayers.remove().recycle();
		}
	}

	/**
	 * Returns the list position of the spread containing the page. If no spread's page range
	 * covers it, the result is the negative -(insertionPoint)-1.
	 */
	protected int spreadIndexForPageIndex(int pageIndex) {
		List<?> allSpreadInfos = this.mAdapter.getAllItem();
		return Collections.binarySearch(allSpreadInfos, Integer.valueOf(pageIndex), staticPageIndexIntegerComparator);
	}

	/**
	 * Returns the first spread whose left x is strictly greater than x. With left edges 0, 100 and
	 * 200: x=50 gives 1, x=100 gives 2, and x=200 gives -1. Past every left edge, x=250 returns
	 * the raw negative result -4.
	 */
	protected int nextSpreadIndexAt(Point2 point) {
		List<?> allSpreadInfos = this.mAdapter.getAllItem();
		int result = -1;

		float x = point.getX();

		int binarySearchResult = Collections.binarySearch(allSpreadInfos, Float.valueOf(x), staticSpreadRectLeftFloatComparator);

		if(binarySearchResult < 0) {
			int insertIndex = -(binarySearchResult + 1);

			if(insertIndex < allSpreadInfos.size()) {
				result = insertIndex;
			} else {
				result = binarySearchResult;
			}
		} else {
			// equal
			if(binarySearchResult + 1 < allSpreadInfos.size()) {
				result = binarySearchResult + 1;
			} else {
				result = -1;
			}
		}

		return result;

	}

	/**
	 * Returns the last spread whose left x is strictly less than x. With left edges 0, 100 and
	 * 200: x=50 and x=100 both give 0, and x=-10 gives -1.
	 */
	protected int previousSpreadIndexAt(Point2 point) {
		List<?> allSpreadInfos = this.mAdapter.getAllItem();
		int result = -1;

		float x = point.getX();

		int binarySearchResult = Collections.binarySearch(allSpreadInfos, Float.valueOf(x), staticSpreadRectLeftFloatComparator);

		if(binarySearchResult < 0) {
			int insertIndex = -(binarySearchResult + 1);

			result = insertIndex - 1;
		} else {
			// equal
			result = binarySearchResult - 1;
		}

		return result;

	}

	/**
	 * An exact left-edge match returns that spread. Between two left edges the closer one wins,
	 * and a tie goes to the right spread. With left edges 0 and 100, x=60 gives 1. Before the
	 * first edge the result is 0. Past the last edge the raw negative result is returned.
	 */
	protected int nearestSpreadIndexAt(Point2 point) {
		float x = point.getX();
		List<?> allSpreadInfos = this.mAdapter.getAllItem();

		int binarySearchResult = Collections.binarySearch(allSpreadInfos, Float.valueOf(x), staticSpreadRectLeftFloatComparator);

		int result = binarySearchResult;

		if(binarySearchResult < 0) {
			int insertIndex = -(binarySearchResult + 1);

			if(insertIndex < allSpreadInfos.size()) {
				// rightの頁があるのでrightかleftを判定する
				result = insertIndex;
				if(insertIndex > 0) {
					int leftIndex = insertIndex - 1;
					SpreadInfo leftSpreadInfo = (SpreadInfo)allSpreadInfos.get(leftIndex);
					SpreadInfo rightSpreadInfo = (SpreadInfo)allSpreadInfos.get(insertIndex);
					float leftX = leftSpreadInfo.getLogicalPosition().x;
					float rightX = rightSpreadInfo.getLogicalPosition().x;

					float leftDist = Math.abs(leftX - x);
					float rightDist = Math.abs(rightX - x);

					if(leftDist < rightDist) {
						result = leftIndex;
					}
				}
			}
		}

		return result;
	}

	/**
	 * 派生先でSpreadLayerを初期化したい場合のメソッド.
	 */
	protected void initLayer(SpreadLayer spreadLayer) {
	}

}
