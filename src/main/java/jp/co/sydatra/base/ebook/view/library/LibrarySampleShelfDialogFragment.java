/*
 * Shows a dialog for one sample-shelf book. The cover, title, author and publisher come from the
 * SampleBook passed in the arguments, while price, wishlist state and the store item id arrive
 * later from a background BookService program-detail load. The load's result first drives
 * setButtonDetail, which picks buttons by SampleDialogType, and then analyzeItemDetail, which
 * fills in price, cautions, wishlist buttons and itemId from the iPhone/iPad store item. Most
 * button handlers do nothing until that load has set programDetail, and the store and wishlist
 * ones also wait for itemId. Dismissing the dialog cancels a load that is still pending.
 */
package jp.co.sydatra.base.ebook.view.library;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import java.util.Date;
import java.util.EventObject;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.BaseActivity;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.BrowseDialogFragmentBinding;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ItemDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Price;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.net.store.BookService;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.FirebaseAnalyticsUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleBookServiceListener;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.SampleActivity;
import jp.co.sydatra.base.ebook.view.library.data.SampleBook;
import jp.co.sydatra.base.ebook.view.store.StoreActivity;

public class LibrarySampleShelfDialogFragment extends BaseDialogFragment {
    /**
     * These argument keys are written by showSampleDialogFragment and read back in
     * onCreateFreeBooksDialog. The type is stored as the enum's name() so that valueOf can restore
     * it.
     */
    public static final String SAMPLE_BOOK = "sample_book";
    public static final String SAMPLE_DIALOG_TYPE = "browse_dialog_type";
    // ダイアログの表示タイプ (立ち読み前/立ち読み後)
    public enum SampleDialogType {
        BEFORE_SAMPLE,
        AFTER_SAMPLE
    }

    /**
     * This dialog kind is passed to show and checked in onCreateDialog. Only this value builds the
     * sample-book dialog and loads sampleBook from the arguments.
     */
    public static final int TYPE_SAMPLE_BOOKS = 1;

    public static final int SAMPLE_DISCOUNT_TO_PERCENT = 100;  // 0.0 <= 1.0 を百分率にするため
    public static final int SAMPLE_DISCOUNT_RATE_LOWER_LIMIT = 30;  // 百分率でセール割引を表示するラインの下限

    /**
     * Only a default: onCreateFreeBooksDialog overwrites it from the arguments before any view is
     * built.
     */
    private SampleDialogType type = SampleDialogType.AFTER_SAMPLE;

    private SampleBook sampleBook;
    /**
     * Null until the background load succeeds, and every button handler except close and login
     * returns early while it is null.
     */
    private ProgramDetail programDetail;
    /**
     * Set by analyzeItemDetail to the id of the last iPhone/iPad item it sees. While it is null,
     * checkForeignTitleAndNotify blocks the store, series and wishlist buttons.
     */
    private String itemId; // 表示中の商品の itemId
    /**
     * Non-null only while a load is in flight; it is cleared in onPostExecute and in onDismiss.
     */
    private LoadSampleBookDetailsTask loadSampleBookDetailsTask;
    private boolean isLimitedFree = false; // 現在の商品が期間限定無料本かどうか (makePriceにより設定される)
    private BrowseDialogFragmentBinding binding;

    /**
     * The dialog is shown only when no TYPE_SAMPLE_BOOKS dialog is already showing in fm. The new
     * fragment is returned either way, so a caller may receive one that was never shown.
     */
    public static LibrarySampleShelfDialogFragment showSampleDialogFragment(SampleBook sampleBook, SampleDialogType type, FragmentManager fm) {
        Bundle args = new Bundle();
        args.putParcelable(SAMPLE_BOOK, sampleBook);
        args.putString(SAMPLE_DIALOG_TYPE, type.name());
        LibrarySampleShelfDialogFragment f = new LibrarySampleShelfDialogFragment();

        if (!isShowingDialog(fm, TYPE_SAMPLE_BOOKS)) {
            f.show(fm, TYPE_SAMPLE_BOOKS, args, null);
        }
        return f;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Any value other than TYPE_SAMPLE_BOOKS falls back to the base dialog and leaves
        // sampleBook null, so setViewDetail then fills in nothing.
        int type = getArguments().getInt("dialogType");

        if (type == TYPE_SAMPLE_BOOKS) {
            return onCreateFreeBooksDialog();
        } else {
            return super.onCreateDialog(savedInstanceState);
        }
    }

