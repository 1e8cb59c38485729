/*
 * Turns hardware keyboard events into callbacks on a listener, with one dispatcher for the book
 * viewer and one for the bookshelf. Each dispatcher checks the modifier state first and then the
 * key code, and calls one or two listener methods; keys with no mapping are ignored. The class
 * holds no state, so a key handler can call either static method with the current event. Every
 * listener method has an empty default body, so a screen overrides only the shortcuts it supports.
 */
package jp.co.sydatra.base.ebook.util;

import android.view.KeyEvent;

public class ShortcutKeyUtil {
    /**
     * Callbacks for viewer shortcuts. The empty defaults mean a shortcut a screen does not
     * override is silently swallowed, and no screen has to implement all fifteen.
     */
    public interface ViewerShortcutListener {
        default void onCancelViewerAction() {
        }

        default void onShowSearchView() {
        }

        default void onShowNextSearchResult() {
        }

        default void onShowPrevSearchResult() {
        }

        default void onMoveToFirstPage() {
        }

        default void onMoveToLastPage() {
        }

        /**
         * Used for every ordinary page turn. Arrow keys are turned into Prev or Next before this
         * call, so implementations need not know the reading direction.
         */
        default void onMoveToPage(PageDirection pageDirection) {
        }

        default void onMoveToNextBook() {
        }

        default void onMoveToPrevBook() {
        }

        default void onBackToPrevHistory() {
        }

        default void onAddBookmarkInfo() {
        }

        default void onDeleteBookmarkInfo() {
        }

        default void onIncreaseFontSize() {
        }

        default void onDecreaseFontSize() {
        }

        default void onCloseBook() {
        }
    }

    /**
     * Sends one key event to the viewer listener; a null listener or null event does nothing. The
     * key action is not checked, so the caller must pass only the events it wants handled, for
     * example key-down. Otherwise a press and its release each fire the callback.
     */
    public static void controlViewer(KeyEvent keyEvent, int readingDirection,
                                     ViewerShortcutListener viewerListener) {
        if (viewerListener == null) {
            return;
        }
        if (keyEvent == null) {
            return;
        }
        // Ctrl is tested before Shift, so Ctrl+Shift+F still opens search; Shift matters only when
        // Ctrl is up.
        if (keyEvent.isCtrlPressed()) {
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_B:
                    viewerListener.onAddBookmarkInfo();
                    break;
                case KeyEvent.KEYCODE_F:
                    viewerListener.onShowSearchView();
                    break;
                case KeyEvent.KEYCODE_R:
                    viewerListener.onDeleteBookmarkInfo();
                    break;
                // KEYCODE_EQUALS is the unshifted "=" key, so Ctrl with "=" enlarges text and Ctrl
                // with "-" shrinks it.
                case KeyEvent.KEYCODE_EQUALS:
                    viewerListener.onIncreaseFontSize();
                    break;
                case KeyEvent.KEYCODE_MINUS:
                    viewerListener.onDecreaseFontSize();
                    break;
                case KeyEvent.KEYCODE_Q:
                    viewerListener.onCloseBook();
                    break;
                case KeyEvent.KEYCODE_P:
                    viewerListener.onMoveToPrevBook();
                    break;
                case KeyEvent.KEYCODE_O:
                    viewerListener.onMoveToNextBook();
                    break;
                case KeyEvent.KEYCODE_Z:
                    viewerListener.onBackToPrevHistory();
                    break;
                case KeyEvent.KEYCODE_A:
                    viewerListener.onMoveToFirstPage();
                    break;
                case KeyEvent.KEYCODE_L:
                    viewerListener.onMoveToLastPage();
                    break;
            }
        } else if (keyEvent.isShiftPressed()) {
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_ENTER:
                    viewerListener.onShowPrevSearchResult();
                    break;
            }
        } else {
            // readingDirection が 2 と 1 とで左右キーのページ送り方向が逆になる
            switch (keyEvent.getKeyCode()) {
                // Escape, the vertical arrows and Enter act the same for every readingDirection;
                // only the horizontal arrows depend on it.
                case KeyEvent.KEYCODE_ESCAPE:
                    viewerListener.onCancelViewerAction();
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    viewerListener.onMoveToPage(PageDirection.Prev);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    viewerListener.onMoveToPage(PageDirection.Next);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // With readingDirection 2, left moves to the next page and right to the
                    // previous one; with 1 the mapping is reversed. Any other value leaves both
                    // horizontal arrows unhandled.
                    if (readingDirection == 2) {
                        viewerListener.onMoveToPage(PageDirection.Next);
                    } else if (readingDirection == 1) {
                        viewerListener.onMoveToPage(PageDirection.Prev);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (readingDirection == 2) {
                        viewerListener.onMoveToPage(PageDirection.Prev);
                    } else if (readingDirection == 1) {
                        viewerListener.onMoveToPage(PageDirection.Next);
                    }
                    break;
                case KeyEvent.KEYCODE_ENTER:
                    viewerListener.onShowNextSearchResult();
                    break;
            }
        }
    }

    public static enum PageDirection {
        Prev, Next,
    }

    public interface BookShelfShortcutListener {
        default void onShowBookShelfSelectorView() {
        }

        default void onScrollBookShelf(KeyDirection keyDirection) {
        }

        default void onShowBookSearchView() {
        }

        default void onFocusBookSearch() {
        }

        default void onSwitchSearchTab(KeyDirection keyDirection) {
        }

        default void onSyncBookShelf() {
        }

        default void onResumeLastBook() {
        }

        default void onCancelBookShelfAction() {
        }
    }

    /**
     * Has the same null guards as controlViewer but no Shift branch, so any event without Ctrl,
     * including Shift+arrow, falls into the plain-key switch.
     */
    public static void controlBookShelf(KeyEvent keyEvent,
                                        BookShelfShortcutListener bookShelfListener) {
        if (bookShelfListener == null) {
            return;
        }
        if (keyEvent == null) {
            return;
        }
        if (keyEvent.isCtrlPressed()) {
            switch (keyEvent.getKeyCode()) {
                // Ctrl+B fires two callbacks in order, first focusing the book search and then
                // showing the shelf selector; Ctrl+Tab shows only the selector.
                case KeyEvent.KEYCODE_B:
                    bookShelfListener.onFocusBookSearch();
                    bookShelfListener.onShowBookShelfSelectorView();
                    break;
                case KeyEvent.KEYCODE_TAB:
                    bookShelfListener.onShowBookShelfSelectorView();
                    break;
                case KeyEvent.KEYCODE_S:
                    bookShelfListener.onSyncBookShelf();
                    break;
                case KeyEvent.KEYCODE_F:
                    bookShelfListener.onShowBookSearchView();
                    break;
                case KeyEvent.KEYCODE_L:
                    bookShelfListener.onResumeLastBook();
                    break;
            }
        } else {
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_ESCAPE:
                    bookShelfListener.onCancelBookShelfAction();
                    break;
                // Horizontal arrows switch search tabs and vertical arrows scroll the shelf. Each
                // pair passes a KeyDirection, so one callback handles both keys.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    bookShelfListener.onSwitchSearchTab(KeyDirection.Left);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    bookShelfListener.onSwitchSearchTab(KeyDirection.Right);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    bookShelfListener.onScrollBookShelf(KeyDirection.Upward);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    bookShelfListener.onScrollBookShelf(KeyDirection.Downward);
                    break;
            }
        }
    }

    /**
     * Left and Right reach only onSwitchSearchTab; Upward and Downward reach only
     * onScrollBookShelf.
     */
    public static enum KeyDirection {
        Upward, Downward, Right, Left
    }
}
