/*
 * Runs a freehand drawing ("graffiti") overlay on a book page. A speed-dial menu dispatches the
 * drawing actions, a popup palette picks color and stroke width, and finished strokes are stored
 * as book annotations. startDrawingGraffiti writes the page's character index and page index into
 * the fragment arguments, then asks the page view to start drawing with a template annotation from
 * createAnnotation. onEditGraffiti records the latest edited annotation and its stroke count,
 * which save, undo and the discard check all read. Changing color or width saves first and
 * restarts drawing, and endDrawingGraffiti releases the orientation lock and returns the overlay
 * to main mode.
 */
package jp.co.sydatra.base.ebook.view.page;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.page.data.BookAnnotation;
import jp.co.sydatra.base.ebook.view.page.data.DBBookProfile;
import jp.co.sydatra.base.ebook.view.page.data.GraffitiData;
import jp.co.sydatra.base.ebook.view.page.dialog.ViewerGraffitiCommentDialog;
import jp.co.sydatra.base.ebook.view.widget.PopupPanel;
import jp.co.sydatra.ebook.core.hidden.HBPageView;
import jp.co.sydatra.ebook.core.hidden.data.HBAnnotation;

/**
 * Keeps the drawing state that the menu and palette handlers share: page index, current color and
 * width, the annotation being edited with its stroke count, the comment attached on save, and the
 * toolbar position.
 */
public class ViewerGraffitiFragment extends ViewerOverlay.ViewerAboveOverlayFragment {
    /**
     * Copied from the "pageIndex" argument in showOverlay; it becomes the seek index of saved
     * annotations and selects which annotations clearGraffitiAnnotationInPage deletes.
     */
    int mPageIndex;
    /**
     * Loaded from PropertyUtil in onActivityCreated and written back whenever a palette color is
     * picked; getSelectedColorId treats any value matching none of the first five palette colors
     * as red.
     */
    int mCurrentColor;
    /**
     * Holds a LineWidth value; createAnnotation turns it into a stroke scale and
     * createAnnotation(HBAnnotation, int) stores it in the saved graffiti data.
     */
    int mCurrentWidth;
    /**
     * Non-null only while a palette popup exists; the popup's dismiss listener sets it back to
     * null.
     */
    MenuPopup mPopup;
    /**
     * Palette colors are resolved once per fragment instance from the application context and
     * compared by value, so a stored color must equal one of these ints exactly to highlight its
     * button.
     */
    private final int YELLOW = Application.getContext().getColor(R.color.annotation_yellow);
    private final int GREEN = Application.getContext().getColor(R.color.annotation_green);
    private final int BLUE = Application.getContext().getColor(R.color.annotation_blue);
    private final int PINK = Application.getContext().getColor(R.color.annotation_pink);
    private final int PURPLE = Application.getContext().getColor(R.color.annotation_purple);
    private final int RED = Application.getContext().getColor(R.color.annotation_red);
    private HBPageView mPageView;
    private DBBookProfile mBookProfile;
    /**
     * Set by onEditGraffiti, cleared when drawing restarts or the page is cleared, and overwritten
     * with the page view's result in endDrawingGraffiti.
     */
    private HBAnnotation mCurrentAnnotation = null;
    /**
     * Number of strokes of mCurrentAnnotation that count as drawn; undo lowers it, and save writes
     * nothing while it is below 1.
     */
    private int mCurrentPathCount = 0;
    private SpeedDialView mSpeedDial;
    /**
     * True while the speed dial sits bottom-right; showMenuPopup uses it to pick the popup
     * gravity.
     */
    boolean mIsBottom = true;
    /**
     * Set only by the comment dialog and never reset by save, so every later save from this
     * fragment carries the same comment; it stays null until a comment is confirmed.
     */
    String mComment = null;

    @Retention(RetentionPolicy.SOURCE)
    public @interface LineWidth {
        int THIN = 0;
        int NORMAL = 1;
        int BOLD = 2;
    }

    /**
     * Ids given to the speed-dial action items; onActionSelected switches on these values to
     * choose the action.
     */
    public interface GraffitiMenu {
        int PALLET = 0;
        int UNDO = 1;
        int DISCARD = 2;
        int TO_TOP = 3;
        int TO_BOTTOM = 4;
        int MARK_OFF = 5;
        int CLOSE = 6;
        int COMMENT = 7;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain both R.id.speedDial and R.id.overlay, because
        // createFabMenu looks up the overlay later through getView.
        View view = inflater.inflate(R.layout.viewer_overlay_graffiti, container, false);
        mSpeedDial = view.findViewById(R.id.speedDial);

