package jp.co.sydatra.base.ebook.view;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.view.widget.Tinter;

/**
 * ビューにまつわるユーティリティメソッドのクラス
 */
public class ViewUtil {

    /**
     * ビューの Enabled を設定する直（透過してボタンをグレイアウトする）
     *
     * @param view    対象のビュー
     * @param enabled 有効であれば true
     */
    public static void setViewEnabled(final View view, boolean enabled) {
        if (view == null) {
            return;
        }

        view.setEnabled(enabled);
        // Disabled views are drawn at half opacity to show the grey-out; enabling restores full
        // opacity.
        view.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /**
     * ビューの Enabled を設定する直（透過してボタンをグレイアウトする）
     *
     * @param parent    親ビュー
     * @param viewId    viewId の ビューの Id
     * @param isEnabled 有効であれば true
     */
    public static void setViewEnabled(final View parent, int viewId, boolean isEnabled) {
        if (parent == null) {
            return;
        }
        // A missing id gives a null view, which the single-view overload ignores.
        setViewEnabled(parent.findViewById(viewId), isEnabled);
    }

    /**
     * ビューの Checked を設定する直
     *
     * @param view    対象のビュー
     * @param checked 有効であれば true
     */
    public static void setViewChecked(final View view, boolean checked) {
        if (view == null) {
            return;
        }

        // A CompoundButton keeps its checked state; any other view uses the selected state
        // instead.
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(checked);
        } else {
            view.setSelected(checked);
        }

        // Text views are bold when checked. Image views are tinted with the main colour, and a
        // null tint clears it.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(checked ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        } else if (view instanceof ImageView) {
            if (checked) {
                Tinter.tintImageView((ImageView) view, ContextCompat.getColor(view.getContext(), R.color.main));
            } else {
                Tinter.tintImageView((ImageView) view, null);
            }
        }
    }

    /**
     * ビューの Checked を設定する直
     *
     * @param parent    親ビュー
     * @param viewId    viewId の ビューの Id
     * @param isChecked 有効であれば true
     */
    public static void setViewChecked(final View parent, int viewId, boolean isChecked) {
        if (parent == null) {
            return;
        }
        setViewChecked(parent.findViewById(viewId), isChecked);
    }

    /**
     * ビューの Checked を反転する直
     *
     * @param view 対象のビュー
     * @return 有効であれば true
     */
    public static boolean toggleViewCheck(final View view) {
        if (view == null) {
            return false;
        }

		/*
         * 押下時の色の処理
		 */
        view.setSelected(!view.isSelected());

        if (view instanceof TextView) {
            ((TextView) view).setTypeface(view.isSelected() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        } else if (view instanceof ImageView) {
            // Here the colour filter is set on the view directly rather than through Tinter.
            if (view.isSelected()) {
                ((ImageView) view).setColorFilter(ContextCompat.getColor(Application.getContext(), R.color.main), PorterDuff.Mode.SRC_ATOP);
            } else {
                ((ImageView) view).clearColorFilter();
            }
        }

        // Returns the state after the flip; a null view gives false.
        return view.isSelected();
    }


    /**
     * ビューを表示/消去を設定します.
     *
     * @param view     対象のビュー
     * @param isHidden true の場合非表示
     */
    public static void setViewHidden(final View view, boolean isHidden) {
        if (view == null) {
            return;
        }
        // GONE also frees the view's layout space, unlike INVISIBLE in setViewInvisible.
        view.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }

    /**
     * 親ビュー中にあるビューを表示/消去を設定します.
     *
     * @param parent   親ビュー
     * @param viewId   viewId の ビューの Id
     * @param isHidden true の場合非表示
     */
    public static void setViewHidden(final View parent, int viewId, boolean isHidden) {
        if (parent == null) {
            return;
        }
        setViewHidden(parent.findViewById(viewId), isHidden);
    }

    /**
     * ビューを表示と見えないを設定します.
     *
     * @param view      対象のビュー
     * @param isInvisie true の場合見えないです
     */
    public static void setViewInvisible(final View view, boolean isInvisie) {
        if (view == null) {
            return;
        }
        view.setVisibility(isInvisie ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 親ビュー中にあるビューを表示と見えないを設定します.
     *
     * @param parent    親ビュー
     * @param viewId    viewId の ビューの Id
     * @param isInvisie true の場合見えないです
     */
    public static void setViewInvisible(final View parent, int viewId, boolean isInvisie) {
        if (parent == null) {
            return;
        }
        setViewInvisible(parent.findViewById(viewId), isInvisie);
    }

    /**
     * 表示中のビューにアニメーションを開始します.
     *
     * @param view   対象のビュー
     * @param animin 開始するアニメーション
     */
    public static void startViewAnimation(final View view, Animation animin) {
        if (view == null) {
            return;
        }
        // isShown is false when the view or any ancestor is hidden or detached; in that case no
        // animation starts.
        if (view.isShown()) {
            view.startAnimation(animin);
        }
    }

}
