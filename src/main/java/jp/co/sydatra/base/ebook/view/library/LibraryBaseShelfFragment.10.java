package jp.co.sydatra.base.ebook.view.library;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.leinardi.android.speeddial.SpeedDialView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.BookAttribute;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.SyncBookInformation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Shelf;
import jp.co.sydatra.base.ebook.net.library.SyncService;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.DeviceUtil;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.FirebaseAnalyticsUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.LogUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;
import jp.co.sydatra.base.ebook.view.library.data.BookShelfWrapper;
import jp.co.sydatra.base.ebook.view.library.data.BookWrapper;
import jp.co.sydatra.base.ebook.view.library.data.ShelfWrapper;

import org.greenrobot.eventbus.Subscribe;

public abstract class LibraryBaseShelfFragment extends Fragment
{

    protected BookShelfWrapper mBookShelf = null;
    /**
     * This is static, so the flag is shared by every shelf fragment and outlives any single
     * instance.
     */
    private static boolean mIsSyncBookShelfLater = false;

    public void setIsSyncBookShelfLater(boolean isLaterSync) {
        mIsSyncBookShelfLater = isLaterSync;
    }
    public BookShelfWrapper getBookShelf() {
        return mBookShelf;
    }


    /**
     * ファイルサイズのセット
     * ・型に合わせて、単位の文字列を追加
     * ・ファイルサイズが0 で、ダウンロード完了の場合ローカルのファイルから直接ファイルのサイズを取得
     *
     * @param wrapper
     * @param text
     */
    private void setFileSize(BookWrapper wrapper, TextView text) {
        long fileSize = wrapper.getBook().getFileSize();
        // A zero size is measured again only for completed downloads. For any other status the
        // method returns without appending anything to the text.
        if ( fileSize==0 ) {
            if (MetaDef.DOWNLOAD_STATUS.get(wrapper.getBook().getDownloadStatus()) != MetaDef.DOWNLOAD_STATUS.DL_STATUS_COMPLETED) {
                return;
            }
            NativeMethod4Common nmc = NativeMethod4Common.instance;
            BookAttribute attr = (BookAttribute) nmc.getBookAttribute(wrapper.getBook().getBookId(), null);
            if (attr==null) {
                return;
            }
            int attributeId = attr.getAttributeId();
            String bookPath = attr.getPath();
            File bookFile = new File(bookPath);
            if (bookFile.exists()) {
                // The measured length is written back to the database and to the in-memory book,
                // so later calls skip the file lookup.
                nmc.updateFileSize(attributeId,bookFile.length(),true,null);
                wrapper.getBook().setFileSize(bookFile.length());
                fileSize = wrapper.getBook().getFileSize();
            }
        }

        // If the attribute is missing or the file does not exist, fileSize stays 0 and "0.00KB" is
        // appended.
        BigDecimal workDecimal = null;
        // Sizes use 1024 steps and keep about three significant digits. For example, 1,572,864
        // bytes is 1536 KB, which is at least 1024, so it becomes 1.5 MB and is shown as "1.50MB".
        float workFileSize = fileSize/1024.0f;

        if(workFileSize < 1024.0f) {
            //KB表記
            workDecimal = new BigDecimal(workFileSize);
            // Values of 100 or more get no decimals, values of 10 or more get one, and smaller
            // values get two. ROUND_HALF_UP rounds 123.5 KB to "124KB".
            if(workFileSize >= 100.0f) {
                workDecimal = workDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
            } else if(workFileSize >= 10.0f) {
                workDecimal = workDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
            } else{
                workDecimal = workDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            }
            // The size is appended after a newline when the view already holds text, so callers
            // must clear the view before a fresh value or the sizes pile up.
            if(text.getText() == null || text.getText().length() <= 0) {
                text.setText(workDecimal + "KB");
            } else {
                text.setText(text.getText() + "\n" + workDecimal + "KB");
            }
        } else {
            workFileSize = workFileSize/1024.0f;
            if(workFileSize < 1024.0f) {
                //MB表記
                workDecimal = new BigDecimal(workFileSize);
                if(workFileSize >= 100.0f) {
                    workDecimal = workDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
                } else if(workFileSize >= 10.0f) {
                    workDecimal = workDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
                } else{
                    workDecimal = workDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                }
                if(text.getText() == null || text.getText().length() <= 0) {
                    text.setText(workDecimal + "MB");
                } else {
                    text.setText(text.getText() + "\n" + workDecimal + "MB");
                }
            } else {
                //GB表記
                workFileSize = workFileSize/1024.0f;
                // The GB branch has no upper bound, so 1024 GB or more is still shown in GB.
                workDecimal = new BigDecimal(workFileSize);
                if(workFileSize >= 100.0f) {
                    workDecimal = workDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
                } else if(workFileSize >= 10.0f) {
                    workDecimal = workDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
                } else{
                    workDecimal = workDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                }
                if(text.getText() == null || text.getText().length() == 0) {
                    text.setText(workDecimal + "GB");
                } else {
                    text.setText(text.getText() + "\n" + workDecimal + "GB");
                }
            }

        }

    }



