/*
 * Shows the viewer's thumbnail overlay as a tabbed pager: a grid of every page, a grid of
 * bookmarked pages and a list of annotations. The outer fragment builds the pager only once. That
 * happens when its view exists and the reflow state, read from the activity or from a sticky bus
 * event, equals 2. It hands the same page view and book profile to the three tab fragments, and
 * each of them builds its RecyclerView adapter in setAdapter. Tapping an item posts a
 * NavigatePageWithHistoryRequest on the bus and returns the overlay to MAIN mode. The static
 * mIsBookMarkEditFlag ties the bookmarks tab's long press, the toolbar title and the navigation
 * button into one shared edit mode.
 */
package jp.co.sydatra.base.ebook.view.page;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.List;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.ViewerAnnotationItemBinding;
import jp.co.sydatra.base.ebook.databinding.ViewerOverlayThumbnailBinding;
import jp.co.sydatra.base.ebook.databinding.ViewerThumbnailItemBinding;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.FragmentInstantiator;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.page.data.BookAnnotation;
import jp.co.sydatra.base.ebook.view.page.data.BookMark;
import jp.co.sydatra.base.ebook.view.page.data.DBBookProfile;
import jp.co.sydatra.base.ebook.view.page.dialog.ViewerAnnotationEditorDialog;
import jp.co.sydatra.base.ebook.view.page.dialog.ViewerBookMarkEditorDialog;
import jp.co.sydatra.base.ebook.view.page.dialog.ViewerGraffitiEditorDialog;
import jp.co.sydatra.base.ebook.view.widget.Tinter;
import jp.co.sydatra.ebook.core.common.data.HBPageThumbnail;
import jp.co.sydatra.ebook.core.hidden.HBPageView;
import jp.co.sydatra.ebook.core.view.layer.PageGraffitiLayer;

import org.greenrobot.eventbus.Subscribe;

/**
 * サムネイル画面
 */
public class ViewerThumbnailFragment extends ViewerOverlay.ViewerAboveOverlayFragment {

    /**
     * This flag is static, so it is shared by every instance and outlives the fragment. It is
     * reset by the navigation button, by leaving the bookmarks tab and when the fragment's view
     * is destroyed, and BookmarksTabFragment sets it on long press.
     */
    public static boolean mIsBookMarkEditFlag = false;
    /**
     * View binding for the overlay layout; it is non-null only between onCreateView and
     * onDestroyView, so any callback that touches it must run while the view exists.
     */
    private ViewerOverlayThumbnailBinding binding;

    /**
     * Tab positions in the pager; the values are used both as adapter positions and as TabLayout
     * indexes, so their order must match getItem and getPageTitle.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ViewerThumbnailTab.ALL_PAGES, ViewerThumbnailTab.BOOKMARKS, ViewerThumbnailTab.ANNOTATIONS})
    public @interface ViewerThumbnailTab {

        int ALL_PAGES = 0;
        int BOOKMARKS = 1;
        int ANNOTATIONS = 2;
    }

    /**
     * Either injected through the setters or fetched from the activity in initializeViews; the
     * same two objects are passed to every tab fragment.
     */
    private HBPageView mPageView;
    private DBBookProfile mBookProfile;

    private ViewerThumbnailsPagerAdapter mPagerAdapter;


    /**
     * shouldInitialize lets initializeViews build the pager only once per fragment instance;
     * isReadyToInitialize is true only while the view exists, so a sticky event arriving without a
     * view is ignored.
     */
    private boolean shouldInitialize = true;
    private boolean isReadyToInitialize = false;

    /**
     * framework
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ViewerOverlayThumbnailBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marked ready before the check so that a ReflowStateChangedEvent posted later can still
        // initialize the views if the reflow state is not yet 2 here.
        isReadyToInitialize = true;
        if (getViewerActivity() != null && getViewerActivity().getReflowState() == 2) {
            initializeViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume so the status bar follows the page color in effect at that
        // moment.
        updateSystemBarAppearance();
    }

    /**
     * Chooses light or dark status bar icons from the page color: the book's own filter type when
     * per-book themes are on, otherwise the global page color setting. Example: colorIndex 3 makes
     * dark true, so light status bars are turned off; with no page view fragment dark stays false
     * and only the SDK level decides.
     */
    private void updateSystemBarAppearance() {
        if (getActivity() == null) {
            return;
        }

        // Returns early when the window offers no insets controller.
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getActivity().getWindow(), getActivity().getWindow().getDecorView());
        if (controller == null) {
            return;
        }

        final ViewerPageViewFragment pageViewFragment = getViewerActivity().getPageViewFragment();
        int colorIndex;
        boolean dark = false;
        if (pageViewFragment != null) {
            if (PropertyUtil.isEachBookTheme()) {
                colorIndex = pageViewFragment.getPageView().getFilterType();
            } else {
                colorIndex = PropertyUtil.getPageColor();
            }
            // colorIndex values 2 and 3 set dark; every other value leaves it false.
            dark = colorIndex == 2 || colorIndex == 3;
        }

