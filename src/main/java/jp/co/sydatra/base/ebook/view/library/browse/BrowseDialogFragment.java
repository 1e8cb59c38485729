/*
 * Shows a dialog for one recommended book, then loads that book's store details in the background
 * and fills in price, sale or free period, and action buttons. showBrowseDialogFragment packs the
 * book, content kind, dialog kind, category name and fragment kind into the arguments.
 * onCreateFreeBooksDialog copies them into fields, and that happens before onCreateView because a
 * DialogFragment builds its Dialog first. onCreateView binds the layout and calls setViewDetail,
 * which fills the static text and starts LoadBrowseBookDetailsTask. When that task succeeds it
 * stores programDetail, and setButtonDetail and analyzeItemDetail reveal cards and prices. Button
 * handlers do nothing until programDetail is set, and async callbacks check binding because
 * onDestroyView clears it.
 */
package jp.co.sydatra.base.ebook.view.library.browse;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.BaseActivity;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.BrowseDialogFragmentBinding;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.FileInformation;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ItemDetail;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.Price;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.ProgramDetail;
import jp.co.sydatra.base.ebook.net.store.BookService;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.AccountUtil;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.FirebaseAnalyticsUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleBookServiceListener;
import jp.co.sydatra.base.ebook.view.BaseDialogFragment;
import jp.co.sydatra.base.ebook.view.library.LibraryDialogFragment;
import jp.co.sydatra.base.ebook.view.store.StoreActivity;

/**
 * Recommendation dialog that owns one background detail load and the wishlist add and remove
 * requests started from its buttons; its views start in their layout state and are revealed step
 * by step once details arrive.
 */
@SuppressWarnings("WeakerAccess")
public class BrowseDialogFragment extends BaseDialogFragment {

    // region Constant

    public static final int TYPE_BROWSE_BOOKS = 1;
    /**
     * Bundle keys shared by showBrowseDialogFragment (writer) and onCreateFreeBooksDialog
     * (reader). The two enums travel as their name() strings and are rebuilt with valueOf; the
     * fragment kind travels as a Serializable.
     */
    public static final String BOOK_RECOMMEND_BOOK = "book_recommend_book";
    public static final String BROWSE_CONTENT_TYPE = "browse_content_type";
    public static final String BROWSE_DIALOG_TYPE = "browse_dialog_type";
    public static final String BROWSE_CATEGORY_NAME = "browse_category_name";
    public static final String BROWSE_FRAGMENT_TYPE = "browse_fragment_type";
    /**
     * Smallest discount, in whole percent, for which makePrice writes an "N% OFF" text into the
     * discount label.
     */
    public static final int BROWSE_DISCOUNT_RATE_LOWER_LIMIT = 30;
    /**
     * Factor that turns the price ratio into a percent; makePrice multiplies by it before dividing
     * so integer division keeps the whole-percent value.
     */
    public static final int BROWSE_DISCOUNT_TO_PERCENT = 100;

    /**
     * Picks the analytics event names for the store and wishlist buttons and which cards
     * setButtonDetail reveals: BEFORE_SAMPLE leads to the sample card, AFTER_SAMPLE to the series
     * card.
     */
    public enum BrowseDialogType {
        BEFORE_SAMPLE,
        AFTER_SAMPLE
    }

    // endregion

    /**
     * おすすめ本の情報を持つオブジェクト
     */
    private RecommendBook recommendBook;
    private BrowseItem.BrowseContent browseContent;
    /**
     * Overwritten from the arguments in onCreateFreeBooksDialog; the default only holds if that
     * path is not taken.
     */
    private BrowseDialogType type = BrowseDialogType.AFTER_SAMPLE;
    /**
     * Set by startLoadProgram and cleared both when the task posts its result and in onDismiss, so
     * at most one reference is held.
     */
    private LoadBrowseBookDetailsTask loadBrowseBookDetailsTask;
    /**
     * Null until the detail load returns a non-null result; the store, wishlist, series and sample
     * handlers return early while it is null.
     */
    private ProgramDetail programDetail;
    private String categoryName;
    private BrowseFragment.BrowseFragmentType browseFragmentType;

