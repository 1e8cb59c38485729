/*
 * Popup panel holding a single ListView, inflated from the plain or the full-size layout depending
 * on the constructor. The item listeners wrap the caller's listener so the panel closes after
 * every click or long click. The setters return the panel so calls can be chained.
 */
package jp.co.sydatra.base.ebook.view.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import jp.co.sydatra.base.ebook.R;

public class ListPopupPanel extends PopupPanel {

    /**
     * Selects which list id getListView looks up; each layout has its own id, so this must match
     * the layout the constructor inflated.
     */
    boolean isFullSize;

    public ListPopupPanel(Context context) {
        super(context, R.layout.list_popup_panel);
        isFullSize = false;
    }

    public ListPopupPanel(Context context, final boolean fullSize) {
        super(context, R.layout.list_popup_panel_full);
        isFullSize = true;
    }

    public ListView getListView() {
        if ( isFullSize ) {
            return (ListView) findViewById(R.id.list_popup_panel_list_full);
        }
        return (ListView) findViewById(R.id.list_popup_panel_list);
    }

    /**
     * リストの項目がクリックされた時のリスナを設定
     * @param listener
     * @return
     */
    public ListPopupPanel setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A null listener is allowed; the panel is closed either way.
                if ( listener!=null ) {
                    listener.onItemClick(adapterView, view, position, id);
                }
                dismiss();
            }
        });
        return this;
    }

    /**
     * リストが長押しされた時のリスナを設定
     * @param listener
     * @return
     */
    public ListPopupPanel setOnItemLongClickListener(final AdapterView.OnItemLongClickListener listener) {
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                if ( listener!=null ) {
                    listener.onItemLongClick(adapterView, view, position, id);
                }
                dismiss();
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        return this;
    }

    /**
     * リストに読み込むアダプタを設定
     * @param adapter
     * @return
     */
    public ListPopupPanel setAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
        return this;
    }
}
