/*
 * Shows the newest notification history entries in a bottom sheet with its own app bar.
 * onBindBottomSheetViews installs the app bar fragment, expands the activity's bottom sheet and
 * locks it while it is expanded. onCreateView inflates the sheet content and closes the drawer,
 * and onActivityCreated attaches an adapter that reads the LansaTra history once and keeps at most
 * three entries in the mRFContentList field. Tapping an entry hands its notification id back to
 * LansaTra; the app bar's new-release button opens the store or, when the user is logged out, a
 * login confirmation dialog.
 */
package jp.co.sydatra.ebook.view.notification;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import jp.co.sydatra.base.ebook.BaseActivity;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.view.BaseBottomSheetFragment;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.LockedBottomSheetBehavior;
import jp.co.sydatra.base.ebook.view.notification.NotifHistoryListProvider;
import jp.co.sydatra.base.ebook.view.store.StoreActivity;
import jp.co.sydatra.base.ebook.view.widget.DrawerLayoutMenu;
import jp.co.sydatra.lansatra.LansaTra;
import jp.co.sydatra.lansatra.history.RFContent;

public class NotifHistoryListFragment extends BaseBottomSheetFragment {
    /**
     * Static factory that NotifHistoryListProvider uses to create new instances of this fragment.
     */
    public static NotifHistoryListProvider.NotifHistoryListFactory factory = new NotifHistoryListProvider.NotifHistoryListFactory() {
        public Fragment newInstance() {
            return new NotifHistoryListFragment();
        }
    };

    private View mView;
    private RecyclerView mRecyclerView = null;
    private NotifHistoryAdapter mAdapter = null;
    private DrawerLayoutMenu mDrawer;
    /**
     * Filled by the adapter's constructor and read by its bind and count methods; it is null when
     * LansaTra returns no history.
     */
    private ArrayList<RFContent> mRFContentList;

    /**
     * Expects the activity layout to contain the bottomsheet view; the sheet opens expanded and is
     * marked hideable, so it may move to the hidden state.
     */
    public void setBottomSheet(BottomSheetViews bottomSheetViews) {
        bottomSheetViews.bottomSheet = getActivity().findViewById(R.id.bottomsheet);
        bottomSheetViews.behavior = BottomSheetBehavior.from(bottomSheetViews.bottomSheet);
        bottomSheetViews.behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetViews.behavior.setHideable(true);
    }

    @Override
    public void onBindBottomSheetViews(final BottomSheetViews bottomSheetViews) {
        // The listener is set before switchTopActionBar installs the fragment, so its clicks have
        // a target from the start.
        NotifHistoryListAppBarFragment fragment = new NotifHistoryListAppBarFragment();
        fragment.setListener(new NotifHistoryListAppBarFragment.NotifHistoryListAppBarListener() {
            @Override
            public void onClickNavigationBar() {
                close();
            }

            @Override
            public void onClickNewRelease() {
                // A logged-out user gets a confirmation dialog whose yes button returns to the
                // root activity through backToRoot(true); a logged-in user goes straight to
                // StoreActivity with the newrelease extra.
                if (AccountUtil.isLoggedout()) {
                    NotifHistoryListDialogFragment dfrag = new NotifHistoryListDialogFragment();
                    dfrag.show(getFragmentManager(),
                            NotifHistoryListDialogFragment.TYPE_LOGIN_CONFIRM,
                            null, getNotifHistoryDialogListener());
                } else {
                    Intent intent = new Intent(getActivity(), StoreActivity.class);
                    intent.putExtra("newrelease", true);
                    getActivity().startActivity(intent);
                }
            }

            // Only the positive button does anything; cancel is ignored.
            private BaseDialogFragment.DialogListener getNotifHistoryDialogListener() {
                return new BaseDialogFragment.DialogListener() {
                    @Override
                    public void onClickDialog(BaseDialogFragment dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ((BaseActivity) getActivity()).backToRoot(true);
                        }
                    }

                    @Override
                    public void onCancelDialog(BaseDialogFragment dialog) {
                    }
                };
            }
        });

        // Must run before the sheet listener below fires, since both of its casts read the
        // behavior that setBottomSheet stores in bottomSheetViews.
        setBottomSheet(bottomSheetViews);
        switchTopActionBar(fragment);

