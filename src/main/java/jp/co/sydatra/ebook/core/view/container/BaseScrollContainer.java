/*
 * Keeps mSpreadLayers as the spreads whose logical frames intersect a visible rect, in ascending
 * spread-index order. relayoutLayers drops layers that no longer intersect, then scans outward
 * from the first and last remaining layers for newly visible spreads. When nothing remains it
 * falls back to reloadLayers, which scans from spread 0. Where a new sublayer goes depends on
 * isRightBinding. Each layout pass runs inside an AnimationTransaction with animation disabled.
 */
package jp.co.sydatra.ebook.core.view.container;

import android.graphics.RectF;

import jp.co.sydatra.animation.AnimationTransaction;
import jp.co.sydatra.ebook.core.view.layer.SpreadLayer;
import jp.co.sydatra.ebook.core.view.spread.SpreadInfo;

public abstract class BaseScrollContainer extends BaseContainer {

	public BaseScrollContainer(Container.ContainerListener listener) {
		super(listener);
	}


    public void relayoutLayers(RectF visibleRect) {
        if(mAdapter == null) {
            return ;
        }

        AnimationTransaction.begin().setAnimationEnabled(false);

        int maxIndex = mAdapter.getCount();

        for (int i = 0; i < mSpreadLayers.size(); i++) {
            SpreadLayer layer = mSpreadLayers.get(i);
            if (!RectF.intersects(layer.getSpreadInfo().getLogicalFrame(), visibleRect)) {
            	layer.recycle();
                mSpreadLayers.remove(layer);
                // Steps back after removing so that the element shifted into this slot is not
                // skipped.
                i--;
            }
        }

        if(mSpreadLayers.size() == 0) {
            // 表示範囲にレイヤが存在しなくなった場合は、一旦すべてのレイヤを削除して再ロードする
            reloadLayers(visibleRect);
        } else {
	        int firstIndex = mSpreadLayers.getFirst().getSpreadInfo().getSpreadIndex();
	        int lastIndex = mSpreadLayers.getLast().getSpreadInfo().getSpreadIndex();

	        // 先頭より前方向のスプレッドを追加
	        for (int i = firstIndex - 1; i >= 0; i--) {
	            SpreadInfo spreadInfo = mAdapter.getItem(i);
	            if (spreadInfo == null || !RectF.intersects(spreadInfo.getLogicalFrame(), visibleRect)) {
	                continue;
	            }
	            SpreadLayer layer = mAdapter.getLayer(i, null, this);
	            if(mAdapter.isRightBinding()) {
                    getLayer().insertSublayer(layer, 0);
	            } else {
                    getLayer().addSublayer(layer);
	            }
	            mSpreadLayers.add(0, layer);
	        }

	        // Scans every later spread up to getCount and appends the ones that intersect, so the
	        // list stays ascending.
	        for (int i = lastIndex + 1; i < maxIndex; i++) {
	            SpreadInfo spreadInfo = mAdapter.getItem(i);
	            if (spreadInfo == null || !RectF.intersects(spreadInfo.getLogicalFrame(), visibleRect)) {
	                continue;
	            }
	            SpreadLayer layer = mAdapter.getLayer(i, null, this);
	            if(mAdapter.isRightBinding()) {
                    getLayer().addSublayer(layer);
	            } else {
                    getLayer().insertSublayer(layer, 0);
	            }
	            mSpreadLayers.add(layer);
	        }
        }

        AnimationTransaction.commit();
    }

    public void reloadLayers(RectF visibleRect) {
    	// Runs before the adapter check, so existing layers are recycled even when there is no
    	// adapter.
    	clearLayers();

        if(mAdapter == null) {
            return ;
        }

        AnimationTransaction.begin().setAnimationEnabled(false);

        int maxIndex = mAdapter.getCount();

        for (int i = 0; i < maxIndex; i++) {
            SpreadInfo info = mAdapter.getItem(i);
            if (info == null) {
                continue;
            }
            RectF rect = info.getLogicalFrame();
            if (RectF.intersects(rect, visibleRect) == true) {
                // 可視領域内にレイヤがある → レイヤの挿入
                SpreadLayer layer = mAdapter.getLayer(i, null, this);
            	if(mAdapter.isRightBinding()) {
	                getLayer().addSublayer(layer);
            	} else {
	                getLayer().insertSublayer(layer, 0);
            	}
	            mSpreadLayers.add(layer);
            } else if (rect.left > visibleRect.right) {
                // 可視領域外右側にレイヤがある → 走査終了
                break;
            }
        }

        AnimationTransaction.commit();

    }

    public void reloadLayout(int spreadIndex, RectF visibleRect) {
        // Keeps the target's existing layer, recycles all the others, and lets relayoutLayers grow
        // outward from it. The layer is taken out of the list first so clearLayers does not
        // recycle it.
        SpreadLayer targetLayer = getSpreadLayerForSpreadInfo(mAdapter.getItem(spreadIndex));
        if (targetLayer != null) {
            mSpreadLayers.remove(targetLayer);
            // スプレッドレイヤのクリア
            clearLayers();
            // スプレッドレイヤのリロード
            mSpreadLayers.add(targetLayer);
            relayoutLayers(visibleRect);
        } else {
            reloadLayers(visibleRect);
        }
    }

    @Override
    public SpreadLayer layoutLayerAt(int spreadIndex) {
        SpreadLayer result = mAdapter.getLayer(spreadIndex, null, this);

        // Finds the first layer whose spread index is at least spreadIndex and inserts at that
        // position in both the sublayers and the list. For layer indexes [2,3,5] and spreadIndex
        // 4, the new layer goes in at position 2.
        int index = 0;
        while (index < mSpreadLayers.size() && spreadIndex > (mSpreadLayers.get(index)).getSpreadInfo().getSpreadIndex()) {
            index++;
        }
        mLayer.insertSublayer(result, index);
        mSpreadLayers.add(index, result);

        return result;
    }

    @Override
    public void clearLayers() {
        while(!this.mSpreadLayers.isEmpty()) {
            this.mSpreadLayers.remove().recycle();
        }
    }

}