        // SDK 35未満、またはページ色が2か3のときはステータスバーのライト表示を無効にする
        controller.setAppearanceLightStatusBars(Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM || dark ? false : true);
    }

    @Override
    public void onDestroyView() {
        // Dropping the binding releases the view hierarchy; clearing the ready flag keeps
        // onReflowStateChangedEvent from touching a null binding, and resetting the static edit
        // flag stops a later instance from opening in bookmark edit mode.
        super.onDestroyView();
        isReadyToInitialize = false;
        binding = null;
        mIsBookMarkEditFlag = false;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // transit and nextAnim are ignored: entering slides up from the bottom over 400 ms with a
        // decelerating curve, leaving slides down over 300 ms with an accelerating curve.
        Animation animation;
        if (enter) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_bottom);
            animation.setInterpolator(new LinearOutSlowInInterpolator());
            animation.setDuration(400);
        } else {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_bottom);
            animation.setInterpolator(new FastOutLinearInInterpolator());
            animation.setDuration(300);
        }
        return animation;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The navigation button has two roles: in bookmark edit mode it only leaves edit mode and
        // restores the title, keeping the overlay open; otherwise it closes the overlay by
        // switching back to MAIN.
        binding.appbarToolbar.setNavigationOnClickListener(v -> {
            if (mIsBookMarkEditFlag) {
                binding.appbarToolbar.setTitle(R.string.viewer_thumbnails);
                mIsBookMarkEditFlag = false;
            } else {
                getOverlay().setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
            }
        });
    }

    /**
     * 画面の状態が変更された
     */
    @Subscribe(sticky = true)
    public void onReflowStateChangedEvent(ViewerPageViewFragment.ReflowStateChangedEvent event) {
        // Because the subscription is sticky, the last posted event is also delivered on
        // registration, so a state reached before this fragment subscribed still triggers
        // initialization.
        if (event.reflowState == 2 && isReadyToInitialize) {
            initializeViews();
        }
    }

    /**
     * ui
     */

    private void initializeViews() {
        // isAdded keeps views from being built after the fragment has left its activity;
        // shouldInitialize stays true on every early return, so a later call can retry.
        if (!shouldInitialize || !isAdded()) {
            return;
        }

        // Values set through setPageView or setBookProfile take precedence; the activity is asked
        // only for what is still null.
        if (mPageView == null) {
            mPageView = getViewerActivity().getPageView();
        }
        if (mBookProfile == null) {
            mBookProfile = getViewerActivity().getBookProfile();
        }
        if (mPageView == null || mBookProfile == null) {
            return;
        }
        // Set only once both objects are available, so the early return above leaves
        // initialization pending.
        shouldInitialize = false;

        // A book type of 1 makes graffiti available and also changes the tab count in the pager
        // adapter's getCount.
        boolean isSyntheticFixedLayout = mPageView.getBookType() == 1;

        boolean isGraffitiAvailable = isSyntheticFixedLayout || PropertyUtil.isEnableGraffiti();

        // 落書きを使う設定のときは落書きの可否、そうでなければブックタイプでアノテーションタブを出すか決める
        boolean annotationsEnabled = HyBookDefine.IS_USE_GRAFFITI ? isGraffitiAvailable : isSyntheticFixedLayout;

        // Arguments are forwarded to every tab fragment, and the child fragment manager ties the
        // tab fragments to this fragment's lifecycle.
        mPagerAdapter = new ViewerThumbnailsPagerAdapter(getChildFragmentManager(), getArguments(), mPageView, mBookProfile);
        // Decides whether the third tab exists before the adapter is attached to the pager.
        mPagerAdapter.setAnnotationsEnabled(annotationsEnabled);

        binding.viewerThumbnailsPager.setAdapter(mPagerAdapter);

        /*
         * ブックマーク編集中にブックマーク以外のタブへ切り替わった時に編集フラグとタイトルを元に戻す
         */
        binding.viewerThumbnailsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (!mIsBookMarkEditFlag) {
                    return;
                }
                // Only leaving the bookmarks tab ends edit mode; landing on the bookmarks tab
                // again keeps the flag.
                if (position != ViewerThumbnailTab.BOOKMARKS) {
                    mIsBookMarkEditFlag = false;
                    binding.appbarToolbar.setTitle(R.string.viewer_thumbnails);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Links the tabs to the pager, so the titles come from getPageTitle and tapping a tab
        // changes the page.
        binding.viewerThumbnailsTabs.setupWithViewPager(binding.viewerThumbnailsPager);
        // Recolors the existing navigation icon with the default toolbar text color.
        binding.appbarToolbar.setNavigationIcon(
            Tinter.tintDrawable(binding.appbarToolbar.getNavigationIcon(), getContext().getColor(R.color.toolbar_text_color_default))
        );

        // Tab色設定
        if (PropertyUtil.isOEM()) {
            // setTabTextColors takes the unselected color first and the selected color second.
            binding.viewerThumbnailsTabs.setTabTextColors(getContext().getColor(R.color.gray6), getContext().getColor(R.color.toolbar_text_color_default));
        }

        // The caller's "tab" argument picks the starting tab, and the all-pages tab is shown
        // without it. This must run after setupWithViewPager so that the tabs exist.
        selectTab(getArguments().getInt("tab", ViewerThumbnailTab.ALL_PAGES));

        // Only an event whose reflow state is 2 is removed, so a sticky event carrying another
        // state stays for later subscribers.
        ViewerPageViewFragment.ReflowStateChangedEvent event = Bus.getInstance().getStickyEvent(ViewerPageViewFragment.ReflowStateChangedEvent.class);
        if (event != null && event.reflowState == 2) {
            // 処理済みのスティッキーイベントを削除
            Bus.getInstance().removeStickyEvent(event);
        }
    }

    /**
     * オーバーレイ
     */

    @Override
    public void showOverlay() {
    }

    @Override
    public void hideOverlay() {
        // Hides the overlay by switching it back to MAIN mode, the same step that item taps use.
        getOverlay().setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
    }

    /**
     * アクション
     */

    /**
     * タブを選択する
     *
     * @param tab
     */
    private void selectTab(@ViewerThumbnailTab int tab) {
        // Selecting the TabLayout tab also moves the pager, because the two were linked by
        // setupWithViewPager.
        binding.viewerThumbnailsTabs.getTabAt(tab).select();
    }

    /**
     * セッター
     */

    public void setBookProfile(DBBookProfile profile) {
        // These setters only matter before initializeViews runs; afterwards the tab fragments
        // already hold the objects that were current then.
        mBookProfile = profile;
    }

    public void setPageView(HBPageView pageView) {
        mPageView = pageView;
    }

    /**
     * 内部クラス
     */

    private class ViewerThumbnailsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * All three tab fragments are created up front and reused; getItem returns these instances
         * instead of creating new ones.
         */
        private final AllPagesTabFragment mAllPagesFragment;
        private final BookmarksTabFragment mBookmarksFragment;
        private final AnnotationsTabFragment mAnnotationsFragment;

        /**
         * While false, getCount leaves out the annotations tab.
         */
        private boolean mAnnotationsEnabled = false;

        private ViewerThumbnailsPagerAdapter(@NonNull FragmentManager fm, Bundle args, HBPageView pageView, DBBookProfile bookProfile) {
            super(fm);

            // FragmentInstantiator builds each tab with the outer fragment's arguments; the page
            // view, profile and toolbar are set directly on the instances rather than through
            // those arguments.
            mAllPagesFragment = FragmentInstantiator.instance(AllPagesTabFragment.class, args);
            mBookmarksFragment = FragmentInstantiator.instance(BookmarksTabFragment.class, args);
            mAnnotationsFragment = FragmentInstantiator.instance(AnnotationsTabFragment.class, args);

            mAllPagesFragment.setPageView(pageView);
            mAllPagesFragment.setBookProfile(bookProfile);
            mBookmarksFragment.setPageView(pageView);
            mBookmarksFragment.setBookProfile(bookProfile);
            // Only the bookmarks tab gets the toolbar, because its long press retitles it for edit
            // mode.
            mBookmarksFragment.setToolbar(binding.appbarToolbar);
            mAnnotationsFragment.setPageView(pageView);
            mAnnotationsFragment.setBookProfile(bookProfile);
        }

        public void setAnnotationsEnabled(boolean enabled) {
            this.mAnnotationsEnabled = enabled;
            // Refreshes the tab count so the pager and the linked tabs pick up the change.
            notifyDataSetChanged();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the ViewerThumbnailTab positions; any other position falls back to the
            // default null title.
            switch (position) {
                case ViewerThumbnailTab.ALL_PAGES:
                    return getString(R.string.viewer_thumbnails_all);
                case ViewerThumbnailTab.BOOKMARKS:
                    return getString(R.string.viewer_thumbnails_bookmarks);
                case ViewerThumbnailTab.ANNOTATIONS:
                    return getString(R.string.viewer_thumbnails_annotations);
                default:
                    return super.getPageTitle(position);
            }
        }

        @Override
        public int getCount() {
            // A sample of a book whose type is not 1 shows only the all-pages and bookmarks tabs,
            // whatever mAnnotationsEnabled says. The type is read from the activity's page view on
            // each call.
            if (ViewerThumbnailFragment.this.getViewerActivity().getPageView().getBookType() != 1 && ViewerThumbnailFragment.this.getViewerActivity().isSample) {
                return 2;
            }
            // A count of 2 drops the last position, which is the annotations tab.
            return mAnnotationsEnabled ? 3 : 2;
        }

        @Nullable
        @Override
        public Fragment getItem(int position) {
            // Returns the cached instances built in the constructor.
            switch (position) {
                case ViewerThumbnailTab.ALL_PAGES:
                    return mAllPagesFragment;
                case ViewerThumbnailTab.BOOKMARKS:
                    return mBookmarksFragment;
                case ViewerThumbnailTab.ANNOTATIONS:
                    return mAnnotationsFragment;
                default:
                    return null;
            }
        }
    }

    /**
     * Base class of the three tabs. It owns a RecyclerView created in code and keeps the page view
     * and profile passed in by the pager adapter. It rebuilds the adapter at setup and on
     * configuration change. Subclasses must set the layout manager in onViewCreated, which runs
     * before onActivityCreated calls setAdapter.
     */
    public static abstract class ThumbnailTabFragment extends Fragment {

        protected DBBookProfile mBookProfile;
        protected HBPageView mPageView;

        /**
         * Orientation recorded at setup and updated on every configuration change.
         */
        protected boolean mLandscape;
        protected RecyclerView mRecyclerView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The whole tab view is a bare RecyclerView, and it has no layout manager until the
            // subclass sets one.
            mRecyclerView = new RecyclerView(getActivity());
            return mRecyclerView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            mLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            // The adapter is built only once both data objects have been injected.
            if (mPageView != null && mBookProfile != null) {
                setAdapter();
            }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            mLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
            // The adapter is rebuilt so that the column count and thumbnail sizes follow the new
            // screen width.
            setAdapter();
        }

        protected abstract void setAdapter();

        public void setPageView(HBPageView pageView) {
            mPageView = pageView;
        }

        public void setBookProfile(DBBookProfile bookProfile) {
            mBookProfile = bookProfile;
        }

        protected ViewerActivity getViewerActivity() {
            return (ViewerActivity) super.getActivity();
        }

        /**
         * Scans the profile's bookmarks in order and returns the first whose seek index equals the
         * page index, or null when the page has none; it runs for every bound cell.
         */
        protected BookMark getBookmarkAt(int index) {
            for (BookMark bookMark : mBookProfile.getBookMarkList()) {
                if (bookMark.getSeekIndex() == index) {
                    return bookMark;
                }
            }
            return null;
        }

        /**
         * Holder for one thumbnail cell; the tag of its image view holds the thumbnail request in
         * progress so it can be cancelled when the cell is recycled.
         */
        static class ThumbnailViewHolder extends RecyclerView.ViewHolder {
            private final ViewerThumbnailItemBinding binding;

            ThumbnailViewHolder(@NonNull ViewerThumbnailItemBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            void startLoadingPageImage(HBPageThumbnail thumbnail, int index) {
                // The page number is shown 1-based over a light gray placeholder until the image
                // arrives; page index 0 shows "1".
                binding.viewerThumbnailIndex.setText(String.valueOf(index + 1));
                binding.viewerThumbnailIndex.setVisibility(View.VISIBLE);
                binding.imagePage.setImageResource(R.color.grayc);
                /**
                 * サムネイルを非同期で表示する
                 */
                if (thumbnail != null) {
                    // Both outcomes hide the number: success shows the bitmap, and failure shows a
                    // darker gray.
                    thumbnail.setListener(new HBPageThumbnail.HBPageThumbnailListener() {
                        @Override
                        public void onPageThumbnailComplete(HBPageThumbnail thumbnail) {
                            binding.imagePage.setImageBitmap(thumbnail.getBitmap());
                            binding.viewerThumbnailIndex.setVisibility(View.GONE);
                        }

                        @Override
                        public void onPageThumbnailFailed() {
                            binding.imagePage.setImageResource(R.color.gray6);
                            binding.viewerThumbnailIndex.setVisibility(View.GONE);
                        }
                    });

                    // The tag lets cancelLoading find this request later; a null thumbnail leaves
                    // only the placeholder and number.
                    thumbnail.execute();
                    binding.imagePage.setTag(thumbnail);
                }
            }

            /**
             * Cancels the pending request and detaches its listener so that a late callback cannot
             * paint into a holder now bound to another page, then clears the tag.
             */
            void cancelLoading() {
                if (binding.imagePage.getTag() instanceof HBPageThumbnail) {
                    ((HBPageThumbnail) binding.imagePage.getTag()).cancel();
                    ((HBPageThumbnail) binding.imagePage.getTag()).setListener(null);
                    binding.imagePage.setTag(null);
                }
            }
        }
    }

    /**
     * Grid of every page in the book. When the page view's binding value is 2, each row is
     * mirrored so that pages run right to left, and the item count is padded to fill the last row.
     */
    public static class AllPagesTabFragment extends ThumbnailTabFragment {

        private static final boolean BOOKMARK_EDITABLE = false;

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mRecyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 1));
        }

        @Override
        protected void setAdapter() {

            // The first entry of getPageIndexes gives the reference page, and page 0 is used when
            // it returns null; that page's size sets the aspect ratio of every cell.
            final int pageIndex = mPageView.getPageIndexes() != null ? mPageView.getPageIndexes()[0] : 0;
            final Point pageSize = mPageView.getPageSize(pageIndex);

            int widthDp = getResources().getConfiguration().screenWidthDp;

            // 1列あたり104dpを基準に列数を決める（最低2列）
            int spanCount = Math.max(widthDp / 104, 2);

            // サムネイルのサイズを計算する
            final int width = (DisplayUtil.getPixelIntForDP(widthDp) / spanCount) - DisplayUtil.getPixelIntForDP(12);
            // Height keeps the page's aspect ratio using integer math. Example: screenWidthDp 411
            // gives 3 columns; if a column is 300 px wide after the 12 dp margin and the page is
            // 600 x 800, the height is 300 * 800 / 600 = 400 px.
            final int height = width * pageSize.y / pageSize.x;

            // 右綴じの設定
            final boolean isRightBinding = mPageView.getBinding() == 2;

            ((GridLayoutManager) mRecyclerView.getLayoutManager()).setSpanCount(spanCount);
            // Each holder gets fixed image dimensions, so a change in width needs a new adapter,
            // which each setAdapter call creates.
            mRecyclerView.setAdapter(new RecyclerView.Adapter<ThumbnailViewHolder>() {
                @NonNull
                @Override
                public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    ViewerThumbnailItemBinding binding = ViewerThumbnailItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                    ThumbnailViewHolder holder = new ThumbnailViewHolder(binding);
                    holder.binding.imagePage.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                    return holder;
                }

                @Override
                public void onBindViewHolder(@NonNull ThumbnailViewHolder holder, int position) {
                    if (isRightBinding) {
                        // Mirrors the column inside its row. With 3 columns, slots 0, 1 and 2 show
                        // pages 2, 1 and 0, and slot 3 shows page 5; with 7 pages, slots 6 and 7
                        // map to pages 8 and 7, which are hidden below, and slot 8 shows page 6.
                        position = (position / spanCount) * spanCount + (spanCount - 1) - position % spanCount;
                    }
                    // Padding slots past the last page stay in the grid as invisible cells, so the
                    // mirrored rows keep their columns.
                    if (position >= mPageView.getTotalPageCount()) {
                        holder.itemView.setVisibility(View.INVISIBLE);
                        return;
                    }
                    holder.itemView.setVisibility(View.VISIBLE);

                    // A bookmarked page shows the bookmark icon tinted with that bookmark's color.
                    BookMark bookMark = getBookmarkAt(position);
                    if (bookMark != null) {
                        holder.binding.imageBookmark.setVisibility(View.VISIBLE);
                        final ColorStateList state = ColorStateList.valueOf(bookMark.getDrawColor());
                        holder.binding.imageBookmark.setImageTintList(state);
                    } else {
                        holder.binding.imageBookmark.setVisibility(View.INVISIBLE);
                    }

                    // Captures the mirrored page index rather than the adapter slot, so a tap
                    // navigates to the page that is displayed.
                    final int index = position;
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Navigation is requested over the bus, and then the overlay returns
                            // to MAIN.
                            Bus.getInstance().post(new ViewerMainOverlayFragment.NavigatePageWithHistoryRequest(index));
                            getViewerActivity().getOverlay().setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
                        }
                    });

                    // The thumbnail is requested at the cell's pixel size.
                    holder.startLoadingPageImage(mPageView.getPageThumbnail(position, width, height), position);
                }

                @Override
                public void onViewRecycled(@NonNull ThumbnailViewHolder holder) {
                    super.onViewRecycled(holder);
                    // Stops the image load of a cell that leaves the screen.
                    holder.cancelLoading();
                }

                @Override
                public int getItemCount() {
                    final int count = mPageView.getTotalPageCount();
                    // An empty book returns 0, so no padding row is made.
                    if (count == 0) {
                        return 0;
                    }
                    if (isRightBinding) {
                        // Rounds up to full rows: 7 pages in 3 columns give ((7 - 1) / 3 + 1) * 3
                        // = 9 slots.
                        return ((count - 1) / spanCount + 1) * spanCount;
                    } else {
                        return count;
                    }
                }
            });

            // Mirroring only swaps columns within a row, so scrolling to the reference page index
            // lands on that page's row in both bindings.
            mRecyclerView.scrollToPosition(pageIndex);
        }

        /**
         * Builds a bookmark for a page: its character index comes from the page view, its color
         * from the latest bookmark color setting and its date from the current time.
         */
        private BookMark createBookmark(int pageIndex) {
            final long characterIndex = mPageView.getCharacterIndexAtPageIndex(pageIndex);
            BookMark bookMark = new BookMark();
            bookMark.setCharacterIndex(characterIndex);
            bookMark.setSeekIndex(pageIndex);
            bookMark.setDrawColor(PropertyUtil.getLatestBookMarkColor());
            bookMark.setDate(new Date());
            return bookMark;
        }

    }

    /**
     * Grid of bookmarked pages in the order of the profile's bookmark list, with the same sizing
     * and right-binding mirroring as the all-pages tab. A long press enters the shared edit mode,
     * and in that mode a tap opens the bookmark editor instead of navigating.
     */
    public static class BookmarksTabFragment extends ThumbnailTabFragment {
        private Toolbar mParentToolbar = null;

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mRecyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 1));
        }

        @Override
        protected void setAdapter() {

            final int pageIndex = mPageView.getPageIndexes() != null ? mPageView.getPageIndexes()[0] : 0;
            final Point pageSize = mPageView.getPageSize(pageIndex);

            int widthDp = getResources().getConfiguration().screenWidthDp;

            // 1列あたり104dpを基準に列数を決める（最低2列）
            int spanCount = Math.max(widthDp / 104, 2);

            // サムネイルのサイズを計算する
            final int width = (DisplayUtil.getPixelIntForDP(widthDp) / spanCount) - DisplayUtil.getPixelIntForDP(12);
            final int height = width * pageSize.y / pageSize.x;

            // The list is taken once per setAdapter call; binding, item count, ids and the delete
            // button all index into this same reference.
            final List<BookMark> bookmarkList = mBookProfile.getBookMarkList();

            final boolean isRightBinding = mPageView.getBinding() == 2;

            ((GridLayoutManager) mRecyclerView.getLayoutManager()).setSpanCount(spanCount);
            mRecyclerView.setAdapter(new RecyclerView.Adapter<ThumbnailViewHolder>() {
                @NonNull
                @Override
                public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    ViewerThumbnailItemBinding binding = ViewerThumbnailItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                    ThumbnailViewHolder holder = new ThumbnailViewHolder(binding);
                    holder.binding.imagePage.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                    return holder;
                }

                @Override
                public void onBindViewHolder(@NonNull ThumbnailViewHolder holder, int position) {
                    if (isRightBinding) {
                        position = (position / spanCount) * spanCount + (spanCount - 1) - position % spanCount;
                    }
                    // Mirrored padding slots beyond the bookmark count are hidden.
                    if (position >= bookmarkList.size()) {
                        holder.itemView.setVisibility(View.INVISIBLE);
                        return;
                    }
                    holder.itemView.setVisibility(View.VISIBLE);

                    BookMark bookMark = bookmarkList.get(position);
                    holder.binding.imageBookmark.setImageTintList(ColorStateList.valueOf(bookMark.getDrawColor()));
                    holder.binding.imageBookmark.setVisibility(View.VISIBLE);

                    // index is the list position after mirroring; the click handlers use it to
                    // look up the bookmark.
                    final int index = position;
                    /**
                     * 編集ボタン押下でブックマークを削除する
                     */
                    holder.binding.buttonEditBookmark.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletes through the profile and refreshes the whole grid only when
                            // the delete succeeds; a failed delete shows nothing.
                            BookMark deleteMark = bookmarkList.get(index);
                            if (mBookProfile.deleteBookMark(deleteMark)) {
                                Toast.makeText(getActivity(), R.string.viewer_bookmark_delete_done, Toast.LENGTH_SHORT).show();
                                /**
                                 * リストを更新
                                 */
                                notifyDataSetChanged();
                            }
                        }
                    });
                    /**
                     * ブックマークList Item長押し
                     */
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Sets the static flag shared with the outer fragment, which restores
                            // the title when the navigation button is pressed or another tab is
                            // selected.
                            ViewerThumbnailFragment.mIsBookMarkEditFlag = true;
                            /**
                             * 編集状態にする
                             */
                            if (mParentToolbar != null) {
                                mParentToolbar.setTitle(
                                    R.string.viewer_thumbnails_mode_edit);
                            }
                            // Returning true consumes the long press, so the click listener does
                            // not also fire.
                            return true;
                        }
                    });

                    /**
                     * 編集モードじゃない時と編集モード時のclickイベント処理を作る
                     */
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is read at tap time, so a cell bound before edit mode began
                            // still opens the editor.
                            if (ViewerThumbnailFragment.mIsBookMarkEditFlag) {
                                /**
                                 * 編集ダイアログ表示
                                 */
                                BookMark bookMark = mBookProfile.getBookMarkList().get(index);
                                // Passes the adapter position rather than the list index, because
                                // notifyItemChanged in the dialog callback expects adapter
                                // positions; the two differ under right binding.
                                showEditBookMarkDialog(bookMark, holder.getAbsoluteAdapterPosition());
                            } else {
                                // Outside edit mode, jumps to the bookmarked page and closes the
                                // overlay.
                                int seekIndex = mBookProfile.getBookMarkList().get(index).getSeekIndex();
                                Bus.getInstance().post(new ViewerMainOverlayFragment.NavigatePageWithHistoryRequest(seekIndex));
                                getViewerActivity().getOverlay().setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
                            }
                        }
                    });

                    final int seekIndex = bookmarkList.get(position).getSeekIndex();
                    // The thumbnail and its 1-based label come from the bookmark's page, not from
                    // its position in the list.
                    holder.startLoadingPageImage(mPageView.getPageThumbnail(seekIndex, width, height), seekIndex);
                }

                @Override
                public void onViewRecycled(@NonNull ThumbnailViewHolder holder) {
                    super.onViewRecycled(holder);
                    holder.cancelLoading();
                }

                @Override
                public long getItemId(int position) {
                    // Padding slots report -1, and real items use the bookmark's character index
                    // as their id.
                    if (position >= bookmarkList.size()) {
                        return -1;
                    }
                    return bookmarkList.get(position).getCharacterIndex();
                }

                @Override
                public int getItemCount() {
                    final int count = bookmarkList.size();
                    if (count == 0) {
                        return 0;
                    }
                    if (isRightBinding) {
                        // The same row padding as the all-pages grid: 4 bookmarks in 3 columns
                        // give 6 slots.
                        return ((count - 1) / spanCount + 1) * spanCount;
                    } else {
                        return count;
                    }
                }
            });
        }

        /**
         * ブックマーク編集ダイアログ
         */
        private void showEditBookMarkDialog(BookMark bookMark, int position) {
            // Opens the bookmark editor. The positive button redraws only the edited cell; any
            // other button redraws everything and calls setAdapter, which re-reads the bookmark
            // list from the profile.
            ViewerBookMarkEditorDialog bookMarkEditorDialog = new ViewerBookMarkEditorDialog(null);
            bookMarkEditorDialog.setBookMark(bookMark);
            bookMarkEditorDialog.show(getFragmentManager(), 0, null, new BaseDialogFragment.DialogListener() {
                @Override
                public void onClickDialog(BaseDialogFragment dialog, int button) {
                    // ダイアログの操作後に再度データを更新
                    if (button == Dialog.BUTTON_POSITIVE) {
                        mRecyclerView.getAdapter().notifyItemChanged(position);
                    } else {
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                        setAdapter();
                    }
                }

                @Override
                public void onCancelDialog(BaseDialogFragment dialog) {
                }
            });
        }

        /**
         * Receives the outer fragment's toolbar from the pager adapter; while it is null, a long
         * press still sets edit mode but leaves the title unchanged.
         */
        public void setToolbar(Toolbar toolbar) {
            mParentToolbar = toolbar;
        }
    }

    /**
     * Vertical list of the book's annotations. Text annotations show their body and comment.
     * Graffiti annotations hide the body and show a page thumbnail with the drawing rendered on
     * top. Edits and deletes update the profile, push the new list to the page view and the left
     * menu, and rebuild the adapter.
     */
    public static class AnnotationsTabFragment extends ThumbnailTabFragment {

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        }

        @Override
        protected void setAdapter() {

            // Taken once per setAdapter call, so rebuilding after an edit or delete picks up the
            // profile's current list.
            final List<BookAnnotation> annotationList = mBookProfile.getBookAnnotationList();

            mRecyclerView.setAdapter(new RecyclerView.Adapter<AnnotationViewHolder>() {
                @NonNull
                @Override
                public AnnotationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    ViewerAnnotationItemBinding binding = ViewerAnnotationItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                    return new AnnotationViewHolder(binding);
                }

                @Override
                public void onBindViewHolder(@NonNull AnnotationViewHolder holder, int position) {
                    final BookAnnotation annotation = annotationList.get(position);

                    // Every mark type other than graffiti is handled as a text annotation.
                    boolean isTextAnnotation = annotation.getMarkType() != MetaDef.VIEWER_MARK_TYPE.MARK_TYPE_GRAFFITI.getValue();
                    /**
                     * シークインデックスが未設定なら文字位置からページインデックスを求める
                     */
                    if (annotation.getSeekIndex() == 0 && mPageView != null) {
                        // The computed page index is stored on the annotation itself, so later
                        // binds and the click handler use it. An annotation whose seek index
                        // really is 0 is recomputed on each bind.
                        int index = mPageView.getPageIndexAtCharacterIndex(annotation.getStartIndex());
                        annotation.setSeekIndex(index);
                    }
                    // The label is 1-based: seek index 4 shows "P5".
                    holder.binding.viewerAnnotationItemIndex.setText("P" + (annotation.getSeekIndex() + 1));

                    holder.binding.viewerAnnotationItemBody.setText(annotation.getBody());
                    holder.binding.viewerAnnotationItemBody.setVisibility(isTextAnnotation ? View.VISIBLE : View.GONE);

                    holder.binding.viewerAnnotationItemComment.setText(annotation.getComment());
                    // TextUtils.isEmpty treats null and the empty string alike, so either one
                    // hides the comment row.
                    holder.binding.viewerAnnotationItemComment.setVisibility(TextUtils.isEmpty(annotation.getComment()) ? View.GONE : View.VISIBLE);

                    Tinter.tintView(holder.binding.viewerAnnotationItemColor, annotation.getDrawColor());

                    /**
                     * アノテーション押下でそのページへ移動する
                     */
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The seek index is read at tap time, so it includes any value filled
                            // in during binding.
                            Bus.getInstance().post(new ViewerMainOverlayFragment.NavigatePageWithHistoryRequest(annotation.getSeekIndex()));
                            getViewerActivity().getOverlay().setOverlayMode(ViewerOverlay.OverlayMode.MAIN, null);
                        }
                    });

                    holder.binding.viewerAnnotationBtnEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isTextAnnotation was fixed at bind time; graffiti edits get the
                            // adapter position so that only one row needs refreshing.
                            if (isTextAnnotation) {
                                showEditAnnotationDialog(annotation);
                            } else {
                                showEditGraffitiAnnotationDialog(annotation, holder.getAdapterPosition());
                            }
                        }
                    });

                    holder.binding.viewerAnnotationBtnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteAnnotationDialog(annotation);
                        }
                    });

                    // 落書きアノテーションはページのサムネイルに落書きを重ねて表示する
                    if (!isTextAnnotation) {
                        holder.binding.viewerAnnotationItemImage.setVisibility(View.VISIBLE);
                        // Light gray placeholder until the thumbnail loads; a failed load leaves
                        // it in place.
                        holder.binding.viewerAnnotationItemImage.setImageResource(R.color.grayc);

                        // Graffiti previews use a fixed 120 x 160 dp thumbnail whatever the page's
                        // shape.
                        int width = DisplayUtil.getPixelIntForDP(120);
                        int height = DisplayUtil.getPixelIntForDP(160);

                        HBPageThumbnail thumbnail = mPageView.getPageThumbnail(annotation.getSeekIndex(), width, height);
                        if (thumbnail != null) {
                            thumbnail.setListener(new HBPageThumbnail.HBPageThumbnailListener() {
                                @Override
                                public void onPageThumbnailFailed() {
                                }

                                @Override
                                public void onPageThumbnailComplete(HBPageThumbnail thumbnail) {
                                    // With no graffiti data the plain page is shown; otherwise the
                                    // drawing is rendered onto the thumbnail bitmap itself, given
                                    // that bitmap's width and height, before it is displayed.
                                    if (annotation.getGraffitiData() == null) {
                                        holder.binding.viewerAnnotationItemImage.setImageBitmap(thumbnail.getBitmap());
                                    } else {
                                        Bitmap bitmap = thumbnail.getBitmap();
                                        Canvas canvas = new Canvas(bitmap);
                                        PageGraffitiLayer.Graffiti graffiti = new PageGraffitiLayer.Graffiti(annotation);
                                        graffiti.renderInCanvas(canvas, bitmap.getWidth(), bitmap.getHeight());
                                        holder.binding.viewerAnnotationItemImage.setImageBitmap(bitmap);
                                    }
                                }
                            });
                            thumbnail.execute();
                            // The tag lets onViewRecycled cancel this request; text annotations
                            // never set it.
                            holder.binding.viewerAnnotationItemImage.setTag(thumbnail);
                        }
                    } else {
                        holder.binding.viewerAnnotationItemImage.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onViewRecycled(@NonNull AnnotationViewHolder holder) {
                    super.onViewRecycled(holder);
                    // The same cancel-and-detach step as ThumbnailViewHolder.cancelLoading, so a
                    // late thumbnail cannot draw into a reused row.
                    if (holder.binding.viewerAnnotationItemImage.getTag() instanceof HBPageThumbnail) {
                        ((HBPageThumbnail) holder.binding.viewerAnnotationItemImage.getTag()).cancel();
                        ((HBPageThumbnail) holder.binding.viewerAnnotationItemImage.getTag()).setListener(null);
                        holder.binding.viewerAnnotationItemImage.setTag(null);
                    }
                }

                @Override
                public int getItemCount() {
                    // No padding here: the list has exactly one row per annotation.
                    return annotationList.size();
                }
            });
        }

        /**
         * アノテーション編集ダイアログ
         */
        private void showEditAnnotationDialog(BookAnnotation annotation) {
            // The editor receives the current text, color, underline state and comment as
            // arguments. On confirm, the color and underline are read back from the dialog's
            // arguments and the comment from its text field.
            Bundle args = new Bundle();
            args.putString("text", annotation.getBody());
            args.putInt("color", annotation.getDrawColor());
            args.putBoolean("underline", annotation.isUnderLine());
            args.putString("comment", annotation.getComment());
            new ViewerAnnotationEditorDialog().show(getFragmentManager(), 0, args, new BaseDialogFragment.DialogListener() {
                @Override
                public void onClickDialog(BaseDialogFragment dialog, int button) {
                    if (button == Dialog.BUTTON_POSITIVE) {
                        // The edits go into a new BookAnnotation built from the existing one, and
                        // that object is what is handed to the profile.
                        BookAnnotation newAnnotation = new BookAnnotation(annotation);

                        int color = dialog.getArguments().getInt("color");
                        boolean underline = dialog.getArguments().getBoolean("underline");
                        String comment = ((EditText) dialog.getDialog().findViewById(R.id.viewer_annotation_edit_comment)).getText().toString();
                        newAnnotation.setDrawColor(color);
                        // A chosen underline gives the line mark type; otherwise the mark becomes
                        // a highlight.
                        newAnnotation.setMarkType(underline ? MetaDef.VIEWER_MARK_TYPE.MARK_TYPE_LINE.getValue() : MetaDef.VIEWER_MARK_TYPE.MARK_TYPE_HIGHLIGHT.getValue());
                        newAnnotation.setComment(comment);

                        // Each follow-up step runs only if the profile accepts the update: the
                        // page view and left menu get the new list, the tab rebuilds, and the
                        // comment goes to the activity's hashtag registration.
                        if (mBookProfile.updateBookAnnotation(newAnnotation)) {
                            mPageView.setAnnotationList(mBookProfile.getBookAnnotationList());
                            getViewerActivity().getLeftMenu().reloadAnnotations();
                            //アノテーションのリスト更新
                            setAdapter();
                            getViewerActivity().registerOrUpdateHashtag(comment);
                            Toast.makeText(getActivity(), R.string.viewer_annotation_edit_done, Toast.LENGTH_SHORT).show();
                        }
                    } else if (button == Dialog.BUTTON_NEUTRAL) {
                        // The neutral button leads to the delete confirmation instead of saving an
                        // edit.
                        showDeleteAnnotationDialog(annotation);
                    }
                }

                @Override
                public void onCancelDialog(BaseDialogFragment dialog) {
                }
            });
        }

        /**
         * アノテーション削除確認ダイアログ
         */
        private void showDeleteAnnotationDialog(BookAnnotation annotation) {
            // A confirmation dialog whose title and message are given as string resource ids.
            Bundle args = new Bundle();
            args.putInt("titleId", R.string.viewer_delete_annotation);
            args.putInt("messageId", R.string.viewer_delete_annotation_message);
            new BaseDialogFragment().show(getFragmentManager(), BaseDialogFragment.TYPE_CONFIRM, args, new BaseDialogFragment.DialogListener() {
                @Override
                public void onClickDialog(BaseDialogFragment dialog, int button) {
                    // After a successful delete, the page view and left menu are refreshed before
                    // this list is rebuilt, so all three show the same annotations.
                    if (mBookProfile.deleteBookAnnotation(annotation)) {
                        mPageView.setAnnotationList(mBookProfile.getBookAnnotationList());
                        getViewerActivity().getLeftMenu().reloadAnnotations();
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                        //リスト更新
                        setAdapter();
                        Toast.makeText(getActivity(), R.string.viewer_annotation_delete_done, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCancelDialog(BaseDialogFragment dialog) {
                }
            });
        }

        /**
         * アノテーション編集ダイアログ
         * 落書きアノテーションの編集
         */
        private void showEditGraffitiAnnotationDialog(BookAnnotation annotation, int position) {
            // The annotation is handed to the graffiti editor directly, not through the dialog's
            // arguments.
            ViewerGraffitiEditorDialog dialog = new ViewerGraffitiEditorDialog();
            dialog.setAnnotation(annotation);
            dialog.show(getFragmentManager(), 0, new Bundle(), new BaseDialogFragment.DialogListener() {
                @Override
                public void onClickDialog(BaseDialogFragment dialog, int button) {
                    if (button == Dialog.BUTTON_POSITIVE) {
                        // The positive button redraws only this row; any other button rebuilds the
                        // list from the profile.
                        mRecyclerView.getAdapter().notifyItemChanged(position);
                    } else {
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                        //リスト更新
                        setAdapter();
                    }
                }

                @Override
                public void onCancelDialog(BaseDialogFragment dialog) {

                }
            });
        }

        /**
         * Holds the row's binding so that the bind and recycle code can reach its views.
         */
        static class AnnotationViewHolder extends RecyclerView.ViewHolder {
            private final ViewerAnnotationItemBinding binding;

            AnnotationViewHolder(@NonNull ViewerAnnotationItemBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
