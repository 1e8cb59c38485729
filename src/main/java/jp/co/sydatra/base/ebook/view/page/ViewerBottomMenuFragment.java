/*
 * Builds the reader's bottom toolbar and the four settings popups it opens: text, brightness and
 * colour, page style and controls, and other display options. Each popup is an anonymous
 * MenuPopupPanel whose initMenu wires listeners and whose reloadMenu copies saved state back into
 * the widgets. A click stores the setting either in global PropertyUtil preferences or, when a
 * per-book option is on, in the page view's HBBookForm, and then asks the page view fragment to
 * reconfigure. The open popup is kept in the inherited mMenuPopup slot: showMenuPopup replaces it
 * and its dismiss listener clears it. The fragment is on the event bus from attach to detach, so
 * reflow-state changes refresh the menus, and FontDownloadTask fetches fonts that are not bundled
 * before selecting them.
 */
package jp.co.sydatra.base.ebook.view.page;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.BrightnessUtil;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.FontDownloader;
import jp.co.sydatra.base.ebook.util.FontInformation;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.ResourcesUtil;
import jp.co.sydatra.base.ebook.view.BaseBottomMenuFragment;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.HorizontalProgressDialogFragment;
import jp.co.sydatra.base.ebook.view.ProgressDialogFragment;
import jp.co.sydatra.base.ebook.view.ViewUtil;
import jp.co.sydatra.base.ebook.view.widget.DrawerLayoutMenu;
import jp.co.sydatra.base.ebook.view.widget.MenuPopupPanel;
import jp.co.sydatra.base.ebook.view.widget.SimpleSpinner;
import jp.co.sydatra.ebook.core.common.HBPageView;
import jp.co.sydatra.ebook.core.common.config.HBBookForm;

import org.greenrobot.eventbus.Subscribe;

/**
 * Relies on inherited helpers: the static setButtonsInGroup that attaches one listener to the
 * buttons of a layout group, dismissPopup, initSpinner, and the mMenuPopup field that holds the
 * popup currently shown, if any.
 */
public class ViewerBottomMenuFragment extends BaseBottomMenuFragment {
    private static final int BRIGHTNESS_MAX = 100;
    /**
     * Number of steps on the brightness seek bar. reloadMenu sets it as the bar's max, so a stored
     * brightness of 0.73 becomes progress (int)(10 * 0.73) = 7, and each step stands for a tenth
     * of the range.
     */
    private static final int LEVELS_BRIGHTNESS = 10;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here and unregistering in onDetach limits delivery of
        // onReflowStateChangedEvent to the period when getActivity() is non-null.
        Bus.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Must match the register call in onAttach; without it the bus would keep a reference to a
        // detached fragment and keep calling reloadMenues on it.
        Bus.getInstance().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the toolbar view is not attached here; the fragment
        // machinery adds the returned view to the container.
        return inflater.inflate(R.layout.viewer_bottommenu, null);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cached for the popups' listeners. reloadMenues fetches it again and checks it for null,
        // because the page view may not exist yet at this point.
        mPageView = getViewerActivity().getPageView();

