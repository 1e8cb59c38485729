/*
 * Dialog for browsing the linked Dropbox account and choosing a bookshelf wallpaper. The dialog
 * opens at the root and keeps a current directory. Tapping a folder or the toolbar navigation
 * button changes that directory and calls update. update reads the folder listing page by page,
 * keeps only folders and .jpeg, .jpg or .png files, and fills the list with ThumbnailAdapter once
 * the last page arrives. Tapping a file posts a WallpaperDownloadRequest on the Bus and closes the
 * dialog. A listing error unlinks Dropbox and offers to link it again.
 */
package jp.co.sydatra.base.ebook.view.library.wallpaper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.dropbox.DropboxClient;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.ProgressDialogFragment;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;

public class DropboxWallpaperFragment extends BaseDialogFragment {
    private static final String CURRENT_DIRECTORY = "directory";

    /**
     * Dropbox display path of the folder being listed. The empty string means the root. It is kept
     * across recreation through onSaveInstanceState.
     */
    private String mCurrentDir;
    private ListView mListView;
    private Toolbar mToolbar;
    /**
     * Paging cursor from the last listing result. When it is null, the next update starts a fresh
     * listing. When it is set, update continues the current one.
     */
    private String mCurrentCursor = null;
    /**
     * Entries collected over all pages of the current listing. It is replaced only when a fresh
     * listing starts.
     */
    private ArrayList<Metadata> mTotalResult;
    private int mBookShelfId;
    private String mBookshelfSyncId;
    private boolean mIsSmartBookshelf;

    /**
     * Progress dialog shown during a fresh listing. It is set to null once dismissed.
     */
    private ProgressDialogFragment mProgress = null;

    private static final int TAG_DIRECTORY = 100;

