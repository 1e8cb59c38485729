/*
 * Builds a dialog chosen by the int argument "dialogType", so arguments must be set before the
 * dialog is created. Type 3 gives a titled list of four search choices with a cancel button, and
 * any other type falls back to the parent's dialog.
 */
package jp.co.sydatra.base.ebook.view.page;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;

public class ViewerDialogFragment extends BaseDialogFragment {

    public static final int TYPE_SEARCH = 3;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final int type = args.getInt("dialogType");
        switch (type) {
            case TYPE_SEARCH:
                return dialogSearch();
        }

        return super.onCreateDialog(savedInstanceState);
    }

    private Dialog dialogSearch() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.search));
        final String[] items = {
                getString(R.string.viewer_search_in_book),
                getString(R.string.viewer_search_by_google),
                getString(R.string.viewer_search_by_wikipedia),
                getString(R.string.viewer_search_in_another_app),
        };
        // This fragment receives item clicks. The index follows array order: 0 in book, 1 Google,
        // 2 Wikipedia, 3 another app.
        builder.setItems(items, this);
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }
}
