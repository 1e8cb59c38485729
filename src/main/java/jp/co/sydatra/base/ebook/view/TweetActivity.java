/*
 * Builds a share message for a book, hands it to the system share chooser, then closes itself.
 * onCreate takes one of two paths from the launching Intent. With imageTweet set, it shows a
 * confirmation dialog and, on confirm, shares a cached capture image with hashtag text. Otherwise
 * it resolves a store page URL, checks the network, and shares plain text made of the title,
 * hashtags and URL. getHushTag supplies the hashtags for both paths, and the activity finishes
 * after starting the chooser or closing a dialog.
 */
package jp.co.sydatra.base.ebook.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.co.sydatra.base.ebook.BaseActivity;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Common;
import jp.co.sydatra.base.ebook.net.store.BookService;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.NetworkUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.library.LibraryDialogFragment;

public class TweetActivity extends BaseActivity {

    /**
     * Stays null when no extra was passed, decoding failed and the store lookup returned an empty
     * string.
     */
    private String tweetPageUrl;
    /**
     * Launching Intent, kept for onResume; onCreate sets it before onResume can run.
     */
    Intent intent;
    private String bookTitle;
    private int bookId;
    private String tweetUrl;
    /**
     * When true and the launching Intent has no data, onResume closes the activity.
     */
    private Boolean browserFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intent = getIntent();
        String extra = intent.getStringExtra("store_page_url");
        bookTitle = intent.getStringExtra("book_title");
        bookId = intent.getIntExtra("bookId", 0);
        Boolean imageTweet = intent.getBooleanExtra("imageTweet", false);
        Boolean viewerDetail = intent.getBooleanExtra("viewerDetail", false);


        //画像付きつぶやきのステートメントを作成
        //読書端末画像付きはtrue 一般本棚画像付きはfalse
        if (imageTweet) {
            //文言、アクション作成
            StringBuilder shareMessage = getHushTag(true);
            //キャプチャ画像のファイル保存先
            File tweetFile = new File(DirectoryUtil.getCacheDir() + "/capture.jpeg");
            //コンテンツ共有用URI
            Uri uri = FileProvider.getUriForFile(TweetActivity.this, HyBookDefine.FILE_PROVIDER, tweetFile);

            // Tells the dialog which title and message resources to show and where the image file
            // lies.
            Bundle bundle = new Bundle();
            bundle.putInt("titleId", R.string.twitter_title_shelf_image_check);

            //文言
            bundle.putInt("messageSelfTweet", R.string.twitter_massage_shelf_image_check);

            bundle.putString("filePass", String.valueOf(tweetFile));
            LibraryDialogFragment dialog = new LibraryDialogFragment();
            // Sharing happens only in these callbacks; the return below keeps image shares away
            // from the network check and the text-share path.
            dialog.show(getSupportFragmentManager(), LibraryDialogFragment.TYPE_SHELF_TWEET, bundle, new BaseDialogFragment.DialogListener() {

                @Override
                public void onClickDialog(BaseDialogFragment dialog, int which) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setDataAndType(uri, "image/jpeg");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage.toString());
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.twitter_select_share)));
                    finish();
                }

                @Override
                public void onCancelDialog(BaseDialogFragment dialog) {
                    // Cancelling removes the cached capture; confirming keeps it because the
                    // receiving app reads it through the content URI.
                    tweetFile.delete();
                    finish();
                }
            });
            return;
        }

        if (extra != null) {
            try {
                // If decoding throws, tweetPageUrl stays null and the store lookup below may
                // supply the URL.
                tweetPageUrl = URLDecoder.decode(extra, "utf-8").toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        BookService bookService = new BookService();


        String uuid = NativeMethod4Common.instance.getItemId(bookId, null);
        // Uses the store detail URL for the book's item id only when no URL came in and the lookup
        // gives a non-empty string.
        if (tweetPageUrl == null && !bookService.getStoreItemDetailUrl(uuid, null).equals("")) {
            tweetPageUrl = bookService.getStoreItemDetailUrl(uuid, null);
        }

        // 接続確認
        if (!NetworkUtil.isNetworkConnected()) {
            RatingDialogFragment dialog = new RatingDialogFragment();
            dialog.show(getSupportFragmentManager(), RatingDialogFragment.TYPE_RATING_TWITTER_NO_CONNECTION, null, new BaseDialogFragment.DialogListener() {

                @Override
                public void onClickDialog(BaseDialogFragment dialog, int which) {
                    finish();
                }

                @Override
                public void onCancelDialog(BaseDialogFragment dialog) {
                    finish();
                }
            });
            return;
        }

        String shareText;
        if (bookTitle != null) {
            // A 45-character title becomes its first 40 characters plus …, 41 in all.
            if (bookTitle.length() > 40) {
                bookTitle = bookTitle.substring(0, 40) + "…";
            }
            // Layout is the bracketed title line, then the hashtag line, then the URL line when a
            // URL exists.
            StringBuilder builder = new StringBuilder(getString(R.string.brackets_string_1, bookTitle));
            builder.append("\n").append(getHushTag(false).toString());
            if (tweetPageUrl != null) {
                builder.append("\n").append(tweetPageUrl);
            }
            shareText = builder.toString();

        } else {
            StringBuilder builder = getHushTag(false);
            if (tweetPageUrl != null) {
                builder.append("\n").append(tweetPageUrl);
            }
            shareText = builder.toString();
        }

        // This local Intent shadows the field, which still holds the launching Intent.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.twitter_select_share)));
        finish();
    }

    /**
     * Returns a new builder on each call, so callers can append to it. It joins the two hashtag
     * constants with a space. With append_browser it adds a third hashtag and, on non-OEM builds,
     * a line with a store list link.
     */
    public StringBuilder getHushTag(boolean append_browser) {
        StringBuilder detail = new StringBuilder(HyBookDefine.TWITTER_HASH_TAG)
                .append(" ")
                .append(HyBookDefine.TWITTER_HASH_TAG_EXTRA);
        if (append_browser) {
            detail.append(" ").append(getString(R.string.twitter_hashtag_2nd));
            if (!PropertyUtil.isOEM()) {
                detail.append("\nhttps://www.bookstore.example/disp/CSfDispListPageTop.jsp?dispNo=104002003001050");
            }
        }
        return detail;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (intent.getData() == null) {
            if (browserFlag) {
                finish();
            }
        }
    }
}
