/*
 * Shows a book's details in a dialog: title, authors, publisher, genre, file info, description,
 * rating and cover, with links into the store, a rating dialog, a review screen and a Wikipedia
 * search. The caller first passes the data through the public setBookInformation, then shows the
 * dialog. onCreateView binds the click handlers and fills the views through the private
 * setBookInformation. The cover comes from the store URL or the page view's first page, and a
 * palette taken from it colours the action card. Store links are greyed out or hidden depending on
 * HyBookDefine.STORE_LINK, the store-stopped flag and whether the book is an own book, and every
 * store jump is skipped while isOverSeaMember is set.
 */
package jp.co.sydatra.base.ebook.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.EventObject;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.databinding.BibliographyDialogBinding;
import jp.co.sydatra.base.ebook.hybookdb.MetaDef;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.commoninformation.DisplayBookDetailData;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.hybookdb.database.ViewerDatabaseProxy;
import jp.co.sydatra.base.ebook.net.library.ThumbnailService;
import jp.co.sydatra.base.ebook.net.store.BookService;
import jp.co.sydatra.base.ebook.net.util.NetUtility;
import jp.co.sydatra.base.ebook.util.DeviceUtil;
import jp.co.sydatra.base.ebook.util.DisplayUtil;
import jp.co.sydatra.base.ebook.util.FileSizeUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleBookServiceListener;
import jp.co.sydatra.base.ebook.view.page.data.DBBookProfile;
import jp.co.sydatra.base.ebook.view.store.StoreActivity;
import jp.co.sydatra.ebook.core.common.HBPageView;
import jp.co.sydatra.ebook.core.common.data.HBPageThumbnail;

public class BibliographyDialogFragment extends BaseDialogFragment {
    /** 本情報のダイアログ */
    public static final int TYPE_BIBLIOGRAPHY = 1;
    /** 本情報詳細 */
    private DisplayBookDetailData mBookDetailData = null;
    private Book mBook = null;
    /**
     * Set once the views have been filled, so the private setBookInformation does not fill them
     * twice for the same view; onCreateView clears it so a re-created view is filled again.
     */
    private boolean mIsSetDetail = false;
    private String itemId;
    private String programId;
    private BibliographyDialogListener mBibliographyDialogListener;
    private RegisterRatePoint registerRatePoint = null;
    private BibliographyDialogBinding binding;
    private HBPageView mPageView = null;
    /**
     * Set true in show before the base class shows the dialog and reset in onDismiss, so callers
     * can read whether the dialog is up.
     */
    public boolean isShowing = false;
    private boolean isOverSeaMember = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
        Bundle args = getArguments();
        // getArguments() must be non-null here, or this line throws.
        int type = args.getInt("dialogType");

        switch(type) {
        case TYPE_BIBLIOGRAPHY:
            dialog = onCreateBibliographyDialog();
            break;
        default:
            dialog = super.onCreateDialog(savedInstanceState);
        }

