/*
 * Hosts the notification history app bar. onCreateView inflates the layout and keeps the toolbar
 * and the new-books text view, and onActivityCreated sets the title and routes their clicks to the
 * listener supplied through setListener.
 */
package jp.co.sydatra.ebook.view.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.view.widget.VectorDrawableTextView;
import jp.co.sydatra.ebook.R;

/**
 * NotifHistoryListのアプリバーFragment、Viewの制御
 *
 */
public class NotifHistoryListAppBarFragment extends Fragment {

    private Toolbar toolbar;
    private NotifHistoryListAppBarListener listener;
    private VectorDrawableTextView vectorDrawableTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.appbar_notification_history_list,
                container, false);

        toolbar = v.findViewById(R.id.notification_history_list_toolbar);
        vectorDrawableTextView = v.findViewById(R.id.appbar_newbooks);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toolbar.setTitle(R.string.bottomsheet_notification_history_title);
        // Navigation taps are dropped while no listener has been set.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickNavigationBar();
                }
            }
        });

        // When the store link flag is off, the new-books entry is hidden, so the user cannot reach
        // the click handler set below.
        if (!HyBookDefine.STORE_LINK) {
            vectorDrawableTextView.setVisibility(View.GONE);
        }

        vectorDrawableTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickNewRelease();
            }
        });
    }

    /**
     * NotifHistoryListFragment sets the listener before it installs this fragment, so the bar's
     * clicks have a target from the start.
     */
    public void setListener(NotifHistoryListAppBarListener l) {
        listener = l;
    }

    public interface NotifHistoryListAppBarListener {
        void onClickNavigationBar();

        void onClickNewRelease();
    }
}