        // Sets bottom padding to the system bar height so the menu stays above the navigation bar,
        // while the other three sides keep their current padding.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bars.bottom);
            return insets;
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the host to be the viewer activity; this runs after onCreateView, so mSpeedDial
        // and getView are ready when createFabMenu uses them.
        mPageView = getViewerActivity().getPageView();
        mBookProfile = getViewerActivity().getBookProfile();
        mCurrentColor = PropertyUtil.getPageGraffitiColor();
        mCurrentWidth = PropertyUtil.getPageGraffitiWidth();

        // 下表示FABメニューの作成
        createFabMenu();
    }

    @Override
    public void showOverlay() {
        if (getActivity() instanceof ViewerActivity) {
            ((ViewerActivity) getActivity()).handleSystemUiVisibility();
        }
        // The page index is read again from the arguments each time the overlay is shown, which is
        // why startDrawingGraffiti rewrites the arguments before calling showOverlay.
        mPageIndex = getArguments().getInt("pageIndex");
    }

    @Override
    public void hideOverlay() {
        // Do nothing.
    }

    /**
     * Saves only when an edited annotation exists and has at least one stroke; for example, after
     * undoing all three of three strokes the count is 0 and nothing is written. On success the
     * page, the left menu and the hashtag registry are refreshed; on failure only an error toast
     * is shown.
     */
    public void save() {
        HBAnnotation annotation = getCurrentGraffitiAnnotation();
        int count = getCurrentPathCount();
        if (annotation != null && count >= 1) {
            BookAnnotation bookAnnotation = createAnnotation(annotation, count);
            if (mBookProfile.addBookAnnotation(bookAnnotation)) {
                // The whole annotation list is pushed to the page view again so the new annotation
                // is drawn together with the existing ones.
                getViewerActivity().getPageView().setAnnotationList(mBookProfile.getBookAnnotationList());
                getViewerActivity().getLeftMenu().reloadAnnotations();
                getViewerActivity().registerOrUpdateHashtag(mComment);
                Toast.makeText(getActivity(), R.string.viewer_annotation_add_done, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.viewer_error_unknown_info, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Builds the empty template that drawing starts from: start and end are both the stored
     * character index, there are no paths, and the stroke scale comes from the width (THIN 0.015,
     * NORMAL 0.03, BOLD 0.06). Color and scale are copied into finals here, so later palette
     * changes do not alter a template already handed out.
     */
    public HBAnnotation createAnnotation() {
        final long charIndex = getArguments().getLong("charIndex");
        final int color = mCurrentColor;
        final float scale;
        switch (mCurrentWidth) {
            case LineWidth.THIN:
                scale = 0.015f;
                break;
            case LineWidth.NORMAL:
                scale = 0.03f;
                break;
            case LineWidth.BOLD:
                scale = 0.06f;
                break;

            // Any stored width outside the three LineWidth values draws at the same scale as BOLD.
            default:
                scale = 0.06f;
                break;
        }

        return new HBAnnotation() {
            @Override
            public long getStartIndex() {
                return charIndex;
            }

            @Override
            public long getEndIndex() {
                return charIndex;
            }

            @Override
            public int getDrawColor() {
                return color;
            }

            // A fresh template has zero paths, so drawing always begins on an empty stroke list.
            @Override
            public int getGraffitiPathCount() {
                return 0;
            }

            @Override
            public HBAnnotation.HBPath getGraffitiPath(int index) {
                return null;
            }

            @Override
            public float getGraffitiStrokeWidthScale() {
                return scale;
            }

            @Override
            public boolean isUnderLine() {
                return false;
            }
        };
    }

    /**
     * Any open popup is dismissed first, so at most one palette popup is shown; the anchor stays
     * selected while this popup is open.
     */
    private void showMenuPopup(View anchor) {
        dismissPopup();

        anchor.setSelected(true);

        mPopup = new MenuPopup(getContext());
        // On dismissal the field is cleared and the anchor's selected state is reset, so the next
        // open starts clean.
        mPopup.setOnDismissListener(() -> {
            mPopup = null;
            if (anchor.isSelected()) {
                anchor.setSelected(false);
            }
        });
        // 表示するポップアップがツールバー上部と下部で表示場所を変えるようにする。
        int gravity = 1;
        // Gravity is 1 with the toolbar at the bottom and 2 with it at the top;
        // PopupPanel.showOnAnchor decides what each value means.
        if (!mIsBottom) {
            gravity = 2;
        }
        mPopup.showOnAnchor(anchor, gravity, 0, 0, 0);
    }

    /**
     * Can be called at any time; it does nothing when no popup is open or the popup is already
     * hidden.
     */
    public void dismissPopup() {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    /**
     * Palette popup: it hides the graffiti_pallet_buttons group and wires the color and width
     * button groups to the fragment's current color and width.
     */
    private class MenuPopup extends PopupPanel {

        public MenuPopup(Context context) {
            super(context, R.layout.viewer_menupopup_draw);
            ViewGroup viewGroup = (ViewGroup) getContentView();
            View contentView = viewGroup.getChildAt(0);
            // 20 dp of padding on every side of the popup content, converted to pixels for the
            // current display.
            int padding = DisplayUtil.getPixelIntForDP(20.0f);
            contentView.setPadding(padding, padding, padding, padding);
            contentView.setSystemUiVisibility(ViewerStatusBarManager.generateSystemUiVisibility(false));

            init();
        }

        private void init() {
            findViewById(R.id.graffiti_pallet_buttons).setVisibility(View.GONE);
            final ViewGroup colors = (ViewGroup) findViewById(R.id.graffiti_pallet_colors);
            setButtonsInGroup(colors, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the button that is already selected does nothing. Otherwise the
                    // current strokes are saved under the old style first, because
                    // changeDrawingGraffiti then restarts drawing and drops the current
                    // annotation.
                    if (!v.isSelected()) {
                        save();
                        int id = v.getId();
                        selectButtonInGroup(colors, id);
                        if (id == R.id.graffiti_pallet_button_yellow) {
                            mCurrentColor = YELLOW;
                        } else if (id == R.id.graffiti_pallet_button_green) {
                            mCurrentColor = GREEN;
                        } else if (id == R.id.graffiti_pallet_button_blue) {
                            mCurrentColor = BLUE;
                        } else if (id == R.id.graffiti_pallet_button_pink) {
                            mCurrentColor = PINK;
                        } else if (id == R.id.graffiti_pallet_button_violet) {
                            mCurrentColor = PURPLE;
                        } else {
                            mCurrentColor = RED;
                        }
                        // Persisting the choice makes the next drawing session start with this
                        // color.
                        PropertyUtil.setPageGraffitiColor(mCurrentColor);
                        changeDrawingGraffiti(mPageIndex);
                        getViewerActivity().getLeftMenu().reloadAnnotations();
                    }
                }
            });

            final ViewGroup textWidth = (ViewGroup) findViewById(R.id.graffiti_pallet_width);
            setButtonsInGroup(textWidth, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same save-then-restart order as the color group, so strokes already drawn
                    // keep the width they were drawn with.
                    if (!v.isSelected()) {
                        save();
                        int id = v.getId();
                        selectButtonInGroup(textWidth, id);
                        if (id == R.id.graffiti_pallet_button_thin) {
                            mCurrentWidth = LineWidth.THIN;
                        } else if (id == R.id.graffiti_pallet_button_normal) {
                            mCurrentWidth = LineWidth.NORMAL;
                        } else {
                            mCurrentWidth = LineWidth.BOLD;
                        }
                        PropertyUtil.setPageGraffitiWidth(mCurrentWidth);
                        changeDrawingGraffiti(mPageIndex);
                        getViewerActivity().getLeftMenu().reloadAnnotations();
                    }
                }
            });

            // Highlights the buttons that match the current color and width when the popup opens.
            selectButtonInGroup(colors, getSelectedColorId());
            selectButtonInGroup(textWidth, getSelectedWidthId());
        }

        /**
         * Walks the group recursively and attaches the listener to each leaf view whose id is
         * positive; nested groups are searched rather than wired, and views with no id are
         * skipped.
         */
        private void setButtonsInGroup(ViewGroup group, View.OnClickListener l) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View childView = group.getChildAt(i);
                if (childView instanceof ViewGroup) {
                    setButtonsInGroup((ViewGroup) childView, l);
                } else {
                    int id = childView.getId();
                    if (id > 0) {
                        childView.setOnClickListener(l);
                    }
                }
            }
        }