        return dialog;
    }

    /**
     * 〈本情報〉ダイアログを生成する
     * @return ダイアログ
     */
    private Dialog onCreateBibliographyDialog() {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.setCanceledOnTouchOutside(true);  // 外部タップキャンセル

        // Evaluated once per dialog creation; the store-link click handlers and author spans read
        // the stored value instead of re-querying PropertyUtil.
        if (PropertyUtil.isLogin() && PropertyUtil.getMemberAccountType() == 1){
            isOverSeaMember= true;
        }else{
            isOverSeaMember = false;
        }

        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // レイアウトXMLをインフレートするとView Binding用インスタンスの生成ができる。
        binding = BibliographyDialogBinding.inflate(getLayoutInflater());

        // 書名
        binding.bibliographyTitle.setOnClickListener(v -> {
            if (!isOverSeaMember) {
                // 書籍ストアへ遷移
                Intent storeIntent = new Intent(getActivity(), StoreActivity.class);
                // The title link opens the store with the book id under the "review" key, while
                // the series link below sends the same id under "titleId".
                storeIntent.putExtra("review", mBookDetailData.getBookId());
                getActivity().startActivity(storeIntent);
                dismiss();
            }
        });

        // 出版社
        binding.bibliographyPublisher.setOnClickListener(v -> {
            if (!isOverSeaMember) {
                // 書籍ストアへ遷移
                Intent storeIntent = new Intent(getActivity(), StoreActivity.class);
                storeIntent.putExtra("publisher", mBookDetailData.getPublisherName());
                getActivity().startActivity(storeIntent);
                dismiss();
            }
        });

        // ジャンル
        binding.bibliographyGenre.setOnClickListener(v -> {
            if (!isOverSeaMember) {
                // 書籍ストアへ遷移
                Intent storeIntent = new Intent(getActivity(), StoreActivity.class);
                storeIntent.putExtra("genre", mBookDetailData.getGenreCode());
                storeIntent.putExtra("genreName", mBookDetailData.getGenreName());
                getActivity().startActivity(storeIntent);
                dismiss();
            }

        });

        // 評価
        binding.bibliographyRate.setOnClickListener(v -> {
            // 評価ダイアログ表示
            Bundle bundle = new Bundle();
            // The stored point is halved for the star dialog; for example, a stored 8 is shown as
            // 4 stars.
            int ratePoint = registerRatePoint.getRatePoint(mBookDetailData.getBookId());

            bundle.putInt("book_rate", ratePoint/2);
            RatingDialogFragment rating = new RatingDialogFragment();
            rating.setMessage(mBookDetailData.getBookTitle());
            rating.show(getFragmentManager(), RatingDialogFragment.TYPE_RATING_CONFOIRM, bundle, new BaseDialogFragment.DialogListener() {
                @Override
                public void onClickDialog(BaseDialogFragment fragment, int which) {
                    RatingBar ratingBar = (RatingBar) fragment.getDialog().findViewById(R.id.dialog_ratingBar);
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // 評価点を取得し、レビュー投稿画面のActivityを起動して、評価を登録する。
                        int rate = (int)ratingBar.getRating();
                        Intent intent = new Intent(getActivity(), TweetActivity.class);
                        intent.putExtra("book_title", mBookDetailData.getBookTitle());
                        intent.putExtra("bookId", mBookDetailData.getBookId());

                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        getActivity().startActivity(intent);

                        // 評価を登録する
                        registerRatePoint.setSelectedBooksRatePoint(null, null, rate, mBookDetailData.getBookId());
                        dismiss();

                    } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                        int rate = (int)ratingBar.getRating();

                        // 評価を登録する
                        registerRatePoint.setSelectedBooksRatePoint(null, null, rate, mBookDetailData.getBookId());
                    }
                    // ビューワーから評価をしたときに、評価を表示する。
                    binding.bibliographyRate.setText(getBookRating());
                }

                @Override
                public void onCancelDialog(BaseDialogFragment fragment) {
                    //ignored.
                }
            });

        });

        // ツイート
        binding.bibliographyTweet.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), TweetActivity.class);
            intent.putExtra("book_title", mBookDetailData.getBookTitle());
            intent.putExtra("bookId", mBookDetailData.getBookId());
            intent.putExtra("viewerDetail", true);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            dismiss();
        });

        // ウィキペディア
        binding.bibliographyWiki.setOnClickListener(v -> {
            String queryTitle;

            try {
                // The title is URL-encoded as UTF-8 before it is formatted into the search URL
                // resource; every Java runtime must support UTF-8, so the catch branch is not
                // expected to run.
                queryTitle = URLEncoder.encode(mBookDetailData.getBookTitle(), "utf-8");

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.viewer_url_search_wikipedia, queryTitle)));
                startActivity(intent);
                dismiss();

            } catch (UnsupportedEncodingException e) {
                //ignored.
            }
        });

        // シリーズ
        binding.bibliographySeries.setOnClickListener(v -> {
            if (!isOverSeaMember) {
                // 書籍ストアへ遷移
                Intent storeIntent = new Intent(getActivity(), StoreActivity.class);
                storeIntent.putExtra("titleId", mBookDetailData.getBookId());
                getActivity().startActivity(storeIntent);
                dismiss();
            }
        });


        // Clearing the flag lets a newly inflated binding be filled even when the same data was
        // set on an earlier view.
        mIsSetDetail = false;
        setBookInformation();

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateViewで代入したBinding変数をnullで初期化する
        binding = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is told before isShowing is cleared and before the base dismissal runs.
        if (mBibliographyDialogListener != null) {
            mBibliographyDialogListener.onDialogDismiss();
        }
        isShowing = false;
        super.onDismiss(dialog);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change closes the dialog, so the width computed in
        // changeDialogDisplayMetrics is never reused for a new screen shape.
        dismiss();
    }

    @Override
    public void show(FragmentManager manager, int type, Bundle bundle, DialogListener listener) {
        isShowing = true;
        super.show(manager, type, bundle, listener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        changeDialogDisplayMetrics();
    }

    /**
     * ダイアログの幅を画面サイズに合わせて調整する.
     */
    private void changeDialogDisplayMetrics() {
        Dialog dialog;
        DisplayMetrics metrics;
        WindowManager.LayoutParams lp;

        // Phones and extra-large tablets get the same sizing; other tablets keep the window width
        // from the CustomDialog style. In landscape 1920x1080 the width is 1440 minus 16dp in
        // pixels, and in portrait 1080 wide it is 1080 minus 16dp.
        if (!DeviceUtil.isTablet()) {
            dialog = getDialog();
            if (dialog.getWindow() != null) {
                lp = dialog.getWindow().getAttributes();
                metrics = this.getResources().getDisplayMetrics();
                if (metrics.widthPixels > metrics.heightPixels) {
                    lp.width = (int) (metrics.widthPixels * 0.75 - DisplayUtil.getPixelIntForDP(16));
                } else {
                    lp.width = metrics.widthPixels - DisplayUtil.getPixelIntForDP(16);
                }
                dialog.getWindow().setAttributes(lp);
            }
        } else if (DeviceUtil.isTablet() && DeviceUtil.isScreenSizeXLarge(this.getContext())) {
            dialog = getDialog();
            if (dialog.getWindow() != null) {
                lp = dialog.getWindow().getAttributes();
                metrics = this.getResources().getDisplayMetrics();
                if (metrics.widthPixels > metrics.heightPixels) {
                    lp.width = (int) (metrics.widthPixels * 0.75 - DisplayUtil.getPixelIntForDP(16));
                } else {
                    lp.width = metrics.widthPixels - DisplayUtil.getPixelIntForDP(16);
                }
                dialog.getWindow().setAttributes(lp);
            }
        }

    }

    /**
     * 本の情報ダイアログをセットする
     * @param pageProfile 本のプロファイル
     * @param bookDetail 本の詳細情報クラス
     * @param proxy ビューワーデータベースプロキシー
     * @param pageView ページビュー
     */
    public void setBookInformation(DBBookProfile pageProfile, DisplayBookDetailData bookDetail,
            ViewerDatabaseProxy proxy, HBPageView pageView) {
        mBookDetailData = bookDetail;
        mBook = pageProfile.getBookInformation();
        registerRatePoint = pageProfile.getRegisterRatePoint();
        // The item id is used for the rating request and the program id for the store cover URL;
        // both are looked up through the proxy by the profile's book id.
        itemId = proxy.getItemId(pageProfile.getBookId(), null);
        programId = proxy.getProgramId(pageProfile.getBookId(), null);
        mPageView = pageView;
    }

    /**
     * 本の情報をセットする
     */
    private void setBookInformation() {
        // Returns without touching the views until both detail data and book are present, and also
        // after the views have been filled once.
        if (mBookDetailData == null || mBook == null || mIsSetDetail) {
            return;
        }
        // 本情報の取得データセット
        setBookThumbnail();
        binding.bibliographyTitle.setText(mBookDetailData.getBookTitle());
        binding.bibliographyAuthor.setMovementMethod(LinkMovementMethod.getInstance());
        binding.bibliographyAuthor.setText(getAuthorName());
        binding.bibliographyPublisher.setText(mBookDetailData.getPublisherName());
        binding.bibliographyGenre.setText(mBookDetailData.getGenreName());
        binding.bibliographyFileInfo.setText(getFileInfo());
        binding.bibliographyDescription.setText(mBookDetailData.getDescription());
        // Own books show a rating of 0 with the rating and series views disabled; other books
        // request the rating from the server.
        if (isOwnBook()){
            ViewUtil.setViewEnabled(binding.bibliographyRate, false);
            binding.bibliographyRate.setText(String.valueOf(0));
            ViewUtil.setViewEnabled(binding.bibliographySeries, false);
        } else {
            ViewUtil.setViewEnabled(binding.bibliographyRate, true);
            binding.bibliographyRate.setText(getBookRating());
            ViewUtil.setViewEnabled(binding.bibliographySeries, true);
        }

        // 本情報の取得データセットフラグ更新
        mIsSetDetail = true;

        // Three cases: with store links off, links are greyed and the rating and series are
        // hidden; with the store stopped, links are greyed and only the series is hidden;
        // otherwise only an own book's title is greyed and made unclickable.
        if(!HyBookDefine.STORE_LINK) {
            // テキストリンク不活性化
            textLinkInactivation();
            // 評価を非表示
            binding.bibliographyRate.setVisibility(View.GONE);
            // シリーズ作品へのリンクを非表示にする
            binding.bibliographySeries.setVisibility(View.GONE);
        // 書籍ストアのサービスが停止しているかどうかを判断する
        }else if (PropertyUtil.isStoreStopped()) {
            textLinkInactivation();
            binding.bibliographySeries.setVisibility(View.GONE);
        } else {
            if (isOwnBook()) {
                binding.bibliographyTitle.setClickable(false);
                binding.bibliographyTitle.setTextColor(Color.GRAY);
            }
        }
    }

    /**
     * True when the purchase device equals any of the three local purchase types PREIN, OWN or
     * READON; such books use the content cover and get no rating.
     */
    public boolean isOwnBook(){
        return mBook.getPurchaseDevice() == MetaDef.LOCAL_PURHCASE_TYPE.PURCHASE_TYPE_PREIN.getValue() ||
                mBook.getPurchaseDevice() == MetaDef.LOCAL_PURHCASE_TYPE.PURCHASE_TYPE_OWN.getValue() ||
                mBook.getPurchaseDevice() == MetaDef.LOCAL_PURHCASE_TYPE.PURCHASE_TYPE_READON.getValue();
    }

    /**
     * 表紙画像から主なる背景色とアクセントカラーを抽出する.
     */
    protected void setKeyColorOfThumbnail(Bitmap bitmap) {
        // Palette generation runs asynchronously, so the result arrives after this method returns
        // and may come after the view is destroyed.
        if (bitmap != null) {
            Palette.Builder pb = new Palette.Builder(bitmap);
            pb.generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    if (binding == null) return;

                    //鮮明色
                    Palette.Swatch vSwatch = palette.getVibrantSwatch();
                    // Falls back from the vibrant swatch to the muted swatch and then to the app
                    // colour, which is appcolor, or apptextcolor in OEM builds.
                    if (vSwatch != null) {
                        binding.bibliographyActions
                                .setCardBackgroundColor(vSwatch.getRgb());
                    } else {
                        //控えめ色
                        vSwatch = palette.getMutedSwatch();
                        if (vSwatch != null) {
                            binding.bibliographyActions
                                    .setCardBackgroundColor(vSwatch.getRgb());
                        } else {
                            //アプリカラーを適用する
                            int color;
                            if(!PropertyUtil.isOEM()){
                                color = ContextCompat.getColor(getContext(), R.color.appcolor);
                            } else {
                                color = ContextCompat.getColor(getContext(), R.color.apptextcolor);
                            }

                            binding.bibliographyActions
                                    .setCardBackgroundColor(color);
                        }
                    }
                }
            });
        } else {
            //アプリカラーを適用する
            int color;
            if(!PropertyUtil.isOEM()){
                color = ContextCompat.getColor(getContext(), R.color.appcolor);
            } else {
                color = ContextCompat.getColor(getContext(), R.color.apptextcolor);
            }

            binding.bibliographyActions
                    .setCardBackgroundColor(color);
        }
    }

    /**
     * 表紙画像のセット.
     */
    private void setBookThumbnail() {
        // 所有している本の場合はコンテンツの表紙を使う
        if (isOwnBook()) {
            setContentBookThumbnail();
            return;
        }

        // 書籍ストアの書影URLを取得
        ThumbnailService service = new ThumbnailService();
        final String url = service.getStoreThumbnailUrl(programId, 0, null);

        // An empty or null store URL falls back to the content cover.
        if(TextUtils.isEmpty(url)) {
            setContentBookThumbnail();
        } else {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            Uri uri = Uri.parse(url);

            uri = uri.buildUpon()
                    .appendQueryParameter("width", String.valueOf(metrics.widthPixels * 0.9))
                    .appendQueryParameter("height", String.valueOf(metrics.heightPixels * 0.9))
                    .build();

            //Header情報をつける
            LazyHeaders lazyHeaders= new LazyHeaders.Builder()
                    .addHeader("User-Agent",  NetUtility.makeUserAgent())
                    .build();
            // The request carries a User-Agent header from NetUtility and uses the URL as returned
            // by the service.
            GlideUrl glideUrl = new GlideUrl(url, lazyHeaders);

            // 表紙画像の更新
            Glide.with(getContext())
                    .load(glideUrl)
                    .listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // 取得できなかった場合、コンテンツの表紙を表示する
                            setContentBookThumbnail();
                            // Returning false lets Glide go on with its normal failure handling on
                            // the target after the content cover has been requested.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // 取得した表紙の設定
                            binding.bibliographyThumbnail.setImageDrawable(resource);

                            //表紙からアクセントカラーを取得
                            setKeyColorOfThumbnail(BitmapFactory.decodeFile(mBookDetailData.getThumbnailPath()));

                            //表紙のViewを成形
                            resizeThumbnailView();

                            // Returning false lets Glide also deliver the drawable into the target
                            // as usual.
                            return false;
                        }
                    }).apply(new RequestOptions()
                    // 必ずリサイズすること
                    .override((int) ((metrics.widthPixels * 0.5)), (int) ((metrics.heightPixels * 0.5)))
            )
                    .into(binding.bibliographyThumbnail);
        }

    }

    /**
     * 表示している本の表紙を取得する.
     */
    private void setContentBookThumbnail() {
        final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // 本の表紙をセット
        HBPageThumbnail thumbnail;
        // Requests page 0 of the page view at 90% of the screen size; if the view returns null, no
        // cover is set and the card keeps its current colour.
        thumbnail = mPageView.getPageThumbnail(0, (int)(metrics.widthPixels * 0.9), (int)(metrics.heightPixels * 0.9));
        if (thumbnail != null) {
            // 表紙セットアップリスナー登録
            thumbnail.setListener(new HBPageThumbnail.HBPageThumbnailListener() {
                @Override
                public void onPageThumbnailFailed() {
                    ViewGroup.LayoutParams param = binding.bibliographyThumbnail.getLayoutParams();
                    // On failure the image view is fixed at half the screen size with a grey fill,
                    // and the card gets the app colour.
                    param.width = (int)((metrics.widthPixels * 0.5));
                    param.height = (int)((metrics.heightPixels * 0.5));
                    binding.bibliographyThumbnail.setLayoutParams(param);
                    binding.bibliographyThumbnail.setImageResource(R.color.gray6);

                    //背景色もアプリカラーを適用する。
                    setKeyColorOfThumbnail(null);

                }
                @Override
                public void onPageThumbnailComplete(HBPageThumbnail thumbnail) {
                    //ビットマップのリサイズ
                    binding.bibliographyThumbnail.setMaxWidth((int)((metrics.widthPixels * 0.5)));      //リサイズ後の幅
                    binding.bibliographyThumbnail.setMaxHeight((int)((metrics.heightPixels * 0.5)));    //リサイズ後の高さ
                    binding.bibliographyThumbnail.setImageBitmap(thumbnail.getBitmap());

                    //表紙からアクセントカラーを取得
                    setKeyColorOfThumbnail(thumbnail.getBitmap());

                    //表紙のViewを成形
                    resizeThumbnailView();

                }
            });
            // fire!
            thumbnail.execute();
        }
    }

    //表紙のViewを成形
    private void resizeThumbnailView() {
        // Measures the image view at its natural size, then the posted task copies that size to
        // the cover container once the current layout pass has run.
        binding.bibliographyThumbnail.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        binding.bibliographyThumbnail.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams parentParam = binding.bibliographyCover.getLayoutParams();
                parentParam.width = binding.bibliographyThumbnail.getMeasuredWidth();
                parentParam.height = binding.bibliographyThumbnail.getMeasuredHeight();
                binding.bibliographyCover.setLayoutParams(parentParam);
            }
        });
    }


    /**
     * テキストリンク不活性化
     */
    private void textLinkInactivation() {
        // Title, author, publisher and genre are greyed and made unclickable; the author spans are
        // not added in these same cases because getAuthorName returns early.
        binding.bibliographyTitle.setClickable(false);
        binding.bibliographyTitle.setTextColor(Color.GRAY);

        binding.bibliographyAuthor.setClickable(false);
        binding.bibliographyAuthor.setTextColor(Color.GRAY);

        binding.bibliographyPublisher.setClickable(false);
        binding.bibliographyPublisher.setTextColor(Color.GRAY);

        binding.bibliographyGenre.setClickable(false);
        binding.bibliographyGenre.setTextColor(Color.GRAY);

    }

    private SpannableString getAuthorName() {
        String authorName = "";

        int start = 0;
        int end = 0;
        ArrayList<Integer> idx = new ArrayList<Integer>();
        // Joins the names with ", " and records the start and end of each name; for example,
        // ["A","Bc"] gives "A, Bc" with idx [0,1,3,5]. An empty array gives an empty string and no
        // spans.
        for (String author : mBookDetailData.getAuthorNameArray()){
            if(authorName.equals("")){
                start = 0;
                authorName = author;
            } else {
                start = authorName.length() + 2;
                authorName += ", " + author;
            }
            end = authorName.length();
            idx.add(start);
            idx.add(end);
        }

        SpannableString spannableString = new SpannableString(authorName);
        // With store links off or the store stopped, the names are returned as plain text without
        // clickable spans.
        if(!HyBookDefine.STORE_LINK || PropertyUtil.isStoreStopped()){
            return spannableString;
        }

        for(int i=0; i<mBookDetailData.getAuthorNameArray().length; i++) {
            String author = mBookDetailData.getAuthorNameArray()[i];
            NonUnderlinedClickableSpan clickableSpan = new NonUnderlinedClickableSpan(ContextCompat.getColor(this.getContext(), R.color.main)) {
                @Override
                public void onClick(View widget) {
                    if (!isOverSeaMember) {
                        // 作者へのリンクをセット
                        Intent storeIntent = new Intent(getActivity(), StoreActivity.class);
                        storeIntent.putExtra("author", mBookDetailData.getBookId());
                        storeIntent.putExtra("authorName", author);
                        getActivity().startActivity(storeIntent);
                    }
                }
            };
            // Span i covers idx[2i] to idx[2i+1], the range recorded for the i-th author in the
            // loop above.
            spannableString.setSpan(clickableSpan, idx.get(i * 2), idx.get(i * 2 + 1), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Draws the link in a fixed colour without an underline; onClick does nothing here, so callers
     * override it, as getAuthorName does.
     */
    public static class NonUnderlinedClickableSpan extends ClickableSpan {
        private int textColor;

        public NonUnderlinedClickableSpan(int color){
            this.textColor = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(textColor);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
        }
    }

    /**
     * ファイル情報を得る.
     * @return ファイル情報
     */
    private String getFileInfo() {
        // A null size becomes an empty string, so the result is the format name followed by a
        // single space.
        String fileInfo = FileSizeUtil.getFileSize(mBook);
        if(fileInfo == null) {
            fileInfo = "";
        }
        fileInfo = getFormatTypeWithExtension(mPageView.getBookFormat()) + " " + fileInfo;
        return fileInfo;
    }

    /**
     * フォーマットタイプと拡張子を取得する
     * @param formatType ファイルフォーマット
     * @return フォーマットタイプ+拡張子
     */
    private String getFormatTypeWithExtension(String formatType){
        // A null formatType throws here because switch on a String dereferences it; any format
        // other than "OMF" or "DotBook" is returned unchanged.
        switch(formatType) {
            case "OMF":
                formatType = MetaDef.FILE_FORMAT_TYPE.getFileTypeName(MetaDef.FILE_FORMAT_TYPE.FILE_FORMAT_EPUB);
                break;
            case "DotBook":
                formatType = MetaDef.FILE_FORMAT_TYPE.getFileTypeName(MetaDef.FILE_FORMAT_TYPE.FILE_FORMAT_DOTBOOK);
                break;
            default:
                //未対応のフォーマットなので何もしない
        }
        return formatType;
    }

    //レーティング取得
    private String getBookRating(){
        BookService bookService = new BookService();
        // The returned value is shown right away; when the callback arrives it replaces the text
        // with half of its point, using integer division, so 7 becomes 3. The callback skips the
        // update if the view is already destroyed.
        int ratingPt = bookService.getBookRating(itemId, new SimpleBookServiceListener() {
            @Override
            public void onGetBookRating(int ratingPoint, boolean success, int resultStatus, String message, EventObject userData) {
                if (binding == null) return;
                binding.bibliographyRate.setText(String.valueOf(ratingPoint/2));
            }
        });

        return String.valueOf(ratingPt);
    }

    /**
         * 本の情報リスナを設定する
         * @param bibliographyDialogListener 本の情報ダイアログリスナ
         */
    public void setBibliographyDialogListener(BibliographyDialogListener bibliographyDialogListener) {
        // Only one listener is kept; a later call replaces the earlier one, and null turns off the
        // dismiss notification.
        mBibliographyDialogListener = bibliographyDialogListener;
    }

    /**
     * Implemented by the caller to learn when this dialog has been dismissed, through onDismiss.
     */
    public interface BibliographyDialogListener {
        /**
         * 本の情報ダイアログが消えた時
         */
        void onDialogDismiss();
    }
}
