/*
 * Extends Toolbar only to change onTouchEvent. The three constructors pass straight to Toolbar, so
 * the view can be made in code or from XML.
 */
package jp.co.sydatra.base.ebook.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.Toolbar;

/**
 * Toolbar that lets touches through to the views under it (Toolbar itself eats every touch).
 * The side menu header lays it over its parallax header.
 */
public class NonClickableToolbar extends Toolbar {

    public NonClickableToolbar(Context context) {
        super(context);
    }

    public NonClickableToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonClickableToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the touch unconsumed, so the parent offers it to the views
        // beneath. The toolbar's own child views still get touches, because those are dispatched
        // before this method runs.
        return false;
    }
}