        /**
         * Reverse of the click mapping; red is the fallback for any color that equals none of the
         * other five palette values.
         */
        private int getSelectedColorId() {
            if (mCurrentColor == YELLOW) {
                return R.id.graffiti_pallet_button_yellow;
            } else if (mCurrentColor == GREEN) {
                return R.id.graffiti_pallet_button_green;
            } else if (mCurrentColor == BLUE) {
                return R.id.graffiti_pallet_button_blue;
            } else if (mCurrentColor == PINK) {
                return R.id.graffiti_pallet_button_pink;
            } else if (mCurrentColor == PURPLE) {
                return R.id.graffiti_pallet_button_violet;
            } else {
                return R.id.graffiti_pallet_button_red;
            }
        }

        private int getSelectedWidthId() {
            if (mCurrentWidth == LineWidth.THIN) {
                return R.id.graffiti_pallet_button_thin;
            } else if (mCurrentWidth == LineWidth.NORMAL) {
                return R.id.graffiti_pallet_button_normal;
            } else {
                return R.id.graffiti_pallet_button_bold;
            }
        }

    }

    /**
     * Builds the speed-dial actions and one shared handler. TO_TOP and TO_BOTTOM share a single
     * slot that the handler swaps, so only the move that is possible is offered.
     */
    private void createFabMenu() {
        final int bgColor = ContextCompat.getColor(getContext(), R.color.main_weak);
        final int fgColor = ContextCompat.getColor(getContext(), R.color.white);
        // The two move items are kept in finals so the listener can swap them with
        // replaceActionItem.
        final SpeedDialActionItem toTopItem = new SpeedDialActionItem.Builder(GraffitiMenu.TO_TOP, R.drawable.arrow_upward)
                .setFabBackgroundColor(bgColor)
                .setFabImageTintColor(fgColor)
                .setLabel(R.string.viewer_graffiti_to_top)
                .create();
        final SpeedDialActionItem toBottomItem = new SpeedDialActionItem.Builder(GraffitiMenu.TO_BOTTOM, R.drawable.arrow_downward)
                .setFabBackgroundColor(bgColor)
                .setFabImageTintColor(fgColor)
                .setLabel(R.string.viewer_graffiti_to_bottom)
                .create();
        // The order of these addActionItem calls sets the order of the items inside the speed
        // dial.
        mSpeedDial.addActionItem(
                new SpeedDialActionItem.Builder(GraffitiMenu.CLOSE, R.drawable.viewer_graffiti_draw_close)
                        .setFabBackgroundColor(Color.RED)
                        .setFabImageTintColor(fgColor)
                        .setLabel(R.string.viewer_graffiti_save)
                        .create());
        mSpeedDial.addActionItem(
                new SpeedDialActionItem.Builder(GraffitiMenu.MARK_OFF, R.drawable.block)
                        .setFabBackgroundColor(bgColor)
                        .setFabImageTintColor(fgColor)
                        .setLabel(R.string.viewer_graffiti_mark_off)
                        .create());
        mSpeedDial.addActionItem(toTopItem);
        mSpeedDial.addActionItem(
                new SpeedDialActionItem.Builder(GraffitiMenu.DISCARD, R.drawable.viewer_graffiti_trash)
                        .setFabBackgroundColor(bgColor)
                        .setFabImageTintColor(fgColor)
                        .setLabel(R.string.viewer_graffiti_clear)
                        .create());
        mSpeedDial.addActionItem(
                new SpeedDialActionItem.Builder(GraffitiMenu.UNDO, R.drawable.viewer_graffiti_undo)
                        .setFabBackgroundColor(bgColor)
                        .setFabImageTintColor(fgColor)
                        .setLabel(R.string.viewer_graffiti_undo)
                        .create());
        mSpeedDial.addActionItem(
                new SpeedDialActionItem.Builder(GraffitiMenu.PALLET, R.drawable.viewer_graffiti_draw)
                        .setFabBackgroundColor(bgColor)
                        .setFabImageTintColor(fgColor)
                        .setLabel(R.string.viewer_graffiti_pallet)
                        .create());
        mSpeedDial.addActionItem(
                new SpeedDialActionItem.Builder(GraffitiMenu.COMMENT, R.drawable.viewer_graffiti_comment)
                        .setFabBackgroundColor(bgColor)
                        .setFabImageTintColor(fgColor)
                        .setLabel(R.string.viewer_graffiti_comment)
                        .create());

        // The two move cases return false while every other case returns true; the library reads
        // this result to decide whether the menu stays expanded.
        mSpeedDial.setOnActionSelectedListener(new SpeedDialView.OnActionSelectedListener() {
            @Override
            public boolean onActionSelected(SpeedDialActionItem speedDialActionItem) {
                int id = speedDialActionItem.getId();
                switch (id) {
                    case GraffitiMenu.PALLET: {
                        showMenuPopup(mSpeedDial);
                        break;
                    }
                    case GraffitiMenu.UNDO: {
                        // 1つ戻す
                        undoDrawingGraffiti();
                        break;
                    }
                    case GraffitiMenu.DISCARD: {
                        // すべて消す
                        if (hasOtherGraffitiAnnotation(getArguments().getLong("charIndex")) || (getCurrentPathCount() > 0)) {
                            showClearGraffitiDialog();
                        }
                        break;
                    }
                    case GraffitiMenu.TO_TOP: {
                        // Landscape
                        int orientation = getActivity().getResources().getConfiguration().orientation;
                        boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);

                        // Swapping the item makes the slot offer the opposite move next time.
                        mSpeedDial.replaceActionItem(toTopItem, toBottomItem);
                        // Landscape uses expansion mode 2 in both positions; in portrait the top
                        // position uses 1 and the bottom uses 0.
                        mSpeedDial.setExpansionMode(isLandscape ? 2 : 1);

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // New FrameLayout parameters replace the old ones, so the parent must be a
                        // FrameLayout; gravity pins the dial to the top-right corner.
                        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                        mSpeedDial.setLayoutParams(layoutParams);
                        mIsBottom = false;
                        return false;
                    }
                    case GraffitiMenu.TO_BOTTOM: {
                        // Landscape
                        int orientation = getActivity().getResources().getConfiguration().orientation;
                        boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);

                        mSpeedDial.replaceActionItem(toBottomItem, toTopItem);
                        mSpeedDial.setExpansionMode(isLandscape ? 2 : 0);

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                        mSpeedDial.setLayoutParams(layoutParams);
                        mIsBottom = true;
                        return false;
                    }
                    case GraffitiMenu.MARK_OFF: {
                        showTurnOffGraffitiDialog();
                        break;
                    }
                    case GraffitiMenu.CLOSE: {
                        // Strokes are saved before drawing ends, because endDrawingGraffiti
                        // replaces mCurrentAnnotation with the page view's result.
                        save();
                        endDrawingGraffiti();
                        break;
                    }
                    case GraffitiMenu.COMMENT: {
                        showCommentDialog();
                        break;
                    }
                    default:
                        break;
                }
                return true;
            }
        });

        // デフォルトの展開方向設定
        final int orientation = getActivity().getResources().getConfiguration().orientation;
        final boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
        // The starting expansion direction matches the default bottom placement, using the same
        // orientation rule as TO_BOTTOM.
        mSpeedDial.setExpansionMode(isLandscape ? 2 : 0);
        // Links the dial to the overlay layout inflated in onCreateView.
        SpeedDialOverlayLayout overlay = getView().findViewById(R.id.overlay);
        mSpeedDial.setOverlayLayout(overlay);

    }

    /**
     * Requires mPageView, which onActivityCreated sets, and a non-null arguments bundle.
     */
    public void startDrawingGraffiti(int pageIndex) {
        // The arguments are rewritten before drawing starts, so createAnnotation reads the new
        // character index; if it fails, the old arguments are restored, the overlay returns to
        // main mode and the orientation lock stays as it was. On success the orientation stays
        // locked until endDrawingGraffiti releases it.
        Bundle oldArgs = new Bundle(getArguments());
        Bundle args = new Bundle();
        // The template's start and end index is the character index that the page view reports for
        // this page.
        args.putLong("charIndex", mPageView.getCharacterIndexAtPageIndex(pageIndex));
        args.putInt("pageIndex", pageIndex);
        getArguments().clear();
        getArguments().putAll(args);
        if (mPageView.startDrawingGraffiti(pageIndex, createAnnotation())) {
            getViewerActivity().getOrientationManager().lockCurrentOrientation(getViewerActivity(), true);

            showOverlay();
            // The side menu stays disabled while drawing; endDrawingGraffiti enables it again.
            getViewerActivity().getSideMenu().setMenuEnabled(false);
        } else {
            getArguments().clear();
            getArguments().putAll(oldArgs);
            getOverlay().setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
        }
    }

    /**
     * Records the edited annotation and takes the stroke count from it, so undo and save work on
     * the latest strokes.
     */
    public void onEditGraffiti(HBAnnotation annotation) {
        mCurrentAnnotation = annotation;
        mCurrentPathCount = annotation.getGraffitiPathCount();
    }

    /**
     * Restarts drawing with a template built from the current color and width. The saved state is
     * cleared only when the page view accepts the restart; if it refuses, the previous annotation
     * and count stay.
     */
    public void changeDrawingGraffiti(int pageIndex) {
        if (mPageView.startDrawingGraffiti(pageIndex, createAnnotation())) {
            mCurrentAnnotation = null;
            mCurrentPathCount = 0;
        }
    }

    /**
     * Shows one stroke fewer by wrapping the same annotation with a path count lowered by one; for
     * example, a count of 3 becomes 2 and only paths 0 and 1 are exposed. mCurrentAnnotation is
     * not replaced, so a further undo reads the same paths with a count of 1.
     */
    public void undoDrawingGraffiti() {
        HBAnnotation annotation = mCurrentAnnotation;
        if ((annotation != null) && (mCurrentPathCount > 0)) {
            final int count = --mCurrentPathCount;
            mPageView.changeDrawingGraffiti(new HBAnnotation() {
                @Override
                public long getStartIndex() {
                    return annotation.getStartIndex();
                }

                @Override
                public long getEndIndex() {
                    return annotation.getEndIndex();
                }

                @Override
                public int getDrawColor() {
                    return annotation.getDrawColor();
                }

                @Override
                public float getGraffitiStrokeWidthScale() {
                    return annotation.getGraffitiStrokeWidthScale();
                }

                @Override
                public boolean isUnderLine() {
                    return false;
                }

                @Override
                public int getGraffitiPathCount() {
                    return count;
                }

                @Override
                public HBAnnotation.HBPath getGraffitiPath(int i) {
                    return annotation.getGraffitiPath(i);
                }
            });
        }
    }

    /**
     * Deletes every saved annotation whose seek index equals this page index, whatever its mark
     * type. Matches are collected first so deletion does not happen while looping over the
     * profile's list.
     */
    public void clearGraffitiAnnotationInPage() {
        List<BookAnnotation> annotationsInPage = new ArrayList<>();
        List<BookAnnotation> annotatotions = mBookProfile.getBookAnnotationList();
        for (BookAnnotation annotation : annotatotions) {
            if (annotation.getSeekIndex() == mPageIndex) {
                annotationsInPage.add(annotation);
            }
        }
        for (BookAnnotation annotation : annotationsInPage) {
            mBookProfile.deleteBookAnnotation(annotation);
        }
        mCurrentAnnotation = null;
        mPageView.setAnnotationList(mBookProfile.getBookAnnotationList());
        // Resets the drawing to an empty template with the current color and width.
        mPageView.changeDrawingGraffiti(createAnnotation());
        mCurrentAnnotation = null;
        mCurrentPathCount = 0;

        getViewerActivity().getLeftMenu().reloadAnnotations();

    }

    /**
     * Keeps the page view's final annotation, then unlocks orientation, enables the side menu and
     * returns the overlay to main mode.
     */
    public void endDrawingGraffiti() {
        mCurrentAnnotation = mPageView.endDrawingGraffiti();

        getViewerActivity().getOrientationManager().lockCurrentOrientation(getViewerActivity(), false);
        getViewerActivity().getSideMenu().setMenuEnabled(true);
        getOverlay().setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
    }

    public void showClearGraffitiDialog() {
        Bundle args = new Bundle();
        args.putInt("titleId", R.string.viewer_graffiti_clear_title);
        args.putInt("messageId", R.string.viewer_graffiti_clear_message);
        BaseDialogFragment dialog = new BaseDialogFragment();
        // Confirming clears the page whatever button value arrives in which; cancelling leaves
        // everything unchanged.
        dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_CONFIRM, args, new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment dialog, int which) {
                clearGraffitiAnnotationInPage();
            }

            @Override
            public void onCancelDialog(BaseDialogFragment dialog) {
            }
        });
    }

    public void showTurnOffGraffitiDialog() {
        Bundle args = new Bundle();
        args.putInt("titleId", R.string.viewer_graffiti_disable_title);
        args.putInt("messageId", R.string.viewer_graffiti_disable_message);
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.show(getFragmentManager(), BaseDialogFragment.TYPE_CONFIRM, args, new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment dialog, int which) {
                // Confirming turns the graffiti setting off, reloads the left menu entries and
                // leaves drawing mode without saving.
                PropertyUtil.setEnableGraffiti(false);
                getViewerActivity().getLeftMenu().reloadMenues();
                endDrawingGraffiti();
            }

            @Override
            public void onCancelDialog(BaseDialogFragment dialog) {
            }
        });
    }

    /**
     * Checks for a saved graffiti annotation whose inclusive range covers the given index; for
     * example, an annotation with start 100 and end 100 matches index 100 but not 101.
     */
    public boolean hasOtherGraffitiAnnotation(long charIndex) {
        //既に何か書かれていればtrueを返す
        //他の種類のアノテーションはFalseを返す
        List<BookAnnotation> annotatotions = mBookProfile.getBookAnnotationList();
        for (BookAnnotation a : annotatotions) {
            if (a.getMarkType() == MetaDef.VIEWER_MARK_TYPE.MARK_TYPE_GRAFFITI.getValue() &&
                    a.getStartIndex() <= charIndex &&
                    a.getEndIndex() >= charIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * Color and width come from the fragment's current fields rather than from the annotation; the
     * seek index is mPageIndex and the current comment is attached.
     */
    private BookAnnotation createAnnotation(HBAnnotation annotation, int pathCount) {
        BookAnnotation bookAnnotation = new BookAnnotation();

        bookAnnotation.setDrawColor(mCurrentColor);
        bookAnnotation.setSeekIndex(mPageIndex);
        bookAnnotation.setStartIndex(annotation.getStartIndex());
        bookAnnotation.setEndIndex(annotation.getEndIndex());
        bookAnnotation.setMarkType(MetaDef.VIEWER_MARK_TYPE.MARK_TYPE_GRAFFITI.getValue());
        bookAnnotation.setDate(new Date());
        // Only the first pathCount paths are copied, so strokes hidden by undo are not stored.
        bookAnnotation.setGraffitiData(new GraffitiAnnotation(annotation, pathCount, mCurrentWidth));
        bookAnnotation.setComment(mComment);

        return bookAnnotation;
    }

    /**
     * Flattens each path into one point list: the path's first point, then each segment's points
     * in order.
     */
    private static class GraffitiAnnotation extends GraffitiData.Annotation {
        private GraffitiAnnotation(HBAnnotation annotation, int graffitiPathCount, int width) {
            for (int i = 0; i < graffitiPathCount; i++) {
                GraffitiData.Line line = new GraffitiData.Line();
                HBAnnotation.HBPath path = annotation.getGraffitiPath(i);
                line.pointArray.add(path.getFirstPoint());
                for (HBAnnotation.HBSegment seg : path.getSegments()) {
                    Collections.addAll(line.pointArray, seg.getPoints());
                }
                this.line.add(line);
            }
            // Records the creation time in milliseconds together with the chosen width.
            lastDate = new Date().getTime();
            lineWidth = width;
        }
    }

    /**
     * Opens the comment dialog prefilled with the current comment; only confirming changes
     * mComment, and cancelling keeps the old value.
     */
    private void showCommentDialog() {
        Bundle args = new Bundle();
        args.putString("comment", mComment);
        ViewerGraffitiCommentDialog dialog = new ViewerGraffitiCommentDialog();
        dialog.show(getFragmentManager(), 0, args, new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment dialogFragment, int which) {
                Dialog dialog = dialogFragment.getDialog();
                // Reads the text field from the dialog, so empty input sets an empty string rather
                // than null.
                String comment = ((EditText) dialog.findViewById(R.id.edit_annotation_comment)).getText().toString();
                mComment = comment;
            }

            @Override
            public void onCancelDialog(BaseDialogFragment dialogFragment) {
            }
        });
    }

    /**
     * Returns the latest edited annotation, or null after a restart or clear or before any edit.
     */
    public HBAnnotation getCurrentGraffitiAnnotation() {
        return mCurrentAnnotation;
    }

    public int getCurrentPathCount() {
        return mCurrentPathCount;
    }

    public int getPageIndex() {
        return mPageIndex;
    }


}