    @NonNull
    private Dialog onCreateFreeBooksDialog() {
        // No content view is set here. DialogFragment places the view returned by onCreateView
        // into this dialog, and since onCreateDialog runs first, sampleBook and type are ready by
        // the time setViewDetail uses them.
        Dialog sampleBooksDialog = new Dialog(getActivity(), R.style.CustomDialog);
        sampleBooksDialog.setCanceledOnTouchOutside(true);

        sampleBook = getArguments().getParcelable(SAMPLE_BOOK);
        // Throws if the argument is missing or is not a SampleDialogType name, so the arguments
        // must match the keys that showSampleDialogFragment writes.
        type = SampleDialogType.valueOf(getArguments().getString(SAMPLE_DIALOG_TYPE));
        return sampleBooksDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = BrowseDialogFragmentBinding.inflate(inflater, container, false);
        // This starts the program-detail load, so the handlers below may run before it finishes
        // and must cope with a null programDetail.
        setViewDetail();

        // Hands control to the host activity's backToRoot and then closes the dialog, which
        // requires the host to be a BaseActivity.
        binding.browseBookBtnLogin.setOnClickListener(view -> {
            ((BaseActivity) getActivity()).backToRoot(true);
            dismiss();
        });

        binding.browseBookBtnGoStore.setOnClickListener(view -> {
            if (programDetail == null) {
                return;
            }
            // Returns true both for foreign titles and while itemId is still unknown, so the store
            // opens only after analyzeItemDetail has run.
            if (checkForeignTitleAndNotify(itemId)) {
                return;
            }
            Intent intent = new Intent(getContext(), StoreActivity.class);
            intent.putExtra("programId", programDetail.getProgramId());
            intent.putExtra("from_browse", true);
            getContext().startActivity(intent);
            dismiss();
        });

        binding.browseBookBtnAddWishlist.setOnClickListener(view -> {
            if (programDetail == null) {
                return;
            }
            if (checkForeignTitleAndNotify(itemId)) {
                return;
            }
            FirebaseAnalyticsUtil.sendWishListLogEvent(getContext(), "bookshelfSampleBookShelf");
            // The button is disabled before the request. It is enabled again when the request ends
            // or the user cancels.
            binding.browseBookBtnAddWishlist.setEnabled(false);
            // Each item of the iPhone/iPad store type gets its own confirmation or request, and
            // other item types are skipped. If no item matches, the button stays disabled.
            ItemDetail[] itemDetailArray = programDetail.getItemDetailArray();
            for (ItemDetail itemDetail : itemDetailArray) {
                if (itemDetail.getItemType() == MetaDef.STORE_ITEM_TYPE.STORE_ITEM_IPHONEIPAD.getValue()) {
                    // The confirmation appears while the stored preference is false. Its checkbox
                    // value is then saved, so ticking it skips the dialog on later taps and goes
                    // straight to the request.
                    if (!PropertyUtil.isViewAddWishListDialog()) {
                        Bundle args = new Bundle();
                        args.putInt("titleId", -1);
                        args.putInt("messageId", R.string.browse_dialog_add_wishlist_message);
                        LibraryDialogFragment library = new LibraryDialogFragment();
                        library.show(getFragmentManager(), LibraryDialogFragment.TYPE_BOOK_INFO_CHECK, args, new DialogListener() {
                            @Override
                            public void onClickDialog(BaseDialogFragment f, int which) {
                                // Reads the checkbox from the confirmation dialog's own view. Any
                                // button counts as confirm here, because which is not inspected.
                                CheckBox checkBox =  f.getDialog().findViewById(R.id.dialog_checkbox);
                                PropertyUtil.setViewAddWishListDialog(checkBox.isChecked());
                                showAddWishListDialog(itemDetail);
                            }

                            @Override
                            public void onCancelDialog(BaseDialogFragment f) {
                                // Dismissing the confirmation without choosing re-enables the
                                // button that was disabled above.
                                binding.browseBookBtnAddWishlist.setEnabled(true);
                            }
                        });
                    } else {
                        showAddWishListDialog(itemDetail);
                    }
                }
            }
        });

        binding.browseBookBtnAddedWishlist.setOnClickListener(view -> {
            if (programDetail == null) {
                return;
            }
            if (checkForeignTitleAndNotify(itemId)) {
                return;
            }
            // Follows the same flow as adding, but uses the delete preference and the delete
            // request, and re-enables the added-state button on cancel.
            binding.browseBookBtnAddedWishlist.setEnabled(false);
            ItemDetail[] itemDetailArray = programDetail.getItemDetailArray();
            for (ItemDetail itemDetail : itemDetailArray) {
                if (itemDetail.getItemType() == MetaDef.STORE_ITEM_TYPE.STORE_ITEM_IPHONEIPAD.getValue()) {
                    if (!PropertyUtil.isViewDeleteWishListDialog()) {
                        Bundle args = new Bundle();
                        args.putInt("titleId", -1);
                        args.putInt("messageId", R.string.browse_dialog_delete_wishlist_message);
                        LibraryDialogFragment library = new LibraryDialogFragment();
                        library.show(getFragmentManager(), LibraryDialogFragment.TYPE_BOOK_INFO_CHECK, args, new DialogListener() {
                            @Override
                            public void onClickDialog(BaseDialogFragment f, int which) {
                                CheckBox checkBox =  f.getDialog().findViewById(R.id.dialog_checkbox);
                                PropertyUtil.setViewDeleteWishListDialog(checkBox.isChecked());
                                showDeleteWishListDialog(itemDetail);
                            }

                            @Override
                            public void onCancelDialog(BaseDialogFragment f) {
                                binding.browseBookBtnAddedWishlist.setEnabled(true);
                            }
                        });
                    } else {
                        showDeleteWishListDialog(itemDetail);
                    }
                }
            }
        });

        binding.browseBookBtnGoSerieslist.setOnClickListener(view -> {
            if (programDetail == null) {
                return;
            }
            if (checkForeignTitleAndNotify(itemId)) {
                return;
            }
            // Opens the store on the series list by titleId instead of on a single program.
            Intent intent = new Intent(getActivity(), StoreActivity.class);
            intent.putExtra("titleId_series", programDetail.getTitleId());
            intent.putExtra("from_browse", true);
            getActivity().startActivity(intent);
            dismiss();
        });

        // Unlike the store and wishlist actions, this one skips the foreign-title check, so
        // sampling works as soon as programDetail is loaded.
        binding.browseBookBtnGoSample.setOnClickListener(view -> {
            if (programDetail == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), SampleActivity.class);
            intent.putExtra("programId", programDetail.getProgramId());
            intent.putExtra("programDetail", programDetail);
            // Started through the host activity so the result goes to the activity, since this
            // dialog is dismissed right after.
            getActivity().startActivityForResult(intent, 71);
            dismiss();
        });

