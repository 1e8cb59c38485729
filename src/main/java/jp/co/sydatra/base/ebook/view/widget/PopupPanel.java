/*
 * Popup window that wraps its content in a RevealFrameLayout. When shown through showOnAnchor, it
 * reveals the content in a circle that grows from the anchor's centre. Every show method records
 * the anchor for getAnchorView and prints any exception from the underlying show instead of
 * passing it on. The window does not take focus but reacts to outside touches, and
 * selectButtonInGroup marks one button in a view group as selected and bold.
 */
package jp.co.sydatra.base.ebook.view.widget;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;

import com.labo.kaji.relativepopupwindow.RelativePopupWindow;

import io.codetail.animation.ViewAnimationUtils;
import io.codetail.widget.RevealFrameLayout;

import jp.co.sydatra.base.ebook.R;

/**
 * リッチなポップアップウィンドウ
 */
public class PopupPanel extends RelativePopupWindow {

    private View mAnchorView;

    public PopupPanel(Context context, int layoutId) {
        this(context, LayoutInflater.from(context).inflate(layoutId, null));
    }

    public PopupPanel(Context context, View content) {
        super(context);

        // ポップアップが出る際のアニメーション用のレイアウトで包む
        RevealFrameLayout layout = new RevealFrameLayout(context);
        layout.addView(content);
        setContentView(layout);
        // Not focusable, so key focus stays with the window beneath; outside touches are still
        // delivered because outside-touchable is set and a background drawable is given.
        setFocusable(false);
        setOutsideTouchable(true);

        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dropdown_menu_background));
        setElevation(8f);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Animation style 0 turns off the window's own enter and exit animation, leaving the
        // circular reveal as the only effect when showOnAnchor is used.
        setAnimationStyle(0);
    }

    public View findViewById(int id) {
        return getContentView().findViewById(id);
    }

    /**
     * IDで指定されたグループ内にある選択状態のボタンのみ selected=true にする
     * @param groupId
     * @param selectedId
     */
    public void selectButtonInGroup(int groupId, int selectedId) {
        View group = getContentView().findViewById(groupId);
        // An id that is not found or names a non-group view is ignored.
        if ( group!=null && group instanceof ViewGroup) {
            selectButtonInGroup((ViewGroup)group, selectedId);
        }
    }

    protected static void selectButtonInGroup(ViewGroup group, int selectedId) {
        if ( group==null ) return;
        // Nested groups are searched recursively, so every leaf view at any depth is marked
        // selected only if its id equals selectedId, and all the others are cleared. A TextView
        // leaf also switches to bold when selected and back to the default typeface otherwise.
        for ( int i=0; i<group.getChildCount(); i++ ) {
            View v = group.getChildAt(i);
            if ( v instanceof ViewGroup ) {
                selectButtonInGroup((ViewGroup)v, selectedId);
            } else {
                v.setSelected( v.getId()==selectedId );
                if ( v instanceof TextView ) {
                    ((TextView)v).setTypeface(v.isSelected() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
            }
        }
    }

    /**
     * アンカーの中心から円形に広がるアニメーションで表示する
     *
     * @param anchorView
     * @param vertPos
     * @param horizPos
     */
    @Override
    public void showOnAnchor(View anchorView, int vertPos, int horizPos) {
        showOnAnchor(anchorView, vertPos, horizPos, 0, 0);
    }

    @Override
    public void showOnAnchor(View anchorView, int vertPos, int horizPos,int x, int y) {
        // The anchor is stored before showing, so getAnchorView returns it even if the show
        // throws.
        mAnchorView = anchorView;
        try {
            super.showOnAnchor(anchorView, vertPos, horizPos, x, y);
            // The reveal is scheduled only after a show that did not throw.
            circularReveal(anchorView);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    private void circularReveal(final View anchorView) {
        final ViewGroup layout = (ViewGroup) getContentView();
        // Posting defers the reveal until the view has been attached and measured, so the
        // positions and sizes read below are filled in.
        layout.post(new Runnable() {
            @Override
            public void run() {

                if ( !ViewCompat.isAttachedToWindow(layout) ) {
                    return; // ウィンドウに表示されていない場合は、アニメーションしない
                }

                // アンカーの中心座標を計算
                int[] parentPos = new int[2];
                int[] pos = new int[2];
                layout.getLocationOnScreen(parentPos);
                anchorView.getLocationOnScreen(pos);
                // The centre is relative to the popup: a popup at x 100 with an anchor at x 160 of
                // width 80 gives cx = 60 + 40 = 100.
                int cx = (pos[0] - parentPos[0]) + anchorView.getWidth()/2;
                int cy = (pos[1] - parentPos[1]) + anchorView.getHeight()/2;

                float x1 = cx; float x2 = (layout.getMeasuredWidth()-cx); float maxX = (x1 > x2) ? x1 : x2;
                float y1 = cy; float y2 = (layout.getMeasuredHeight()-cy); float maxY = (y1 > y2) ? y1 : y2;
                // The radius reaches the farthest corner from the centre: a 300 by 200 layout with
                // a centre of (100, 50) gives maxX 200, maxY 150 and a radius of 250.
                float endRadius = (float)Math.hypot(maxX, maxY);

                // RevealFrameLayoutの最初の子をアニメーションさせる
                Animator anim = ViewAnimationUtils.createCircularReveal(layout.getChildAt(0), cx, cy, 0, endRadius);
                anim.setInterpolator(new FastOutLinearInInterpolator());
                anim.setDuration(300);
                anim.start();
            }
        });
    }

    @Override
    public void showAtLocation(View anchorView, int gravity, int x, int y) {
        mAnchorView = anchorView;
        try {
            super.showAtLocation(anchorView, gravity, x, y);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        mAnchorView = anchor;
        try {
            super.showAsDropDown(anchor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        mAnchorView = anchor;
        try {
            super.showAsDropDown(anchor, xoff, yoff);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        mAnchorView = anchor;
        try {
            super.showAsDropDown(anchor, xoff, yoff, gravity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public View getAnchorView() {
        return mAnchorView;
    }
}