    /**
     * Chooses the wording of the remaining-days line: FREE and SALE give text, and DEFAULT gives
     * an empty string that makeDate treats as nothing to show.
     */
    private enum DiffType {
        DEFAULT,
        FREE,
        SALE
        ;
        /**
         * Negative days means the period has ended, 0 means it ends today, 1 means tomorrow (01 is
         * an octal literal equal to 1), and anything larger joins prefix, number and suffix; for
         * example FREE with 5 gives the free prefix, then "5", then the duration suffix.
         */
        String getMessage(Fragment fragment, int diffDays) {
            String result;
            switch (this) {
                case FREE:
                    if (diffDays < 0) {
                        result = fragment.getString(R.string.browse_dialog_item_duration_title_free_end);
                    } else if (diffDays == 0) {
                        result = fragment.getString(R.string.browse_dialog_item_duration_title_free_today);
                    } else if (diffDays == 01) {
                        result = fragment.getString(R.string.browse_dialog_item_duration_title_free_tomorrow);
                    } else {
                        result = fragment.getString(R.string.browse_dialog_item_duration_title_free)
                                + String.valueOf(diffDays)
                                + fragment.getString(R.string.browse_dialog_item_duration_date);
                    }
                    break;
                case SALE:
                    if (diffDays < 0) {
                        result = fragment.getString(R.string.browse_dialog_item_duration_title_sale_end);
                    } else if (diffDays == 0) {
                        result = fragment.getString(R.string.browse_dialog_item_duration_title_sale_today);
                    } else if (diffDays == 01) {
                        result = fragment.getString(R.string.browse_dialog_item_duration_title_sale_tomorrow);
                    } else {
                        result = fragment.getString(R.string.browse_dialog_item_duration_title_sale)
                                + String.valueOf(diffDays)
                                + fragment.getString(R.string.browse_dialog_item_duration_date);
                    }
                    break;
                default:
                    result = "";
            }
            return result;
        }
    }

    /**
     * Set in onCreateView and nulled in onDestroyView; network callbacks may arrive after that, so
     * they test it for null first.
     */
    private BrowseDialogFragmentBinding binding;

    /**
     * Always builds and returns a new fragment, but shows it only when isShowingDialog reports
     * false for TYPE_BROWSE_BOOKS, so the returned instance may never be shown. browseContent and
     * type must be non-null because name() is called on them.
     */
    public static BrowseDialogFragment showBrowseDialogFragment(
            RecommendBook recommendBook, BrowseItem.BrowseContent browseContent, BrowseDialogType type,
            FragmentManager fragmentManager, String categoryName, BrowseFragment.BrowseFragmentType browseFragmentType) {
        Bundle args = new Bundle();
        args.putParcelable(BOOK_RECOMMEND_BOOK, recommendBook);
        args.putString(BROWSE_CONTENT_TYPE, browseContent.name());
        args.putString(BROWSE_DIALOG_TYPE, type.name());
        args.putString(BROWSE_CATEGORY_NAME, categoryName);
        args.putSerializable(BROWSE_FRAGMENT_TYPE, browseFragmentType);
        BrowseDialogFragment fragment = new BrowseDialogFragment();
        if (!isShowingDialog(fragmentManager, TYPE_BROWSE_BOOKS)) {
            fragment.show(fragmentManager, TYPE_BROWSE_BOOKS, args, null);
        }
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getInt yields 0 when the key is absent, which falls through to the base dialog.
        int dialogType = getArguments().getInt("dialogType");
        switch (dialogType) {
            case TYPE_BROWSE_BOOKS:
                return onCreateFreeBooksDialog();
            default:
                return super.onCreateDialog(savedInstanceState);
        }
    }

