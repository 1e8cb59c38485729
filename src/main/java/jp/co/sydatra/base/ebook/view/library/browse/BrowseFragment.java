/*
 * Shows the browse screen as a vertical list of rows, and opens a dialog or the sample viewer when
 * a book in a row is picked. When the activity is created it checks connectivity and then runs a
 * background login check. Only if that check succeeds does it build the rows, from browse history,
 * remote-config categories, a new-volume row for logged-in users and the categories listed by
 * BrowseMoreCountManager. Selections and sample requests arrive as bus events, so the fragment
 * registers on the bus in onCreateView and unregisters in onDestroy. Each selection is saved
 * through BrowseHistoryManager and then posts a request that refreshes the history row at the top
 * of the list.
 */
package jp.co.sydatra.base.ebook.view.library.browse;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.BrowseFragmentBinding;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.FirebaseAnalyticsUtil;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.remoteconfig.RCRecommendCategories;
import jp.co.sydatra.base.ebook.util.remoteconfig.RemoteConfigUtil;
import jp.co.sydatra.base.ebook.view.HorizontalFlipAnimation;
import jp.co.sydatra.base.ebook.view.SampleActivity;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.base.ebook.view.library.LibraryBaseActivity;
import jp.co.sydatra.base.ebook.view.screenselection.LastModeManager;
import jp.co.sydatra.base.ebook.view.screenselection.ScreenSelectionManager;

import org.greenrobot.eventbus.Subscribe;

public class BrowseFragment extends Fragment {

    /**
     * Rows behind the adapter. This stays null until the login check succeeds, and updateHistory
     * edits it in place, keeping any history row at index 0.
     */
    private ArrayList<BrowseItem> items;
    /**
     * Pending login check. It is cleared in each listener callback and in onDestroy, so a finished
     * or destroyed task is never cancelled twice.
     */
    private CheckServerErrorTask checkServerErrorTask;
    private BrowseFragmentBinding binding;

    /**
     * Dialog last opened by showBrowseDialog, kept so that dismissBrowseDialog can close it.
     */
    public BrowseDialogFragment browseDialogFragment;
    /**
     * Book, content, title and fragment type from the last selection event; showBrowseDialog reads
     * them when it opens the dialog.
     */
    public RecommendBook selectedRecommendBook;
    public String selectedItemTitle;
    public BrowseItem.BrowseContent selectedItemContent;
    public BrowseFragmentType browseFragmentType;

    /**
     * Always sets a non-null arguments bundle, because onActivityCreated and onCreateAnimation
     * read the arguments without a null check.
     */
    public static BrowseFragment newInstance(Bundle args) {
        BrowseFragment fragment = new BrowseFragment();
        if (args == null) {
            args = new Bundle();
        }
        fragment.setArguments(args);
        return fragment;
      }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration lets the @Subscribe handlers below receive events; the matching unregister
        // is in onDestroy.
        Bus.getInstance().register(this);
        binding = BrowseFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        arguments.putString("title", getString(ScreenSelectionManager.ScreenType.BROWSE.titleId()));
        Bus.getInstance().post(new LibraryActivity.SwitchTopBarRequest(LibraryBaseActivity.LibraryTopBar.TOPBAR_SAMPLE_LIST, true));

        // When offline, show the error view and stop: no task runs and items stays null, so later
        // history refresh requests do nothing.
        if (!NetworkUtil.isNetworkConnected()) {
            binding.browseServerErrorView.setVisibility(View.VISIBLE);
            return;
        }
        // The callbacks run from the task's onPostExecute. Each branch drops the finished task
        // before it changes any views.
        checkServerErrorTask = new CheckServerErrorTask(new CheckServerErrorTask.CheckServerErrorTaskListener() {
            @Override
            public void onError() {
                if (checkServerErrorTask != null) {
                    checkServerErrorTask.cancel(false);
                    checkServerErrorTask = null;
                }
                binding.browseServerErrorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess() {
                if (checkServerErrorTask != null) {
                    checkServerErrorTask.cancel(false);
                    checkServerErrorTask = null;
                }
                // Rows are built only here, after a successful check, so the history, remote
                // config and count data are read once per activity creation.
                binding.browseRecycler.setVisibility(View.VISIBLE);
                binding.browseRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                items = getIndicateList();
                binding.browseRecycler.setAdapter(new BrowseAdapter(getActivity(), items));
            }
        });
        checkServerErrorTask.executeParallel();
    }

