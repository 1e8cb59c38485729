/*
 * Builds the left side menu and fills its header with up to three recently read books, each shown
 * as a circular thumbnail that opens the viewer when tapped. onCreateView inflates the layout and
 * header holder and wires the settings and help buttons. onActivityCreated hides the book slots,
 * and onResume calls update, which refills them from getLastBooks and records each book id's slot
 * in mLeftMenuThumbnailBookIds. A downloader listener, registered in onStart and removed in
 * onStop, uses that map to load a thumbnail into its slot once the thumbnail's download finishes.
 */
package jp.co.sydatra.base.ebook.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.BaseLeftMenuBinding;
import jp.co.sydatra.base.ebook.databinding.LeftMenuHeaderBinding;
import jp.co.sydatra.base.ebook.download.HttpDownloaderProxy;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Viewer;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.viewerinformation.LeftMenuThumbnail;
import jp.co.sydatra.base.ebook.net.library.RegetThumbnailService;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;
import jp.co.sydatra.base.ebook.view.page.ViewerActivity;
import jp.co.sydatra.base.ebook.view.preference.PreferenceActivity;
import jp.co.sydatra.base.ebook.view.util.ShowHtmlDialogAndSendMail;

public abstract class BaseLeftMenuFragment extends BaseSideMenuFragment implements View.OnClickListener {

    protected BaseLeftMenuBinding binding;
    /**
     * When the isLastBookVisible argument sets this to false, update, openBook and getLastBooks
     * all return early, so the slots stay hidden and no book can be opened.
     */
    protected boolean mLastBookVisible = true;
    private boolean mLogoutEnable = true;
    protected HeaderViewHolder mHeaderViewHolder = null;
    /**
     * Maps a book id to its slot index 0 to 2 in HeaderViewHolder.currentBooks. Each update
     * rebuilds it, and the download listener reads it to find the slot for a finished thumbnail.
     * If a book id appears twice, only its last slot is kept.
     */
    private Map<Integer, Integer> mLeftMenuThumbnailBookIds = new HashMap<Integer, Integer>();

    /**
     * Kept so that the same instance can be removed from the shared downloader in onStart and
     * onStop.
     */
    private HttpDownloaderProxy.HttpDownloaderProxyListener mDownloaderListener = null;

    /**
     * Only finishDownload does any work; errors and progress leave the header unchanged.
     */
    private HttpDownloaderProxy.HttpDownloaderProxyListener createDownloadListener() {
        return new HttpDownloaderProxy.HttpDownloaderProxyListener() {
            @Override
            public void errorDownload(int dlType, int bookId, long totalBytes, long currentBytes, int errorCode,
                                      String saveFullFilepath) {
            }

            @Override
            public void finishDownload(int dlType, int bookId, long totalBytes, long currentBytes, String saveFullFilepath) {
                // サムネイルのダウンロード完了時のみ
                if (dlType == 2) {
                    if (mLeftMenuThumbnailBookIds != null && !mLeftMenuThumbnailBookIds.isEmpty()) {
                        // The lookup reads a copy taken now rather than the field, which update
                        // replaces.
                        Map<Integer, Integer> temp = new HashMap<Integer, Integer>(mLeftMenuThumbnailBookIds);
                        if (temp.containsKey(bookId)) {
                            // The stored index picks the ImageView. For example, if update put
                            // book 57 in slot 1, a finished download for book 57 loads that book's
                            // thumbnail path into currentBooks[1] as a circle crop.
                            int index = temp.get(bookId);
                            final Book book = (Book) NativeMethod4Library.instance.getBookInformation(bookId, null);
                            Glide.with(BaseLeftMenuFragment.this.getContext())
                                    .load(book.getThumbnailPath())
                                    .circleCrop()
                                    .into(mHeaderViewHolder.currentBooks[index]);
                        }
                    }
                }
            }

            @Override
            public void downloading(int dlType, int bookId, long totalBytes, long currentBytes,
                                    String saveFullFilepath) {
            }

            @Override
            public void startDownload(int dlType, int bookId, long totalBytes, long currentBytes, String saveFullFilepath) {
            }
        };
    }