    /**
     * Copies every argument into fields for the view code; valueOf throws IllegalArgumentException
     * if a stored name is not a constant of its enum, and a tap outside the dialog cancels it.
     */
    private Dialog onCreateFreeBooksDialog() {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.setCanceledOnTouchOutside(true);
        recommendBook = getArguments().getParcelable(BOOK_RECOMMEND_BOOK);
        browseContent = BrowseItem.BrowseContent.valueOf(getArguments().getString(BROWSE_CONTENT_TYPE));
        type = BrowseDialogType.valueOf(getArguments().getString(BROWSE_DIALOG_TYPE));
        categoryName = getArguments().getString(BROWSE_CATEGORY_NAME);
        browseFragmentType = (BrowseFragment.BrowseFragmentType) getArguments().get(BROWSE_FRAGMENT_TYPE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = BrowseDialogFragmentBinding.inflate(inflater);

        // Runs before the listeners are attached; it fills the text and starts the detail load, so
        // programDetail is still null at this point.
        setViewDetail();

        // Casts the host to BaseActivity, returns it to its root screen, then closes this dialog.
        binding.browseBookBtnLogin.setOnClickListener(view -> {
            BaseActivity activity = ((BaseActivity) getActivity());
            activity.backToRoot(true);

            dismiss();
        });

        // The analytics event is logged even when details are not loaded yet and the tap then does
        // nothing.
        binding.browseBookBtnGoStore.setOnClickListener(view -> {
            switch (type) {
                case AFTER_SAMPLE:
                    FirebaseAnalyticsUtil.recommendLogEvent("rcmd_buy", getContext(), categoryName);
                    break;
                case BEFORE_SAMPLE:
                    FirebaseAnalyticsUtil.recommendLogEvent("rcmd_buy_before", getContext(), categoryName);
                    break;
            }

            if (programDetail == null) {
                return;
            }
            Intent intent = new Intent(getContext(), StoreActivity.class);
            // Opens the store on this program, with from_browse marking the origin.
            intent.putExtra("programId", programDetail.getProgramId());
            intent.putExtra("from_browse", true);

            getContext().startActivity(intent);
            dismiss();
        });

        binding.browseBookBtnAddWishlist.setOnClickListener(view -> {
            switch (type) {
                case AFTER_SAMPLE:
                    FirebaseAnalyticsUtil.recommendLogEvent("rcmd_addwishlist", getContext(), categoryName);
                    break;
                case BEFORE_SAMPLE:
                    FirebaseAnalyticsUtil.recommendLogEvent("rcmd_addwishlist_before", getContext(), categoryName);
                    break;
            }

            // Wishlist analytics label depends on whether the dialog came from the browse top
            // screen or from any other browse screen.
            if (browseFragmentType == BrowseFragment.BrowseFragmentType.BROWSE_TOP) {
                FirebaseAnalyticsUtil.sendWishListLogEvent(getContext(), "showWindowAll");
            } else {
                FirebaseAnalyticsUtil.sendWishListLogEvent(getContext(), "showWindowMore");
            }

            if (programDetail == null) {
                return;
            }
            // Disabled before the request so repeated taps cannot queue more requests.
            // It is re-enabled when the confirmation is cancelled or the add request fails, and
            // toggleWishList sets the matching button after a successful add.
            binding.browseBookBtnAddWishlist.setEnabled(false);
            // Each iPhone/iPad item in the detail either gets a confirmation first or is added at
            // once, depending on the saved setting; if several items match, each sends its own
            // request.
            ItemDetail[] itemDetailArray = programDetail.getItemDetailArray();
            for (ItemDetail itemDetail : itemDetailArray) {
                if (itemDetail.getItemType() == MetaDef.STORE_ITEM_TYPE.STORE_ITEM_IPHONEIPAD.getValue()) {
                    if (!PropertyUtil.isViewAddWishListDialog()) {
                        Bundle args = new Bundle();
                        args.putInt("titleId", -1);
                        args.putInt("messageId", R.string.browse_dialog_add_wishlist_message);
                        LibraryDialogFragment fragment = new LibraryDialogFragment();
                        // The confirmation's checkbox value is saved with
                        // setViewAddWishListDialog, the setting read just above, and then the add
                        // request goes out.
                        fragment.show(getFragmentManager(), LibraryDialogFragment.TYPE_BOOK_INFO_CHECK, args, new DialogListener() {
                            @Override
                            public void onClickDialog(BaseDialogFragment fragment, int buttonID) {
                                CheckBox checkBox = fragment.getDialog().findViewById(R.id.dialog_checkbox);
                                PropertyUtil.setViewAddWishListDialog(checkBox.isChecked());
                                showAddWishListDialog(itemDetail);
                            }
                            @Override
                            public void onCancelDialog(BaseDialogFragment fragment) {
                                // The dialog view may already be destroyed when the confirmation
                                // is cancelled, so the button is re-enabled only while binding
                                // exists.
                                if (binding != null) {
                                    binding.browseBookBtnAddWishlist.setEnabled(true);
                                }
                            }
                        });
                    } else {
                        showAddWishListDialog(itemDetail);
                    }
                }
            }
        });

        // Removal mirrors the add flow, using the delete confirmation setting,
        // showDeleteWishListDialog and the "added" button.
        binding.browseBookBtnAddedWishlist.setOnClickListener(view -> {
            if (programDetail == null) {
                return;
            }
            // Disabled so repeated taps cannot queue more requests; it is re-enabled on cancel or
            // failure, and toggleWishList sets both buttons after a successful delete.
            binding.browseBookBtnAddedWishlist.setEnabled(false);
            ItemDetail[] itemDetailArray = programDetail.getItemDetailArray();
            for (ItemDetail itemDetail : itemDetailArray) {
                if (itemDetail.getItemType() == MetaDef.STORE_ITEM_TYPE.STORE_ITEM_IPHONEIPAD.getValue()) {
                    if (!PropertyUtil.isViewDeleteWishListDialog()) {
                        Bundle args = new Bundle();
                        args.putInt("titleId", -1);
                        args.putInt("messageId", R.string.browse_dialog_delete_wishlist_message);
                        LibraryDialogFragment fragment = new LibraryDialogFragment();
                        fragment.show(getFragmentManager(), LibraryDialogFragment.TYPE_BOOK_INFO_CHECK, args, new DialogListener() {
                            @Override
                            public void onClickDialog(BaseDialogFragment fragment, int buttonID) {
                                CheckBox checkBox = fragment.getDialog().findViewById(R.id.dialog_checkbox);
                                PropertyUtil.setViewDeleteWishListDialog(checkBox.isChecked());
                                showDeleteWishListDialog(itemDetail);
                            }
                            @Override
                            public void onCancelDialog(BaseDialogFragment fragment) {
                                if (binding != null) {
                                    binding.browseBookBtnAddedWishlist.setEnabled(true);
                                }
                            }
                        });
                    } else {
                        showDeleteWishListDialog(itemDetail);
                    }
                }
            }
        });

        // Opens the store on the series of this program by its title id.
        binding.browseBookBtnGoSerieslist.setOnClickListener(view -> {
            FirebaseAnalyticsUtil.recommendLogEvent("rcmd_series", getContext(), categoryName);

            if (programDetail == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), StoreActivity.class);
            intent.putExtra("titleId_series", programDetail.getTitleId());
            intent.putExtra("from_browse", true);

            getActivity().startActivity(intent);
            dismiss();
        });

        // Does not open the sample itself; it posts BrowseStartSampleRequest on the Bus with the
        // program id, detail and content kind, then closes the dialog.
        binding.browseBookBtnGoSample.setOnClickListener(view -> {
            FirebaseAnalyticsUtil.recommendLogEvent("rcmd_sample", getContext(), categoryName);

            if (programDetail == null) {
                return;
            }

            String programId = programDetail.getProgramId();
            Bus.getInstance().post(new BrowseFragment.BrowseStartSampleRequest(programId, programDetail, browseContent));
            dismiss();
        });

        binding.browseBookClose.setOnClickListener(view -> {
            dismiss();
        });

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so later callbacks see that the views are gone and skip touching them.
        binding = null;
    }

