/*
 * Shows a FABMenu as a transparent, focusable popup anchored to a view. After the popup appears,
 * its rows fade in and the window behind it is dimmed; before it closes, the rows fade out.
 * Showing posts the appear work to the list's message queue, so it runs after the show call
 * returns. Dismissing starts the fade-out and calls the base dismiss after a fixed 200 ms delay.
 */
package jp.co.sydatra.menufloatingactionbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.labo.kaji.relativepopupwindow.RelativePopupWindow;

public class FABMenuPopup extends RelativePopupWindow {
    private final RecyclerView mRecyclerView;
    private final FABMenuAdapter mMenuAdapter;

    /**
     * Package-private, so MenuFloatingActionButton, in the same package, can create it.
     */
    FABMenuPopup(Context context, FABMenu menu) {
        super(context);

        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mMenuAdapter = new FABMenuAdapter(menu) {
            @Override
            public void closeMenu() {
                // Routes the adapter's close request through this class's dismiss override, so
                // closing from an item click also gets the fade-out.
                dismiss();
            }
        };
        mRecyclerView.setAdapter(mMenuAdapter);

        setContentView(mRecyclerView);

        // Focusable plus outside-touchable makes a touch outside the popup dismiss it. PopupWindow
        // does this by calling dismiss(), so that path also runs the override below.
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // An animation style of 0 turns off the window animation, leaving only the row animations.
        setAnimationStyle(0);
    }

    @Override
    public void showOnAnchor(View anchor, int vertPos, int horizPos) {
        showOnAnchor(anchor, vertPos, horizPos, 0, 0);
    }

    @Override
    public void showOnAnchor(View anchor, int vertPos, int horizPos, int x, int y) {
        try {
            // Any exception thrown while showing is printed and swallowed. The caller sees no
            // error, and the animation post below is skipped.
            super.showOnAnchor(anchor, vertPos, horizPos, x, y);

            // 表示後に開くアニメーション開始
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    startAppearAnimation();  // アイテムアニメーション
                    dimBackground();         // 背景のダーク化
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startAppearAnimation() {
        // Start delays fall from the first row to the last. With 4 rows, i = 0..3 gives
        // (4-i)*200/4 = 200, 150, 100 and 50 ms, so the bottom row starts first. With 0 children
        // the loop never runs, so there is no division by zero.
        final int count = mRecyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mRecyclerView.getChildAt(i);
            child.setAlpha(0f);
            child.animate().alpha(1f)
                    .setDuration(200)
                    .setStartDelay((count - i) * 200 / count);
        }
    }

    private void dimBackground() {
        View root = mRecyclerView.getRootView();
        WindowManager wm = (WindowManager)mRecyclerView.getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams)root.getLayoutParams();
        // Assigning flags leaves FLAG_DIM_BEHIND as the window's only flag. A dimAmount of 0.4
        // sets how dark the dim behind the popup window is.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND; // 背景のダーク化
        lp.dimAmount = 0.4f;  // 透明度
        wm.updateViewLayout(root, lp);
    }

    @Override
    public void dismiss() {
        // 閉じるアニメーション追加
        final int count = mRecyclerView.getChildCount();
        // Start delays grow with the index. With 4 rows they are 0, 25, 50 and 75 ms, each fade
        // lasts 100 ms, and so the last fade ends at 175 ms, before the 200 ms delayed close.
        for (int i = 0; i < count; i++) {
            View child = mRecyclerView.getChildAt(i);
            child.animate().alpha(0f)
                    .setDuration(100)
                    .setStartDelay(i * 100 / count);
        }

        // アニメーション終了後にPopupを閉じる
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // アニメーション終了後に閉じる
                FABMenuPopup.super.dismiss();
            }
        }, 200);
    }
}