        binding.browseBookClose.setOnClickListener(view -> dismiss());
        return binding.getRoot();
    }

    /**
     * Fills in the parts known without the network and starts the detail load. The cover request
     * carries the app's User-Agent header through Glide's LazyHeaders.
     */
    private void setViewDetail() {
        if (sampleBook == null) {
            return;
        }
        LazyHeaders headers = new LazyHeaders.Builder()
                .addHeader("User-Agent", NetUtility.makeUserAgent())
                .build();
        GlideUrl result = new GlideUrl(sampleBook.getThumbnailUrl(), headers);

        Glide.with(getContext()).load(result).into(binding.browseBookItemCover);
        startLoadProgram();

        // defaultString turns missing fields into empty text instead of passing null to setText.
        binding.browseBookItemTitle.setText(defaultString(sampleBook.getTitle()));
        binding.browseBookItemAuthor.setText(defaultString(sampleBook.getAuthor()));
        binding.browseBookItemPublisher.setText(defaultString(sampleBook.getPublisher()));
    }

    /**
     * Fetches the ProgramDetail for the sample's program and item ids off the main thread.
     * onPostExecute runs setButtonDetail before analyzeItemDetail, so the button layout is set
     * before the prices fill in.
     */
    private class LoadSampleBookDetailsTask extends AsyncTaskCompat<Void, Void, ProgramDetail> {

        LoadSampleBookDetailsTask() {
            super(AsyncTaskCompat.ExecutorType.General);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ProgramDetail doInBackground(Void... params) {
            return new BookService().getProgramDetail(sampleBook.getProgramId(), sampleBook.getItemId(), null);
        }

        @Override
        protected void onPostExecute(ProgramDetail result) {
            // Clears the shared reference so that onDismiss does not try to cancel a task that has
            // already finished.
            loadSampleBookDetailsTask.cancel(false);
            loadSampleBookDetailsTask = null;

            // A failed load leaves programDetail null, so the buttons that check it stay inert and
            // the getting-price view is never swapped for the price frame.
            if (result == null) {
                return;
            }

            programDetail = result;
            setButtonDetail();

            ItemDetail[] itemDetails = programDetail.getItemDetailArray();
            analyzeItemDetail(itemDetails);
        }
    }

    private void startLoadProgram() {
        loadSampleBookDetailsTask = new LoadSampleBookDetailsTask();
        loadSampleBookDetailsTask.executeParallel();
    }

    private static String defaultString(String str) {
        return str == null ? "" : str;
    }

    /**
     * 洋書タイトルの場合はトーストで通知する
     * @return trueの場合は停止
     */
    private boolean checkForeignTitleAndNotify(String itemId) {
        // A null id means the item details are not known yet. Returning true blocks the action
        // silently, with no toast.
        if (itemId == null) {
            return true;
        }
        // Items whose id starts with this prefix are treated as foreign titles: a short toast is
        // shown and the caller stops.
        if (itemId.startsWith("ID-EY")) {
            Toast.makeText(getActivity(), R.string.sample_shelf_foreign_titles_message, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    // 書籍の注意書きを出す
    private void setCautions(ItemDetail itemDetail) {
        // Like makePrice, this looks only at the first price entry. A sale price shows the
        // special-price caution text and the cautions block.
        Price[] priceArray = itemDetail.getPriceArray();
        if (priceArray != null && priceArray.length > 0) {
            if (priceArray[0].isSalesFlag()) {
                binding.browseBookItemMessage.setVisibility(View.VISIBLE);
                binding.browseBookItemMessage.setText(R.string.browse_dialog_item_message_special_price_caution);
                binding.browseBookCautions.setVisibility(View.VISIBLE);
            }
        }
    }

    // ボタンの表示設定
    private void setButtonDetail() {
        // Picks the type-specific buttons first. The store card is then added only while the store
        // is running and the member is not a FOREIGN account, and the login card only when logged
        // out. Nothing here hides a card; it only makes more cards visible.
        switch (type) {
            case BEFORE_SAMPLE:
                setTypeBefore();
                break;
            case AFTER_SAMPLE:
                setTypeAfter();
                break;
        }

        if (!PropertyUtil.isStoreStopped() &&
                PropertyUtil.getMemberAccountType() != LoginService.MemberType.FOREIGN.getInt()) {
            binding.browseBookCardGoStore.setVisibility(View.VISIBLE);
        }

        if (!isLogin()) {
            binding.browseBookCardLogin.setVisibility(View.VISIBLE);
        }
    }

    // 立ち読み前のボタン表示設定
    private void setTypeBefore() {
        if (sampleBook == null) {
            return;
        }

        // The sample button appears only when the book has a sample.
        if (sampleBook.getSampleFlag()) {
            binding.browseBookCardGoSample.setVisibility(View.VISIBLE);
        }
    }

    // 立ち読み後のボタン表示設定
    private void setTypeAfter() {
        if (!PropertyUtil.isStoreStopped()) {
            binding.browseBookCardGoSerieslist.setVisibility(View.VISIBLE);
        }

        // isLimitedFree is set by makePrice, which runs after this on the first load, so makePrice
        // also sets the free label itself.
        if (isLimitedFree) {
            binding.browseBookBtnGoStore.setText(R.string.browse_dialog_go_store_free);
        }
    }

    /**
     * Returns early when the fragment is detached, when details are missing or when the array is
     * empty, leaving the getting-price view shown. Otherwise each iPhone/iPad item fills in price,
     * cautions and wishlist state, and the last one processed sets itemId.
     */
    private void analyzeItemDetail(ItemDetail[] itemDetailArray) {
        if (getActivity() == null) {
            return;
        }
        if (programDetail == null) {
            return;
        }
        if (itemDetailArray == null || itemDetailArray.length <= 0) {
            return;
        }
        for (ItemDetail itemDetail : itemDetailArray) {
            if (itemDetail.getItemType() == MetaDef.STORE_ITEM_TYPE.STORE_ITEM_IPHONEIPAD.getValue()) {
                makePrice(itemDetail);
                setCautions(itemDetail);
                if (programDetail != null) {
                    toggleWishList(itemDetail, programDetail.isWishListFlag());
                }
                itemId = itemDetail.getItemId();
            }
        }
        // Swaps the loading view for the price frame once the array is non-empty, even if no item
        // matched the iPhone/iPad type.
        binding.browseBookItemGettingPrice.setVisibility(View.GONE);
        binding.browseBookItemPriceFrame.setVisibility(View.VISIBLE);
    }

    private void makePrice(ItemDetail itemDetail) {
        Price[] priceArray = itemDetail.getPriceArray();
        if (priceArray != null && priceArray.length > 0) {
            // 特価の場合とそれ以外とで表示を分ける
            Price price = priceArray[0];
            String priceStr;
            String discountStr;
            if (price.isSalesFlag()) {
                TextPaint tp = binding.browseBookItemPrice.getPaint();
                tp.setAntiAlias(true);
                tp.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                priceStr = " (\u00a5" + StoreActivity.formatNumber(price.getNormalPrice()) + ") ";
                discountStr = "\u00a5" + StoreActivity.formatNumber(price.getYen());
                binding.browseBookItemDiscountPrice.setText(discountStr);
                binding.browseBookItemDiscountPrice.setTextColor(
                        ContextCompat.getColor(Application.getContext(), R.color.store_text_price));
                // 割引率計算
                // 通常価格が0の場合は0除算を避けるため割引率を計算しない
                if (price.getNormalPrice() > 0) {
                    // Integer percentage, rounded down. Normal 1000 and yen 650 give 350*100/1000
                    // = 35, shown as "35% OFF". Normal 1000 and yen 800 give 20, which is below
                    // the limit of 30, so no text is set.
                    int sale = (price.getNormalPrice() - price.getYen()) * SAMPLE_DISCOUNT_TO_PERCENT / price.getNormalPrice();
                    if (sale >= SAMPLE_DISCOUNT_RATE_LOWER_LIMIT) {
                        String discount = StoreActivity.formatNumber(sale) + "% OFF";
                        binding.browseBookItemDiscountLabel.setText(discount);
                    }
                }
                // The label is made visible whether or not a percentage was set above, so for a
                // small discount or a zero normal price it keeps whatever text it already had.
                binding.browseBookItemDiscountLabel.setVisibility(View.VISIBLE);
                binding.browseBookItemPrice.setText(priceStr);

                // A sale with a positive normal price and a current price of zero marks the item
                // as free for a limited period, which also relabels the store button.
                if (price.getNormalPrice() > 0 && price.getYen() == 0) {
                    isLimitedFree = true; // 期間限定無料本
                    binding.browseBookBtnGoStore.setText(R.string.browse_dialog_go_store_free);
                }
            } else {
                priceStr = "\u00a5" + StoreActivity.formatNumber(price.getYen());
                binding.browseBookItemDiscountLabel.setVisibility(View.GONE);
                binding.browseBookItemDiscountPrice.setText(priceStr);
                binding.browseBookItemDiscountPrice.setTextColor(
                        ContextCompat.getColor(Application.getContext(), R.color.text_secondary));
                binding.browseBookItemPrice.setVisibility(View.GONE);
            }
        }
    }

    // ウィッシュリスト追加削除ボタンの活性/非活性
    private void toggleWishList(ItemDetail itemDetail, boolean wishList) {
        if (getActivity() == null) {
            return;
        }
        // Nothing changes when the user is logged out or has already bought the item, so both
        // wishlist cards keep their earlier visibility. Otherwise exactly one of the add and added
        // cards is shown and enabled.
        boolean isLogin = isLogin();
        if (isLogin && !itemDetail.isBoughtFlag()) {
            if (!wishList) {
                binding.browseBookBtnAddWishlist.setEnabled(true);
                binding.browseBookCardAddWishlist.setVisibility(View.VISIBLE);
                binding.browseBookBtnAddedWishlist.setEnabled(false);
                binding.browseBookCardAddedWishlist.setVisibility(View.GONE);
            } else {
                binding.browseBookBtnAddWishlist.setEnabled(false);
                binding.browseBookCardAddWishlist.setVisibility(View.GONE);
                binding.browseBookBtnAddedWishlist.setEnabled(true);
                binding.browseBookCardAddedWishlist.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Requests cancellation of a load that is still pending and drops the reference before the
        // base dismiss runs.
        if (loadSampleBookDetailsTask != null) {
            loadSampleBookDetailsTask.cancel(false);
            loadSampleBookDetailsTask = null;
        }
        super.onDismiss(dialog);
    }

    /**
     * Sends the add request right away. On success it stores the date and flips the buttons to the
     * added state; on failure it re-enables the add button and shows an alert.
     */
    private void showAddWishListDialog(ItemDetail itemDetail) {
        BookService bookService = new BookService();
        bookService.addWishList(itemDetail.getItemId(), new SimpleBookServiceListener() {
            @Override
            public void onAddWishList(boolean isSuccess, int statusCode, String errorMessage, EventObject eventData) {
                if (isSuccess) {
                    PropertyUtil.setAddWishListDate(new Date());
                    toggleWishList(itemDetail, true);
                } else {
                    binding.browseBookBtnAddWishlist.setEnabled(true);
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.browse_dialog_add_wishlist_message_failed)
                            .setPositiveButton(R.string.browse_dialog_ok, null)
                            .show();
                }
            }
        });
    }

    /**
     * Mirrors the add path but stores no date. Success flips back to the add button; failure
     * re-enables the added button and shows an alert.
     */
    private void showDeleteWishListDialog(ItemDetail itemDetail) {
        BookService bookService = new BookService();
        bookService.deleteWishList(itemDetail.getItemId(), new SimpleBookServiceListener() {
            @Override
            public void onDeleteWishList(boolean isSuccess, int statusCode, String errorMessage, EventObject eventData) {
                if (isSuccess) {
                    toggleWishList(itemDetail, false);
                } else  {
                    binding.browseBookBtnAddedWishlist.setEnabled(true);
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.new_volume_dialog_delete_wishlist_message_failed)
                            .setPositiveButton(R.string.new_volume_dialog_ok, null)
                            .show();
                }
            }
        });
    }

    /**
     * Logged in means AccountUtil does not report a logged-out state. This drives the login card
     * and whether the wishlist buttons are shown.
     */
    private boolean isLogin() {
        return !AccountUtil.isLoggedout();
    }
}