    /**
     * Builds the dialog and stores the bookshelf id, smart flag and sync id as arguments.
     * onCreateDialog reads them back under the same keys, so the keys must stay in step.
     */
    public static BaseDialogFragment createDropboxWallpaperFragment(int bookShelfId,
                                                                    boolean isSmartBookshelf, String bookshelfSyncId) {
        final BaseDialogFragment dialog =
                new DropboxWallpaperFragment();

        // pass bookshelf info as arguments
        Bundle args = new Bundle();
        args.putInt("bookshelfId", bookShelfId);
        args.putBoolean("isSmartBookshelf", isSmartBookshelf);
        args.putString("bookshelfSyncId", bookshelfSyncId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = View.inflate(getActivity(), R.layout.library_wallpaper_dropbox, null);
        mBookShelfId = getArguments().getInt("bookshelfId");
        mBookshelfSyncId = getArguments().getString("bookshelfSyncId");
        mIsSmartBookshelf = getArguments().getBoolean("isSmartBookshelf");

        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.apptextcolor));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes up one level by cutting at the last separator. For "/a/b", pos is 2, giving
                // "/a". For "/a", pos is 0, giving the root "". The cursor is cleared so that
                // update starts a fresh listing.
                int pos = mCurrentDir.lastIndexOf(File.separator);
                mCurrentCursor = null;
                if (pos > 1) {
                    mCurrentDir = mCurrentDir.substring(0, pos);
                } else {
                    mCurrentDir = "";
                }
                update();
            }
        });

        mListView = view.findViewById(R.id.listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A folder tap opens that folder as a fresh listing. Any other entry is treated as
                // the chosen wallpaper, because the listing already dropped files that are not
                // images.
                Metadata md = (Metadata) adapterView.getItemAtPosition(position);
                if (md instanceof FolderMetadata) {
                    mCurrentDir = md.getPathDisplay();
                    mCurrentCursor = null;
                    update();
                } else {
                    downloadThumbnail(md);
                }
            }
        });

        // A recreated dialog reopens the folder it was showing. Paging state is not restored, so
        // the listing always starts over.
        if (savedInstanceState != null) {
            mCurrentDir = savedInstanceState.getString(CURRENT_DIRECTORY);
        } else {
            mCurrentDir = "";
        }
        update();

        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putString(CURRENT_DIRECTORY, mCurrentDir);
    }

    /**
     * Each call requests one page. Only the first page of a listing, with a null cursor, shows the
     * progress dialog, sets the title and resets the results. Later pages come from the recursive
     * call in onDataLoaded, after the cursor has been set.
     */
    private void update() {
        if (mCurrentCursor == null) {
            // A progress dialog left under the "dropbox" tag, for example after recreation, is
            // dismissed first so that two never stack.
            ProgressDialogFragment restored =
                    (ProgressDialogFragment) getFragmentManager().findFragmentByTag("dropbox");
            if (restored != null) {
                restored.dismiss();
            }
            mProgress = ProgressDialogFragment.newInstance(null, getString(R.string.processing));
            mProgress.setCancelable(false);
            mProgress.show(getFragmentManager(), "dropbox");
            mToolbar.setTitle(mCurrentDir);
            mTotalResult = new ArrayList<>();
        }
        DropboxClient.getListFolder(mCurrentDir, mCurrentCursor, new DropboxClient.MetadataCallback() {
            @Override
            public void onDataLoaded(ListFolderResult result) {
                // The callback can arrive after this fragment is detached or the hosting activity
                // has begun finishing. Its results are dropped then.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // The filter runs over the whole accumulated list on every page, so entries from
                // earlier pages pass through it again. Those are already images or folders and
                // stay.
                mTotalResult.addAll(result.getEntries());
                Iterator<Metadata> itr = mTotalResult.iterator();
                while (itr.hasNext()) {
                    Metadata metadata = itr.next();
                    // Names are lowercased with Locale.ROOT, so "PHOTO.JPG" matches ".jpg"
                    // whatever the device locale is.
                    String fileName = metadata.getName().toLowerCase(Locale.ROOT);
                    if (!(metadata instanceof FolderMetadata)) {
                        if (!fileName.endsWith(".jpeg") && !fileName.endsWith(".jpg")  && !fileName.endsWith(".png")) {
                            itr.remove();
                        }
                    }
                }
                // The cursor is saved before recursing, which makes the next update continue this
                // listing instead of resetting it.
                mCurrentCursor = result.getCursor();
                if (result.getHasMore()) {
                    update();
                } else {
                    // The adapter is attached only after the final page, so the user never sees a
                    // partial folder.
                    mListView.setAdapter(new ThumbnailAdapter(getActivity(), mTotalResult));
                    if (mProgress != null) {
                        mProgress.dismiss();
                        mProgress = null;
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (getActivity() == null) {
                    return;
                }
                // Any listing failure is handled as an authorization problem: the Dropbox link is
                // dropped and the user is asked whether to link again.
                mProgress.dismiss();
                mProgress = null;
                Application app = Application.getApplication();
                app.unlinkFromDropbox();
                showRelinkDropboxDialog(R.string.library_dropbox_error_authorization);
            }
        });
    }

    /**
     * On yes, this starts Dropbox linking from the library activity, marks the activity as linked
     * and closes this dialog. On no, the dialog stays open. The host activity must be a
     * LibraryActivity.
     */
    private void showRelinkDropboxDialog(int messageId) {
        final LibraryActivity libraryActivity = (LibraryActivity) getActivity();
        new AlertDialog.Builder(libraryActivity)
                .setTitle(getString(R.string.app_name))
                .setMessage(messageId)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Application app = Application.getApplication();
                        app.linkWithDropbox(libraryActivity);
                        libraryActivity.setDropboxLink(true);
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }


    /**
     * The Dropbox path goes out with the "db:" prefix and the Dropbox background type.
     * WallpaperTask.doDownloadFromDropbox strips the same prefix before it downloads.
     */
    private void downloadThumbnail(Metadata md) {
        Bus.getInstance().post(new LibraryActivity.WallpaperDownloadRequest(mBookShelfId, mBookshelfSyncId,
                mIsSmartBookshelf, MetaDef.BOOKSHELF_BACKGROUND_TYPE.BOOKSHELF_BACKGROUND_DROPBOX.getValue(), WallpaperTask.DROPBOX_PREFIX + md.getPathDisplay()));
        dismiss();
    }


    /**
     * List adapter that shows a folder icon for folders, and an async thumbnail with the file size
     * for files. Rows are reused through a ViewHolder stored in each row's tag.
     */
    protected class ThumbnailAdapter extends ArrayAdapter<Metadata> {
        private LayoutInflater inflater;
        private ViewHolder holder;

        public ThumbnailAdapter(Context context, List<Metadata> data) {
            super(context, 0, data);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Metadata md = getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.library_wallpaper_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // A reused row clears its old bitmap, so the previous file's thumbnail does not
                // show while the new one loads.
                holder.imageThumbnail.setImageBitmap(null);
            }

            // Folder rows hide the thumbnail view and blank the size text. File rows hide the
            // folder icon and start a thumbnail load for their path.
            if (md instanceof FolderMetadata) {
                holder.imageThumbnail.setVisibility(View.GONE);
                holder.imageFolder.setVisibility(View.VISIBLE);
                holder.imageFolder.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.dropbox_folder));
                holder.fileSizeView.setText("");
            } else if (md instanceof FileMetadata) {
                holder.imageFolder.setVisibility(View.GONE);
                holder.imageThumbnail.setVisibility(View.VISIBLE);
                holder.imageThumbnail.beginSetDropboxImage(md.getPathDisplay());
                holder.fileSizeView.setText(DropboxClient.getSizeText(((FileMetadata) md).getSize()));
            }
            holder.titleView.setText(md.getName());

            return convertView;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        private class ViewHolder {
            ImageView imageFolder;
            AsyncDropboxImageView imageThumbnail;
            TextView titleView;
            TextView fileSizeView;

            ViewHolder(View row) {
                imageFolder = (ImageView) row.findViewById(R.id.folder);
                imageThumbnail = (AsyncDropboxImageView) row.findViewById(R.id.image);
                titleView = (TextView) row.findViewById(R.id.title);
                fileSizeView = (TextView) row.findViewById(R.id.file_size);
            }
        }
    }
}
