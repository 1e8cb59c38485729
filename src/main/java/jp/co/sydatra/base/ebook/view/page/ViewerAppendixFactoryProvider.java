/*
 * Keeps one process-wide, replaceable factory that builds appendix dialog fragments from a book
 * id, a type flag and next-title data. The built-in default returns null for every request, and
 * setFactory ignores null, so getFactory never returns null.
 */
package jp.co.sydatra.base.ebook.view.page;

import android.app.Dialog;
import android.os.Bundle;

import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.CheckNextTitleData;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;

public class ViewerAppendixFactoryProvider {

    /**
     * The default factory builds no appendix: every call returns null until another factory is
     * installed.
     */
    private static ViewerAppendixFactory sFactory = new ViewerAppendixFactory() {
        @Override
        public BaseDialogFragment createAppendixForBookId(int bookId, int type, CheckNextTitleData nextTitle) {
            return null;
        }
    };

    /**
     * The type flags are distinct powers of two (1, 2, 4, 8), so they can be combined with bitwise
     * OR and tested one by one.
     */
    public static int VIEWER_APEENDEIX_FORWARD_OVER = 1;
    public static int VIEWER_APEENDEIX_REWIND_OVER = 2;
    public static int VIEWER_APEENDEIX_FORWARD_LEFT_MENU = 4;
    public static int VIEWER_APEENDEIX_REWIND_LEFT_MENU = 8;

    public interface ViewerAppendixFactory {
        BaseDialogFragment createAppendixForBookId(final int bookId, final int type, final CheckNextTitleData nextTitle);
    }

    public static ViewerAppendixFactory getFactory() {
        return sFactory;
    }

    public static void setFactory(ViewerAppendixFactory factory) {
        // A null argument leaves the current factory in place, so callers of getFactory need no
        // null check.
        if(factory == null) {
            return;
        }

        ViewerAppendixFactoryProvider.sFactory = factory;
    }

    public static class DefaultAppendixFragment extends BaseDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