    /**
     * Holds the three thumbnail views in a fixed order, so slot i matches entry i of
     * getLastBooks(3).
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final LeftMenuHeaderBinding binding;
        public ImageView[] currentBooks;

        public HeaderViewHolder(final LeftMenuHeaderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

            this.currentBooks = new ImageView[3];
            this.currentBooks[0] = binding.imageCurrentBook;
            this.currentBooks[1] = binding.imageCurrentBook2;
            this.currentBooks[2] = binding.imageCurrentBook3;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = BaseLeftMenuBinding.inflate(inflater, container, false);

        // With the simple bookshelf flag set, the settings button is hidden, although its badges
        // and click listener are still bound below.
        if (HyBookDefine.SIMPLE_BOOKSHELF) {
            binding.buttonMenuSettings.setVisibility(View.GONE);
        }

        binding.baseLeftMenuRecyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        mHeaderViewHolder = new HeaderViewHolder(LeftMenuHeaderBinding.inflate(inflater, binding.baseLeftMenuRecyclerview, false));
        BadgeManager.onBindDotBadge(this.getContext(), BadgeManager.BadgePlaceType_3_0_0.LEFTMENU_SECRET, binding.buttonMenuSettings);
        BadgeManager.onBindDotBadge(this.getContext(), BadgeManager.BadgePlaceType_3_4_0.LEFTMENU_SETTING_SCREEN_SELECTION, binding.buttonMenuSettings);

        // Assumes the header background drawable is a BitmapDrawable; its bitmap feeds the palette
        // that colours the app bar.
        Bitmap bitmap = ((BitmapDrawable) mHeaderViewHolder.binding.leftmenuImageBackground.getDrawable()).getBitmap();
        if (bitmap != null) {
            Palette.Builder builder = new Palette.Builder(bitmap);
            // Palette generation is asynchronous, so the callback can arrive after onDestroyView
            // has set binding to null; the guard below drops the result in that case.
            builder.generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    if (binding == null || palette == null || binding.leftMenuAppbarlayout == null) {
                        return;
                    }
                    // 抽出可能な場合 >Vibrant Swatch > Muted Swatch > appcolor
                    Palette.Swatch swatch = palette.getVibrantSwatch();
                    if (swatch != null) {
                        binding.leftMenuAppbarlayout.setBackgroundColor(swatch.getRgb());
                    } else {
                        swatch = palette.getMutedSwatch();
                        if (swatch != null) {
                            binding.leftMenuAppbarlayout.setBackgroundColor(swatch.getRgb());
                        } else {
                            binding.leftMenuAppbarlayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.appcolor));
                        }
                    }
                }
            });
        }
        binding.buttonMenuSettings.setOnClickListener((v) -> {
            BadgeManager.unBindBadge(BadgeManager.BadgePlaceType_3_4_0.LEFTMENU_SETTING_SCREEN_SELECTION);
            showSettingView(false, false);
        });
        binding.buttonMenuHelp.setOnClickListener((v) -> {
            // The popup is rebuilt on each tap. When PropertyUtil.isOEM() is true, the inquiry
            // item is hidden.
            PopupMenu menu = new PopupMenu(getActivity(), v);
            menu.inflate(R.menu.base_leftmenu_header_help);
            if (PropertyUtil.isOEM()) {
                menu.getMenu().findItem(R.id.library_leftmenu_header_inquiry).setVisible(false);
            }
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Only the online help branch returns true; the tutorial and inquiry branches
                    // fall through to return false.
                    if (item.getItemId() == R.id.library_leftmenu_header_tutorial) {
                        startTutorial();
                    } else if (item.getItemId() == R.id.library_leftmenu_header_onlinehelp) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.online_help_url)));
                        startActivity(intent);
                        return true;
                    } else if (item.getItemId() == R.id.library_leftmenu_header_inquiry) {
                        showInquiryDialog();
                    }
                    return false;
                }
            });
            menu.show();

        });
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

        // When the argument is present, it overrides the default of true before update runs from
        // onResume.
        if (getArguments() != null && getArguments().containsKey("isLastBookVisible")) {
            mLastBookVisible = getArguments().getBoolean("isLastBookVisible");
        }

        // Keeps the go-to-viewer layout and all three slots hidden until update decides which
        // slots have books.
        mHeaderViewHolder.binding.layoutGoViewer.setVisibility(View.INVISIBLE);
        for (ImageView currentBook : mHeaderViewHolder.currentBooks) {
            currentBook.setVisibility(View.INVISIBLE);
        }
    }

    protected void resizeFrontView() {
        // The 8 dp elevation is converted to pixels for the current display.
        binding.leftMenuRelativelayout.setElevation(DisplayUtil.getPixelIntForDP(8.0F));
    }

    /**
     * Moves the menu below a status bar of the given pixel height while the header artwork extends
     * behind the bar. For a height of 24, the container gets a top margin of 24 and the app bar
     * spacer becomes 24 tall. The header gets a top padding of 24, and the three background views
     * get a top margin of -24, so they start 24 pixels above the header content.
     */
    protected void resizeByStatusBar(int heightStatusBar) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) binding.leftMenuRelativelayout.getLayoutParams();
        params.setMargins(0, heightStatusBar, 0, 0);
        binding.leftMenuRelativelayout.setLayoutParams(params);

        // appbarのStatus Bar分の余白を入れる
        ViewGroup.LayoutParams spaceParams = binding.leftMenuActionbarHeightSpace.getLayoutParams();
        spaceParams.height = heightStatusBar;
        binding.leftMenuActionbarHeightSpace.setLayoutParams(spaceParams);

        // ヘッダ部分の背景布をStatus Bar分上にずらす
        mHeaderViewHolder.binding.leftMenuHeaderRelativelayout.setPadding(0, heightStatusBar, 0, 0);
        ViewGroup.MarginLayoutParams backgroundParams = (ViewGroup.MarginLayoutParams) mHeaderViewHolder.binding.leftmenuImageBackground.getLayoutParams();
        backgroundParams.setMargins(0, -heightStatusBar, 0, 0);
        mHeaderViewHolder.binding.leftmenuImageBackground.setLayoutParams(backgroundParams);
        ViewGroup.MarginLayoutParams leftMenuBackgroundParams = (ViewGroup.MarginLayoutParams) mHeaderViewHolder.itemView.findViewById(R.id.leftmenu_background).getLayoutParams();
        leftMenuBackgroundParams.setMargins(0, -heightStatusBar, 0, 0);
        mHeaderViewHolder.itemView.findViewById(R.id.leftmenu_background).setLayoutParams(leftMenuBackgroundParams);

        ViewGroup.MarginLayoutParams bookImageParams = (ViewGroup.MarginLayoutParams) mHeaderViewHolder.itemView.findViewById(R.id.leftmenu_image_shadow).getLayoutParams();
        bookImageParams.setMargins(0, -heightStatusBar, 0, 0);
        mHeaderViewHolder.itemView.findViewById(R.id.leftmenu_image_shadow).setLayoutParams(bookImageParams);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void bindHeaderViewHolder(HeaderViewHolder holder) {
        // Shows the stored loginId; the OEM flag is passed to ViewUtil.setViewHidden for this
        // view.
        HashMap<String, String> loginInfo = PropertyUtil.getLoginInformation();
        holder.binding.leftmenuTextAccountName.setText(loginInfo.get("loginId"));
        ViewUtil.setViewHidden(holder.binding.leftmenuTextAccountName, PropertyUtil.isOEM());
    }

    abstract public void startTutorial();

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Removes any listener left from an earlier start before registering a new one, so this
        // fragment keeps at most one listener on the downloader.
        if (mDownloaderListener != null) {
            Application.getDownloader().removeDownloaderListener(mDownloaderListener);
        }
        mDownloaderListener = createDownloadListener();
        Application.getDownloader().addDownloaderListener(mDownloaderListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The field is not cleared here; the next onStart removes the same instance again before
        // adding a new one.
        if (mDownloaderListener != null) {
            Application.getDownloader().removeDownloaderListener(mDownloaderListener);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Launches through the hosting activity's startActivityForResult with request code 40, so the
     * result goes to the activity's onActivityResult and not to this fragment.
     */
    public void showSettingView(boolean isViewer, boolean is_open_inquiry_about_ebook) {
        Intent intent = new Intent(getActivity(), PreferenceActivity.class);
        intent.putExtra("logoutEnable", mLogoutEnable);
        intent.putExtra("isViewer", isViewer);
        intent.putExtra("is_open_inquiry_about_ebook", is_open_inquiry_about_ebook);
        getActivity().startActivityForResult(intent, 40);
    }

    private void showInquiryDialog() {
        // Offers two inquiry choices in a list dialog. The personal information text is read once
        // here and is shown for either choice.
        String[] items = {getString(R.string.inquiry_about_ebook), getString(R.string.inquiry_about_paperbook)};
        final String personalInfo = HyBookDefine.getPersonalInfo();
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.library_leftmenu_header_inquiry_choice));
        args.putStringArray("stringArray", items);
        BaseDialogFragment baseDialogFragment = new BaseDialogFragment();
        baseDialogFragment.show(getFragmentManager(), BaseDialogFragment.TYPE_LIST, args, new BaseDialogFragment.DialogListener() {
            @Override
            public void onClickDialog(BaseDialogFragment dialog, int which) {
                // Index 0 is the e-book item; any other index uses the second mail address and
                // subject.
                if (which == 0) {
                    ShowHtmlDialogAndSendMail.showHtmlDialog(getActivity(),
                            R.string.preference_general_personalinfo,
                            personalInfo,
                            getString(R.string.email_address_call_center),
                            getString(R.string.preference_general_inquiry_about_ebook));
                } else {
                    ShowHtmlDialogAndSendMail.showHtmlDialog(getActivity(),
                            R.string.preference_general_personalinfo,
                            personalInfo,
                            getString(R.string.email_address_call_center_ecommerce),
                            getString(R.string.preference_general_inquiry_about_paperbook));
                }
            }

            @Override
            public void onCancelDialog(BaseDialogFragment dialog) {
            }
        });
    }

    /**
     * Synchronized so that two refreshes cannot interleave their clearing and filling of the
     * slots. Every slot is first cleared and hidden, then each returned entry fills the slot with
     * the same index.
     */
    public synchronized void update() {
        if (!mLastBookVisible) {
            return;
        }

        mHeaderViewHolder.binding.layoutGoViewer.setVisibility(View.INVISIBLE);
        for (ImageView currentBook : mHeaderViewHolder.currentBooks) {
            currentBook.setImageBitmap(null);
            currentBook.setVisibility(View.INVISIBLE);
        }

        LeftMenuThumbnail[] leftMenuThumbnails = getLastBooks(3);
        // A null result leaves every slot cleared and hidden.
        if (leftMenuThumbnails == null) {
            return;
        }

        // The new map replaces the old one, so ids from the previous refresh no longer send
        // finished downloads to a slot.
        mLeftMenuThumbnailBookIds = new HashMap<Integer, Integer>();

        for (int i = 0; i < leftMenuThumbnails.length; ++i) {
            final LeftMenuThumbnail leftMenuThumbnail = leftMenuThumbnails[i];
            // A null entry keeps bookId at 0, which keeps its slot invisible below.
            int bookId = 0;
            if (leftMenuThumbnail != null) {
                bookId = leftMenuThumbnail.getBook_id();
                mLeftMenuThumbnailBookIds.put(bookId, i);
                mHeaderViewHolder.currentBooks[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openBook(leftMenuThumbnail.getBook_id());
                    }
                });

                if (!(leftMenuThumbnail.getThumbnailpath() == null || leftMenuThumbnail.getThumbnailpath().isEmpty())) {
                    Glide.with(getContext())
                            .load(leftMenuThumbnail.getThumbnailpath())
                            .circleCrop()
                            .into(mHeaderViewHolder.currentBooks[i]);
                } else {
                    // With no stored path and a network connection, a refetch is requested; the
                    // slot stays empty until the download listener finds this book id in the map.
                    if (NetworkUtil.isNetworkConnected()) {
                        RegetThumbnailService regetThumbnailService = new RegetThumbnailService();
                        regetThumbnailService.regetErrorThumbnail(bookId);
                    }
                }
            } else {
                mHeaderViewHolder.currentBooks[i].setImageBitmap(null);
            }
            // The go-to-viewer layout follows only entry 0. For example, entries [12, null, 30]
            // show the layout and slots 0 and 2.
            if (i == 0) {
                mHeaderViewHolder.binding.layoutGoViewer.setVisibility(bookId > 0 ? View.VISIBLE : View.INVISIBLE);
            }
            mHeaderViewHolder.currentBooks[i].setVisibility(bookId > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Uses the first file path returned by the native viewer layer as the intent data. If there is
     * no path, nothing is launched and the auto-start count is left unchanged.
     */
    protected void openBook(int book_id) {
        if (!mLastBookVisible) {
            return;
        }
        Intent intent = new Intent(getActivity().getApplicationContext(), ViewerActivity.class);
        intent.putExtra("bookId", book_id);
        String[] fullFilePaths = (String[]) NativeMethod4Viewer.instance.getFilePath(book_id, false, null);
        if (fullFilePaths == null || fullFilePaths.length <= 0) {
            return;
        }

        PropertyUtil.setAutoStartedViewerCount(0);

        Uri uri = Uri.fromFile(new File(fullFilePaths[0]));
        intent.setData(uri);
        getActivity().startActivity(intent);
    }

    /**
     * Asks the native layer for up to maxCount thumbnails, passing the secret bookshelf lock
     * state, and trims any longer result. With maxCount 3, five entries become the first three,
     * while two entries are returned as they are, which leaves slot 2 hidden in update.
     */
    protected LeftMenuThumbnail[] getLastBooks(int maxCount) {
        if (!mLastBookVisible) {
            return null;
        }
        LeftMenuThumbnail[] leftMenuThumbnails = (LeftMenuThumbnail[])
                NativeMethod4Viewer.instance.getLeftMenuThumbnailArray(maxCount, SecretBookShelfUtil.getLibraryIsLocked(), false, null);
        if (leftMenuThumbnails == null) {
            return null;
        }
        return leftMenuThumbnails.length >= maxCount ? Arrays.copyOf(leftMenuThumbnails, maxCount) : leftMenuThumbnails;
    }

    protected void setLogoutEnable(boolean logoutEnable) {
        mLogoutEnable = logoutEnable;
    }
}