    public static final class SelectedBooksRatePoint {
        public final BookWrapper mBook;
        public final int nowRating;
        public SelectedBooksRatePoint(BookWrapper book, int rate) {
            mBook = book;
            nowRating = rate;
        }
    }


    public static final class BookShelfOpenedEvent {
        public final BookShelfWrapper bookShelf;

        public BookShelfOpenedEvent(BookShelfWrapper bs) {
            bookShelf = bs;
        }

    }

    private void showSelectBooksDisplayModeDialog() {
    }

    public abstract void resetScale();


    protected void saveBookshelfCapture(@NonNull View bookShelfView) {
        // A view that has not been laid out yet is skipped, because a bitmap cannot be made with a
        // zero width or height.
        if (bookShelfView.getWidth() == 0 || bookShelfView.getHeight() == 0) {
            return;
        }

        // From API 28 the view is drawn onto a new blank bitmap. Below 28 the view's drawing cache
        // is used instead, and it may be null.
        Bitmap cache = getDrawingCacheFromView(bookShelfView);
        if (Build.VERSION.SDK_INT >= 28) {
            Canvas cv = new Canvas(cache);
            Drawable background = bookShelfView.getBackground();
            // The background is painted first and the view on top of it. A view with no background
            // gets a solid grey fill instead of transparent pixels, which JPEG cannot keep.
            if (background != null) {
                background.draw(cv);
            } else {
                cv.drawColor(0xFFC4C4C4);
            }
            bookShelfView.draw(cv);
        }

        if (cache != null && !cache.isRecycled() && cache.getWidth() > 0 && cache.getHeight() > 0) {
            int width = cache.getWidth();
            int height = cache.getHeight();
            int newWidth;
            int newHeight;
            // The capture is cropped to a square the size of the shorter side, anchored at the top
            // left. For example, a 1080x1920 view gives a 1080x1080 image from (0,0).
            if (width > height) {
                newWidth = height;
                newHeight = height;
            } else if (width < height) {
                newWidth = width;
                newHeight = width;
            } else {
                newWidth = width;
                newHeight = height;
            }

            // capture image cropping
            final int EXCLUDE_GRID_AREA_WIDTH = 0; // 左右に作られる余白
            final int EXCLUDE_GRID_AREA_HEIGHT = 0; // 上下に作られる余白
            int newX = EXCLUDE_GRID_AREA_WIDTH;
            int nexY = EXCLUDE_GRID_AREA_HEIGHT;
            newWidth = newWidth-EXCLUDE_GRID_AREA_WIDTH*2;
            newHeight = newHeight-EXCLUDE_GRID_AREA_HEIGHT*2;
            cache = Bitmap.createBitmap(cache, newX, nexY, newWidth, newHeight);

            // The shelf is read once here, so the file written and the event posted refer to the
            // shelf shown when the capture was taken, even if mBookShelf changes later.
            BookShelfWrapper bookshelf = mBookShelf;
            final Bitmap capture = cache;
            AsyncTaskCompat<Void, Void, Boolean> task = new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.Capture) {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    if (capture.isRecycled()) {
                        return false;
                    }

                    try {
                        File file = bookshelf.getBookshelfCaptureFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        capture.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                        fos.flush();
                        fos.close();
                        return true;
                    } catch (FileNotFoundException e) {
                        LogUtil.E(getClass(), e);
                    } catch (IOException e) {
                        LogUtil.E(getClass(), e);
                    } finally {
                        // The capture is recycled whether or not the write succeeded. It must not
                        // be used anywhere else once the task has started.
                        capture.recycle();
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    // The saved event is posted only after a successful write.
                    if (aBoolean) {
                        Bus.getInstance().post(new LibraryBookshelfCaptureSavedEvent(bookshelf));
                    }
                }
            };
            task.executeParallel();
        }
        // This turns the drawing cache back off below API 28. It runs even when no usable bitmap
        // was produced.
        setDrawingCacheEnabledToView(bookShelfView, false);

    }
    private Bitmap getDrawingCacheFromView(@NonNull View bookShelfView) {
        if (Build.VERSION.SDK_INT >= 28) {
            return Bitmap.createBitmap(bookShelfView.getWidth(), bookShelfView.getHeight(), Bitmap.Config.ARGB_8888);
        }
        setDrawingCacheEnabledToView(bookShelfView, true);
        return bookShelfView.getDrawingCache();
    }

    private void setDrawingCacheEnabledToView(@NonNull View bookShelfView, boolean enabled) {
        if (Build.VERSION.SDK_INT < 28) {
            bookShelfView.setDrawingCacheEnabled(enabled);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This requires an attached activity that contains the speed dial view.
        SpeedDialView speedDialView = (SpeedDialView) getActivity().findViewById(R.id.library_speed_dial_menu);
        // 画面の高さが低い場合は横方向に展開する
        if (DeviceUtil.getActivityHeightSize(getActivity()) == DeviceUtil.ActivityHeightSize.COMPACT) {
            speedDialView.setExpansionMode(2);
        } else {
            speedDialView.setExpansionMode(0);
        }
    }


    /**
     * This is posted on the bus only after a shelf capture has been written to that shelf's
     * capture file.
     */
    public static final class LibraryBookshelfCaptureSavedEvent {
        public final BookShelfWrapper bookshelf;
        public LibraryBookshelfCaptureSavedEvent(BookShelfWrapper bookshelf) {
            this.bookshelf = bookshelf;
        }
    }

    protected abstract void navigateToBook(ShelfWrapper tapShelfWrapper, BookWrapper tapBookWrapper);

    public abstract void reloadViews();

    public abstract void reloadBackground();

    public abstract void reloadDatabase(ReloadCallback callback);

    public abstract void moveTopShelf();

    public abstract void closeItemDetail();

    public class TitleCarton {
        private int mId;
        private String mTitle;
        private boolean mBackBlack = false;

        public int getId() {
            return mId;
        }

        public String getmTitle() {
            return mTitle;
        }

        public void setId(final int mId) {
            this.mId = mId;
        }

        public void setmBackBlack(final boolean mBackBlack) {
            this.mBackBlack = mBackBlack;
        }

        public void setmTitle(final String mTitle) {
            this.mTitle = mTitle;
        }
    }

    public class CustomAdapter extends ArrayAdapter<TitleCarton> {
        private LayoutInflater inflater;
        private Context context;
        private List<Integer> selectedBookShelfIds;
        public CustomAdapter(final Context context, final int textViewResourceId, final List<TitleCarton> objects, final List<Integer> selectedIntList) {
            super(context, textViewResourceId, objects);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            this.selectedBookShelfIds = selectedIntList;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            TitleCarton item = getItem(position);
            TitleCarton nextItem = null;
            // Looking one item ahead decides whether this row's divider is shown. It is hidden on
            // the last row and on a row followed by an item whose id is -1.
            if (position < getCount()-1) {
                nextItem = getItem(position+1);
            }

            View view = convertView;
            if (view == null) {

                view = inflater.inflate(R.layout.library_dialog_move_book_item, parent, false);
            }
            View root = view.findViewById(R.id.sort_dialog_list_item);
            TextView titleTextView =  (TextView)view.findViewById(R.id.sort_dialog_list_item_text);
            titleTextView.setText(item.getmTitle());

            ImageView selectedImageView = (ImageView)view.findViewById(R.id.sort_dialog_list_item_check);

            View bottomView = view.findViewById(R.id.dialog_bottom_divider);

            // Rows with mBackBlack set are drawn as centred grey titles with no check mark and no
            // divider.
            if (item.mBackBlack) {
                titleTextView.setTextColor(Color.GRAY);

                if (DisplayUtil.isDarkMode(context)) {
                    root.setBackgroundColor(ContextCompat.getColor(context, R.color.background_secondary));
                } else {
                    root.setBackgroundColor(Color.WHITE);
                }

                titleTextView.setGravity(Gravity.CENTER);
                selectedImageView.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);

            } else {
                root.setBackgroundResource(R.drawable.library_dialog_list_item);

                titleTextView.setGravity(Gravity.LEFT);

                if (DisplayUtil.isDarkMode(context)) {
                    titleTextView.setTextColor(Color.WHITE);
                } else {
                    titleTextView.setTextColor(Color.BLACK);
                }

                // Rows are recycled through convertView, so every visibility is set again on each
                // call instead of relying on the inflated defaults.
                bottomView.setVisibility(View.VISIBLE);
                if (nextItem == null || nextItem.getId() == -1) {
                    bottomView.setVisibility(View.GONE);
                }

                // The check mark follows membership of the item's id in the selected shelf ids.
                if (selectedBookShelfIds.contains(item.getId())) {
                    selectedImageView.setVisibility(View.VISIBLE);
                } else {
                    selectedImageView.setVisibility(View.GONE);
                }
            }

            return view;
        }
    }
    /**
     * This is a raw Comparator, so both elements must be Shelf or the casts throw
     * ClassCastException.
     */
    class PersonComparator implements Comparator {
        public int compare( final Object arg0, final Object arg1 ) {
            //参照型から本来の型にキャストします。
            final Shelf st0 = (Shelf) arg0;
            final Shelf st1 = (Shelf) arg1;

            //Indexの差を返します。
            //ここでは昇順にしています。
            //降順にしたい場合は、st0とst1を逆にします。
            return st0.getIndex() - st1.getIndex();
        }
    }


    public class BookIdComparator implements Comparator<TitleCarton> {
        @Override
        public int compare(TitleCarton obj1, TitleCarton obj2) {
            if (obj1.getId() < obj2.getId()) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    private static class ListItem {
        String name;
        boolean disabled;

        ListItem(String name, boolean disabled) {
            this.name = name;
            this.disabled = disabled;
        }
    }

    protected interface EditCallback {
        void onShelfEditModeStart();
        void onBookEditModeStart();
        void onEditModeEnd();

        void onShelfRegistered(ShelfWrapper shelfWrapper, int shelfIndex);

        void onShelfNameChanged(ShelfWrapper shelfWrapper, String shelfName);

        void onBookProfileEdited(BookWrapper bookWrapper);

        void onClearSelection();

        void onSelectedShelvesMoved(List<ShelfWrapper> selectedShelves, int destinationIndex);
        void onSelectedShelvesDeleted(List<ShelfWrapper> selectedShelves);
        void onSelectedShelvesSortBooks(List<ShelfWrapper> selectedShelves);

        void onSelectedBooksMoved(List<BookWrapper> selectedBooks, int destinationPosition, int shelfId);
        void onSelectedBooksDeleted(List<BookWrapper> selectedBooks);
        void onSelectedBooksSetDisplayMode(List<BookWrapper> arrayList,boolean isOpen);

        void onShelfCreatedFromSelectedBooks();
    }

    public static final class LibraryShelfSelectionEvent {
        public final int selectedCount;

        public LibraryShelfSelectionEvent(int selectedCount) {
            this.selectedCount = selectedCount;
        }
    }

    public static final class LibraryBookSelectionEvent {
        public final int selectedCount;

        public LibraryBookSelectionEvent(int selectedCount) {
            this.selectedCount = selectedCount;
        }
    }

    @Subscribe
    public void onLibrarySyncFinishedEvent(LibraryActivity.LibrarySyncFinishedEvent event) {
        Intent intent = this.getLibraryActivity().getIntent();
        // The lock is applied only when both flags are set. The secret lock flag is cleared on
        // both paths, so a pending lock request acts on one sync only.
        if (PropertyUtil.getSecretLockFlag() && PropertyUtil.isLibraryLockUsed() ) {
            // The lock is set only if the library is not already locked, so the event and the
            // toast fire only once.
            if ( !SecretBookShelfUtil.getLibraryIsLocked()) {
                // ロックON
                SecretBookShelfUtil.setLibraryIsLocked(true);
                Bus.getInstance().post(new LibraryActivity.SecretLibraryLockedEvent(true));

                Toast.makeText(getContext(),R.string.library_secret_set_locked,Toast.LENGTH_SHORT).show();
            }
            PropertyUtil.setSecretLockFlag(false);
            intent.putExtra("library_lock", 0);
        } else {
            PropertyUtil.setSecretLockFlag(false);
        }

        AsyncTaskCompat<Void, Void, Boolean> task = new AsyncTaskCompat<Void, Void, Boolean>(AsyncTaskCompat.ExecutorType.UserInterface) {
            @Override
            protected Boolean doInBackground(Void... voids) {
                if (HyBookDefine.FLAG_FIREBASE_ANALYTICS) {
                    long workBookCount = FirebaseAnalyticsUtil.getBoughtBookCount();
                    // The bought-book count is worked out only while the stored value is zero or
                    // less. Once a positive count is stored, later syncs skip the network query.
                    if (workBookCount <= 0) {
                        NativeMethod4Common nmc = NativeMethod4Common.instance;
                        // 購入済みの本の数を取得
                        long allBookCount = nmc.getCountByBoughtBook(null);
                        // プログラムIDから数える
                        SyncService syncService = new SyncService();
                        SyncBookInformation syncBookInformation = syncService.getSyncBookList(0, true,
                                0, 0, false, "", true, null);
                        long boughtBookCount = 0;
                        if (syncBookInformation.getProgramArray() != null && syncBookInformation.getProgramArray().length > 0) {
                            ProgramDetail[] pd = syncBookInformation.getProgramArray();
                            for (ProgramDetail detail : pd) {
                                // Only programs whose id is exactly 10 characters long are
                                // counted. Their number is added to the native bought-book count.
                                if (detail.getProgramId().length() == 10)
                                    boughtBookCount++;
                            }
                        }
                        FirebaseAnalyticsUtil.setBoughtBookCount(allBookCount + boughtBookCount);
                    }
                }
                // The result is always null and onPostExecute ignores it, so this task exists only
                // for its side effect.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
            }
        };
        task.executeParallel();
    }

    public static final class BookshelfNameChangedEvent {
        public final String name;

        public BookshelfNameChangedEvent(String name) {
            this.name = name;
        }
    }

    public static final class BookshelfBackgroundChangedEvent {
        public final Drawable background;

        public BookshelfBackgroundChangedEvent(@Nullable Drawable background) {
            this.background = background;
        }
    }

    public static final class OpenBottomSeriesRequest {
        public final BookWrapper book;

        public OpenBottomSeriesRequest(BookWrapper book) {
            this.book = book;
        }
    }

    public static final class LibraryBookDeleteEvent {

    }

    @Subscribe
    public void onBookshelfBackgroundChangedEvent(final BookshelfBackgroundChangedEvent event) {

    }

    public interface ReloadCallback {

        void onReloadCompleted(LibraryBaseShelfFragment shelfFragment, BookShelfWrapper bookShelf);
    }

    public interface SelectedAuthorCallback {
        void onSelectedAuthor(String author);
    }

    public interface SelectedBookShelfAndShelfCallback {
        void onSelectedBookShelfAndShelf(BookShelfWrapper selectedBookShelfWrapper, int defaultBookShelfIndex, String shelfTitle);
    }

    public interface SelectedBookShelfPositionCallback {
        void onSelectedBookShelfPosition(int position, String shelfTitle);
    }

    private @interface EditType {
        int BOOK = 0;
        int BOOK_SHELF = 1;
    }

    private @interface BookEdit {
        int MOVE = 0;
        int COVERMODE = 1;
        int COLLECT = 2;
        int REDOWNLOAD_THUMBNAIL = 3;
        int DELETE = 4;
        int DOWNLOAD = 5;
    }

    private @interface BookshelfMainEdit {
        int SHELF_SORT = 0;
        int SHELF_MOVE = 1;
        int SHELF_EDIT = 2;
        int SHELF_SETTING = 3;
    }
}
