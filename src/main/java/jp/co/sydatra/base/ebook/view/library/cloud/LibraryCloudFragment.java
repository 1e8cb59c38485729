/*
 * Shows the cloud bookshelf as a pager with two lists: books currently shown and books hidden.
 * When the fragment is opened after a book deletion, it queues a sync job and shows a spinner. The
 * pager is built only when the sync-finished bus event arrives; otherwise it is built right away.
 * A register request opens a confirm dialog and then starts RegistBookTask. That task cancels any
 * running cloud sync, registers the program, and removes it from both lists. The adapter holds
 * both content fragments and forwards search, cancel and removal calls to each. In secret mode it
 * shrinks the pager to the visible list only.
 */
package jp.co.sydatra.base.ebook.view.library.cloud;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.hybooksync.CloudSync;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.FragmentInstantiator;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.ResourcesUtil;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.HorizontalFlipAnimation;
import jp.co.sydatra.base.ebook.view.ProgressDialogFragment;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.base.ebook.view.library.LibraryBaseActivity;
import jp.co.sydatra.base.ebook.view.library.appbar.LibraryCloudAppBarFragment;

import org.greenrobot.eventbus.Subscribe;

public class LibraryCloudFragment extends Fragment {

    /**
     * Stays null until setBookShelf runs, which is after the sync finishes when the fragment opens
     * in delete mode, so handlers that can fire earlier check it first.
     */
    private LibraryCloudPagerAdapter mPagerAdapter;
    /**
     * Holds at most one registration; registBook cancels the previous one before replacing it, and
     * cancelRegistTask clears it.
     */
    private RegistBookTask mCurrentRegistTask = null;
    /**
     * Assigned in onActivityCreated, shown while the post-deletion sync runs, and hidden again by
     * onLibrarySyncFinishedEvent.
     */
    private RelativeLayout syncProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.library_cloud, container, false);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Registering here and unregistering in onDetach keeps the @Subscribe handlers live for
        // the whole attached lifetime, not just while the view is visible.
        Bus.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Bus.getInstance().unregister(this);
    }

    protected LibraryBaseActivity getLibraryActivity() {
        return (LibraryBaseActivity) getActivity();
    }
    @Subscribe
    public void onLibrarySyncFinishedEvent(LibraryActivity.LibrarySyncFinishedEvent event) {
        //クラウド処理終了したら、一覧更新する
        setBookShelf();
        // Runs after setBookShelf, so the spinner disappears only once the rebuilt pager is in
        // place.
        syncProgress.setVisibility(View.GONE);
        getLibraryActivity().bookDeleteState(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView()==null)
            return;
        syncProgress = (RelativeLayout) getView().findViewById(R.id.progressBar_cloud);

        // getArguments() is dereferenced without a check here and in several other methods, so the
        // fragment must be created with an arguments bundle.
        boolean flag = getArguments().getBoolean("book_delete_flag", false);

        if(flag){
            // Queues sync task 3 instead of building the pager; the pager appears only when
            // LibrarySyncFinishedEvent arrives.
            Application.getSyncService().putTask(3);
            getLibraryActivity().bookDeleteState(false);
            syncProgress.setVisibility(View.VISIBLE);
        }else{
            setBookShelf();
        }
    }
    private void setBookShelf(){
        // Writes the title into this fragment's own arguments, then asks the activity to switch to
        // the cloud top bar.
        getArguments().putString("title", getString(R.string.library_menu_cloud_bookshelf));
        Bus.getInstance().post(new LibraryActivity.SwitchTopBarRequest(LibraryBaseActivity.LibraryTopBar.TOPBAR_CLOUD, true));
        // A new adapter is created on every call, so each sync-finished event replaces the
        // previous adapter and its two content fragments.
        mPagerAdapter = new LibraryCloudPagerAdapter(getFragmentManager());
        ViewPager pager = (ViewPager) getView().findViewById(R.id.library_cloud_pager);
        pager.setAdapter(mPagerAdapter);
        mPagerAdapter.setSecretMode(HyBookDefine.SECRET_BOOKSHELF && SecretBookShelfUtil.getLibraryIsLocked());
        // Opens on the last page, which the adapter's mapping makes the visible list in both modes.
        // Secret mode is set first so getCount() already reflects it here.
        pager.setCurrentItem(mPagerAdapter.getCount() - 1);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // 蔵書選択画面からの遷移
        if (getArguments().getBoolean("toSelector", false)) {
            // With toSelector set, every enter and exit uses the same 500 ms slide, whatever the
            // transit.
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_to_bottom);
            anim.setDuration(500);
            return anim;
        }

        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN ||
            transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            // Open and close transits get the horizontal flip; any other transit falls back to the
            // default.
            return new HorizontalFlipAnimation(enter);
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onPause() {
        // Stopping the list loads and any registration here means no task keeps working against
        // this fragment once it leaves the foreground.
        cancelAllTasks();
        super.onPause();
    }

    @Subscribe
    public void onSecretLibraryLockedEvent(LibraryActivity.SecretLibraryLockedEvent event) {
        // Lock changes are ignored unless the secret bookshelf feature is on and the user is
        // logged in.
        if (HyBookDefine.SECRET_BOOKSHELF == false || PropertyUtil.isLogin() == false) {
            return;
        }

        // 同期中はまだアダプタが作られていない
        if (mPagerAdapter != null) {
            // setSecretMode calls notifyDataSetChanged, so locking drops the pager from 2 pages to
            // 1.
            mPagerAdapter.setSecretMode(event.isLocked);
        }
    }

    @Subscribe
    public void onRegisterBookRequest(LibraryCloudContentsFragment.LibraryCloudRegisterBookRequest event) {
        final ProgramDetail program = event.program;
        showConfirmDialog(program);
    }

    @Subscribe
    public void onCloudSearchRequest(LibraryCloudAppBarFragment.LibraryCloudSearchRequest event) {
        mPagerAdapter.searchForKeyword(event.keyword);
    }

    /**
     * Returns false in both branches, so this fragment never reports the back press as handled.
     */
    public boolean onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.library_appbar_frame);
        if (fragment instanceof LibraryCloudAppBarFragment) {
            return false;
        }
        return false;
    }

    private void showConfirmDialog(final ProgramDetail program) {
        Bundle args = new Bundle();
        args.putInt("titleId", R.string.library_cloud_regist_title);
        args.putString("message", getString(R.string.library_cloud_regist_confirm,program.getTitle()));
        // Uses request code 1001. onClickDialog does not check which, so any click reported there
        // starts registration; cancelling the dialog does nothing.
        new BaseDialogFragment().show(getActivity().getSupportFragmentManager(),
                1001, args,
                new BaseDialogFragment.DialogListener(){
                    @Override
                    public void onClickDialog(BaseDialogFragment dialog,
                            int which) {
                        registBook(program);
                    }
                    @Override
                    public void onCancelDialog(BaseDialogFragment dialog) {

                    }
                });
    }

    private void registBook(ProgramDetail program) {
        // Cancelling first keeps only one registration in flight at a time.
        cancelRegistTask();

        mCurrentRegistTask = new RegistBookTask();
        mCurrentRegistTask.executeParallel(program);
    }

    private void cancelAllTasks() {
        // 同期中はまだアダプタが作られていない
        if (mPagerAdapter != null) {
            mPagerAdapter.cancelTasks();
        }
        cancelRegistTask();
    }

    private void cancelRegistTask() {
        if (null != mCurrentRegistTask) {
            mCurrentRegistTask.cancel(false);
            // mProgress is null if onPreExecute has not run yet; otherwise the dialog is dismissed
            // here, because the cancelled task's onPostExecute is what would normally dismiss it.
            if (mCurrentRegistTask.mProgress != null) {
                mCurrentRegistTask.mProgress.dismiss();
            }
            mCurrentRegistTask = null;
        }
    }

    // 登録用 Task
    private final class RegistBookTask extends AsyncTaskCompat<ProgramDetail, Void, Boolean> {
        /**
         * Set in doInBackground and read in onPostExecute to remove the registered program from
         * the lists.
         */
        private ProgramDetail mProgram;
        /**
         * Created in onPreExecute; also read by cancelRegistTask so a cancel can close it.
         */
        private ProgressDialogFragment mProgress;

        RegistBookTask() {
            super(AsyncTaskCompat.ExecutorType.General);
        }

        @Override
        protected void onPreExecute() {
            mProgress = ProgressDialogFragment.newInstance(
                    getString(R.string.app_fullname),
                    getString(R.string.library_cloud_progress_regist));
            // Not cancelable, so the user cannot dismiss the dialog while registration runs.
            mProgress.setCancelable(false);
            mProgress.show(getActivity().getSupportFragmentManager(), "progress");
        }

        @Override
        protected Boolean doInBackground(ProgramDetail... params) {
            mProgram = params[0];
            // A null program yields false, which shows the failure dialog in onPostExecute.
            if (mProgram  == null)
                return false;
            
            // クラウド同期処理をキャンセル
            Application.getSyncService().cancel();
            // クラウド同期処理のキャンセルを待ち合わせる
            for (int i = 0; i < 60; i++) {
                if (Application.getApplication().isSyncExecuting() == false) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e){
                    // do nothing
                }
            }
            CloudSync cloudSync = new CloudSync();
            // The task result is whatever registBookFromCloud returns for this program's id and
            // sync id.
            return cloudSync.registBookFromCloud(mProgram.getProgramId(), mProgram.getSyncId());
            
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mProgress.dismiss();
            if (result.booleanValue()) {
                // On success the program is removed from both lists, because the adapter does not
                // track which list it came from.
                mPagerAdapter.removeProgram(mProgram);
            } else {
                Bundle args = new Bundle();
                args.putInt("titleId", R.string.library_menu_cloud_bookshelf);
                args.putInt("messageId", R.string.library_cloud_fail_to_regist);
                // Failure shows a plain message dialog with request code 1000 and no listener.
                new BaseDialogFragment().show(getActivity().getSupportFragmentManager(),
                        1000, args, null);
            }
        }
    }

    // Pager関連
    public static class LibraryCloudPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Both fragments are created once per adapter and reused by getItem. Forwarding methods
         * reach both even in secret mode, when the hidden list is not paged.
         */
        private LibraryCloudAllContentsFragment mAllFragment = FragmentInstantiator.instance(LibraryCloudAllContentsFragment.class);
        private LibraryCloudDeletedContentsFragment mDeletedFragment = FragmentInstantiator.instance(LibraryCloudDeletedContentsFragment.class);

        /**
         * false gives two pages (hidden, then visible); true gives only the visible list.
         */
        private boolean mSecretMode = false;

        public LibraryCloudPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setSecretMode(boolean value) {
            mSecretMode  = value;
            notifyDataSetChanged();
        }
        
        /**
         * Each forwarding method calls both lists in the same order: the visible one first, then
         * the hidden one.
         */
        public void reloadContents() {
            mAllFragment.reloadContents();
            mDeletedFragment.reloadContents();
        }

        public void searchForKeyword(String keyword) {
            mAllFragment.searchForKeyword(keyword);
            mDeletedFragment.searchForKeyword(keyword);
        }

        public void removeProgram(ProgramDetail program) {
            mAllFragment.removeProgram(program);
            mDeletedFragment.removeProgram(program);
        }

        public void cancelTasks() {
            mAllFragment.cancelLoadTask();
            mDeletedFragment.cancelLoadTask();
        }

        public void setContentsLayoutType(int layoutType){
            mAllFragment.setLayoutType(layoutType);
            mDeletedFragment.setLayoutType(layoutType);
        }

        @Override
        public Fragment getItem(int i) {
            // Shifts the index so the last page is always the visible list. With 2 pages, 0 gives
            // the hidden list and 1 the visible list; with 1 page (secret mode), 0 - 1 + 2 = 1
            // gives the visible list only.
            switch (i - getCount() + POSITION_FIRST) {
                case POSITION_ALL:
                    return mAllFragment;
                case POSITION_DELETED:
                    return mDeletedFragment;
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position){
            // Uses the same index shift as getItem: with 2 pages, position 0 gives 0 - 2 + 2 = 0,
            // the hidden list's title, and position 1 gives the visible list's title.
            switch (position - getCount() + POSITION_FIRST) {
                case POSITION_ALL:
                    return mAllFragment.getPageTitle();
                case POSITION_DELETED:
                    return mDeletedFragment.getPageTitle();
                default:
                    // NOTE: ここに来たらいけないはず
                    return super.getPageTitle(position);
            }
        }

        /**
         * POSITION_FIRST is both the full page count and the offset in position - getCount() +
         * POSITION_FIRST, which maps the last page to POSITION_ALL.
         */
        private final static int POSITION_FIRST   = 2;
        private final static int POSITION_ALL     = 1;
        private final static int POSITION_DELETED = 0;

        @Override
        public int getCount() {
            // Secret mode returns 1, so only position 0 exists and it maps to POSITION_ALL.
            return mSecretMode ? 1 : POSITION_FIRST;
        }
    }

    // 表示中のもの
    public static class LibraryCloudAllContentsFragment extends LibraryCloudContentsFragment {
        public LibraryCloudAllContentsFragment() {
            // Passes false to the shared contents fragment; the hidden-list subclass below passes
            // true, and only the title differs otherwise.
            super(false);
        }

        @Override
        public String getPageTitle(){
            return ResourcesUtil.getResources().getString(R.string.library_cloud_list_all);
        }
    }

    // 非表示中のもの
    public static class LibraryCloudDeletedContentsFragment extends LibraryCloudContentsFragment {
        public LibraryCloudDeletedContentsFragment() {
            // Passes true, the counterpart of the visible list's false, and titles its page as the
            // hidden list.
            super(true);
        }

        @Override
        public String getPageTitle(){
            return ResourcesUtil.getResources().getString(R.string.library_cloud_list_invisible);
        }
    }
}
