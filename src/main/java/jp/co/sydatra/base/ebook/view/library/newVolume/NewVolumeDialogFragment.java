/*
 * Shows a dialog for one newly released volume: the cover, title, author and publisher come
 * straight from the NewVolumeBook argument, while the price, sample availability and wishlist
 * state arrive later from BookService. showNewVolumeDialogFragment packs the book into the
 * arguments, onCreateDialog reads it back, and onCreateView fills the static fields and starts
 * LoadNewVolumeBookDetailsTask. When that task returns, programDetail is stored and drives
 * setButtonDetail and analyzeItemDetail; until then the store, sample and wishlist buttons do
 * nothing, because each checks programDetail for null. Adding to or removing from the wishlist
 * goes through an optional confirmation dialog and an asynchronous request whose result switches
 * the visible card through toggleWishList.
 */
package jp.co.sydatra.base.ebook.view.library.newVolume;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;

import java.text.NumberFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.BaseActivity;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.NewVolumeDialogFragmentBinding;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.FileInformation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ItemDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Price;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.net.store.BookService;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleBookServiceListener;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.SampleActivity;
import jp.co.sydatra.base.ebook.view.library.LibraryDialogFragment;
import jp.co.sydatra.base.ebook.view.store.StoreActivity;

public class NewVolumeDialogFragment extends BaseDialogFragment {
    /**
     * Dialog type passed to BaseDialogFragment.show and matched in onCreateDialog; it is also the
     * key used to check whether such a dialog is already on screen.
     */
    private static final int TYPE_NEW_VOLUME_BOOKS = 1;
    private NewVolumeDialogFragmentBinding binding;

    /**
     * Argument key under which the NewVolumeBook parcelable travels from
     * showNewVolumeDialogFragment to onCreateFreeBooksDialog.
     */
    private static final String BOOK_NEW_VOLUME_BOOK = "book_new_volume_book";

    /**
     * Stays null until LoadNewVolumeBookDetailsTask delivers a non-null result; every click
     * handler that needs program data returns early while it is null.
     */
    private ProgramDetail programDetail;
    private NewVolumeBook newVolumeBook;
    /**
     * Held so that onDismiss can cancel a load that is still running; it is set to null once the
     * task finishes or is cancelled.
     */
    private LoadNewVolumeBookDetailsTask loadNewVolumeBookDetailsTask;

    /**
     * Minimum discount in whole percent for the "% OFF" text to be written; for example, a 20%
     * discount leaves the label text unset.
     */
    private static final int NEW_VOLUME_DISCOUNT_RATE_LOWER_LIMIT = 30;
    /**
     * Multiplier that turns the price-difference ratio into a percentage before integer division.
     */
    private static final int NEW_VOLUME_DISCOUNT_TO_PERCENT = 100;