    /**
     * Without a recommended book the view stays as inflated and no load starts. Otherwise the
     * cover is fetched through Glide with the app's User-Agent header, the detail load starts, and
     * the cautions and text fields are filled.
     */
    private void setViewDetail() {
        if (recommendBook == null) {
            return;
        }
        LazyHeaders.Builder headerBuilder = new LazyHeaders.Builder();
        headerBuilder.addHeader("User-Agent", NetUtility.makeUserAgent());

        GlideUrl glideUrl = new GlideUrl(recommendBook.thumbnailUrl, headerBuilder.build());
        Glide.with(getContext()).load(glideUrl).into(binding.browseBookItemCover);

        startLoadProgram();

        setCautions();

        // defaultString turns a null field into an empty text.
        binding.browseBookItemTitle.setText(defaultString(recommendBook.title));
        binding.browseBookItemAuthor.setText(defaultString(recommendBook.author));
        binding.browseBookItemPublisher.setText(defaultString(recommendBook.publisher));
    }

    /**
     * Runs on the General executor in parallel mode; the reference is kept so onDismiss can cancel
     * it.
     */
    private void startLoadProgram() {
        loadBrowseBookDetailsTask = new LoadBrowseBookDetailsTask();
        loadBrowseBookDetailsTask.executeParallel();
    }