    /**
     * Background login check whose result chooses between the error view and the list.
     */
    private static class CheckServerErrorTask extends AsyncTaskCompat<Void, Void, Boolean> {
        interface CheckServerErrorTaskListener {
            void onError();
            void onSuccess();
        }

        CheckServerErrorTaskListener listener;

        CheckServerErrorTask(CheckServerErrorTaskListener listener) {
            super(AsyncTaskCompat.ExecutorType.General);
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            LoginService loginService = new LoginService();
            loginService.checkLogin(false, null);
            // A status code of 900 or more counts as an error. For example, 900 gives true and
            // onError, while 200 gives false and onSuccess.
            return loginService.getStatusCode() >= 900 ? true : false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The listener is null once onDestroy has detached it, so a result that arrives late
            // changes no views.
            if (listener != null) {
                if (result) {
                    listener.onError();
                } else {
                    listener.onSuccess();
                }
            }
        }
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Bundle args = getArguments();
        // A true "toSelector" argument wins over the transit and gives slide_to_bottom for 500 ms.
        // Otherwise, open and close transits flip horizontally, and all other transits use the
        // default.
        if(args.getBoolean("toSelector", false)) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_to_bottom);
            anim.setDuration(500);
            return anim;
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN
                || transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            return new HorizontalFlipAnimation(enter);
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records browse as the last mode each time the fragment comes to the front.
        LastModeManager.setLastMode(LastModeManager.LastMode.RECOMMEND);
    }

    /**
     * Builds the row order: history first when any exists, then non-empty production remote-config
     * categories in config order, new volume only when logged in, then the contents
     * BrowseMoreCountManager lists for the login id. Example: 3 histories, 2 usable categories,
     * logged in and 4 contents gives 1 + 2 + 1 + 4 = 8 rows.
     */
    private ArrayList<BrowseItem> getIndicateList() {
        ArrayList<BrowseItem> items = new ArrayList<>();
        // History is keyed by member id, while the content list further down is keyed by login id.
        ArrayList<RecommendBook> histories = BrowseHistoryManager.getHistories(AccountUtil.getMemberId());
        if (histories.size() > 0) {
            // Stored history runs oldest first, so reversing it puts the most recent pick first in
            // the row.
            Collections.reverse(histories);
            items.add(new BrowseItem(BrowseItem.BrowseContent.HISTORY, getActivity(), histories));
        }

        RCRecommendCategories rcRecommendCategories = RemoteConfigUtil.getRecommendCategories();
        for (RCRecommendCategories.RCRecommendCategory category: rcRecommendCategories.categories) {
            if (!category.isEmpty() && category.isProduction()) {
                items.add(new BrowseItem(BrowseItem.BrowseContent.REMOTE_CONFIG, category));
            }
        }

        if (!AccountUtil.isLoggedout()) {
            items.add(new BrowseItem(BrowseItem.BrowseContent.NEW_VOLUME, getActivity()));
        }
        List<BrowseItem.BrowseContent> contents = BrowseMoreCountManager.getContentList(AccountUtil.getLoginId());

        for (BrowseItem.BrowseContent content : contents) {
            items.add(new BrowseItem(content, getActivity()));
        }
        return items;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Dropping the view cache and notifying makes every row rebind after a configuration
        // change, instead of reusing cached item views.
        binding.browseRecycler.setItemViewCacheSize(0);
        if (binding.browseRecycler.getAdapter() != null) {
            binding.browseRecycler.getAdapter().notifyDataSetChanged();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (checkServerErrorTask != null) {
            // The listener is detached before cancelling, so a result that still arrives is
            // ignored by onPostExecute.
            checkServerErrorTask.listener = null;
            checkServerErrorTask.cancel(false);
            checkServerErrorTask = null;
        }
        Bus.getInstance().unregister(this);
    }

    /**
     * Does nothing until a selection event has set selectedRecommendBook.
     */
    public void showBrowseDialog(BrowseDialogFragment.BrowseDialogType type, String title) {
        if (selectedRecommendBook != null) {
            browseDialogFragment = BrowseDialogFragment.showBrowseDialogFragment(selectedRecommendBook,
                    selectedItemContent, type, getFragmentManager(), title, browseFragmentType);
        }
    }

    public void dismissBrowseDialog() {
        if (browseDialogFragment != null) {
            browseDialogFragment.dismiss();
        }
    }

    @Subscribe
    public void onBrowseItemSelectEvent(BrowseItemSelectEvent event) {
        selectedRecommendBook = event.recommendBook;
        selectedItemTitle = event.item.title;
        browseFragmentType = event.browseFragmentType;
        switch (event.item.content) {
            case HISTORY:
                selectedItemContent = event.historyContent;
                break;
            case NEW_VOLUME:
            case REMOTE_CONFIG:
                selectedItemContent = event.item.content;
                break;
            default:
                selectedItemContent = event.item.content;
                BrowseMoreCountManager.setContentCount(AccountUtil.getLoginId(), event.item.content);
                break;
        }
        // HISTORY has no case in sendFireBaseEvent, so picks from the history row log nothing.
        sendFireBaseEvent(event.item.content, event.item.title);
        BrowseHistoryManager.setHistories(AccountUtil.getMemberId(), event.recommendBook, selectedItemContent);
        showBrowseDialog(BrowseDialogFragment.BrowseDialogType.BEFORE_SAMPLE, event.item.title);
        Bus.getInstance().post(new BrowseAdapterNotifyDataSetChangedRequest());
    }

    @Subscribe
    public void onBrowseStartSampleRequest(BrowseStartSampleRequest event) {
        // browseContent only gates the request; it is not put into the intent.
        if (event.programId == null || event.browseContent == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), SampleActivity.class);
        intent.putExtra("programId", event.programId);
        intent.putExtra("programDetail", event.programDetail);
        // The sample viewer is started from the activity with request code 70, so the result goes
        // to the activity rather than to this fragment.
        getActivity().startActivityForResult(intent, 70);
    }

    @Subscribe
    public void onBrowseAdapterNotifyDataSetChangedRequest(BrowseAdapterNotifyDataSetChangedRequest request) {
        RecyclerView.Adapter adapter = binding.browseRecycler.getAdapter();
        if (adapter instanceof BrowseAdapter) {
            updateHistory((BrowseAdapter) adapter);
        }
    }

    /**
     * Keeps the history row in step with the saved history. It inserts at index 0 when no history
     * row is shown, replaces index 0 when one is shown, and removes index 0 when the history is
     * now empty. This relies on getIndicateList and this method only ever placing the history row
     * at index 0. Each change is reported to the adapter at position 1.
     */
    private void updateHistory(BrowseAdapter adapter) {
        if (items == null) {
            return;
        }
        // The loop sets limit to 1 when the list already contains a history row.
        int limit = 0;
        for (BrowseItem item: items) {
            if (item.content == BrowseItem.BrowseContent.HISTORY) {
                limit = 1;
            }
        }

        ArrayList<RecommendBook> histories = BrowseHistoryManager.getHistories(AccountUtil.getMemberId());
        if (histories.size() > 0) {
            Collections.reverse(histories);
            if (limit != 1) {
                items.add(0, new BrowseItem(BrowseItem.BrowseContent.HISTORY, getActivity(), histories));
                adapter.setContents(items);
                adapter.notifyItemInserted(1);
            } else {
                items.set(0, new BrowseItem(BrowseItem.BrowseContent.HISTORY, getActivity(), histories));
                adapter.setContents(items);
                adapter.notifyItemChanged(1);
            }
        } else {
            if (limit == 1) {
                items.remove(0);
                adapter.setContents(items);
                adapter.notifyItemRemoved(1);
            }
        }
    }

    /** 解析タグ送信
     * content: コンテンツタイプ
     * title: アイテムのタイトル（REMOTE_CONFIG のときのみ送信）
     **/
    private void sendFireBaseEvent(BrowseItem.BrowseContent content, String title) {
        // Contents with no case here, such as HISTORY, send no event.
        switch (content) {
            case NEW_VOLUME:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_up_newVolume", getActivity(), null);
                break;

            case REMOTE_CONFIG:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_up_remoteConfig", getActivity(), title);
                break;

            //無料
            case LIMITED_FREE_COMIC_BOY:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_up_freeComicBoys", getActivity(), null);
                break;
            case LIMITED_FREE_COMIC_GIRL:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_up_freeComicGirls", getActivity(), null);
                break;

            //全話サンプル
            case LIMITED_SAMPLE_ALL_COMIC_BOY:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_up_fullComicBoys", getActivity(), null);
                break;
            case LIMITED_SAMPLE_ALL_COMIC_GIRL:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_up_fullComicGirls", getActivity(), null);
                break;

            case SAMPLE_COMIC_BOY:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_up_trialComicBoys", getActivity(), null);
                break;
            case SAMPLE_COMIC_GIRL:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_up_trialComicGirls", getActivity(), null);
                break;
            case SAMPLE_LITERATURE:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_up_trialNovel", getActivity(), null);
                break;
            case SAMPLE_LIGHT_NOVEL:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_up_trialLightnovel", getActivity(), null);
                break;
            case SAMPLE_LIGHT_NOVEL_GIRL:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_up_trialBL", getActivity(), null);
                break;
            case SAMPLE_MAGAZINE:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_up_trialFashion", getActivity(), null);
                break;
            case SAMPLE_MAGAZINE_BUSINESS:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_up_trialMagazine", getActivity(), null);
                break;
            case SAMPLE_TEXT:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_up_trialText", getActivity(), null);
                break;
            case SAMPLE_BUSINESS:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_up_trialBusiness", getActivity(), null);
                break;

            //期間限定値引き
            case LIMITED_SPECIAL_PRICE_COMIC_BOY:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_up_saleComicBoys", getActivity(), null);
                break;
            case LIMITED_SPECIAL_PRICE_COMIC_GIRL:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_up_saleComicGirls", getActivity(), null);
                break;
            case LIMITED_SPECIAL_PRICE_LITERATURE:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_up_saleNovel", getActivity(), null);
                break;
            case LIMITED_SPECIAL_PRICE_LIGHT_NOVEL:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_up_saleLightnovel", getActivity(), null);
                break;
            case LIMITED_SPECIAL_PRICE_LIGHT_NOVEL_GIRL:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_up_saleBL", getActivity(), null);
                break;
            case LIMITED_SPECIAL_PRICE_BUSINESS:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_up_saleBusiness", getActivity(), null);
                break;
            case SPECIAL_SALE_HOBBY:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_up_saleHobby", getActivity(), null);
                break;

            //無料第1弾
            case FIRST_VOLUMES_COMIC_BOY:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_up_firstComicBoys", getActivity(), null);
                break;
            case FIRST_VOLUMES_COMIC_GIRL:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_up_firstComicGirls", getActivity(), null);
                break;
            case SAMPLE_HOBBY:
                FirebaseAnalyticsUtil.recommendLogEvent("rcmd_up_trialHobby", getActivity(), null);
                break;
        }
    }

    /**
     * Carried by selection events and passed on to the dialog by showBrowseDialog.
     */
    public enum BrowseFragmentType {
        BROWSE_TOP,
        BROWSE_MORE
    }

    /**
     * Posted when a book in a row is picked and handled by onBrowseItemSelectEvent. historyContent
     * is read only when the item is the history row.
     */
    public static final class BrowseItemSelectEvent {
        public final BrowseItem item;
        final RecommendBook recommendBook;
        final BrowseItem.BrowseContent historyContent;
        final BrowseFragmentType browseFragmentType;

        BrowseItemSelectEvent(RecommendBook recommendBook, BrowseItem item, BrowseItem.BrowseContent historyContent, BrowseFragmentType fragmentType) {
            this.recommendBook = recommendBook;
            this.item = item;
            this.historyContent = historyContent;
            this.browseFragmentType = fragmentType;
        }
    }

    /**
     * Empty marker posted after each selection; its handler refreshes the history row through
     * updateHistory.
     */
    static final class BrowseAdapterNotifyDataSetChangedRequest {}

    /**
     * Handled by onBrowseStartSampleRequest, which ignores it when programId or browseContent is
     * null.
     */
    public static final class BrowseStartSampleRequest {
        public final String programId;
        public final ProgramDetail programDetail;
        final BrowseItem.BrowseContent browseContent;

        BrowseStartSampleRequest(String programId, ProgramDetail programDetail, BrowseItem.BrowseContent browseContent) {
            this.programId = programId;
            this.programDetail = programDetail;
            this.browseContent = browseContent;
        }
    }
}
