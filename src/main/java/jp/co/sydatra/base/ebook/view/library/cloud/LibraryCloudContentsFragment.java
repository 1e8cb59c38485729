/*
 * Base fragment that pages a server-side list of synced books into a RecyclerView, shown as a
 * one-column list or a multi-column grid. reloadContents empties the list and starts a
 * GetSyncBookListTask. That task calls SyncService in the background with the current offset,
 * keyword and the constructor's delete flag. onGetSyncBookList then appends the page and stores
 * the server's next offset. Binding the last row asks for the next page, and mCurrentLoadTask
 * blocks a new request while one is pending. Tapping a row either reports that the book is already
 * on the device or posts a LibraryCloudRegisterBookRequest on the Bus.
 */
package jp.co.sydatra.base.ebook.view.library.cloud;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.LibraryBookgridItemBinding;
import jp.co.sydatra.base.ebook.databinding.LibraryBooklistItemBinding;
import jp.co.sydatra.base.ebook.databinding.LibraryCloudContentsBinding;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Author;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Publisher;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.SyncBookInformation;
import jp.co.sydatra.base.ebook.net.library.SyncService;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.PreinContentUtil;
import jp.co.sydatra.base.ebook.util.Toaster;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.widget.DividerItemDecoration;
import jp.co.sydatra.base.ebook.view.widget.PreLoadGridLayoutManager;

/**
 * 書籍一覧画面のクラウド (共通部分) フラグメント
 *
 */
public abstract class LibraryCloudContentsFragment extends Fragment {

    /**
     * Each concrete subclass supplies the title for its page.
     */
    public abstract String getPageTitle();

    /**
     * Posted on the Bus when a tapped book is not yet on the device; it carries the tapped
     * ProgramDetail.
     */
    public static class LibraryCloudRegisterBookRequest {
        public final ProgramDetail program;

        public LibraryCloudRegisterBookRequest(ProgramDetail program) {
            this.program = program;
        }
    }

    // 一度のリクエストで取得する書籍数
    protected static final int REQUEST_BOOKS_COUNT = 30;

