/*
 * Shows a directory path as a horizontal row of breadcrumb segments and turns a tap on a segment
 * into a request to change directory. While attached, the fragment is registered on the event bus,
 * and each DirectoryChangedEvent reaches setPath. setPath prefixes the top label, splits the
 * result on the file separator and replaces the adapter. Tapping a crumb other than the selected
 * one posts a LibraryDropboxFragment.ChangeDirectoryRequest with that crumb's index and the last
 * path set. onCreateView must run before setPath, because setAdapter writes to the RecyclerView it
 * creates.
 */
package jp.co.sydatra.base.ebook.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.view.library.dropbox.LibraryDropboxFragment;

import org.greenrobot.eventbus.Subscribe;

public class BreadCrumbsFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;
    /**
     * Holds the last non-null path given to setPath, without the top label. It is sent with every
     * change request and returned by getPath.
     */
    private String mPath;

    /**
     * Bus event that carries the new path and the crumb position to scroll to once the row is
     * rebuilt.
     */
    public static final class DirectoryChangedEvent {
        public final String path;
        public final int index;

        public DirectoryChangedEvent(String path, int index) {
            this.path = path;
            this.index = index;
        }
    }

    private class BreadCrumbs extends RecyclerView.ViewHolder {
        public TextView textView;
        public View arrow;

        public BreadCrumbs(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
            arrow = itemView.findViewById(R.id.arrow);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rtn = inflater.inflate(R.layout.bread_crumbs, container, false);
        mRecyclerView = (RecyclerView) rtn.findViewById(R.id.breadcrumbs_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes never resize the list itself, so swapping
        // adapters does not re-measure the parent.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        return rtn;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here and unregistering in onDetach means the bus delivers events only while
        // the fragment is attached. Leaving out the unregister would keep the bus holding this
        // fragment.
        Bus.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Bus.getInstance().unregister(this);
    }

    /**
     * With the default thread mode, EventBus delivers on the posting thread. setPath touches
     * views, so this event must be posted from the main thread.
     */
    @Subscribe
    public void onDirectoryChangedEvent(DirectoryChangedEvent event) {
        setPath(event.path,event.index);
    }

    public void setPath(String path,int index)
    {
        // A null path is ignored, and the previous crumbs and mPath stay as they were.
        if (path != null) {
            mPath = path;
            StringBuilder fullpathTxt = new StringBuilder(getString(R.string.library_breadcrumbs_top));
            fullpathTxt.append(path);
            // For example, with a top label of Top and a path of /books/comics, "Top/books/comics"
            // splits into Top, books and comics. A doubled separator gives an empty crumb, while
            // trailing empty pieces are dropped by split.
            String[] breads = fullpathTxt.toString().split(File.separator);
            setAdapter(breads, index);
        }
    }

    private void setAdapter(String[] arr, int index) {
        // A new adapter is built on every call, so the selection returns to the last crumb each
        // time.
        mAdapter = new RecyclerAdapter(getContext(), arr);
        mRecyclerView.setAdapter(mAdapter);
        scrollToPosition(index);
    }

    /**
     * @param index スクロールするポジション
     */
    private void scrollToPosition(final int index) {
        mRecyclerView.scrollToPosition(index);
    }

    public String getPath() {
        return mPath;
    }

    private class RecyclerAdapter extends RecyclerView.Adapter<BreadCrumbs> {
        Context mContext;
        ArrayList<String> mDirectories;
        /**
         * Position of the crumb shown as selected. It starts at the last crumb, which is the
         * directory just set.
         */
        private int mSelectedIndex;

        public RecyclerAdapter(Context context, String[] lists) {
            this.mContext = context;
            this.mDirectories = new ArrayList<String>(Arrays.asList(lists));
            this.mSelectedIndex = mDirectories.size() - 1;
        }

        @Override
        public BreadCrumbs onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(mContext, R.layout.bread_crumbs_item, null);
            return new BreadCrumbs(view);
        }

        @Override
        public void onBindViewHolder(final BreadCrumbs holder, int position) {
            // Only binds text and selection for positions inside the list.
            if (mDirectories.size() > position) {
                holder.textView.setText(mDirectories.get(position));
                holder.textView.setSelected(position == mSelectedIndex);
            }
            // The listener is set again on every bind because holders are recycled. It reads
            // getAdapterPosition at click time, so it uses the holder's current position and not
            // the one it was bound with.
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the already selected crumb does nothing. Any other tap moves the
                    // selection and posts the request with the tapped index and mPath.
                    if (mSelectedIndex != holder.getAdapterPosition()) {
                        mSelectedIndex = holder.getAdapterPosition();
                        Bus.getInstance().post(new LibraryDropboxFragment.ChangeDirectoryRequest(holder.getAdapterPosition(), mPath));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDirectories.size();
        }
    }
}