    /**
     * Fetches the program detail off the main thread and hands it to the view code on completion.
     */
    private class LoadBrowseBookDetailsTask extends AsyncTaskCompat<Void, Void, ProgramDetail> {
        LoadBrowseBookDetailsTask() {
            super(ExecutorType.General);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ProgramDetail doInBackground(Void... voids) {
            BookService service = new BookService();
            // Called with a null listener, and its return value becomes the task result.
            return service.getProgramDetail(recommendBook.programId, recommendBook.itemId, null);
        }

        @Override
        protected void onPostExecute(ProgramDetail result) {
            // The task cancels and forgets itself once done, so onDismiss finds no pending task.
            loadBrowseBookDetailsTask.cancel(false);
            loadBrowseBookDetailsTask = null;

            // On a null result the buttons stay hidden and the price frame is never revealed.
            if (result == null) {
                return;
            }
            programDetail = result;

            // Cards are revealed before prices and wishlist state, since analyzeItemDetail may
            // enable the wishlist buttons.
            setButtonDetail();

            ItemDetail[] itemDetailArray = programDetail.getItemDetailArray();
            analyzeItemDetail(itemDetailArray);
        }
    }

    /**
     * Free content shows its header and caution and relabels the store button; special-price
     * content shows its own header and caution. Other content shows the add-to-wishlist header and
     * the cautions block only when logged out, without setting caution text.
     */
    private void setCautions() {
        switch (browseContent) {
            case LIMITED_FREE_COMIC_BOY:
            case LIMITED_FREE_COMIC_GIRL:
                setCautions(R.string.browse_dialog_item_message_free,
                        R.string.browse_dialog_item_message_free_caution);

                binding.browseBookBtnGoStore.setText(R.string.browse_dialog_go_store_free);
                break;
            case LIMITED_SPECIAL_PRICE_COMIC_BOY:
            case LIMITED_SPECIAL_PRICE_COMIC_GIRL:
            case LIMITED_SPECIAL_PRICE_LITERATURE:
            case LIMITED_SPECIAL_PRICE_LIGHT_NOVEL:
            case LIMITED_SPECIAL_PRICE_LIGHT_NOVEL_GIRL:
            case LIMITED_SPECIAL_PRICE_BUSINESS:
                setCautions(R.string.browse_dialog_item_message_special_price,
                        R.string.browse_dialog_item_message_special_price_caution);
                break;
            default:
                if (!isLogin()) {
                    binding.browseBookItemMessage.setVisibility(View.VISIBLE);
                    binding.browseBookItemMessage.setText(R.string.browse_dialog_item_message_add_wishlist);

                    binding.browseBookCautions.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * The header is hidden when logged in and shown with the given text when logged out; the
     * caution text and block are always shown.
     */
    private void setCautions(int headerMessageResId, int cautionResId) {
        if (isLogin()) {
            binding.browseBookItemMessage.setVisibility(View.GONE);
        } else {
            binding.browseBookItemMessage.setVisibility(View.VISIBLE);
            binding.browseBookItemMessage.setText(headerMessageResId);
        }

        binding.browseBookItemCaution.setText(cautionResId);
        binding.browseBookCautions.setVisibility(View.VISIBLE);
    }

    /**
     * Reveals the cards for the dialog kind, then the store card unless the store is stopped, and
     * the login card when logged out.
     */
    private void setButtonDetail() {
        switch (type) {
            case AFTER_SAMPLE:
                setTypeAfter();
                break;
            case BEFORE_SAMPLE:
                setTypeBefore();
                break;
            default:
                break;
        }
        if (!PropertyUtil.isStoreStopped()) {
            binding.browseBookCardGoStore.setVisibility(View.VISIBLE);
        }
        if (!isLogin()) {
            binding.browseBookCardLogin.setVisibility(View.VISIBLE);
        }
    }

    private void setTypeBefore() {
        setSample();
    }

    /**
     * For NEW_VOLUME the sample card depends on a sample URL lookup. The loop stops completely at
     * the first entry with a null URL array and moves to the next entry at the first null URL, so
     * [["a"], null] shows the card while [[null, "b"]] does not. Other content shows the card when
     * sampleFlag is set or the content is HISTORY.
     */
    private void setSample() {
        if (recommendBook == null) {
            return;
        }
        switch (browseContent) {
            case NEW_VOLUME:
                BookService service = new BookService();
                service.getSampleFileUrlList(this.recommendBook.programId, this.recommendBook.itemId,
                        new SimpleBookServiceListener() {
                            @Override
                            public void onGetSampleFileUrlList(List<FileInformation> infoList, int code, String message, EventObject event) {
                                // The lookup finishes asynchronously, possibly after the view is
                                // destroyed.
                                if (binding == null) {
                                    return;
                                }
                                if (infoList == null || infoList.size() <= 0) {
                                    return;
                                }

                                for (FileInformation information: infoList) {
                                    String[] urlArray = information.getUrlArray();
                                    if (urlArray == null) {
                                        return;
                                    }
                                    for (String url: urlArray) {
                                        if (url == null) {
                                            break;
                                        }
                                        binding.browseBookCardGoSample.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                break;
            default:
                if (recommendBook.sampleFlag || BrowseItem.BrowseContent.HISTORY == browseContent) {
                    binding.browseBookCardGoSample.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * The series card follows the same store-stopped rule as the store card; free content also
     * relabels the store button.
     */
    private void setTypeAfter() {
        if (!PropertyUtil.isStoreStopped()) {
            binding.browseBookCardGoSerieslist.setVisibility(View.VISIBLE);
        }

        switch (browseContent) {
            case LIMITED_FREE_COMIC_BOY:
            case LIMITED_FREE_COMIC_GIRL:
                binding.browseBookBtnGoStore.setText(R.string.browse_dialog_go_store_free);
                break;
            default:
                break;
        }
    }

    /**
     * Needs an attached activity and loaded details. For each iPhone/iPad item it fills price,
     * period and wishlist state, so with several matches the last one's values stay on screen. The
     * price frame replaces the loading indicator only when the array is non-empty.
     */
    private void analyzeItemDetail(ItemDetail[] itemDetailArray) {
        if (getActivity() == null) {
            return;
        }
        if (this.programDetail == null) {
            return;
        }

        if (itemDetailArray != null && itemDetailArray.length > 0) {
            for (ItemDetail itemDetail : itemDetailArray) {
                if (itemDetail.getItemType() == MetaDef.STORE_ITEM_TYPE.STORE_ITEM_IPHONEIPAD.getValue()) {
                    makePrice(itemDetail);
                    makeDate(itemDetail);
                    if (programDetail != null) {
                        toggleWishList(itemDetail, programDetail.isWishListFlag());
                    }
                }
            }
            binding.browseBookItemGettingPrice.setVisibility(View.GONE);
            binding.browseBookItemPriceFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the first price is used, and setTaxFlag(true) is called before any amount is read. On
     * sale the normal price shows struck through in brackets, the sale price shows in the price
     * color, and the discount label is made visible.
     */
    private void makePrice(ItemDetail itemDetail) {
        Price[] priceArray = itemDetail.getPriceArray();
        if (priceArray == null || priceArray.length <= 0) {
            return;
        }

        Price price = priceArray[0];
        price.setTaxFlag(true);
        int normalPrice = price.getNormalPrice();
        int discountRate;
        String priceStr;
        String discountedPrice;
        if (price.isSalesFlag()) {
            TextPaint paint = binding.browseBookItemPrice.getPaint();
            paint.setAntiAlias(true);
            paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            priceStr = " (" + "¥" + StoreActivity.formatNumber(normalPrice) + ") ";
            discountedPrice = "¥" + StoreActivity.formatNumber(price.getYen());
            binding.browseBookItemDiscountPrice.setText(discountedPrice);
            binding.browseBookItemDiscountPrice.setTextColor(ContextCompat.getColor(Application.getContext(), R.color.store_text_price));
            if (normalPrice > 0) {
                // Example: normal 500 and sale 300 gives (200 * 100) / 500 = 40, so "40% OFF"; 500
                // and 400 gives 20, below the limit, so no text is set. The normalPrice > 0 check
                // avoids dividing by zero.
                discountRate = (normalPrice - price.getYen()) * BROWSE_DISCOUNT_TO_PERCENT / normalPrice;
                if (discountRate >= BROWSE_DISCOUNT_RATE_LOWER_LIMIT) {
                    String discountRateStr = StoreActivity.formatNumber(discountRate) + "% OFF";
                    binding.browseBookItemDiscountLabel.setText(discountRateStr);
                }
            }
            binding.browseBookItemDiscountLabel.setVisibility(View.VISIBLE);
            binding.browseBookItemPrice.setText(priceStr);
        } else {
            // Without a sale only the current price shows, in the secondary color, and the
            // struck-through field and the label are hidden.
            discountedPrice = "¥" + StoreActivity.formatNumber(price.getYen());
            binding.browseBookItemDiscountLabel.setVisibility(View.GONE);
            binding.browseBookItemDiscountPrice.setText(discountedPrice);
            binding.browseBookItemDiscountPrice.setTextColor(ContextCompat.getColor(Application.getContext(), R.color.text_secondary));
            binding.browseBookItemPrice.setVisibility(View.GONE);
        }
    }

    /**
     * DEFAULT content yields an empty message, so the duration line stays hidden for it.
     */
    private void makeDate(ItemDetail itemDetail) {
        if (itemDetail == null) {
            return;
        }
        int diffDays = calculateDiffDays(itemDetail);
        String message = getDiffType().getMessage(this, diffDays);
        if (message == null || message.equals("")) {
            return;
        }
        binding.browseBookItemDuration.setText(message);
        binding.browseBookItemDuration.setVisibility(View.VISIBLE);
    }

    /**
     * saleToDate is in seconds; 0 or less counts as ended. One day minus one second is added so
     * the end day still counts, then whole days remaining are taken. Example: an end time 10 hours
     * ahead gives about 34 hours, which is 1 (tomorrow); one 3 hours past gives about 21 hours,
     * which is 0 (today).
     */
    private int calculateDiffDays(ItemDetail itemDetail) {
        long saleToDateMillis = itemDetail.getSaleToDate() * 1000L;
        if (saleToDateMillis <= 0) {
            return -1;
        }
        saleToDateMillis += 24L * 60L * 60L * 1000L - 1000L;
        long todayMillis = Calendar.getInstance().getTimeInMillis();
        long diffMillis = saleToDateMillis - todayMillis;
        if (diffMillis < 0) {
            return -1;
        }
        return (int)(diffMillis / (24L * 60L * 60L * 1000L));
    }

    /**
     * Same content groups as setCautions: free comics map to FREE, special-price lines to SALE,
     * and everything else to DEFAULT.
     */
    private DiffType getDiffType() {
        DiffType diffType;
        switch (browseContent) {
            case LIMITED_FREE_COMIC_BOY:
            case LIMITED_FREE_COMIC_GIRL:
                diffType = DiffType.FREE;
                break;
            case LIMITED_SPECIAL_PRICE_COMIC_BOY:
            case LIMITED_SPECIAL_PRICE_COMIC_GIRL:
            case LIMITED_SPECIAL_PRICE_LITERATURE:
            case LIMITED_SPECIAL_PRICE_LIGHT_NOVEL:
            case LIMITED_SPECIAL_PRICE_LIGHT_NOVEL_GIRL:
            case LIMITED_SPECIAL_PRICE_BUSINESS:
                diffType = DiffType.SALE;
                break;
            default:
                diffType = DiffType.DEFAULT;
                break;
        }
        return diffType;
    }

    /**
     * Leaves both wishlist cards untouched when detached, logged out, or already bought. Otherwise
     * exactly one of the add and added cards is visible and enabled, matching inWishList.
     */
    private void toggleWishList(ItemDetail itemDetail, boolean inWishList) {
        if (getActivity() == null) {
            return;
        }
        if (!isLogin()) {
            return;
        }
        if (itemDetail.isBoughtFlag()) {
            return;
        }

        if (!inWishList) {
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

    /**
     * Requests cancellation of a pending detail load without interruption and drops the reference
     * before the base dismissal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (loadBrowseBookDetailsTask != null) {
            loadBrowseBookDetailsTask.cancel(false);
            loadBrowseBookDetailsTask = null;
        }
        super.onDismiss(dialog);
    }

    /**
     * Sends the add request straight away, and a dialog appears only on failure. Success records
     * the add date and switches to the added card; failure re-enables the add button and, if still
     * attached, shows an error alert.
     */
    private void showAddWishListDialog(final ItemDetail itemDetail) {
        BookService bookService = new BookService();
        bookService.addWishList(itemDetail.getItemId(), new SimpleBookServiceListener() {
            @Override
            public void onAddWishList(boolean result, int returnCode, String errorMessage, EventObject source) {
                if (result) {
                    PropertyUtil.setAddWishListDate(new Date());
                    toggleWishList(itemDetail, true);
                } else {
                    if (binding != null) {
                        binding.browseBookBtnAddWishlist.setEnabled(true);
                    }
                    if (getActivity() == null) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.browse_dialog_add_wishlist_message_failed)
                            .setPositiveButton(R.string.browse_dialog_ok, null)
                            .show();
                }
            }
        });
    }

    /**
     * On success it switches back to the add card; on failure it re-enables the added button,
     * shows an alert when attached, and logs the server message.
     */
    private void showDeleteWishListDialog(final ItemDetail itemDetail) {
        BookService bookService = new BookService();
        bookService.deleteWishList(itemDetail.getItemId(), new SimpleBookServiceListener() {
            @Override
            public void onDeleteWishList(boolean result, int returnCode, String errorMessage, EventObject source) {
                if (result) {
                    toggleWishList(itemDetail, false);
                } else {
                    if (binding != null) {
                        binding.browseBookBtnAddedWishlist.setEnabled(true);
                    }
                    if (getActivity() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.new_volume_dialog_delete_wishlist_message_failed)
                                .setPositiveButton(R.string.new_volume_dialog_ok, null)
                                .show();
                    }
                    Log.e("recommend","NewVolumeDialogFragment / onDeleteWishList: " + errorMessage);
                }
            }
        });
    }

    /**
     * Logged in means AccountUtil does not report a logged-out state.
     */
    private boolean isLogin() {
        return !AccountUtil.isLoggedout();
    }

    /**
     * Maps null to an empty string so setText never receives null from the recommendation fields.
     */
    @NonNull
    private static String defaultString(String s) {
        return s == null ? "" : s;
    }
}