        // Locks the sheet while it is expanded and unlocks it once hidden; the casts require the
        // sheet's behavior to be a LockedBottomSheetBehavior.
        setBottomSheetListener(new SimpleBottomSheetListener() {

            @Override
            public void onBottomSheetExpandEvent(View bottomSheet) {
                ((LockedBottomSheetBehavior)bottomSheetViews.behavior).setLocked(true);
            }

            @Override
            public void onBottomSheetHiddenEvent(View bottomSheet) {
                ((LockedBottomSheetBehavior)bottomSheetViews.behavior).setLocked(false);
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(jp.co.sydatra.ebook.R.layout.notification_history_bottomsheet, container, false);

        // Any open drawer in the activity is closed when the sheet's view is created.
        mDrawer = (DrawerLayoutMenu) getActivity().findViewById(R.id.drawer);
        mDrawer.closeDrawers();

        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so mView already holds the inflated layout that setAdapter
        // searches.
        setAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setAdapter() {
        mAdapter = new NotifHistoryAdapter();

        mRecyclerView = (RecyclerView) mView.findViewById(jp.co.sydatra.ebook.R.id.btm_notification_history);
        // A fixed size lets RecyclerView skip measuring the list itself again when its items
        // change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(null));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Adapter over the capped history; the list is built once in the constructor, so new
     * notifications appear only when a new adapter is made.
     */
    private class NotifHistoryAdapter extends RecyclerView.Adapter<NotifHistoryAdapter.ViewHoler> {
        private LayoutInflater mInflater;
        private Context mContext;
        private final static int HISTORY_BOTTOMSHEET_MAX_COUNT = 3;

        private NotifHistoryAdapter() {
            ArrayList<RFContent> histories = LansaTra.getHistory(getContext());
            // Caps the list at HISTORY_BOTTOMSHEET_MAX_COUNT: with 5 entries the first 3 are
            // copied into a new list, while a list of 3 or fewer entries, or null, is used as
            // returned.
            if (histories != null && histories.size() > HISTORY_BOTTOMSHEET_MAX_COUNT) {
                mRFContentList = new ArrayList<>(histories.subList(0, HISTORY_BOTTOMSHEET_MAX_COUNT));
            } else {
                mRFContentList = histories;
            }
        }

        @Override
        public NotifHistoryAdapter.ViewHoler onCreateViewHolder(ViewGroup parent,
                                                                int viewType) {
            mInflater = LayoutInflater.from(parent.getContext());
            // The context is taken from the parent when the holder is created and later passed to
            // Glide in onBindViewHolder.
            mContext = parent.getContext();
            return new ViewHoler(mInflater.inflate(jp.co.sydatra.ebook.R.layout.notification_history_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final NotifHistoryAdapter.ViewHoler holder,
                                     int position) {
            final RFContent rfContent = mRFContentList.get(position);
            //保持
            holder.itemView.setTag(holder.itemView.getId(), rfContent);

            // A null entry is still stored as the tag, but the row's views are not bound.
            if (rfContent == null) {
                return;
            }

            String date;
            // The thumbnail and play icon are made visible only here, and onViewRecycled hides
            // them again, so a row without an image path stays without them.
            if (rfContent.getImagePath() != null) {
                holder.thumbnail.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(rfContent.getImagePath()).into(holder.thumbnail);
                // 音声・動画コンテンツはサムネイルを暗くして再生アイコンを表示
                if (rfContent.getContentType() == LansaTra.CONTENT_TYPE_GIF || rfContent.getContentType() == LansaTra.CONTENT_TYPE_MOVIE) {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setScale(0.5f, 0.5f, 0.5f, 1);
                    ColorMatrixColorFilter filter =
                            new ColorMatrixColorFilter(matrix);
                    holder.thumbnail.setColorFilter(filter);
                    holder.playIcon.setVisibility(View.VISIBLE);
                }
            }

            holder.title.setText(rfContent.getTitle());
            holder.message.setText(rfContent.getMessage());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            sdf.setTimeZone(TimeZone.getDefault());
            // Notification dates are in seconds and are multiplied by 1000 to give the
            // milliseconds SimpleDateFormat expects; for example, 90 becomes 90000. A value of 0
            // or less hides the date view instead.
            if (rfContent.getNotificationDate() > 0) {
                date = sdf.format(rfContent.getNotificationDate() * 1000L);
                holder.date.setText(date);
            } else {
                holder.date.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap hands the notification id to LansaTra with the application context.
                    LansaTra.showHistoryNotification(getActivity().getApplicationContext(), rfContent.getNotificationId());
                }
            });

        }

        @Override
        public int getItemCount() {
            return (mRFContentList != null) ? mRFContentList.size() : 0;
        }

        /**
         * Undoes the per-row state set in onBindViewHolder: it cancels Glide's load, removes the
         * darkening filter and hides the image and play icon, so the next entry bound to this
         * holder starts without them.
         */
        @Override
        public void onViewRecycled(ViewHoler holder) {
            Glide.with(holder.itemView.getContext()).clear(holder.thumbnail);
            holder.thumbnail.clearColorFilter();
            holder.thumbnail.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.GONE);

            //取り出し
            holder.itemView.getTag();
        }

        /**
         * Looks up the row's five child views once, so binding does not repeat findViewById.
         */
        class ViewHoler extends RecyclerView.ViewHolder {
            public TextView title;
            public TextView message;
            public TextView date;
            public ImageView thumbnail;
            public ImageView playIcon;

            public ViewHoler(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(jp.co.sydatra.ebook.R.id.notification_list_item_title);
                message = (TextView) itemView.findViewById(jp.co.sydatra.ebook.R.id.notification_list_item_message);
                date = (TextView) itemView.findViewById(jp.co.sydatra.ebook.R.id.notification_list_item_date);
                thumbnail = (ImageView) itemView.findViewById(jp.co.sydatra.ebook.R.id.notification_list_item_image);
                playIcon = (ImageView) itemView.findViewById(jp.co.sydatra.ebook.R.id.notification_list_item_play);
            }
        }
    }
}