        // Every button in the root layout gets the same listener, which dispatches on view id to
        // the side menu or to one of the four popups.
        setButtonsInGroup((ViewGroup)getView(), benOnClickListener);
    }

    /**
     * Shared click handler for the toolbar buttons. Ids that match none of the branches are
     * ignored.
     */
    private View.OnClickListener benOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.viewer_bottombar_index) {
                // The index button opens the side drawer directly instead of a popup, so it never
                // touches mMenuPopup.
                getViewerActivity().getSideMenu().showMenu();
            }
            else if (id == R.id.viewer_bottombar_text) {
                // A new panel is built on each click, so initMenu and reloadMenu always read the
                // current preferences and book form rather than those of an earlier popup.
                showMenuPopup(createTextMenuPopup(), v);
            }
            else if (id == R.id.viewer_bottombar_brightness) {
                showMenuPopup(createBrightnessMenuPopup(), v);
            }
            else if (id == R.id.viewer_bottombar_style) {
                showMenuPopup(createStyleMenuPopup(), v);
            }
            else if (id == R.id.viewer_bottombar_others) {
                showMenuPopup(createOthersMenuPopup(), v);
            }
        }
    };

    @Override
    public void reloadMenues() {
        // Can be reached from a bus event while the fragment is between activity instances;
        // without an activity, getViewerActivity would be null and every call below would fail.
        if (getActivity() == null) {
            return;
        }

        int reflowState = getViewerActivity().getReflowState();
        // Only reflow state 2 counts as enabled. Any other state, including 0, greys out the text
        // and style buttons, because those settings only apply to reflowed layout.
        boolean reflowDisabled = reflowState != 2;

        //表示系コントロールの有効・無効制御
        ViewUtil.setViewEnabled(getView(), R.id.viewer_bottombar_text, !reflowDisabled);
        ViewUtil.setViewEnabled(getView(), R.id.viewer_bottombar_style, !reflowDisabled);

        mPageView = getViewerActivity().getPageView();
        if (mPageView != null) {
            // Book type 0 is treated as a comic throughout this class. For comics the
            // text-settings button is hidden altogether, on top of being enabled or disabled by
            // reflow state above.
            boolean comic = mPageView.getBookType() == 0;
            ViewUtil.setViewHidden(getView(), R.id.viewer_bottombar_text, comic);

            createOthersMenuPopup();
        }

        // When a popup is already showing, its widgets are refreshed in place. The overlay is told
        // to keep the bottom content open with false, the same value showMenuPopup passes when one
        // popup replaces another.
        if (mMenuPopup != null) {
            mMenuPopup.reloadMenu();

            ((ViewerMainOverlayFragment) this.getParentFragment()).openBottomMenuContent(false);
        }
    }

    @Subscribe
    public void onReflowStateChangedEvent(ViewerPageViewFragment.ReflowStateChangedEvent event) {
        // Only reflow states 0 and 2 trigger a refresh. Any other value that the page view
        // fragment posts leaves the menus unchanged.
        if (event.reflowState == 0 || event.reflowState == 2) {
            reloadMenues();
        }
    }

    /**
     * Text popup: line spacing, text size, top margin and font. The layout ids below must exist in
     * viewer_menupopup_text, because each findViewById result is used without a null check.
     */
    private MenuPopupPanel createTextMenuPopup() {
        return new MenuPopupPanel(getActivity(), R.layout.viewer_menupopup_text) {
            @Override
            public void initMenu() {
                // Fetched again because the panel may be built long after onActivityCreated, when
                // the activity may hold a different page view.
                mPageView = getViewerActivity().getPageView();

                setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bottom_menu_popup_background));

                final SimpleSpinner spinnerFont = (SimpleSpinner) findViewById(R.id.viewer_spinner_font);

                ViewerBottomMenuFragment.setButtonsInGroup((ViewGroup) findViewById(R.id.viewer_layout_blank), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        if (id == R.id.viewer_button_blank_small) {
                            //本ごとの行間設定
                            if (PropertyUtil.isEachBookLineSpace()) {
                                // With per-book line spacing the level is written into the book
                                // form (small 1, normal 2, large 3) and handed back through
                                // setBookForm. Otherwise a global page margin is stored using a
                                // different code: small 1, normal 0, large 2.
                                HBBookForm bookForm = mPageView.getBookForm();
                                bookForm.setBlankLevel(1);
                                getViewerActivity().getPageViewFragment().setBookForm(bookForm);
                            } else {
                                PropertyUtil.setPageMargin(1);
                            }
                            selectButtonInGroup(R.id.viewer_layout_blank, id);
                            // reconfigBookForm runs in both branches, after the button selection,
                            // so the page relayouts with the spacing just saved.
                            getViewerActivity().getPageViewFragment().reconfigBookForm();
                        } else if (id == R.id.viewer_button_blank_normal) {
                            //本ごとの行間設定
                            if (PropertyUtil.isEachBookLineSpace()) {
                                HBBookForm bookForm = mPageView.getBookForm();
                                bookForm.setBlankLevel(2);
                                getViewerActivity().getPageViewFragment().setBookForm(bookForm);
                            } else {
                                PropertyUtil.setPageMargin(0);
                            }
                            selectButtonInGroup(R.id.viewer_layout_blank, id);
                            getViewerActivity().getPageViewFragment().reconfigBookForm();
                        } else if (id == R.id.viewer_button_blank_large) {
                            //本ごとの行間設定
                            if (PropertyUtil.isEachBookLineSpace()) {
                                HBBookForm bookForm = mPageView.getBookForm();
                                bookForm.setBlankLevel(3);
                                getViewerActivity().getPageViewFragment().setBookForm(bookForm);
                            } else {
                                PropertyUtil.setPageMargin(2);
                            }
                            selectButtonInGroup(R.id.viewer_layout_blank, id);
                            getViewerActivity().getPageViewFragment().reconfigBookForm();
                        }
                    }
                });

                //テキストサイズ増量系ボタン
                ViewUtil.setViewChecked(findViewById(R.id.viewer_text_textsize_value), true);

                // Text size buttons change the book form's text scale in TEXTSIZE_INCREMENT steps,
                // clamped to the range 0.5 to 2.0.
                ViewerBottomMenuFragment.setButtonsInGroup((ViewGroup) findViewById(R.id.viewer_layout_textsize), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        if (id == R.id.viewer_button_textsize_larger) {
                            HBBookForm bookForm = mPageView.getBookForm();
                            float currentScale = bookForm.getTextScale();
                            // Clamped at 2.0: a scale of 1.95 gives min(2.05, 2.0) = 2.0, and the
                            // next press computes 2.0 again, so the equality check below turns it
                            // into a no-op.
                            float textScale = Math.min(currentScale + ViewerBottomMenuFragment.TEXTSIZE_INCREMENT, 2.0f);
                            if (textScale != currentScale) {
                                boolean isEachBookFontSize = PropertyUtil.isEachBookFontSize();
                                //本ごとのフォントサイズでない場合は全体の設定として保存する
                                if(!isEachBookFontSize){
                                    // The global font size is stored only when sizes are not per
                                    // book. The book form is updated in both cases, so the page
                                    // shows the new size at once.
                                    PropertyUtil.setPageFontSize(textScale);
                                }
                                bookForm.setTextScale(textScale);
                                getViewerActivity().getPageViewFragment().setBookForm(bookForm);
                                // Re-reads the scale so the percentage label shows the new value.
                                reloadMenu();
                            }
                        } else if (id == R.id.viewer_button_textsize_smaller) {
                            HBBookForm bookForm = mPageView.getBookForm();
                            float currentScale = bookForm.getTextScale();
                            // Clamped at 0.5: a scale of 0.55 gives max(0.45, 0.5) = 0.5, after
                            // which further presses change nothing.
                            float textScale = Math.max(currentScale - ViewerBottomMenuFragment.TEXTSIZE_INCREMENT, 0.5f);
                            if (textScale != currentScale) {
                                boolean isEachBookFontSize = PropertyUtil.isEachBookFontSize();
                                //本ごとのフォントサイズでない場合は全体の設定として保存する
                                if(!isEachBookFontSize){
                                    PropertyUtil.setPageFontSize(textScale);
                                }
                                bookForm.setTextScale(textScale);
                                getViewerActivity().getPageViewFragment().setBookForm(bookForm);
                                reloadMenu();
                            }
                        } else if (id == R.id.viewer_button_textsize_default) {
                            HBBookForm bookForm = mPageView.getBookForm();
                            // Resets to exactly 1.0 and skips all work when the scale is already
                            // 1.0.
                            if (bookForm.getTextScale() != 1.f) {
                                boolean isEachBookFontSize = PropertyUtil.isEachBookFontSize();
                                //本ごとのフォントサイズでない場合は全体の設定として保存する
                                if(!isEachBookFontSize){
                                    PropertyUtil.setPageFontSize(1.f);
                                }
                                bookForm.setTextScale(1.f);
                                getViewerActivity().getPageViewFragment().setBookForm(bookForm);
                                reloadMenu();
                            }
                        }
                    }
                });

                //トップマージンを編集
                ViewerBottomMenuFragment.setButtonsInGroup(((ViewGroup) findViewById(R.id.viewer_layout_top_margin)), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Top margin is applied only to books whose format string is exactly
                        // "EPUB". For any other format the user gets a toast, and neither the
                        // preference nor the button selection changes.
                        if (!"EPUB".equals(mPageView.getBookFormat())) {
                            Toast.makeText(v.getContext(), R.string.top_margin_control_caution_message, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        int id = v.getId();
                        if (id == R.id.viewer_button_top_margin_small) {
                            // Stored codes are -1 for small, 0 for default and 1 for larger.
                            // reloadMenu maps the same three values back to buttons. There is no
                            // per-book variant of this setting.
                            PropertyUtil.setPageTopMargin(-1);
                            selectButtonInGroup(R.id.viewer_layout_top_margin, id);
                            getViewerActivity().getPageViewFragment().reconfigBookForm();
                        } else if (id == R.id.viewer_button_top_margin_default) {
                            PropertyUtil.setPageTopMargin(0);
                            selectButtonInGroup(R.id.viewer_layout_top_margin, id);
                            getViewerActivity().getPageViewFragment().reconfigBookForm();
                        } else if (id == R.id.viewer_button_top_margin_larger) {
                            PropertyUtil.setPageTopMargin(1);
                            selectButtonInGroup(R.id.viewer_layout_top_margin, id);
                            getViewerActivity().getPageViewFragment().reconfigBookForm();
                        }
                    }
                });

                // Both values are captured once, when the menu is built, so a theme change while
                // the popup is open does not reach previews already shown.
                boolean isDarkMode = DisplayUtil.isDarkMode(getActivity());
                final ColorMatrixColorFilter reverseFilter = getReverseColorMatrix();

                // Spinner items are preview-image resource ids in FONT_LIST order, so a spinner
                // position is also an index into FONT_LIST, which the selection listener relies
                // on.
                List<Integer> fontOptions = new ArrayList<>();
                for(FontInformation font: HyBookDefine.FONT_LIST) {
                    fontOptions.add(font.getPreviewImageId());
                }
                spinnerFont.setAdapter(new ArrayAdapter<Integer>(getActivity(), R.layout.spinner_image_item, fontOptions) {
                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        // Recycles the row view when the spinner supplies one and inflates
                        // spinner_image_item only for the first use.
                        if (convertView == null) {
                            convertView = View.inflate(getContext(), R.layout.spinner_image_item, null);
                        }
                        ImageView fontImage = convertView.findViewById(R.id.image1);
                        fontImage.setImageResource(fontOptions.get(position));

                        // In dark mode the preview bitmap is drawn through the inverting colour
                        // matrix so dark glyph previews stay visible on a dark background.
                        if (isDarkMode) {
                            fontImage.setColorFilter(reverseFilter);
                        }
                        return convertView;
                    }

                    @Override
                    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = View.inflate(getContext(), R.layout.spinner_image_item, null);
                        }
                        ImageView fontImage = convertView.findViewById(R.id.image1);
                        fontImage.setImageResource(fontOptions.get(position));

                        if (isDarkMode) {
                            fontImage.setColorFilter(reverseFilter);
                        }
                        return convertView;
                    }
                    ;
                });

                spinnerFont.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Relies on the adapter having been filled from FONT_LIST in the same
                        // order.
                        final FontInformation font = HyBookDefine.FONT_LIST.get(position);

                        //未ダウンロードのフォントはダウンロードを確認する
                        if(!font.isAssets() && !FontDownloader.isFontDownloaded(font)){
                            // Puts the spinner back on the font that is in use. The range check
                            // avoids setSelection with a stored index beyond the item count, which
                            // would happen if FONT_LIST were shorter than when the index was
                            // saved.
                            if(PropertyUtil.getPageFontIndex() < spinnerFont.getCount()) {
                                //表示中のフォントに選択を戻す
                                spinnerFont.setSelection(PropertyUtil.getPageFontIndex(), false);
                            }

                            Bundle bundle = new Bundle();
                            bundle.putInt("titleId", R.string.viewer_download_font_title);
                            bundle.putInt("messageId", R.string.viewer_font_download_confirm);
                            // Only the positive button starts FontDownloadTask. Cancelling leaves
                            // the earlier font selected. When the download succeeds,
                            // onFinishDownload stores the new index and reloads this popup.
                            new BaseDialogFragment().show(getFragmentManager(), BaseDialogFragment.TYPE_CONFIRM, bundle, new BaseDialogFragment.DialogListener() {
                                @Override
                                public void onClickDialog(BaseDialogFragment fragment, int which) {
                                    new FontDownloadTask(font).executeParallel();
                                }

                                @Override
                                public void onCancelDialog(BaseDialogFragment fragment) {
                                }
                            });

                        }else{
                            // For fonts that are ready, the index is saved and the page relaid out
                            // at once. indexOf returns the same value as position because the list
                            // and the adapter share their order.
                            PropertyUtil.setPageFontIndex(HyBookDefine.FONT_LIST.indexOf(font));
                            getViewerActivity().getPageViewFragment().reconfigBookForm();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }

            @Override
            public void reloadMenu() {
                // Called after initMenu and after each size change. It re-derives every control's
                // state from preferences or the book form, and disables the controls unless reflow
                // state is 2.
                int reflowState = getViewerActivity().getReflowState();
                boolean reflowDisabled = reflowState != 2;

                final SimpleSpinner spinner = (SimpleSpinner) findViewById(R.id.viewer_spinner_font);

                //行間設定
                if(PropertyUtil.isEachBookLineSpace()){
                    //本ごとの行間設定
                    int blankLevel = mPageView.getBookForm().getBlankLevel();
                    // Per-book spacing uses levels 1, 2 and 3. The global branch below decodes
                    // page margin 0 to normal, 1 to small and 2 to large. Any other value leaves
                    // the group's selection as it was.
                    switch (blankLevel) {
                        case 1:
                            selectButtonInGroup(R.id.viewer_layout_blank, R.id.viewer_button_blank_small);
                            break;
                        case 2:
                            selectButtonInGroup(R.id.viewer_layout_blank, R.id.viewer_button_blank_normal);
                            break;
                        case 3:
                            selectButtonInGroup(R.id.viewer_layout_blank, R.id.viewer_button_blank_large);
                            break;
                    }
                }
                else{
                    //全体の行間設定
                    switch (PropertyUtil.getPageMargin()) {
                        case 0:
                            selectButtonInGroup(R.id.viewer_layout_blank, R.id.viewer_button_blank_normal);
                            break;
                        case 1:
                            selectButtonInGroup(R.id.viewer_layout_blank, R.id.viewer_button_blank_small);
                            break;
                        case 2:
                            selectButtonInGroup(R.id.viewer_layout_blank, R.id.viewer_button_blank_large);
                            break;
                    }
                }

                // Spacing buttons remain selectable only when reflow is active (state 2).
                ViewUtil.setViewEnabled(findViewById(R.id.viewer_button_blank_small), !reflowDisabled);
                ViewUtil.setViewEnabled(findViewById(R.id.viewer_button_blank_normal), !reflowDisabled);
                ViewUtil.setViewEnabled(findViewById(R.id.viewer_button_blank_large), !reflowDisabled);

                //フォント選択
                int fontIndex = PropertyUtil.getPageFontIndex();
                // Same range guard as in the selection listener, so an index saved for a longer
                // font list leaves the spinner where it is.
                if(fontIndex < spinner.getCount()) {
                    spinner.setSelection(fontIndex, false);
                }
                ViewUtil.setViewEnabled(spinner, !reflowDisabled);

                //フォントサイズを百分率で表示
                float scale;
                //フォントサイズをBOOK固有対応の場合はBOOKの指定を優先
                boolean isEachBookFontSize = PropertyUtil.isEachBookFontSize();
                // The label follows the book form when sizes are per book and the global
                // preference otherwise, which matches where the size buttons above write.
                if(isEachBookFontSize){
                    scale = mPageView.getBookForm().getTextScale();
                }else{
                    scale = PropertyUtil.getPageFontSize();
                }
                // Rounded to whole percent: a scale of 1.2, even if float steps give 1.2000000476,
                // shows as "120%".
                String text = Math.round(scale * 100) + "%";

                TextView textScaleLabel = (TextView) findViewById(R.id.viewer_text_textsize_value);
                textScaleLabel.setText(text);

                ViewUtil.setViewEnabled(findViewById(R.id.viewer_button_textsize_default), !reflowDisabled);
                ViewUtil.setViewEnabled(findViewById(R.id.viewer_button_textsize_smaller), !reflowDisabled);
                ViewUtil.setViewEnabled(findViewById(R.id.viewer_button_textsize_larger), !reflowDisabled);

                //トップマージン
                switch (PropertyUtil.getPageTopMargin()) {
                    case -1:
                        selectButtonInGroup(R.id.viewer_layout_top_margin, R.id.viewer_button_top_margin_small);
                        break;
                    case 0:
                        selectButtonInGroup(R.id.viewer_layout_top_margin, R.id.viewer_button_top_margin_default);
                        break;
                    case 1:
                        selectButtonInGroup(R.id.viewer_layout_top_margin, R.id.viewer_button_top_margin_larger);
                        break;
                }

                // The top-margin selection above always reads the global preference. Like the
                // other controls, these buttons are enabled only in reflow state 2.
                ViewUtil.setViewEnabled(findViewById(R.id.viewer_button_top_margin_small), !reflowDisabled);
                ViewUtil.setViewEnabled(findViewById(R.id.viewer_button_top_margin_default), !reflowDisabled);
                ViewUtil.setViewEnabled(findViewById(R.id.viewer_button_top_margin_larger), !reflowDisabled);
            }
        };

    }


    /**
     * Current manual brightness as a fraction from 0 to 1. It is shared with the brightness
     * popup's listeners and reset from the stored percentage each time that popup's reloadMenu
     * runs.
     */
    private float mBrightness = 1.f;

    /**
     * Brightness and colour popup: a seek bar with step buttons, a use-system toggle, a keep-awake
     * toggle and the page colour theme.
     */
    private MenuPopupPanel createBrightnessMenuPopup() {
        return new MenuPopupPanel(getActivity(), R.layout.viewer_menupopup_brightness) {
            @Override
            public void initMenu() {
                mPageView = getViewerActivity().getPageView();

                setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bottom_menu_popup_background));

                IndicatorSeekBar seekbar = (IndicatorSeekBar) findViewById(R.id.seekbar_brightness);
                seekbar.setOnSeekChangeListener(new OnSeekChangeListener() {
                    @Override
                    public void onSeeking(SeekParams seekParams) {
                        IndicatorSeekBar seekBar = seekParams.seekBar;
                        // Applied live while dragging but not saved; onStopTrackingTouch saves it
                        // and updates mBrightness.
                        float brightness = seekBar.getProgress() / seekBar.getMax();
                        BrightnessUtil.set(getActivity().getWindow(), PropertyUtil.isPageBrightnessSystem(), brightness);
                    }

                    @Override
                    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                        // The stored preference is an integer percentage: a fraction of 0.7 is
                        // saved as (int)(0.7 * 100) = 70.
                        mBrightness = seekBar.getProgress() / seekBar.getMax();
                        BrightnessUtil.set(getActivity().getWindow(), PropertyUtil.isPageBrightnessSystem(), mBrightness);
                        PropertyUtil.setPageBrightness((int)(mBrightness * 100));
                    }
                });
                View button_brightness_usesystem = findViewById(R.id.viewer_button_brightness_usesystem);
                button_brightness_usesystem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // toggleViewCheck flips the button's checked state and returns the new
                        // value, which becomes the use-system preference. The window brightness is
                        // applied with it at once.
                        boolean usesystem = ViewUtil.toggleViewCheck(v);

                        BrightnessUtil.set(getActivity().getWindow(), usesystem, mBrightness);
                        PropertyUtil.setPageBrightnessSystem(usesystem);

                        // Manual brightness controls are disabled whenever the system brightness
                        // is in use, and reloadMenu applies the same rule.
                        ViewUtil.setViewEnabled(findViewById(R.id.seekbar_brightness), !PropertyUtil.isPageBrightnessSystem());
                        ViewUtil.setViewEnabled(findViewById(R.id.button_brightness_smaller), !PropertyUtil.isPageBrightnessSystem());
                        ViewUtil.setViewEnabled(findViewById(R.id.button_brightness_larger), !PropertyUtil.isPageBrightnessSystem());
                    }
                });
                View button_invalide_sleep = findViewById(R.id.viewer_button_brightness_sleep_off);
                button_invalide_sleep.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new checked state is saved, and reconfigDisplaySettings lets the
                        // page view fragment apply it.
                        boolean invalid = ViewUtil.toggleViewCheck(v);
                        PropertyUtil.setPageInvalidSleep(invalid);

                        getViewerActivity().getPageViewFragment().reconfigDisplaySettings();
                    }
                });

                ViewerBottomMenuFragment.setButtonsInGroup((ViewGroup)findViewById(R.id.viewer_popupmenu_layout_brightness), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        if (id == R.id.button_brightness_smaller) {
                            // Steps down by a tenth with a floor of 0: 0.05 gives max(-0.05, 0) =
                            // 0. The seek bar is then moved so its thumb matches.
                            mBrightness = Math.max(mBrightness - 0.1f, 0.f);
                            BrightnessUtil.set(getActivity().getWindow(), PropertyUtil.isPageBrightnessSystem(), mBrightness);
                            PropertyUtil.setPageBrightness((int)(mBrightness * 100));
                            // With a max of 10, a brightness of 0.4 places the thumb at (int)(10 *
                            // 0.4) = 4.
                            seekbar.setProgress((int)(seekbar.getMax() * mBrightness));

                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in_over);
                            ViewUtil.startViewAnimation(v, animation);
                        } else if (id == R.id.button_brightness_larger) {
                            // Steps up by a tenth with a ceiling of 1: 0.95 gives min(1.05, 1.0) =
                            // 1.0 and a seek bar progress of 10.
                            mBrightness = Math.min(mBrightness + 0.1f, 1.f);
                            BrightnessUtil.set(getActivity().getWindow(), PropertyUtil.isPageBrightnessSystem(), mBrightness);
                            PropertyUtil.setPageBrightness((int)(mBrightness * 100));
                            seekbar.setProgress((int)(seekbar.getMax() * mBrightness));

                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in_over);
                            ViewUtil.startViewAnimation(v, animation);
                        }
                    }
                });

                //表示色
                ViewerBottomMenuFragment.setButtonsInGroup((ViewGroup) findViewById(R.id.viewer_layout_color), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        // Colour codes are 0 none, 1 sepia, 2 low contrast and 3 invert. They go
                        // to the book through setBookTheme when themes are per book, and to the
                        // global page colour otherwise. The display is reconfigured either way.
                        if(id ==  R.id.button_color_none){
                            selectButtonInGroup(R.id.viewer_layout_color, id);
                            if(PropertyUtil.isEachBookTheme()) {
                                getViewerActivity().getPageViewFragment().setBookTheme(0);
                            }else{
                                PropertyUtil.setPageColor(0);
                            }
                            getViewerActivity().getPageViewFragment().reconfigDisplaySettings();

                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in_over);
                            ViewUtil.startViewAnimation(v, animation);

                        }else if(id == R.id.button_color_sepia){
                            selectButtonInGroup(R.id.viewer_layout_color, id);
                            if(PropertyUtil.isEachBookTheme()) {
                                getViewerActivity().getPageViewFragment().setBookTheme(1);
                            }else{
                                PropertyUtil.setPageColor(1);
                            }
                            getViewerActivity().getPageViewFragment().reconfigDisplaySettings();

                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in_over);
                            ViewUtil.startViewAnimation(v, animation);

                        }else if(id == R.id.button_color_lowcontrast){
                            selectButtonInGroup(R.id.viewer_layout_color, id);
                            if(PropertyUtil.isEachBookTheme()) {
                                getViewerActivity().getPageViewFragment().setBookTheme(2);
                            }else{
                                PropertyUtil.setPageColor(2);
                            }
                            getViewerActivity().getPageViewFragment().reconfigDisplaySettings();

                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in_over);
                            ViewUtil.startViewAnimation(v, animation);

                        }else if(id == R.id.button_color_invert){
                            selectButtonInGroup(R.id.viewer_layout_color, id);
                            if(PropertyUtil.isEachBookTheme()) {
                                getViewerActivity().getPageViewFragment().setBookTheme(3);
                            }else{
                                PropertyUtil.setPageColor(3);
                            }
                            getViewerActivity().getPageViewFragment().reconfigDisplaySettings();

                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in_over);
                            ViewUtil.startViewAnimation(v, animation);

                        }
                    }
                });
            }

            @Override
            public void reloadMenu() {
                // True only for books whose format is "OMF", and then only when the extended OMF
                // reader flag is off or the OMF preference is enabled. When true, the colour theme
                // group is hidden at the end of this method.
                boolean omf = (!HyBookDefine.EPUB_OMF_READER_EXTENDED || PropertyUtil.isPageOMFEnabled())
                        && "OMF".equals(mPageView.getBookFormat());

                IndicatorSeekBar brightnessSeekbar = (IndicatorSeekBar) findViewById(R.id.seekbar_brightness);

                //テーマをBOOK固有対応の場合はBOOKの指定を優先
                boolean isEachBookTheme = PropertyUtil.isEachBookTheme();
                int filterType;
                // Reads the same source the colour buttons write to: the page view's filter type
                // when themes are per book, the global preference otherwise. Values outside 0 to 3
                // leave the selection unchanged.
                if(isEachBookTheme){
                    //本固有の指定を優先して制御する
                    filterType = mPageView.getFilterType();
                }else{
                    filterType = PropertyUtil.getPageColor();
                }
                switch (filterType) {
                    case 0:
                        selectButtonInGroup(R.id.viewer_layout_color, R.id.button_color_none);
                        break;
                    case 1:
                        selectButtonInGroup(R.id.viewer_layout_color, R.id.button_color_sepia);
                        break;
                    case 2:
                        selectButtonInGroup(R.id.viewer_layout_color, R.id.button_color_lowcontrast);
                        break;
                    case 3:
                        selectButtonInGroup(R.id.viewer_layout_color, R.id.button_color_invert);
                        break;
                }
                ViewUtil.setViewChecked(findViewById(R.id.viewer_button_brightness_usesystem), PropertyUtil.isPageBrightnessSystem());
                ViewUtil.setViewChecked(findViewById(R.id.viewer_button_brightness_sleep_off), PropertyUtil.isPageInvalidSleep());

                // Reloads the fraction from the stored percentage, so a saved 40 becomes 0.4.
                // setMax runs before setProgress so the progress is computed against the ten
                // levels.
                mBrightness = PropertyUtil.getPageBrightness() / 100.f;
                brightnessSeekbar.setMax(LEVELS_BRIGHTNESS);
                brightnessSeekbar.setProgress((int)(brightnessSeekbar.getMax() * mBrightness));

                // Applies the stored brightness to the window each time the popup loads, so the
                // screen matches the controls before any interaction.
                BrightnessUtil.set(getActivity().getWindow(), PropertyUtil.isPageBrightnessSystem(), mBrightness);
                ViewUtil.setViewEnabled(findViewById(R.id.seekbar_brightness), !PropertyUtil.isPageBrightnessSystem());
                ViewUtil.setViewEnabled(findViewById(R.id.button_brightness_smaller), !PropertyUtil.isPageBrightnessSystem());
                ViewUtil.setViewEnabled(findViewById(R.id.button_brightness_larger), !PropertyUtil.isPageBrightnessSystem());

                //OMFは色味を変える機能を無効とする
                ViewUtil.setViewHidden(findViewById(R.id.viewer_layout_color), omf);
            }
        };
    }


    /**
     * Page style popup: binding direction, page-turn style, tap and volume-key navigation, and
     * links to help pages.
     */
    private MenuPopupPanel createStyleMenuPopup() {
        return new MenuPopupPanel(getActivity(), R.layout.viewer_menupopup_style) {
            // The six style buttons are looked up in initMenu and are null until it has run.
            // reloadMenu and the icon helpers below depend on that order.
            private TextView mSimpleStyleView;
            private TextView mBookStyleView;
            private TextView mScrollStyleView;
            private TextView mScrollStyleView2;
            private TextView mScrollStyleViewNoneSpace;
            private TextView mSlideStyleView;

            @Override
            public void initMenu() {
                mPageView = getViewerActivity().getPageView();

                setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bottom_menu_popup_background));

                mSlideStyleView = (TextView) findViewById(R.id.viewer_button_style_slide);
                mScrollStyleView = (TextView) findViewById(R.id.viewer_button_style_scroll);
                mScrollStyleView2 = (TextView) findViewById(R.id.viewer_button_style_scroll2);
                mScrollStyleViewNoneSpace = (TextView) findViewById(R.id.viewer_button_style_scroll3);
                mBookStyleView = (TextView) findViewById(R.id.viewer_button_style_book);
                mSimpleStyleView = (TextView) findViewById(R.id.viewer_button_style_simple);

                //操作スピナー
                final SimpleSpinner spinnerControlTap = (SimpleSpinner) findViewById(R.id.viewer_spinner_control_tap);
                final SimpleSpinner spinnerControlVolume = (SimpleSpinner) findViewById(R.id.viewer_spinner_control_volume);

                //綴じ方向選択ボタン
                ViewerBottomMenuFragment.setButtonsInGroup((ViewGroup)findViewById(R.id.viewer_layout_binding), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The right button applies at once. The left button may first need
                        // confirmation, depending on a flag in the book's supported functions.
                        boolean comic = mPageView.getBookType() == 0;
                        boolean landscape =  getViewerActivity().getPageViewFragment().isLandscape();
                        int id = v.getId();
                        if (id == R.id.viewer_button_binding_right) {
                            HBBookForm bookForm = mPageView.getBookForm();

                            // Codes differ between stores: the global preference uses 1 for right
                            // binding, while the book form uses 2. The global value is written
                            // only when binding is not per book, but the book form is always
                            // updated.
                            if(!PropertyUtil.isEachBookBinding()){
                                PropertyUtil.setPageBinding(1);
                            }
                            bookForm.setBinding(2);

                            // Layout type 7 is switched to 6 for right binding; setLeftBinding
                            // performs the reverse swap.
                            if(bookForm.getLayoutType() == 7) {
                                bookForm.setLayoutType(6);
                            }

                            getViewerActivity().getPageViewFragment().setBookForm(bookForm);

                            selectButtonInGroup(R.id.viewer_layout_binding, id);

                            // The icons flip to right-binding variants with animation, because
                            // binding changes the direction shown by the slide and curl icons.
                            setPageStyleIcons(landscape, comic, true, true);
                        } else if (id == R.id.viewer_button_binding_left) {
                            // When the 0x800000 bit of the supported-function mask is set, the
                            // user must confirm a warning before left binding is applied.
                            // Otherwise it is applied directly.
                            if ((mPageView.getSupportedFunction() & 0x800000) > 0) {
                                showBindingWarning(landscape, comic);
                            } else {
                                setLeftBinding(landscape, comic);
                            }
                        }
                    }
                });
                //ページめくりスタイル選択ボタン
                ViewerBottomMenuFragment.setButtonsInGroup((ViewGroup)findViewById(R.id.viewer_layout_style), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the style that is already selected does nothing, which avoids a
                        // needless relayout.
                        if(v.isSelected()){
                            return;
                        }
                        boolean comic = mPageView.getBookType() == 0;

                        int id = v.getId();
                        if (id == R.id.viewer_button_style_book) {
                            selectButtonInGroup(R.id.viewer_layout_style, id);
                            setPageStyle(0);

                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in_over);
                            ViewUtil.startViewAnimation(v, animation);

                        } else if (id == R.id.viewer_button_style_slide) {
                            selectButtonInGroup(R.id.viewer_layout_style, id);
                            setPageStyle(1);

                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in_over);
                            ViewUtil.startViewAnimation(v, animation);

                        } else if (id == R.id.viewer_button_style_scroll) {
                            selectButtonInGroup(R.id.viewer_layout_style, id);
                            // The same scroll button stores style 2 for text books and 5 for
                            // comics. reloadMenu maps both values back to this button, except for
                            // comics in portrait.
                            int style = 2;
                            if (comic) {
                                style = 5;
                            }
                            setPageStyle(style);

                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in_over);
                            ViewUtil.startViewAnimation(v, animation);

                        } else if (id == R.id.viewer_button_style_scroll2) {
                            selectButtonInGroup(R.id.viewer_layout_style, id);
                            // Style 4 belongs to the second scroll button, which reloadMenu shows
                            // only for comics.
                            int style = 4;
                            setPageStyle(style);

                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in_over);
                            ViewUtil.startViewAnimation(v, animation);
                        } else if (id == R.id.viewer_button_style_simple) {
                            selectButtonInGroup(R.id.viewer_layout_style, id);
                            // Style 3 is the simple style.
                            int style = 3;
                            setPageStyle(style);

                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in_over);
                            ViewUtil.startViewAnimation(v, animation);
                        }else if (id == R.id.viewer_button_style_scroll3) {
                            selectButtonInGroup(R.id.viewer_layout_style, id);
                            // Style 6 belongs to the third scroll button, which is also
                            // comic-only.
                            int style = 6;
                            setPageStyle(style);

                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in_over);
                            ViewUtil.startViewAnimation(v, animation);
                        }
                    }
                });

                View button_style_tips = findViewById(R.id.viewer_button_style_tips);
                button_style_tips.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // Opens the help page given by a string resource in a web-type dialog,
                        // passing no listener.
                        bundle.putString("webUrl", getString(R.string.viewer_url_help_style));
                        new BaseDialogFragment().show(getFragmentManager(), BaseDialogFragment.TYPE_WEB, bundle, null);
                    }
                });

                //操作
                List<String> tapOptions = new ArrayList<>();
                // The list order defines the spinner positions that onItemSelected and reloadMenu
                // decode: normal, right, left, both, disabled.
                tapOptions.add(ResourcesUtil.getResources().getString(R.string.setting_control_tap_normal));
                tapOptions.add(ResourcesUtil.getResources().getString(R.string.setting_control_tap_right));
                tapOptions.add(ResourcesUtil.getResources().getString(R.string.setting_control_tap_left));
                tapOptions.add(ResourcesUtil.getResources().getString(R.string.setting_control_tap_both));
                tapOptions.add(ResourcesUtil.getResources().getString(R.string.setting_control_tap_disabled));
                initSpinner(spinnerControlTap, tapOptions, new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Positions 0 to 3 turn tap paging on and save the position as the
                        // navigation mode. Position 4 only turns tapping off and leaves the saved
                        // mode alone, so re-enabling restores it.
                        switch (i) {
                            case 0:
                                PropertyUtil.setPageOnTap(true);
                                PropertyUtil.setPageTapNavigation(0);
                                break;
                            case 1:
                                PropertyUtil.setPageOnTap(true);
                                PropertyUtil.setPageTapNavigation(1);
                                break;
                            case 2:
                                PropertyUtil.setPageOnTap(true);
                                PropertyUtil.setPageTapNavigation(2);
                                break;
                            case 3:
                                PropertyUtil.setPageOnTap(true);
                                PropertyUtil.setPageTapNavigation(3);
                                break;
                            case 4:
                                PropertyUtil.setPageOnTap(false);
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                List<String> volumeOptions = new ArrayList<>();
                // Order of the options: normal, reverse, disabled.
                volumeOptions.add(ResourcesUtil.getResources().getString(R.string.setting_control_volume_normal));
                volumeOptions.add(ResourcesUtil.getResources().getString(R.string.setting_control_volume_reverse));
                volumeOptions.add(ResourcesUtil.getResources().getString(R.string.setting_control_volume_disabled));
                initSpinner(spinnerControlVolume, volumeOptions, new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Spinner positions map to stored codes 0 to 1, 1 to 2 and 2 to 0.
                        // reloadMenu reverses that mapping.
                        switch (i) {
                            case 0:
                                PropertyUtil.setPageVolumeButton(1);
                                break;
                            case 1:
                                PropertyUtil.setPageVolumeButton(2);
                                break;
                            case 2:
                                PropertyUtil.setPageVolumeButton(0);
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                View style_control_tap_tips = findViewById(R.id.viewer_button_tap_tips);
                style_control_tap_tips.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("webUrl", getString(R.string.viewer_url_help_control));
                        new BaseDialogFragment().show(getFragmentManager(), BaseDialogFragment.TYPE_WEB, bundle, null);
                    }
                });
            }

            @Override
            public void reloadMenu() {
                // Derives every state flag before touching the widgets, so the binding, style and
                // enabled states all reflect one snapshot of the book and preferences.
                int functions = mPageView.getSupportedFunction();
                boolean comic = mPageView.getBookType() == 0;
                boolean landscape =  getViewerActivity().getPageViewFragment().isLandscape();
                int reflowState = getViewerActivity().getReflowState();
                boolean reflowDisabled = reflowState != 2;
                // Right binding means book-form binding 2 when binding is per book, or global
                // binding 1 otherwise, matching the codes the binding buttons write.
                boolean rightBinding = PropertyUtil.isEachBookBinding() ? mPageView.getBinding() == 2 : //本固有の指定
                                                PropertyUtil.getPageBinding() == 1;
                // Mask 0x840000 combines the 0x800000 bit checked before left binding with
                // 0x040000. If either bit is set, the binding group is shown, as controlled below.
                boolean lockedBinding = (functions & 0x840000) > 0;
                // Bit 0x400 decides whether the book-style (curl) button can be enabled.
                boolean bookSupport = (functions & 0x400) > 0;
                boolean omf = (!HyBookDefine.EPUB_OMF_READER_EXTENDED || PropertyUtil.isPageOMFEnabled())
                        && "OMF".equals(mPageView.getBookFormat());

                final SimpleSpinner spinnerControlTap = (SimpleSpinner) findViewById(R.id.viewer_spinner_control_tap);
                final SimpleSpinner spinnerControlVolume = (SimpleSpinner) findViewById(R.id.viewer_spinner_control_volume);


                // The per-book codes are 1 for left and 2 for right, the opposite of the global
                // codes 1 for right and 2 for left used in the else branch.
                if(PropertyUtil.isEachBookBinding()){
                    int binding = mPageView.getBinding();
                    switch (binding) {
                        case 1:
                            selectButtonInGroup(R.id.viewer_layout_binding, R.id.viewer_button_binding_left);
                            break;
                        case 2:
                            selectButtonInGroup(R.id.viewer_layout_binding, R.id.viewer_button_binding_right);
                            break;
                    }
                }else{
                    switch (PropertyUtil.getPageBinding()) {
                        case 1:
                            selectButtonInGroup(R.id.viewer_layout_binding, R.id.viewer_button_binding_right);
                            break;
                        case 2:
                            selectButtonInGroup(R.id.viewer_layout_binding, R.id.viewer_button_binding_left);
                            break;
                    }
                }

                ViewUtil.setViewEnabled(findViewById(R.id.viewer_button_binding_left), !reflowDisabled);
                ViewUtil.setViewEnabled(findViewById(R.id.viewer_button_binding_right), !reflowDisabled);
                // The binding group is hidden entirely when neither bit of the 0x840000 mask is
                // set.
                ViewUtil.setViewHidden(findViewById(R.id.viewer_layout_binding), !lockedBinding);

                // Four style preferences exist, one for each combination of orientation and book
                // type. Only the one for the current combination is shown and edited.
                int nowPageStyle = landscape
                        ? (comic ? PropertyUtil.getPageStyleComicLandscape() : PropertyUtil.getPageStyleTextLandscape())
                        : (comic ? PropertyUtil.getPageStyleComicPortrait() : PropertyUtil.getPageStyleTextPortrait());

                // Not animated, because this is initial state rather than a change the user just
                // made.
                setPageStyleIcons(landscape, comic, rightBinding, false);
                mScrollStyleView.setText(comic ? R.string.setting_style_scroll_v : R.string.setting_style_scroll);

                // The second and third scroll buttons exist only for comics.
                ViewUtil.setViewHidden(mScrollStyleView2, !comic);
                ViewUtil.setViewHidden(mScrollStyleViewNoneSpace, !comic);

                switch (nowPageStyle) {
                    case 0:
                        selectButtonInGroup(R.id.viewer_layout_style, R.id.viewer_button_style_book);
                        break;
                    case 1:
                        selectButtonInGroup(R.id.viewer_layout_style, R.id.viewer_button_style_slide);
                        break;
                    case 2:
                        // For comics, stored style 2 selects the first scroll button in landscape
                        // but the second scroll button in portrait.
                        if (comic) {
                            if (landscape) {
                                selectButtonInGroup(R.id.viewer_layout_style, R.id.viewer_button_style_scroll);
                            } else {
                                selectButtonInGroup(R.id.viewer_layout_style, R.id.viewer_button_style_scroll2);
                            }
                        } else {
                            selectButtonInGroup(R.id.viewer_layout_style, R.id.viewer_button_style_scroll);
                        }
                        break;
                    case 3:
                        selectButtonInGroup(R.id.viewer_layout_style, R.id.viewer_button_style_simple);
                        break;
                    case 4:
                        selectButtonInGroup(R.id.viewer_layout_style, R.id.viewer_button_style_scroll2);
                        break;
                    case 5:
                        selectButtonInGroup(R.id.viewer_layout_style, R.id.viewer_button_style_scroll);
                        break;
                    case 6:
                        selectButtonInGroup(R.id.viewer_layout_style, R.id.viewer_button_style_scroll3);
                        break;
                }

                // Every style button is disabled when reflow is off or the book is OMF. The
                // book-curl style additionally needs the 0x400 function bit.
                ViewUtil.setViewEnabled(mBookStyleView, !reflowDisabled && !omf && bookSupport);
                ViewUtil.setViewEnabled(mSlideStyleView, !reflowDisabled && !omf);
                ViewUtil.setViewEnabled(mScrollStyleView, !reflowDisabled && !omf);
                ViewUtil.setViewEnabled(mScrollStyleView2, !reflowDisabled && !omf);
                ViewUtil.setViewEnabled(mScrollStyleViewNoneSpace, !reflowDisabled && !omf);
                ViewUtil.setViewEnabled(mSimpleStyleView, !reflowDisabled && !omf);


                // Reverses the tap-spinner mapping: with tap paging on, navigation modes 0 to 3
                // select positions 0 to 3. With it off, position 4 is selected whatever mode is
                // stored.
                if (PropertyUtil.isPageOnTap()) {
                    switch (PropertyUtil.getPageTapNavigation()) {
                        case 0:
                            spinnerControlTap.setSelection(0, false);
                            break;
                        case 1:
                            spinnerControlTap.setSelection(1, false);
                            break;
                        case 2:
                            spinnerControlTap.setSelection(2, false);
                            break;
                        case 3:
                            spinnerControlTap.setSelection(3, false);
                            break;
                    }
                } else {
                    spinnerControlTap.setSelection(4, false);
                }

                // Stored volume codes 1, 2 and 0 select positions 0, 1 and 2. Other codes leave
                // the spinner where it was.
                switch (PropertyUtil.getPageVolumeButton()) {
                    case 1:
                        spinnerControlVolume.setSelection(0, false);
                        break;
                    case 2:
                        spinnerControlVolume.setSelection(1, false);
                        break;
                    case 0:
                        spinnerControlVolume.setSelection(2, false);
                        break;
                }
            }

            // Saves the style in the preference slot for the current orientation and book type,
            // then reconfigures both the book form and the display settings so the new paging
            // takes effect.
            private void setPageStyle(int style) {
                boolean comic = mPageView.getBookType() == 0;
                boolean landscape =  getViewerActivity().getPageViewFragment().isLandscape();

                if (comic) {
                    if (landscape) {
                        PropertyUtil.setPageStyleComicLandscape(style);
                    } else {
                        PropertyUtil.setPageStyleComicPortrait(style);
                    }
                } else {
                    if (landscape) {
                        PropertyUtil.setPageStyleTextLandscape(style);
                    } else {
                        PropertyUtil.setPageStyleTextPortrait(style);
                    }
                }

                getViewerActivity().getPageViewFragment().reconfigBookForm();
                getViewerActivity().getPageViewFragment().reconfigDisplaySettings();
            }

            // Chooses icons by orientation, binding side and book type. The second scroll button's
            // icon is set only for comics, since it is hidden otherwise.
            private void setPageStyleIcons(boolean landscape, boolean comic, boolean rightBinding, boolean isAnim) {
                if (landscape) {
                    if (rightBinding) {
                        setTextViewIcon(mSlideStyleView, R.drawable.style_slide_right_facing, isAnim);
                        setTextViewIcon(mBookStyleView, R.drawable.style_curl_right_facing, isAnim);
                    } else {
                        setTextViewIcon(mSlideStyleView, R.drawable.style_slide_left_facing, isAnim);
                        setTextViewIcon(mBookStyleView, R.drawable.style_curl_left_facing, isAnim);
                    }

                    if (comic) {
                        setTextViewIcon(mScrollStyleView, R.drawable.style_scroll_ver_l, isAnim);
                        setTextViewIcon(mScrollStyleView2, R.drawable.style_scroll_facing_p, isAnim);
                        setTextViewIcon(mScrollStyleViewNoneSpace, R.drawable.style_scroll_ver_l, isAnim);
                    } else {
                        if (rightBinding) {
                            setTextViewIcon(mScrollStyleView, R.drawable.style_scroll_l, isAnim);
                            setTextViewIcon(mScrollStyleViewNoneSpace, R.drawable.style_scroll_l, isAnim);
                        } else {
                            setTextViewIcon(mScrollStyleView, R.drawable.style_scroll_ver_l, isAnim);
                            setTextViewIcon(mScrollStyleViewNoneSpace, R.drawable.style_scroll_ver_l, isAnim);
                        }
                    }
                    setTextViewIcon(mSimpleStyleView, R.drawable.style_simple_l, isAnim);
                } else {
                    if (rightBinding) {
                        setTextViewIcon(mSlideStyleView, R.drawable.style_slide_right, isAnim);
                        setTextViewIcon(mBookStyleView, R.drawable.style_curl_right, isAnim);
                    } else {
                        setTextViewIcon(mSlideStyleView, R.drawable.style_slide_left, isAnim);
                        setTextViewIcon(mBookStyleView, R.drawable.style_curl_left, isAnim);
                    }

                    if (comic) {
                        setTextViewIcon(mScrollStyleView, R.drawable.style_scroll_ver_p, isAnim);
                        setTextViewIcon(mScrollStyleView2, R.drawable.style_scroll_facing_p, isAnim);
                        setTextViewIcon(mScrollStyleViewNoneSpace, R.drawable.style_scroll_ver_p, isAnim);
                    } else {
                        if (rightBinding) {
                            setTextViewIcon(mScrollStyleView, R.drawable.style_scroll_p, isAnim);
                            setTextViewIcon(mScrollStyleViewNoneSpace, R.drawable.style_scroll_p, isAnim);
                        } else {
                            setTextViewIcon(mScrollStyleView, R.drawable.style_scroll_ver_p, isAnim);
                            setTextViewIcon(mScrollStyleViewNoneSpace, R.drawable.style_scroll_ver_p, isAnim);
                        }
                    }
                    setTextViewIcon(mSimpleStyleView, R.drawable.style_simple_p, isAnim);
                }
            }

            // With animation, the drawable is swapped in onAnimationRepeat, so the icon changes
            // mid-flip only if the flip_horizontal animation repeats at least once. Without
            // animation it is set at once, drawn above the text.
            private void setTextViewIcon(final TextView textView, final int resId, boolean isAnim) {
                if(isAnim) {
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.flip_horizontal);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            textView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
                        }
                    });
                    textView.startAnimation(animation);
                }else{
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
                }
            }

            // Asks before applying left binding. Only OK calls setLeftBinding, so cancelling
            // leaves both the stored binding and the selected button unchanged.
            private void showBindingWarning(final boolean landscape, final boolean comic) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.app_fullname);
                builder.setMessage(R.string.viewer_binding_message);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setLeftBinding(landscape, comic);
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //nop
                    }
                });
                // Back or an outside tap closes the dialog like Cancel, with no change.
                builder.setCancelable(true);
                builder.show();
            }

            // Mirror of the right-binding branch: global code 2, book-form code 1, and layout type
            // 6 swapped to 7.
            private void setLeftBinding(boolean landscape, boolean comic) {
                HBBookForm bookForm = mPageView.getBookForm();

                if(!PropertyUtil.isEachBookBinding()){
                    PropertyUtil.setPageBinding(2);
                }
                bookForm.setBinding(1);

                if(bookForm.getLayoutType() == 6) {
                    bookForm.setLayoutType(7);
                }
                getViewerActivity().getPageViewFragment().setBookForm(bookForm);

                // Selects the left button here instead of in the click handler, because on the
                // warning path the selection must wait for confirmation.
                selectButtonInGroup(R.id.viewer_layout_binding, R.id.viewer_button_binding_left);

                boolean rightBinding = false;
                setPageStyleIcons(landscape, comic, rightBinding, true);
            }
        };
    }


    /**
     * Popup of miscellaneous toggles: page title, status bar, double tap, side menu, graffiti and
     * QR code.
     */
    private MenuPopupPanel createOthersMenuPopup() {
        return new MenuPopupPanel(getActivity(), R.layout.viewer_menupopup_others) {
            @Override
            public void initMenu() {
                mPageView = getViewerActivity().getPageView();

                setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bottom_menu_popup_background));

                View button_display_nombre = findViewById(R.id.viewer_button_display_nombre);
                button_display_nombre.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checked state is saved as the show-title preference and then applied
                        // through reconfigDisplaySettings.
                        boolean check = ViewUtil.toggleViewCheck(v);
                        PropertyUtil.setPageShowTitle(check);

                        getViewerActivity().getPageViewFragment().reconfigDisplaySettings();
                    }
                });
                View button_display_statusbar = findViewById(R.id.viewer_button_display_statusbar);
                button_display_statusbar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean check = ViewUtil.toggleViewCheck(v);
                        // Stored inverted: a checked button means the status bar is shown, so the
                        // hide preference gets the negation.
                        PropertyUtil.setPageHideStatusBar(!check);

                        // The static flag is updated before handleSystemUiVisibility, so that call
                        // sees the new preference. The popup is then dismissed.
                        ViewerStatusBarManager.alwaysStatusBarVisible = !PropertyUtil.isPageHideStatusBar();

                        getViewerActivity().handleSystemUiVisibility();

                        ViewerBottomMenuFragment.this.dismissPopup();
                    }
                });
                View button_control_dubletap = findViewById(R.id.viewer_button_control_doubletap);
                button_control_dubletap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean check = ViewUtil.toggleViewCheck(v);
                        // Only saved; no reconfiguration is triggered here.
                        PropertyUtil.setPageOnDoubleTap(check);

                    }
                });
                View button_control_sidemenu = findViewById(R.id.viewer_button_control_sidemenu);
                button_control_sidemenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean check = ViewUtil.toggleViewCheck(v);
                        // Also stored inverted, and the same negated value enables or disables the
                        // drawer. glimmerDragMargins is called on the drawer after the change.
                        PropertyUtil.setPageSideMenuAlways(!check);

                        final DrawerLayoutMenu sideMenu = getViewerActivity().getSideMenu();
                        sideMenu.setMenuEnabled(!check);
                        sideMenu.glimmerDragMargins();
                    }
                });

                View button_control_graffiti = findViewById(R.id.viewer_button_control_graffiti);
                button_control_graffiti.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean check = ViewUtil.toggleViewCheck(v);
                        PropertyUtil.setEnableGraffiti(check);

                        // The left menu reloads so its graffiti entries follow the new setting.
                        getViewerActivity().getLeftMenu().reloadMenues();
                    }
                });
                findViewById(R.id.viewer_button_control_qrcode).setOnClickListener(v -> {
                    boolean check = ViewUtil.toggleViewCheck(v);
                    PropertyUtil.setEnableQRCode(check);
                    // Rather than calling the overlay directly, a bus request asks for the toolbar
                    // to be rebuilt with or without the QR code action.
                    Bus.getInstance().post(new ViewerMainOverlayFragment.ReloadToolbarRequest());
                });

                // Graffiti is hidden for book type 1, for a book id below zero, for samples, or
                // when the feature flag is off. Any one of these is enough.
                if(mPageView.getBookType() == 1 || getViewerActivity().getBookProfile().getBookId() < 0 || getViewerActivity().isSample || (!HyBookDefine.IS_USE_GRAFFITI)) {
                    findViewById(R.id.viewer_button_control_graffiti).setVisibility(View.GONE);
                }
            }

            @Override
            public void reloadMenu() {
                // Refreshes each toggle from its preference, applying the same inversions as the
                // click handlers for status bar and side menu.
                int reflowState = getViewerActivity().getReflowState();
                boolean reflowDisabled = reflowState != 2;

                boolean comic = mPageView.getBookType() == 0;

                boolean omf = (!HyBookDefine.EPUB_OMF_READER_EXTENDED || PropertyUtil.isPageOMFEnabled())
                        && "OMF".equals(mPageView.getBookFormat());

                ViewUtil.setViewChecked(findViewById(R.id.viewer_button_display_nombre), PropertyUtil.isPageShowTitle());
                ViewUtil.setViewChecked(findViewById(R.id.viewer_button_display_statusbar), !PropertyUtil.isPageHideStatusBar());
                ViewUtil.setViewChecked(findViewById(R.id.viewer_button_control_doubletap), PropertyUtil.isPageOnDoubleTap());
                ViewUtil.setViewChecked(findViewById(R.id.viewer_button_control_sidemenu), !PropertyUtil.isPageSideMenuAlways());
                ViewUtil.setViewChecked(findViewById(R.id.viewer_button_control_graffiti), PropertyUtil.isEnableGraffiti());
                ViewUtil.setViewChecked(findViewById(R.id.viewer_button_control_qrcode), PropertyUtil.isEnableQRCode());

                // Only the status-bar toggle depends on the reflow state in this popup.
                ViewUtil.setViewEnabled(findViewById(R.id.viewer_button_display_statusbar), !reflowDisabled);

                // The page-title toggle is hidden for comics and when the page view fragment
                // reports the smallest top margin.
                ViewUtil.setViewHidden(findViewById(R.id.viewer_button_display_nombre), comic || getViewerActivity().getPageViewFragment().isSmallestTopMargin());
                // Double tap is hidden for OMF books, using the same OMF test as the other popups.
                ViewUtil.setViewHidden(findViewById(R.id.viewer_button_control_doubletap), omf);
            }
        };
    }

    /**
     * Page view shared by all popups. Each initMenu and reloadMenues assign it again, and the
     * panels' listeners read it when clicked.
     */
    private HBPageView mPageView;

    /**
     * Does nothing when either argument is null, and returns the popup it was given either way.
     */
    @Override
    protected MenuPopupPanel showMenuPopup(final MenuPopupPanel popup, final View button) {
        if (popup != null && button != null) {
            // Whether another popup was showing decides the argument passed to
            // openBottomMenuContent below.
            boolean wasPopup = mMenuPopup != null && mMenuPopup.isShowing();
            if (wasPopup) {
                dismissPopup();
            }

            getViewerActivity().getOverlay().showOverlay();

            final ViewerMainOverlayFragment overlay = (ViewerMainOverlayFragment) this.getParentFragment();
            // Passes true only when no popup was showing, so switching between popups keeps the
            // bottom content open instead of opening it again.
            overlay.openBottomMenuContent(!wasPopup);

            mMenuPopup = popup;
            // Marks the toolbar button as selected. The dismiss listener clears that mark, and it
            // is also the signal for closing the bottom content.
            button.setSelected(true);

            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mMenuPopup = null;
                    // Clears the slot first. Only if the button is still selected is it deselected
                    // and the bottom content closed.
                    if (button.isSelected()) {
                        button.setSelected(false);
                        overlay.closeBottomMenuContent();
                    }
                }
            });

            popup.showOnAnchor(button, 1, 0, 0, overlay.getBottomMenuOffset() / 2);
        }
        return popup;
    }


    /**
     * Assumes the host activity is a ViewerActivity. Returns null while detached, which is why
     * reloadMenues checks getActivity first.
     */
    private ViewerActivity getViewerActivity() {
        return (ViewerActivity)getActivity();
    }

    /**
     * Downloads one font in the background while showing progress, cancel and installing dialogs,
     * and reports the result to onFinishDownload unless the user cancelled.
     */
    private class FontDownloadTask extends AsyncTaskCompat<Void, Integer, FontDownloader.FontDownloadResult> implements FontDownloader.DownloadListener {

        private HorizontalProgressDialogFragment mProgress;
        private ProgressDialogFragment mDialog;
        /**
         * Each task has its own downloader, so cancelDownload affects only this download.
         */
        private FontDownloader mDownlaoder = new FontDownloader();
        private boolean mWaiting = false;
        /**
         * Set from the progress dialog's cancel hook. It keeps onFinishDownload from running after
         * a cancelled download.
         */
        private boolean mCancel = false;
        private FontInformation mFont;
        private ProgressBar progress;

        public FontDownloadTask(FontInformation font) {
            super(AsyncTaskCompat.ExecutorType.General);
            mFont = font;
        }

        @Override
        protected void onPreExecute() {
            // The listener is set before the background work starts, so every progress callback
            // reaches onProgressDownload.
            mDownlaoder.setListener(this);
            //ダウンロード中表示
            mProgress = HorizontalProgressDialogFragment.newInstance(null,
                    getString(R.string.viewer_download_downloading_format, mFont.getLabel()));
            // The dialog cannot be dismissed by back or outside taps. Cancellation comes only
            // through the DialogInterface passed to onCancel below, which stops the download, sets
            // mCancel and shows a toast.
            mProgress.setCancelable(false);
            mProgress.onCancel(new DialogInterface() {
                @Override
                public void cancel() {
                    mDownlaoder.cancelDownload();
                    mCancel = true;
                    onCancelDownload();
                }

                @Override
                public void dismiss() {
                }

            });
            mProgress.show(getActivity().getSupportFragmentManager(), "FontDownload");
        }

        @Override
        protected FontDownloader.FontDownloadResult doInBackground(Void... params) {
            // Blocks on the background thread until downloadFont returns a result, which
            // onPostExecute receives.
            return mDownlaoder.downloadFont(mFont);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Values arrive as received then total, in the order onProgressDownload publishes
            // them.
            int received = values[0];
            int total = values[1];
            // A full count means the data is in, so the bar gives way to an installing dialog; for
            // example 500 of 500 switches dialogs, while 0 of 0 does not.
            if(received > 0 && received == total) {
                //インストール中表示
                mProgress.dismiss();
                mDialog = ProgressDialogFragment.newInstance(null,
                        getString(R.string.viewer_download_installing_format, mFont.getLabel()));
                mDialog.setCancelable(false);
                mDialog.show(getActivity().getSupportFragmentManager(), "installing");
            } else if (mWaiting && mCancel) {
                mProgress.dismiss();
                //キャンセル待ち表示
                mDialog = ProgressDialogFragment.newInstance(null, getString(R.string.viewer_download_cancel));
                mDialog.setCancelable(false);
                mDialog.show(getActivity().getSupportFragmentManager(), "waiting");

            } else {
                // The dialog's view may not exist yet right after show, so the bar is updated only
                // once getDialog returns a dialog.
                if(mProgress.getDialog() != null) {
                    progress = mProgress.getDialog().findViewById(R.id.dialog_progress_bar);
                    progress.setMax(total);
                    progress.setProgress(received);
                }
            }
        }

        @Override
        protected void onPostExecute(FontDownloader.FontDownloadResult result) {
            // Closes whatever dialogs are still open, including the installing or waiting dialog
            // if one was shown.
            mProgress.dismiss();
            if (mDialog != null) {
                mDialog.dismiss();
            }

            // A cancelled download has already shown its toast, so it reports nothing further.
            if(!mCancel) {
                ViewerBottomMenuFragment.this.onFinishDownload(result, mFont);
            }
        }

        @Override
        public void onProgressDownload(long size, long total) {
            // Called by the downloader with long sizes; they are narrowed to int and passed to
            // onProgressUpdate through publishProgress.
            publishProgress((int)size, (int)total);
        }
    }

    private void onCancelDownload() {
        Toast.makeText(getActivity(), R.string.viewer_font_download_canceled, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a success toast and switches to the downloaded font, or shows a failure toast for the
     * four error results. Any other result is silently ignored.
     */
    private void onFinishDownload(FontDownloader.FontDownloadResult result, FontInformation font) {
        switch (result) {
            case SUCCESS:
                Toast.makeText(getActivity(), R.string.viewer_font_download_completed, Toast.LENGTH_LONG).show();
            // The font came from FONT_LIST, so the index is normally found. The check still skips
            // the switch if indexOf returns -1.
            int fontIndex = HyBookDefine.FONT_LIST.indexOf(font);
            if(fontIndex >= 0) {
                //ダウンロードしたフォントに変更
                PropertyUtil.setPageFontIndex(fontIndex);
                getViewerActivity().getPageViewFragment().reconfigBookForm();

                // Reloads an open popup so the font spinner shows the new selection.
                if(mMenuPopup != null) {
                    mMenuPopup.reloadMenu();
                }
            }
            break;

            case ERROR_IO:
            case ERROR_NETWORK:
            case ERROR_OTHER:
            case ERROR_TIMEOUT:
                Toast.makeText(getActivity(), R.string.viewer_download_failed, Toast.LENGTH_LONG).show();
                break;
            default:
                break;

        }
    }

    /**
     * Step for the text-size buttons. At 0.1, going from the 0.5 minimum to the 2.0 maximum takes
     * 15 presses.
     */
    public static final float TEXTSIZE_INCREMENT = 0.1f;

    /**
     * Standard 4x5 colour matrix. Each of red, green and blue becomes alpha minus the channel, so
     * an opaque pixel (255, 0, 0) turns into (0, 255, 255). The alpha row adds the colour channels
     * to alpha, which stays at 255 for opaque pixels.
     */
    private static ColorMatrixColorFilter getReverseColorMatrix() {
        return new ColorMatrixColorFilter(new float[]{
                -1, 0, 0, 1, 0,
                0, -1, 0, 1, 0,
                0, 0, -1, 1, 0,
                1, 1, 1, 1, 0
        });
    }

    private static void setTextViewDrawableReverse(TextView view) {
        for (Drawable image : view.getCompoundDrawablesRelative()) {
            // mutate gives the drawable its own state, so the filter does not also apply to other
            // views that share the same drawable resource.
            image.mutate().setColorFilter(getReverseColorMatrix());
        }
    }

    /**
     * Walks nested view groups depth-first. Every leaf with an id gets the listener, and each
     * TextView leaf also has its compound drawables inverted.
     */
    private static void setTextButtonsInGroup(ViewGroup parent, View.OnClickListener listener) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                setTextButtonsInGroup((ViewGroup) child, listener);
            } else if (child.getId() != View.NO_ID) {
                child.setOnClickListener(listener);
                if (child instanceof TextView) {
                    setTextViewDrawableReverse((TextView) child);
                }
            }
        }
    }

}
