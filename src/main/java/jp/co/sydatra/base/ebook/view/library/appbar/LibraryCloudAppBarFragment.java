/*
 * Builds the cloud library app bar. It has a back toolbar, tabs bound to the activity's cloud
 * pager, a collapsible search field, and a main button that switches the pager contents between
 * list and grid layouts. Search text is not filtered here: it is posted on the shared bus as a
 * LibraryCloudSearchRequest when the keyboard search action fires, and an empty request is posted
 * when the field is cleared. The current layout type is kept in a field and pushed into the pager
 * adapter each time it changes, and the sub floating button is hidden.
 */
package jp.co.sydatra.base.ebook.view.library.appbar;

import android.animation.Animator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.view.library.cloud.LibraryCloudFragment;

public class LibraryCloudAppBarFragment extends LibraryBaseAppBarFragment {

    // definition
    // 0: リスト表示, 1: グリッド表示
    private int mContentsLayoutType = 0;

    /**
     * Found in onActivityCreated before any listener that uses them is attached.
     */
    private EditText editSearch;
    private ImageView clearBtn;
    private ImageView searchBtn;

    public LibraryCloudAppBarFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.library_appbar_cloud, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() == null) return;

        Toolbar toolbar = getView().findViewById(R.id.appbar_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation is delegated to the host library activity's back handling.
                LibraryCloudAppBarFragment.this.getLibraryActivity().onBackPressed();
            }
        });

        setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.appcolor));

        // The pager is looked up in the activity, not in this fragment's view, so the activity
        // layout must already contain it when this runs.
        ViewPager pager = getActivity().findViewById(R.id.library_cloud_pager);
        TabLayout tabs = getView().findViewById(R.id.library_cloud_tabs);
        tabs.setupWithViewPager(pager);

        //各パーツの取得
        editSearch = getView().findViewById(R.id.library_cloud_edit_search);
        clearBtn = getView().findViewById(R.id.btn_text_clear);
        searchBtn = getView().findViewById(R.id.library_button_cloud_search);

        // Captured once and shared by the search button and editor listeners below.
        final InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        //SEARCHボタン・タップ処理
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the search shows the field and the clear button in place of the search
                // button, then focuses the field and asks for the keyboard.
                setSearchAreaVisibility(true);
                editSearch.requestFocus();
                imm.showSoftInput(editSearch, 0);

            }
        });

        //キーボード「検索」、タップ処理
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    String text = v.getText().toString();
                    Bus.getInstance().post(new LibraryCloudSearchRequest(text));
                }
                // Returning false reports the action as not consumed, so the default handling of
                // the editor action still runs.
                return false;
            }
        });

        //クリアボタン・タップ処理
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a non-empty field only clears it and keeps the search area open; a tap
                // on an already empty field also closes it. For example, with "abc" typed, the
                // first tap empties the field and a second tap hides it.
                if (editSearch.getText().toString().equals("") || editSearch.getText() == null) {
                    // 入力が空なら検索欄を閉じる
                    setSearchAreaVisibility(false);
                }
                //入力を空にして、空の検索リクエストを送る
                editSearch.getEditableText().clear();
                // An empty keyword is posted on every tap, whether or not the area closed, so
                // subscribers see the search reset.
                Bus.getInstance().post(new LibraryCloudSearchRequest(""));
            }
        });

        FloatingActionButton fabLibrary = getFAB(R.id.library_fab_main, R.drawable.layout_list,  new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Toggles between 0 and 1 and sets the icon to match the layout just chosen. For
                // example, a tap while in list (0) switches to grid (1) and shows the grid icon.
                switch(mContentsLayoutType) {
                case 0:
                    setContentsLayoutType(1);
                    ((FloatingActionButton)v).setImageResource(R.drawable.layout_grid);
                    break;
                case 1:
                    setContentsLayoutType(0);
                    ((FloatingActionButton)v).setImageResource(R.drawable.layout_list);
                    break;
                }
                // The button stays disabled until the 360 degree flip ends, so repeated taps
                // cannot start overlapping toggles.
                v.setEnabled(false);
                v.animate().rotationYBy(360).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v.setEnabled(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
        });
        fabLibrary.setBackgroundTintList(ColorStateList.valueOf
                (ContextCompat.getColor(getActivity(), R.color.main)));
        fabLibrary.hide();
        fabLibrary.show();

        FloatingActionButton fab = getFAB(R.id.library_fab_sub);
        fab.hide();
    }

    /**
     * The adapter is updated before the field, so mContentsLayoutType changes only after the cast
     * and the call succeed; the pager must hold a LibraryCloudPagerAdapter.
     */
    private void setContentsLayoutType(int contentsLayoutType) {
        ViewPager pager = getActivity().findViewById(R.id.library_cloud_pager);
        LibraryCloudFragment.LibraryCloudPagerAdapter pagerAdapter = (LibraryCloudFragment.LibraryCloudPagerAdapter) pager.getAdapter();
        pagerAdapter.setContentsLayoutType(contentsLayoutType);
        mContentsLayoutType = contentsLayoutType;
    }

    /**
     * The field and the clear button are always shown or hidden together, with the search button
     * in the opposite state.
     */
    private void setSearchAreaVisibility(boolean visible) {
        if (visible) {
            editSearch.setVisibility(View.VISIBLE);
            clearBtn.setVisibility(View.VISIBLE);
            searchBtn.setVisibility(View.GONE);
        } else {
            editSearch.setVisibility(View.GONE);
            clearBtn.setVisibility(View.GONE);
            searchBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bus event carrying the search keyword; an empty keyword is posted whenever the search field
     * is cleared.
     */
    public static class LibraryCloudSearchRequest {
        public final String keyword;

        public LibraryCloudSearchRequest(String keyword) {
            this.keyword = keyword;
        }
    }
}