    /**
     * A new fragment is built on each call but is shown only when no dialog of this type is
     * already showing, so repeated calls while it is open have no effect.
     */
    public static void showNewVolumeDialogFragment(NewVolumeBook newVolumeBook, FragmentManager manager) {
        Bundle args = new Bundle();
        args.putParcelable(BOOK_NEW_VOLUME_BOOK, newVolumeBook);

        NewVolumeDialogFragment fragment = new NewVolumeDialogFragment();
        if (!BaseDialogFragment.isShowingDialog(manager, TYPE_NEW_VOLUME_BOOKS)) {
            fragment.show(manager, TYPE_NEW_VOLUME_BOOKS, args, null);
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only the value TYPE_NEW_VOLUME_BOOKS builds this dialog; any other type falls back to
        // the base class's dialog and leaves newVolumeBook null.
        switch (getArguments().getInt("dialogType")) {
            case TYPE_NEW_VOLUME_BOOKS:
                return onCreateFreeBooksDialog();
            default:
                return super.onCreateDialog(savedInstanceState);
        }
    }

    /**
     * Builds a plain styled Dialog that closes on an outside touch, and reads the book argument
     * here; in DialogFragment the dialog is created before onCreateView runs, so setViewDetail can
     * already use newVolumeBook.
     */
    private Dialog onCreateFreeBooksDialog() {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.setCanceledOnTouchOutside(true);

        newVolumeBook = getArguments().getParcelable(BOOK_NEW_VOLUME_BOOK);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is inflated with the fragment's own inflater and is cleared in
        // onDestroyView; the asynchronous callbacks below depend on it still being set.
        binding = NewVolumeDialogFragmentBinding.inflate(getLayoutInflater());
        setViewDetail();

        // A logged-out user is sent back to the root screen through the hosting BaseActivity, and
        // the dialog closes.
        binding.newVolumeBookBtnLogin.setOnClickListener(v -> {
            ((BaseActivity) getActivity()).backToRoot(true);
            dismiss();
        });

        binding.newVolumeBookBtnGoStore.setOnClickListener(v -> {
            if (programDetail == null) {
                return;
            }

            // Opens the store for this program, using the id from the loaded details rather than
            // from the argument.
            Intent intent = new Intent(getContext(), StoreActivity.class);
            intent.putExtra("programId", programDetail.getProgramId());
            getContext().startActivity(intent);
            dismiss();
        });

        binding.newVolumeBookBtnGoSample.setOnClickListener(v -> {
            if (programDetail == null) {
                return;
            }

            // The sample screen receives the whole loaded ProgramDetail as well as its id.
            Intent intent = new Intent(getActivity(), SampleActivity.class);
            intent.putExtra("programId", programDetail.getProgramId());
            intent.putExtra("programDetail", programDetail);
            getActivity().startActivity(intent);
            dismiss();
        });

        binding.newVolumeBookClose.setOnClickListener(v -> {
            dismiss();
        });

        binding.newVolumeBookBtnAddWishlist.setOnClickListener(v -> {
            if (programDetail == null) {
                return;
            }
            // The button is disabled at once so repeated taps do not send duplicate requests.
            // toggleWishList enables it again after a successful change; a failure or cancel
            // enables it again as well.
            binding.newVolumeBookBtnAddWishlist.setEnabled(false);

            // Only item details of the iPhone/iPad store type are acted on; if several match, a
            // request is started for each.
            ItemDetail[] itemDetailArray = programDetail.getItemDetailArray();
            for (final ItemDetail itemDetail : itemDetailArray) {
                if (itemDetail.getItemType() == MetaDef.STORE_ITEM_TYPE.STORE_ITEM_IPHONEIPAD.getValue()) {

                    // The confirmation is skipped once the user has ticked its checkbox; whatever
                    // the checkbox shows when a button is pressed is saved as the new preference.
                    if (!PropertyUtil.isViewAddWishListDialog()) {
                        Bundle confirmArgs = new Bundle();
                        confirmArgs.putInt("titleId", -1);
                        confirmArgs.putInt("messageId", R.string.browse_dialog_add_wishlist_message);
                        new LibraryDialogFragment().show(getFragmentManager(), LibraryDialogFragment.TYPE_BOOK_INFO_CHECK, confirmArgs, new DialogListener() {
                            @Override
                            public void onClickDialog(BaseDialogFragment fragment, int buttonId) {
                                CheckBox checkBox = fragment.getDialog().findViewById(R.id.dialog_checkbox);
                                PropertyUtil.setViewAddWishListDialog(checkBox.isChecked());

                                showAddWishListDialog(itemDetail);
                            }

                            @Override
                            public void onCancelDialog(BaseDialogFragment fragment) {
                                // The view may already be gone when the confirmation is cancelled,
                                // hence the null check before re-enabling the button.
                                if (binding != null) {
                                    binding.newVolumeBookBtnAddWishlist.setEnabled(true);
                                }
                            }
                        });
                    } else {
                        showAddWishListDialog(itemDetail);
                    }
                }
            }


        });

        binding.newVolumeBookBtnAddedWishlist.setOnClickListener(v -> {
            if (programDetail == null) {
                return;
            }
            // Disabled at once for the same reason as the add button; a successful delete or a
            // cancel or failure enables it again.
            binding.newVolumeBookBtnAddedWishlist.setEnabled(false);

            ItemDetail[] itemDetailArray = programDetail.getItemDetailArray();
            for (final ItemDetail itemDetail : itemDetailArray) {
                if (itemDetail.getItemType() == MetaDef.STORE_ITEM_TYPE.STORE_ITEM_IPHONEIPAD.getValue()) {
                    // Mirrors the add flow but uses its own preference flag, so opting out of one
                    // confirmation does not silence the other.
                    if (!PropertyUtil.isViewDeleteWishListDialog()) {
                        Bundle confirmArgs = new Bundle();
                        confirmArgs.putInt("titleId", -1);
                        confirmArgs.putInt("messageId", R.string.browse_dialog_delete_wishlist_message);
                        new LibraryDialogFragment().show(getFragmentManager(), LibraryDialogFragment.TYPE_BOOK_INFO_CHECK, confirmArgs, new DialogListener() {
                            @Override
                            public void onClickDialog(BaseDialogFragment fragment, int buttonId) {
                                CheckBox checkBox = fragment.getDialog().findViewById(R.id.dialog_checkbox);
                                PropertyUtil.setViewDeleteWishListDialog(checkBox.isChecked());

                                showDeleteWishListDialog(itemDetail);
                            }

                            @Override
                            public void onCancelDialog(BaseDialogFragment fragment) {
                                if (binding != null) {
                                    binding.newVolumeBookBtnAddedWishlist.setEnabled(true);
                                }
                            }
                        });
                    } else {
                        showDeleteWishListDialog(itemDetail);
                    }
                }
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding lets late callbacks detect that the view is gone, through the
        // binding null checks in the failure and cancel paths.
        binding = null;
    }

    private void setViewDetail() {
        if (newVolumeBook == null) {
            return;
        }

        // The cover request carries the app's User-Agent header; the cover template shows until
        // the image loads, without a fade-in.
        GlideUrl glideUrl = new GlideUrl(
                newVolumeBook.thumbnailUrl,
                new LazyHeaders.Builder().addHeader("User-Agent", NetUtility.makeUserAgent()).build());
        Glide
                .with(getContext())
                .load(glideUrl)
                .apply((new RequestOptions().placeholder(R.drawable.cover_template)).dontAnimate())
                .into(binding.newVolumeBookItemCover);
        // The detail load starts before the text fields are filled; its result is delivered later,
        // on the main thread.
        startLoadProgram();

        // Logged-out users see a message and cautions explaining that logging in is needed to use
        // the wishlist.
        if (!isLogin()) {
            binding.newVolumeBookItemMessage.setVisibility(View.VISIBLE);
            binding.newVolumeBookItemMessage.setText(R.string.new_volume_dialog_item_message_add_wishlist);
            binding.newVolumeBookCautions.setVisibility(View.VISIBLE);
        }

        // Missing title, author or publisher fields show as empty text rather than failing.
        binding.newVolumeBookItemTitle.setText(defaultString(newVolumeBook.title));
        binding.newVolumeBookItemAuthor.setText(defaultString(newVolumeBook.author));
        binding.newVolumeBookItemPublisher.setText(defaultString(newVolumeBook.publisher));
    }

    private void startLoadProgram() {
        loadNewVolumeBookDetailsTask = new LoadNewVolumeBookDetailsTask();
        loadNewVolumeBookDetailsTask.execute();
    }

    /**
     * Sets up the action cards once program details exist: the sample card is decided
     * asynchronously, the store card is hidden while the store is stopped, and the login card
     * appears only when logged out.
     */
    private void setButtonDetail() {
        setSample();

        if (!PropertyUtil.isStoreStopped()) {
            binding.newVolumeBookCardGoStore.setVisibility(View.VISIBLE);
        }

        if (!isLogin()) {
            binding.newVolumeBookCardLogin.setVisibility(View.VISIBLE);
        }
    }

    private void setSample() {
        if (newVolumeBook == null) {
            return;
        }

        // Sample availability comes from a separate request keyed by the argument's program and
        // item ids, not by the loaded programDetail.
        BookService bookService = new BookService();
        bookService.getSampleFileUrlList(newVolumeBook.programId, newVolumeBook.itemId, new SimpleBookServiceListener() {
            @Override
            public void onGetSampleFileUrlList(List<FileInformation> sampleInfoList, int resultCode, String resultMessage, EventObject src) {
                // With no sample files the sample card keeps its layout default visibility.
                if (sampleInfoList == null || sampleInfoList.size() <= 0) {
                    return;
                }

                for (FileInformation sampleInfo : sampleInfoList) {
                    final String[] urlArray = sampleInfo.getUrlArray();
                    // A file without a URL array ends the whole callback, so any files after it
                    // are not examined.
                    if (urlArray == null) {
                        return;
                    }

                    // Show the sample button while leading URLs are present
                    for (String url : urlArray) {
                        if (url == null) {
                            break;
                        }

                        binding.newVolumeBookCardGoSample.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Fills in the price and wishlist state for each iPhone/iPad item; when several items match,
     * the last one's price and wishlist state remain on screen. The early returns leave the
     * "getting price" indicator visible.
     */
    private void analyzeItemDetail(final ItemDetail[] itemDetailArray) {
        if (getActivity() == null) {
            return;
        }

        if (programDetail == null) {
            return;
        }

        if (itemDetailArray == null || itemDetailArray.length <= 0) {
            return;
        }

        for (final ItemDetail itemDetail : itemDetailArray) {
            if (itemDetail.getItemType() == MetaDef.STORE_ITEM_TYPE.STORE_ITEM_IPHONEIPAD.getValue()) {
                makePrice(itemDetail);
                // programDetail is read again into a local before use, and the wishlist flag of
                // the whole program decides which card is shown.
                ProgramDetail programDetail = this.programDetail;
                if (programDetail != null) {
                    boolean newStatus = programDetail.isWishListFlag();
                    toggleWishList(itemDetail, newStatus);
                }
            }
        }

        // The price frame is revealed after the loop even when no item matched, in which case it
        // shows the layout defaults.
        binding.newVolumeBookItemGettingPrice.setVisibility(View.GONE);
        binding.newVolumeBookItemPriceFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Uses only the first Price entry. On sale, the normal price appears struck through in
     * parentheses next to the sale price; otherwise only the current price is shown, in the
     * secondary text colour, and the struck-through view and discount label are hidden.
     */
    private void makePrice(final ItemDetail itemDetail) {
        Price[] priceArray = itemDetail.getPriceArray();
        if (priceArray == null || priceArray.length <= 0) {
            return;
        }

        Price price = priceArray[0];
        // The tax flag is set on the price object before any of its amounts are read.
        price.setTaxFlag(true);

        if (price.isSalesFlag()) {
            final TextPaint tp = binding.newVolumeBookItemPrice.getPaint();
            tp.setAntiAlias(true);
            tp.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            // Example: normal price 1000 and sale price 650 give " (¥1,000) " in the
            // struck-through view and "¥650" as the discount price, with grouping following the
            // default locale.
            String priceStr = " (\u00a5" + formatNumber(price.getNormalPrice()) + ") ";
            String discountPrice = "\u00a5" + formatNumber(price.getYen());
            binding.newVolumeBookItemDiscountPrice.setText(discountPrice);
            binding.newVolumeBookItemDiscountPrice.setTextColor(ContextCompat.getColor(Application.getContext(), R.color.store_text_price));

            // The check for a positive normal price avoids dividing by zero. Example: (1000 - 650)
            // * 100 / 1000 = 35, which is at least 30, so "35% OFF" is written; (1000 - 667) * 100
            // / 1000 = 33 because integer division truncates.
            if (price.getNormalPrice() > 0) {
                int discountRate = (price.getNormalPrice() - price.getYen()) * NEW_VOLUME_DISCOUNT_TO_PERCENT / price.getNormalPrice();
                if (discountRate >= NEW_VOLUME_DISCOUNT_RATE_LOWER_LIMIT) {
                    String dripRate = formatNumber(discountRate) + "% OFF";
                    binding.newVolumeBookItemDiscountLabel.setText(dripRate);
                }
            }
            // The label is made visible on any sale, whether or not this call wrote a percentage
            // into it.
            binding.newVolumeBookItemDiscountLabel.setVisibility(View.VISIBLE);

            binding.newVolumeBookItemPrice.setText(priceStr);

        } else {
            String yenPrice = "\u00a5" + formatNumber(price.getYen());
            binding.newVolumeBookItemDiscountLabel.setVisibility(View.GONE);
            binding.newVolumeBookItemDiscountPrice.setText(yenPrice);
            binding.newVolumeBookItemDiscountPrice.setTextColor(ContextCompat.getColor(Application.getContext(), R.color.text_secondary));
            binding.newVolumeBookItemPrice.setVisibility(View.GONE);
        }
    }

    /**
     * Formats with the default locale's number format, so the digit grouping follows the device's
     * locale.
     */
    private String formatNumber(long number) {
        return new String(NumberFormat.getNumberInstance().format(number));
    }

    /**
     * A flag of true means the program is already on the wishlist, so the "added" card with its
     * enabled remove button is shown and the add card hidden; false shows the reverse. When there
     * is no activity, the user is logged out, or the item has been bought, neither card is
     * changed.
     */
    private void toggleWishList(ItemDetail itemDetail, boolean flag) {
        if (getActivity() == null) {
            return;
        }

        if (!isLogin()) {
            return;
        }

        if (itemDetail.isBoughtFlag()) {
            return;
        }

        if (!flag) {
            binding.newVolumeBookBtnAddWishlist.setEnabled(true);
            binding.newVolumeBookCardAddWishlist.setVisibility(View.VISIBLE);

            binding.newVolumeBookBtnAddedWishlist.setEnabled(false);
            binding.newVolumeBookCardAddedWishlist.setVisibility(View.GONE);

        } else {
            binding.newVolumeBookBtnAddWishlist.setEnabled(false);
            binding.newVolumeBookCardAddWishlist.setVisibility(View.GONE);

            binding.newVolumeBookBtnAddedWishlist.setEnabled(true);
            binding.newVolumeBookCardAddedWishlist.setVisibility(View.VISIBLE);
        }
    }

    private class LoadNewVolumeBookDetailsTask extends AsyncTask<Void, Void, ProgramDetail> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ProgramDetail doInBackground(Void... params) {
            BookService bookService = new BookService();
            return bookService.getProgramDetail(newVolumeBook.programId, newVolumeBook.itemId, null);
        }

        @Override
        protected void onPostExecute(ProgramDetail result) {
            // The field is cleared so that onDismiss will not try to cancel a task that has
            // already finished.
            loadNewVolumeBookDetailsTask.cancel(false);
            loadNewVolumeBookDetailsTask = null;

            // A failed load leaves the buttons unset and the "getting price" indicator still on
            // screen.
            if (result == null) {
                return;
            }

            programDetail = result;

            // 購入ボタンの初期設定
            setButtonDetail();

            // Buttons are set up before prices and wishlist state so that the sample request
            // starts as early as possible.
            ItemDetail[] itemDetailArray = programDetail.getItemDetailArray();
            analyzeItemDetail(itemDetailArray);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // cancel(false) does not interrupt the network call, but AsyncTask then skips
        // onPostExecute, so a dismissed dialog's views are not touched by the result.
        if (loadNewVolumeBookDetailsTask != null) {
            loadNewVolumeBookDetailsTask.cancel(false);
            loadNewVolumeBookDetailsTask = null;
        }

        super.onDismiss(dialog);
    }

    /**
     * Sends the add request at once, with no further dialog despite the name. On success it
     * records the time of the addition and switches to the "added" card; on failure it re-enables
     * the add button if the view still exists and shows an error alert.
     */
    private void showAddWishListDialog(final ItemDetail itemDetail) {
        BookService bookService = new BookService();
        bookService.addWishList(itemDetail.getItemId(), new SimpleBookServiceListener() {
            @Override
            public void onAddWishList(boolean result, int resultCode, String resultStr, EventObject src) {
                if (result) {
                    PropertyUtil.setAddWishListDate(new Date());
                    toggleWishList(itemDetail, true);
                } else {
                    if (binding != null) {
                        binding.newVolumeBookBtnAddWishlist.setEnabled(true);
                    }
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.browse_dialog_add_wishlist_message_failed)
                            .setPositiveButton(R.string.browse_dialog_ok, null)
                            .show();
                }
            }
        });
    }

    /**
     * Sends the remove request. On success it switches back to the add card; on failure it
     * re-enables the remove button, shows an error alert and logs the server's result text.
     */
    private void showDeleteWishListDialog(final ItemDetail itemDetail) {
        BookService bookService = new BookService();
        bookService.deleteWishList(itemDetail.getItemId(), new SimpleBookServiceListener() {
            @Override
            public void onDeleteWishList(boolean result, int resultCode, String resultStr, EventObject src) {
                if (result) {
                    toggleWishList(itemDetail, false);
                } else {
                    if (binding != null) {
                        binding.newVolumeBookBtnAddedWishlist.setEnabled(true);
                    }
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.new_volume_dialog_delete_wishlist_message_failed)
                            .setPositiveButton(R.string.new_volume_dialog_ok, null)
                            .show();
                    Log.e("recommend", "NewVolumeDialogFragment / onDeleteWishList: " + resultStr);
                }
            }
        });
    }

    /**
     * Logged in means the account utility does not report a logged-out state.
     */
    private boolean isLogin() {
        return !AccountUtil.isLoggedout();
    }

    private static String defaultString(String str) {
        return str == null ? "" : str;
    }
}
