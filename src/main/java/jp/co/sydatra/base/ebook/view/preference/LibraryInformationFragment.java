/*
 * Shows the library's book counts and the total size of its book files. onActivityCreated fills
 * the counts from the native library object and puts a loading text in the size row. onResume then
 * asks for the total file size and, when the callback returns, replaces that text with a value
 * formatted by formatSizeText. On a staging host for one build name with a logged-in user, tapping
 * the size row opens a confirm dialog; OK starts DeleteAllBookTask, which sends deletion requests
 * for the member's data in the background.
 */
package jp.co.sydatra.base.ebook.view.preference;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.EventObject;
import java.util.Locale;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.DatabaseMethodCallback;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.PreferenceLibraryInformation;
import jp.co.sydatra.base.ebook.net.NetConfig;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.ResourcesUtil;
import jp.co.sydatra.base.ebook.view.ProgressDialogFragment;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LibraryInformationFragment extends Fragment {
    /** PreferenceInfo(所持の本、棚) */
    private static PreferenceLibraryInformation libInfo;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.preference_library_information, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 本の冊数
        libInfo = (PreferenceLibraryInformation) NativeMethod4Library.instance.getPreferenceLibraryInformation(null);
        // The same unit suffix is appended to each of the four counts below.
        String bookStr = ResourcesUtil.getResources().getString(R.string.library_information_books);
        ((TextView) getView().findViewById(R.id.bought_book_count)).setText(libInfo.getBougtBookCount()+bookStr);
        ((TextView) getView().findViewById(R.id.imported_book_count)).setText(libInfo.getImportedBookCount()+bookStr);
        ((TextView) getView().findViewById(R.id.preinstalled_book_count)).setText(libInfo.getPreinstalledBookCount()+bookStr);
        ((TextView) getView().findViewById(R.id.total_ebook_size)).setText(libInfo.getTotalBookCount()+bookStr);

        // 本のサイズ
        TextView tv = (TextView) getView().findViewById(R.id.library_book_size);
        // This placeholder stays until the size callback started in onResume overwrites it.
        tv.setText(R.string.library_information_loading);

        // The delete action is only wired when all three hold: this build name, a host beginning
        // with "stg-", and a logged-in user.
        if(NetConfig.appName.equals("Kinoppy") && NetConfig.host.startsWith("stg-") && PropertyUtil.isLogin()) {
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity())
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new DeleteAllBookTask().executeParallel();
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), null)
                            .create().show();
                }
            });
        }

        // The imported-books row and its border are hidden only when both content import and
        // open-in are turned off.
        if (!HyBookDefine.CONTENT_IMPORT && !HyBookDefine.CONTENT_OPENIN) {
            getView().findViewById(R.id.border_imported).setVisibility(View.GONE);
            getView().findViewById(R.id.layout_imported).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 本のサイズを取得する
        NativeMethod4Library.instance.getBooksFileSizeAll(new DatabaseMethodCallback<Long>() {

            @Override
            public void onMethodDone(Long result, EventObject event) {

                // The callback can arrive after the fragment is no longer shown, and getView() may
                // then be null, so the size is written only while it is visible.
                if(isVisible()) {
                    // ファイルサイズを表示する
                    TextView tv = (TextView) getView().findViewById(R.id.library_book_size);
                    String fileSize = formatSizeText(result);
                    tv.setText(fileSize);
                }
            }
        });
    }

    /**
     * The progress dialog is shown on the UI thread, deleteAll runs off it, and onPostExecute
     * dismisses the dialog and reports failure.
     */
    private class DeleteAllBookTask extends AsyncTaskCompat<Void, Void, Boolean> {
        private ProgressDialogFragment mProgress;

        DeleteAllBookTask() {
            super(ExecutorType.General);
        }

        @Override
        protected void onPreExecute() {
            mProgress = ProgressDialogFragment.newInstance(null,
                    getString(R.string.process_wait));
            // The dialog can't be dismissed while the requests are running.
            mProgress.setCancelable(false);
            mProgress.show(getFragmentManager(), "deleteAllBook");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return deleteAll();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mProgress.dismiss();

            // Only a failure gets a message; on success the dialog just closes.
            if (!result) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.error))
                        .setPositiveButton(getString(R.string.ok), null)
                        .create().show();
            }
        }
    }

    /*
     * テスト用
     */
    private static boolean deleteAll() {
        OkHttpClient httpClient = new OkHttpClient();

        // The four endpoints take the member id appended as the value of their last query
        // parameter.
        String[] urls = {
                "http://stg-ebooks.bookstore.example/library/api?method=DevSyncService.deleteAllShelf&bookwebId=",
                "http://stg-ebooks.bookstore.example/library/api?method=DevSyncService.deleteAllBook&bookwebId=",
                "http://stg-ebooks.bookstore.example/library/api?method=DevSyncService.deleteAllBookmark&bookwebId=",
                "http://stg-ebooks.bookstore.example/library/api?method=DevSyncService.deleteAllAnnotation&bookwebId=",
        };

        boolean result = true;
        // A failed request doesn't stop the loop, so every endpoint is still called and the
        // overall result is false if any one failed.
        for(String url : urls) {
            try {
                url += PropertyUtil.getMemberId();
                Request request = new Request.Builder().url(url).get().build();

                // execute
                Response response = null;
                response = httpClient.newCall(request).execute();
                // Only an HTTP 200 counts as success; any other status, or an IOException, marks
                // the whole run as failed.
                if (response != null && 200 == response.code()) {
                    continue;
                }
                result = false;
            } catch (IOException e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * ファイルサイズを文字列に変換する。
     *
     * @param size
     * @return 文字列 例 MBの場合は"100.10MB"　GBの場合は"100.10GB"
     */
    private static String formatSizeText(long size) {
        // The byte count is first divided by 1024 as a long, which drops any partial kilobyte, and
        // then divided as a float into megabytes. For example, 5,242,880 bytes gives 5.00MB.
        float mb = size / 1024L / 1024.0F;

        // The GB form is used only above 1024 MB. For example, 2,147,483,648 bytes is 2048 MB,
        // which gives "2.00GB", while exactly 1024 MB gives "1024.00MB".
        if (mb > 1024) {
            // GB
            float gb = mb / 1024;
            // Locale.ROOT keeps a period as the decimal separator whatever the device locale is.
            return String.format(Locale.ROOT, "%.02fGB", gb);
        }
        else {
            // MB
            return String.format(Locale.ROOT, "%.02fMB", mb);
        }
    }
}
