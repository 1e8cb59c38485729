/*
 * Turns DrawerLayout into a two-sided menu, with the left drawer as the main menu and the right
 * drawer as the secondary menu. Each show method closes any open drawer before it opens one side,
 * so at most one side is open afterwards. Lock modes decide whether each side may open. The drag
 * edge width is read and written by reflection on DrawerLayout's private drag helpers, and
 * glimmerDragMargins uses that width to size a strip that flashes briefly.
 */
package jp.co.sydatra.base.ebook.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;

import java.lang.reflect.Field;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.DisplayUtil;

import trikita.log.Log;

public class DrawerLayoutMenu extends DrawerLayout {

    public DrawerLayoutMenu(Context context) {
        super(context);
        init();
    }

    public DrawerLayoutMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrawerLayoutMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Each side gets its own shadow drawable; the right one is the mirrored version.
        setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);
        setDrawerShadow(R.drawable.drawer_shadow_mirror, Gravity.RIGHT);
    }

    /**
     * スクリーンのサイズが変更された時の処理
     * @param smallestWidthDp
     */
    public void onScreenSizeChanged(int smallestWidthDp) {
        View leftmenu = findViewById(R.id.frame_leftmenu);
        View rightmenu = findViewById(R.id.frame_rightmenu);
        // Above 360 dp each menu takes the fixed width from resources, and at 360 or below it
        // fills the screen; a frame that is not found is skipped. Only the existing LayoutParams
        // fields are changed, with no layout request here.
        if ( smallestWidthDp > 360 ) {
            int menuWidth = getResources().getDimensionPixelSize(R.dimen.sidemenu_maxwidth);
            if ( leftmenu!=null ) {
                leftmenu.getLayoutParams().width = menuWidth;
            }
            if ( rightmenu!=null ) {
                rightmenu.getLayoutParams().width = menuWidth;
            }
        } else {
            if ( leftmenu!=null ) {
                leftmenu.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            }
            if ( rightmenu!=null ) {
                rightmenu.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            }
        }
    }

    public void showMenu() {
        closeDrawers();
        openDrawer(Gravity.LEFT);
    }

    public void showSecondaryMenu() {
        closeDrawers();
        openDrawer(Gravity.RIGHT);
    }

    public void toggle() {
        // When neither side is open this opens the main menu; when either side is open it closes
        // both.
        if ( !isMenuShowing() && !isSecondaryMenuShowing() ) {
            showMenu();
        } else {
            showContent();
        }
    }

    public void showContent() {
        closeDrawers();
    }

    public boolean isMenuShowing() {
        return isDrawerOpen(Gravity.LEFT);
    }

    public boolean isSecondaryMenuShowing() {
        return isDrawerOpen(Gravity.RIGHT);
    }

    /**
     * メニューを開けるかどうかを設定する
     * @param enabled
     */
    public void setMenuEnabled(boolean enabled) {
        if ( enabled ) {
            setDrawerLockMode(LOCK_MODE_UNLOCKED, Gravity.LEFT);
        } else {
            setDrawerLockMode(LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
        }
    }

    /**
     * サブメニューを開けるかどうかを設定する
     * @param enabled
     */
    public void setSecondaryMenuEnabled(boolean enabled) {
        if ( enabled ) {
            setDrawerLockMode(LOCK_MODE_UNLOCKED, Gravity.RIGHT);
        } else {
            setDrawerLockMode(LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        }
    }

    public boolean isMenuEnabled() {
        // Only the unlocked mode counts as enabled, so any other lock mode, locked open included,
        // returns false.
        return getDrawerLockMode(Gravity.LEFT) == LOCK_MODE_UNLOCKED;
    }

    public boolean isSecondaryMenuEnabled() {
        return getDrawerLockMode(Gravity.RIGHT) == LOCK_MODE_UNLOCKED;
    }

    /**
     * サイドメニューをドラッグし始める範囲を設定
     * @param margin
     */
    public void setDragMarginDP(int margin) {
        try {
            // The left helper is changed first, then the right, both to the same pixel width
            // converted from dp. If a lookup fails, the error is logged and any helper already
            // changed keeps its new width.
            String[] fields = new String[] {"mLeftDragger", "mRightDragger"};
            for ( String fieldname : fields ) {
                Field f = DrawerLayout.class.getDeclaredField(fieldname);
                f.setAccessible(true);
                ViewDragHelper obj = (ViewDragHelper) f.get(this);
                // mEdgeSize is looked up on the helper's runtime class, not on ViewDragHelper by
                // name.
                f = obj.getClass().getDeclaredField("mEdgeSize");
                f.setAccessible(true);
                f.setInt(obj, DisplayUtil.getPixelIntForDP(margin));
            }
        } catch (IllegalAccessException e) {
            Log.e(e);
        } catch (NoSuchFieldException e) {
            Log.e(e);
        }
    }

    /**
     * サイドメニューのドラッグが開始されるマージン値を取得
     * @return
     */
    public int getDragMargin() {
        try {
            // Only the left helper is read. The result is in pixels, and 0 is returned when the
            // reflective lookup fails.
            Field f = DrawerLayout.class.getDeclaredField("mLeftDragger");
            f.setAccessible(true);
            ViewDragHelper obj = (ViewDragHelper) f.get(this);
            return obj.getEdgeSize();

        } catch (IllegalAccessException e) {
            Log.e(e);
        } catch (NoSuchFieldException e) {
            Log.e(e);
        }
        return 0;
    }

    /**
     * サイドメニューのマージン部分をほんのり光らせる
     */
    public void glimmerDragMargins() {
        final View margin = findViewById(R.id.sidemenu_margin_left);
        ViewGroup.LayoutParams params = margin.getLayoutParams();
        // The strip takes the left edge width in pixels, so it covers the band where a drag from
        // the left begins, and the listener hides it when the glimmer animation ends.
        params.width = getDragMargin();
        margin.setLayoutParams(params);
        margin.setVisibility(View.VISIBLE);

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.glimmer);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                margin.setVisibility(View.GONE);
            }
        });
        margin.startAnimation(anim);
    }

}