    /**
     * 一覧の表示種類
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CloudContentsLayoutType {
        /**
         * These values also serve as the adapter's view types, so onCreateViewHolder picks the
         * list or grid item layout from them.
         */
        int LIST = 0;
        int GRID = 1;
    }

    /** 配置 */
    protected LibraryCloudContentsBinding binding;
    /** リストデータ */
    protected final ArrayList<ProgramDetail> mProgramList = new ArrayList<>();
    /** 削除フラグ/publishflag */
    protected final boolean mDeleteFlag;
    /** 区切り線 */
    protected RecyclerView.ItemDecoration mDivider;

    /** 現在のロードタスク */
    protected GetSyncBookListTask mCurrentLoadTask = null;

    /** 取得したリストの次のリクエスト位置 */
    protected int mRequestedIndex = 0;

    /** 検索キーワード */
    protected String mKeyword = "";

    /**
     * getItemViewType returns this for every row, so changing it changes which item layout new
     * view holders inflate.
     */
    @CloudContentsLayoutType
    protected int mLayoutType = CloudContentsLayoutType.LIST;

    /**
     * Fixed for the life of the fragment and sent with every page request.
     */
    public LibraryCloudContentsFragment(boolean deleteFlag) {
        mDeleteFlag = deleteFlag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // binding is non-null only between here and onDestroyView. onGetSyncBookList checks it
        // because a load can finish after the view is gone.
        binding = LibraryCloudContentsBinding.inflate(inflater);

        // A span count of 1 matches the default LIST layout type.
        binding.libraryCloudContentsRecycler.setLayoutManager(new PreLoadGridLayoutManager(inflater.getContext(), 1, 0.5f));

        // The divider is added now because the fragment starts in LIST mode. setLayoutType removes
        // it for GRID and adds it back for LIST.
        mDivider = new DividerItemDecoration(inflater.getContext());
        binding.libraryCloudContentsRecycler.addItemDecoration(mDivider);
        setAdapter();

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        binding = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here, after onCreateView has set up binding and the adapter that
        // reloadContents uses.
        reloadContents();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Grid columns are screenWidthDp / 104 with a minimum of 2. For example, 360dp gives 3
        // columns and 180dp gives 1, which is raised to 2. List mode keeps its single column.
        if (mLayoutType == CloudContentsLayoutType.GRID) {
            PreLoadGridLayoutManager layoutManager = (PreLoadGridLayoutManager)binding.libraryCloudContentsRecycler.getLayoutManager();
            layoutManager.animateChangeSpanCount(Math.max(newConfig.screenWidthDp / 104, 2), binding.libraryCloudContentsRecycler.getAdapter());
        }
    }

    public void reloadContents() {
        // The list is cleared before the adapter is notified, so the adapter sees zero rows. The
        // offset is then reset and any pending task cancelled, so loadMoreContents is not blocked
        // and requests the first page.
        mProgramList.clear();
        binding.libraryCloudContentsRecycler.scrollToPosition(0);
        binding.libraryCloudContentsRecycler.getAdapter().notifyDataSetChanged();

        mRequestedIndex = 0;
        cancelLoadTask();
        loadMoreContents();
    }

    private void loadMoreContents() {
        // 接続中の場合は抜ける
        if (mCurrentLoadTask != null) {
            return;
        }

        // The spinner stays visible until onGetSyncBookList or cancelLoadTask hides it.
        binding.libraryCloudContentsProgress.setVisibility(View.VISIBLE);

        mCurrentLoadTask = new GetSyncBookListTask();
        // The task reads mRequestedIndex and mKeyword when its background step runs.
        mCurrentLoadTask.executeParallel();
    }

    public void searchForKeyword(String keyword) {
        // Only a changed keyword restarts from the first page; repeating the current keyword keeps
        // the loaded rows.
        if (!mKeyword.equals(keyword)) {
            mKeyword = keyword;

            reloadContents();
        }
    }

    public void cancelLoadTask() {
        if (mCurrentLoadTask != null) {
            // cancel(false) does not interrupt a running request. Clearing the field lets the next
            // loadMoreContents start a new task at once.
            mCurrentLoadTask.cancel(false);
            mCurrentLoadTask = null;
        }

        // Touches binding, so this works only while the view exists.
        binding.libraryCloudContentsProgress.setVisibility(View.GONE);
    }

    public void removeProgram(ProgramDetail detail) {
        // indexOf relies on ProgramDetail.equals. Nothing changes when the program is not found,
        // and otherwise the adapter is told about the removal at the same index.
        int index = mProgramList.indexOf(detail);
        if (0 <= index) {
            mProgramList.remove(index);
            binding.libraryCloudContentsRecycler.getAdapter().notifyItemRemoved(index);
        }
    }

    public void setLayoutType(@CloudContentsLayoutType int layoutType) {
        PreLoadGridLayoutManager layoutManager = (PreLoadGridLayoutManager)binding.libraryCloudContentsRecycler.getLayoutManager();

        switch (layoutType) {
            case CloudContentsLayoutType.LIST:
                binding.libraryCloudContentsRecycler.addItemDecoration(mDivider);
                mLayoutType = CloudContentsLayoutType.LIST;
                // mLayoutType is set before the span change, so any holder created afterward uses
                // the new view type.
                layoutManager.animateChangeSpanCount(1, binding.libraryCloudContentsRecycler.getAdapter());
                break;
            case CloudContentsLayoutType.GRID:
                binding.libraryCloudContentsRecycler.removeItemDecoration(mDivider);
                mLayoutType = CloudContentsLayoutType.GRID;
                // Uses the same column formula as onConfigurationChanged, taken from the current
                // configuration.
                layoutManager.animateChangeSpanCount(Math.max(getResources().getConfiguration().screenWidthDp / 104, 2), binding.libraryCloudContentsRecycler.getAdapter());
                break;
        }
    }

    private void setAdapter() {
        binding.libraryCloudContentsRecycler.setAdapter(new RecyclerView.Adapter<LibraryCloudListViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                return mLayoutType;
            }

            @Override
            public LibraryCloudListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Any view type other than LIST gets the grid item layout.
                if (viewType == CloudContentsLayoutType.LIST) {
                    LibraryBooklistItemBinding binding = LibraryBooklistItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                    return new LibraryCloudListViewHolder(binding);
                } else {
                    LibraryBookgridItemBinding binding = LibraryBookgridItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                    return new LibraryCloudListViewHolder(binding);
                }
            }

            @Override
            public void onBindViewHolder(LibraryCloudListViewHolder holder, int position) {
                final LibraryCloudListViewHolder viewHolder = holder;
                final ProgramDetail program = mProgramList.get(position);
                // The tag records which program this holder now shows. onResourceReady compares it
                // to drop images that arrive after the holder was rebound.
                holder.itemView.setTag(program);
                holder.bind(program);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemSelected(viewHolder, program);
                    }
                });

                String thumbnail = program.getThumbnailUrl();
                // The thumbnail must be non-null here. An empty URL falls back to the
                // preinstalled-content thumbnail when the program ID is one of those contents.
                if (thumbnail.isEmpty()) {
                    String programId = program.getProgramId();
                    PreinContentUtil preinContentUtil = new PreinContentUtil(null);
                    if (preinContentUtil.isPreinContents(programId)) {
                        thumbnail = preinContentUtil.getPreinThumbnailUrl(programId);
                    }
                }

                // If the thumbnail is still empty, no image is requested for this row.
                if (0 < thumbnail.length()) {
                    // Every cover request carries the app's User-Agent header from NetUtility.
                    GlideUrl glideUrl = new GlideUrl(thumbnail, new LazyHeaders.Builder().addHeader("User-Agent", NetUtility.makeUserAgent()).build());
                    Glide.with(getContext())
                            .load(glideUrl)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false lets Glide handle the failure in its usual
                                    // way.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Returning true tells Glide not to set the image. That
                                    // happens when the holder now shows a different program, so a
                                    // late image cannot land on the wrong row.
                                    return viewHolder.itemView.getTag() != program;
                                }
                            })
                            .apply(new RequestOptions().placeholder(R.drawable.cover_template))
                            .into(viewHolder.getCoverView());
                }

                // Paging only starts after the first page has set a non-zero next index, and
                // only when the last row is bound. This check is reached for every row, with or
                // without a thumbnail. A next index of 0 from the server stops further paging.
                if (0 < mRequestedIndex && getItemCount() - 1 <= position) {
                    // 現在表示されている最大のポジションが,現在のリストの最大のアイテムに達してしまっていれば次を取得
                    loadMoreContents();
                }
            }

            @Override
            public void onViewRecycled(LibraryCloudListViewHolder holder) {
                super.onViewRecycled(holder);

                // Cancels the holder's pending cover load and clears its click listener and tag,
                // so a reused holder keeps nothing from its old program.
                Glide.with(holder.itemView.getContext()).clear(holder.getCoverView());
                holder.itemView.setOnClickListener(null);
                holder.itemView.setTag(null);
            }

            @Override
            public int getItemCount() {
                return mProgramList.size();
            }

            private void onItemSelected(LibraryCloudListViewHolder viewHolder, ProgramDetail program) {
                // While a page is loading, a tap only shows an alert and registers nothing.
                if (mCurrentLoadTask != null) {
                    Bundle args = new Bundle();
                    args.putInt("titleId", R.string.library_menu_cloud_bookshelf);
                    args.putInt("messageId", R.string.library_cloud_loading_data);

                    BaseDialogFragment dialog = new BaseDialogFragment();
                    dialog.show(getActivity().getSupportFragmentManager(), BaseDialogFragment.TYPE_ALERT, args, null);
                } else {
                    binding.libraryCloudContentsRecycler.stopScroll();

                    // A book already on the device gets a toast; otherwise the request is posted
                    // for a Bus subscriber to handle.
                    if (NativeMethod4Common.instance.isBookExist(program.getSyncId(), null)) {
                        Toaster.toast(R.string.library_cloud_registed_message, 0);
                    } else {
                        Bus.getInstance().post(new LibraryCloudRegisterBookRequest(program));
                    }
                }
            }
        });
    }

    /**
     * An inner class, so its background step reads the fragment's current offset, keyword and
     * delete flag.
     */
    protected final class GetSyncBookListTask extends AsyncTaskCompat<Void, Void, SyncBookInformation> {
        private SyncService mSyncService;

        GetSyncBookListTask() {
            super(ExecutorType.General);
        }

        @Override
        protected SyncBookInformation doInBackground(Void... params) {
            // A new service is made for each run and kept, so onPostExecute can read the status
            // code and message of this same call.
            mSyncService = new SyncService();

            // Asks for REQUEST_BOOKS_COUNT (30) books starting at mRequestedIndex, filtered by
            // mKeyword and mDeleteFlag.
            return mSyncService.getSyncBookList(
                0,
                true,
                mRequestedIndex,
                REQUEST_BOOKS_COUNT,
                false,
                mKeyword,
                mDeleteFlag,
                null
            );
        }

        @Override
        protected void onPostExecute(SyncBookInformation result) {
            // Passes the result together with the service's status code and message to the
            // fragment.
            onGetSyncBookList(result, mSyncService.getStatusCode(), mSyncService.getMessage());
        }
    }

    private void onGetSyncBookList(SyncBookInformation result, int statusCode, String statusMessage) {
        // Cleared first, so later page loads can start even when the view is gone or the call
        // failed.
        mCurrentLoadTask = null;
        // If the view was destroyed meanwhile, the result is dropped.
        if (binding == null) {
            return;
        }

        binding.libraryCloudContentsProgress.setVisibility(View.GONE);

        // A non-zero status shows the server message in an error dialog and leaves the list and
        // offset unchanged.
        if (statusCode != 0) {
            // データ取得エラー
            Bundle args = new Bundle();
            args.putInt("titleId", R.string.error);
            args.putString("message", statusMessage);

            BaseDialogFragment errorDialog = new BaseDialogFragment();
            errorDialog.show(getActivity().getSupportFragmentManager(), BaseDialogFragment.TYPE_ALERT, args, null);
            return;
        }

        // A null result or null program array shows a "not found" dialog. An empty array is not
        // this case; it appends nothing.
        if (result == null || result.getProgramArray() == null) {
            // 結果無し
            Bundle args = new Bundle();
            args.putInt("messageId", R.string.library_cloud_notfound_message);

            BaseDialogFragment resultDialog = new BaseDialogFragment();
            resultDialog.show(getActivity().getSupportFragmentManager(), BaseDialogFragment.TYPE_ALERT, args, null);
            return;
        }

        // For example, a first request at offset 0 that returns next = 30 makes binding the 30th
        // row request offset 30.
        mRequestedIndex = result.getNext();
        addList(Arrays.asList(result.getProgramArray()));
    }

    private void addList(List<ProgramDetail> list) {
        for (int i = 0; i < list.size(); ++i) {
            ProgramDetail item = list.get(i);
            // The series field is reused to hold the slash-joined author names that bind shows as
            // the author line.
            item.setSeries(makeAuthorsText(item));

            // 端末に未登録の書籍には削除フラグを設定する
            if(!item.isDeleteFlag()) {
                // A server-set delete flag stays true. Otherwise the flag becomes true when the
                // book is not on the device, so false ends up meaning "on the device".
                item.setDeleteFlag(!NativeMethod4Common.instance.isBookExist(item.getSyncId() , null));
            }

            list.set(i, item);
        }

        // New rows are inserted after the existing ones. For example, 30 rows plus a page of 30
        // notify insertion at 30 for 30 items.
        int insertStartIndex = mProgramList.size();
        mProgramList.addAll(list);
        binding.libraryCloudContentsRecycler.getAdapter().notifyItemRangeInserted(insertStartIndex, list.size());
    }

    /** 著者リストの作成処理 */
    private static String makeAuthorsText(ProgramDetail pd) {
        // A null detail or author array gives null, which bind shows as "". Names ["A", "B"] give
        // "A/B".
        if (pd == null || pd.getAuthorArray() == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pd.getAuthorArray().length; i++) {
            Author a = pd.getAuthorArray()[i];
            if (i > 0) {
                sb.append("/");
            }
            sb.append(a.getName());
        }

        return sb.toString();
    }

    /**
     * Turns null into "" so setText never gets null.
     */
    private static String defaultString(String text) {
        if (text == null) {
            return "";
        } else {
            return text;
        }
    }


    /**
     * Wraps exactly one of the two item bindings; the other field stays null.
     */
    static class LibraryCloudListViewHolder extends RecyclerView.ViewHolder {

        private final LibraryBooklistItemBinding listBinding;
        private final LibraryBookgridItemBinding gridBinding;

        public LibraryCloudListViewHolder(LibraryBooklistItemBinding listBinding) {
            super(listBinding.getRoot());
            this.listBinding = listBinding;
            gridBinding = null;
        }

        public LibraryCloudListViewHolder(LibraryBookgridItemBinding gridBinding) {
            super(gridBinding.getRoot());
            listBinding = null;
            this.gridBinding = gridBinding;
        }

        /**
         * The list and grid branches set the same title, author, publisher and cover fields on
         * their own binding.
         */
        public void bind(ProgramDetail program) {
            final Publisher publisher = program.getPublisher();

            if (listBinding != null) {
                listBinding.libraryBooklistItemTitle.setText(defaultString(program.getTitle()));
                listBinding.libraryBooklistItemAuthor.setText(defaultString(program.getSeries()));
                listBinding.libraryBooklistItemPublisher.setText(publisher != null ? defaultString(publisher.getName()) : "");
                // A true delete flag shows the cover fully opaque with primary text. A false flag,
                // meaning the book is on the device, dims the cover to 0.5 with tertiary text.
                if (program.isDeleteFlag()) {
                    listBinding.libraryBooklistItemCover.setAlpha(1.0f);
                    listBinding.libraryBooklistItemTitle.setTextColor(listBinding.getRoot().getContext().getColor(R.color.text_primary));
                } else {
                    listBinding.libraryBooklistItemCover.setAlpha(0.5f);
                    listBinding.libraryBooklistItemTitle.setTextColor(listBinding.getRoot().getContext().getColor(R.color.text_tertiary));
                }
            } else if (gridBinding != null) {
                gridBinding.libraryBooklistItemTitle.setText(defaultString(program.getTitle()));
                gridBinding.libraryBooklistItemAuthor.setText(defaultString(program.getSeries()));
                gridBinding.libraryBooklistItemPublisher.setText(publisher != null ? defaultString(publisher.getName()) : "");
                if (program.isDeleteFlag()) {
                    gridBinding.libraryBooklistItemCover.setAlpha(1.0f);
                    gridBinding.libraryBooklistItemTitle.setTextColor(gridBinding.getRoot().getContext().getColor(R.color.text_primary));
                } else {
                    gridBinding.libraryBooklistItemCover.setAlpha(0.5f);
                    gridBinding.libraryBooklistItemTitle.setTextColor(gridBinding.getRoot().getContext().getColor(R.color.text_tertiary));
                }
            }
        }

        /**
         * Both constructors set one binding, so the null branch is not reached through them.
         */
        public ImageView getCoverView() {
            if (listBinding != null) {
                return listBinding.libraryBooklistItemCover;
            } else if (gridBinding != null) {
                return gridBinding.libraryBooklistItemCover;
            } else {
                return null;
            }
        }
    }
}
