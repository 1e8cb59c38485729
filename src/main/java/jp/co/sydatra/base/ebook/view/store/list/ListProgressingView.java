/*
 * A RelativeLayout that consumes every key and touch event delivered to it, so views beneath it
 * get no input while it covers them. Each of the three constructors hands its arguments to the
 * matching RelativeLayout constructor and then calls init, which installs listeners that both
 * return true.
 */
package jp.co.sydatra.base.ebook.view.store.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * インジケータを表示するビュー
 */
public class ListProgressingView extends RelativeLayout {

    public ListProgressingView(Context context) {
        super(context);

        this.init();
    }

    public ListProgressingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.init();
    }

    public ListProgressingView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);

        this.init();
    }

    /**
     * 初期化（キー・タッチイベントをすべて消費する）
     */
    private void init() {
        this.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true marks the key event as handled, so no other handler receives it.
                return true;
            }
        });
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, including ones on empty parts of the
                // layout.
                return true;
            }
        });
    }

}
