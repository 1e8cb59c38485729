/*
 * Base for popup menus whose subclasses supply initMenu and reloadMenu. By default both run in the
 * constructor once the layout is inflated, while isLazyInit true leaves calling them to the
 * subclass. Helpers open a ListPopupPanel submenu under this panel's anchor. They also bind
 * SimpleSpinner controls either as plain spinners or as buttons that open such a submenu and close
 * this menu.
 */
package jp.co.sydatra.base.ebook.view.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import jp.co.sydatra.base.ebook.R;

abstract public class MenuPopupPanel extends PopupPanel {

    public MenuPopupPanel(Context context, int resId) {
        this(context, resId, false);
    }

    public MenuPopupPanel(Context context, int resId, boolean isLazyInit) {
        super(context, resId);
        // Calls made from this constructor run before any subclass field initializer, so lazy init
        // lets a subclass call initMenu and reloadMenu once its own state is ready.
        if ( !isLazyInit ) {
            initMenu();
            reloadMenu();
        }
    }

    /**
     * サブメニューを開く
     * @param list
     * @param listener
     * @return リストのインスタンス
     */
    protected ListPopupPanel openSubMenu(final List<String> list, AdapterView.OnItemClickListener listener) {
        // The submenu is anchored to the view this panel was last shown on, as recorded by the
        // PopupPanel show methods.
        ListPopupPanel panel = new ListPopupPanel(getContext());
        panel.setAdapter( new ArrayAdapter<String>(getContext(), R.layout.simple_list_item_1, list) );
        panel.setOnItemClickListener(listener);
        // アンカーの下、中央揃えで表示
        panel.showOnAnchor(getAnchorView(), 2, 0);
        return panel;
    }

    protected ListPopupPanel openSubMenu(final String[] values, AdapterView.OnItemClickListener listener) {
        return openSubMenu( Arrays.asList(values), listener );
    }

    protected ListPopupPanel openSubMenu(int stringarrayId, AdapterView.OnItemClickListener listener) {
        String[] list = getContext().getResources().getStringArray(stringarrayId);
        return openSubMenu(list, listener);
    }

    /**
     * サブメニュー（スピナー）を設定
     * クリックでポップアップメニューの選択肢が出るようにする
     * @param spinner
     * @param values
     * @param listener
     */
    protected void initSubMenuSpinner(final SimpleSpinner spinner, final List<String> values, final AdapterView.OnItemClickListener listener) {
        // The spinner gets the values but no selection listener; the choice is made in the
        // submenu, whose listener receives it.
        initSpinner(spinner, values, null);
        spinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListPopupPanel panel = openSubMenu(values, listener);
                ListView lv = panel.getListView();
                // The row of the spinner's current selection is checked, so position 2 highlights
                // the third value; this menu then closes, leaving only the submenu on screen.
                lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                lv.setItemChecked(spinner.getSelectedItemPosition(), true);
                MenuPopupPanel.this.dismiss();
            }
        });
    }

    protected void initSubMenuSpinner(final SimpleSpinner spinner, final String[] values, final AdapterView.OnItemClickListener listener) {
        initSubMenuSpinner(spinner, Arrays.asList(values), listener);
    }

    protected void initSubMenuSpinner(final SimpleSpinner spinner, int stringarrayId, final AdapterView.OnItemClickListener listener) {
        String[] list = getContext().getResources().getStringArray(stringarrayId);
        initSubMenuSpinner(spinner, list, listener);
    }

    /**
     * スピナーの中身を設定する
     * @param spinner
     * @param values
     * @param listener
     */
    protected void initSpinner(final SimpleSpinner spinner, final List<String> values, final AdapterView.OnItemSelectedListener listener) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_text_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The listener is registered only when the posted runnable runs, so a selection reported
        // before then does not reach it.
        spinner.post(new Runnable() {
            @Override
            public void run() {
                spinner.setOnItemSelectedListener(listener);
            }
        });
    }

    protected void initSpinner(final SimpleSpinner spinner, final String[] values, final AdapterView.OnItemSelectedListener listener) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_text_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // This variant waits 500 ms rather than the next queue turn before registering the
        // listener, and selections reported within that window are not passed to it.
        spinner.postDelayed(new Runnable() {
            @Override
            public void run() {
                spinner.setOnItemSelectedListener(listener);
            }
        }, 500);
    }

    protected void initSpinner(final SimpleSpinner spinner, int stringarrayId, final AdapterView.OnItemSelectedListener listener) {
        String[] list = getContext().getResources().getStringArray(stringarrayId);
        initSpinner(spinner, list, listener);
    }

    abstract public void initMenu();
    abstract public void reloadMenu();

    protected Context getContext() {
        // The context is taken from the content view, which was built from the context given to
        // the constructor.
        return getContentView().getContext();
    }
}
