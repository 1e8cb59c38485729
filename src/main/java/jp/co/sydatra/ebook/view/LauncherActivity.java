/*
 * Routes each intent that reaches this activity to the matching screen, then closes the activity.
 * Intents from onCreate and onNewIntent both pass through init, which tries push-notification
 * callbacks, notification extras, a JSON payload, intent actions, custom URI schemes, file or
 * content open-in requests and boolean extras. Routing ends in startRoot, which picks the Store,
 * Library, Sample or Root screen from a flag string, the member account type and the store-stopped
 * setting, then calls finish. Open-in files are located or copied, then imported by ImportTask in
 * the background, which returns to startRoot through onFinishAddContent.
 */
package jp.co.sydatra.ebook.view;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Viewer;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethodBase;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.DeviceUtil;
import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.FirebaseAnalyticsUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.ImportContentsUtil;
import jp.co.sydatra.base.ebook.util.LogUtil;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.view.ProgressDialogFragment;
import jp.co.sydatra.base.ebook.view.SampleActivity;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.base.ebook.view.store.StoreActivity;
import jp.co.sydatra.ebook.HyBookApplication;
import jp.co.sydatra.ebook.R;
import jp.co.sydatra.ebook.util.CustomUpdater;
import jp.co.sydatra.ebook.util.LansaTraUtil;
import jp.co.sydatra.lansatra.LansaTra;
import jp.co.sydatra.lansatra.action.RFAction;
import jp.co.sydatra.lansatra.action.RFActionListener;

import org.json.JSONException;
import org.json.JSONObject;

import trikita.log.Log;

public class LauncherActivity extends AppCompatActivity {
    /**
     * Return codes of schemeAction. INCOMPLETE means no screen was started, so the caller must
     * choose a route itself. COMPLETED means startRoot or a browser intent has already been
     * launched and the activity is finishing.
     */
    private static final int SCHEME_ACTION_INCOMPLETE = 0;
    private static final int SCHEME_ACTION_COMPLETED = 1;
    /**
     * Local path of the file being imported. It is set before ImportTask starts, and reset to null
     * when the file is already registered or when onFinishAddContent runs.
     */
    private String mAddContentPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Routing happens immediately, and every route ends by finishing this activity, so it
        // shows its layout only briefly or during an import.
        init(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is routed, but setIntent is never called, so getIntent() elsewhere still
        // returns the intent that created the activity.
        init(intent);
    }

    /**
     * The checks run in a fixed order, and the first match returns. The order is: LansaTra
     * notification, the "click_action" extra, the "payload" JSON, the intent action, ACTION_VIEW
     * data, then the boolean extras. An intent that carries both a "click_action" extra and VIEW
     * data is routed by the extra.
     */
    private void init(Intent intent) {

        // Resets the analytics invoke type on every intent. Later branches overwrite it with 1 to
        // 5 only when they recognize the source, so unmatched routes keep 0.
        FirebaseAnalyticsUtil.setInvokeType(0);

        // The layout is set again for each intent, so a reused instance reached through
        // onNewIntent is rebuilt before routing.
        setContentView(R.layout.activity_root);
        // ブックショップと本棚以外のタブを消す
        findViewById(R.id.layout_buttons).setVisibility(View.INVISIBLE);

        DeviceUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.appcolor));

        Bundle bundle = intent.getExtras();
        String action = intent.getAction();

        // RichFlyer通知タップ処理
        if (LansaTra.lansaTraAction(intent)) {
            // The notification id is recorded before parsing, so it is set even if the parsed
            // action matches no branch below.
            FirebaseAnalyticsUtil.setNotificationId(LansaTraUtil.getNotificationID(getApplicationContext()));

            // Each listener branch ends in openBrowser, schemeAction or startRoot, and each of
            // these finishes the activity.
            LansaTra.parseAction(intent, new RFActionListener() {

                @Override
                public void onRFEventOnClickButton(RFAction rfAction, String eventType) {
                    Bundle params = new Bundle();
                    // Only the action types "url" and "scheme" get special handling. Any other
                    // type opens the default root screen without sending an analytics event.
                    if(rfAction.actionType.equals("url")) {
                        //Google Analytics 送信イベント(App Open)
                        params.putString("notificationId",rfAction.notificationId);
                        FirebaseAnalyticsUtil.setNotificationId(rfAction.notificationId);
                        FirebaseAnalyticsUtil.sendLogEvent(eventType, params, getApplicationContext());
                        openBrowser(rfAction.actionValue);
                    }else if(rfAction.actionType.equals("scheme")) {
                        //Google Analytics 送信イベント(App Open)
                        params.putString("notificationId",rfAction.notificationId);
                        FirebaseAnalyticsUtil.setNotificationId(rfAction.notificationId);
                        FirebaseAnalyticsUtil.sendLogEvent(eventType, params, getApplicationContext());
                        // schemeAction starts a screen on its own when it recognizes the URI. The
                        // root fallback runs only on INCOMPLETE, so a screen is never started
                        // twice.
                        if (schemeAction(Uri.parse(rfAction.actionValue)) == SCHEME_ACTION_INCOMPLETE) {
                            startRoot();
                        }
                    }else{
                        startRoot();
                    }
                }

                @Override
                public void onRFEventOnClickStartApplication(String notificationId, String actionValue, String eventType) {
                    Bundle params = new Bundle();
                    // A non-null value with some other prefix matches neither inner branch, so
                    // this callback sends no event and starts no screen for it.
                    if (actionValue != null) {
                        if (actionValue.startsWith("http://") || actionValue.startsWith("https://")) {
                            //Google Analytics 送信イベント(App Open)
                            params.putString("notificationId", notificationId);
                            FirebaseAnalyticsUtil.setNotificationId(notificationId);
                            FirebaseAnalyticsUtil.sendLogEvent(eventType, params, getApplicationContext());
                            openBrowser(actionValue);
                        } else if (actionValue.startsWith("kinoppy://")) {
                            //Google Analytics 送信イベント(App Open)
                            params.putString("notificationId", notificationId);
                            FirebaseAnalyticsUtil.setNotificationId(notificationId);
                            FirebaseAnalyticsUtil.sendLogEvent(eventType, params, getApplicationContext());
                            if (schemeAction(Uri.parse(actionValue)) == SCHEME_ACTION_INCOMPLETE) {
                                startRoot();
                            }
                        }
                    } else {
                        //Google Analytics 送信イベント(App Open)
                        params.putString("notificationId", notificationId);
                        // With no action value, the event is sent before the notification id is
                        // stored. The other branches store the id first.
                        FirebaseAnalyticsUtil.sendLogEvent(eventType, params, getApplicationContext());
                        FirebaseAnalyticsUtil.setNotificationId(notificationId);
                        startRoot();
                    }
                }
            });
            return;
        }

        // Extras are checked only when present. A null bundle skips straight to the intent-action
        // checks.
        if (bundle != null) {
            String clickAction = bundle.getString("click_action");
            if (clickAction != null){
                // The value must match exactly. Any other click_action value falls through to the
                // payload check rather than returning.
                if (clickAction.equals("SEQUEL_PUBLISHED")) {
                    FirebaseAnalyticsUtil.setInvokeType(1);
                    startRoot("flag_newrelease", null, null);
                    return;
                }else if (clickAction.equals("RESERVED_BOOK")) {
                    FirebaseAnalyticsUtil.setInvokeType(2);
                    startRoot("flag_reserve", null, null);
                    return;
                }
            }
            String payloadJson = bundle.getString("payload");
            if (payloadJson != null && payloadJson.length() > 0) {
                try {
                    JSONObject payload = new JSONObject(payloadJson);
                    // getString throws JSONException when the key is missing. The exception is
                    // caught and the intent falls through to the action and VIEW checks, as does a
                    // URL with an unrecognized scheme.
                    String url = payload.getString("click_action");
                    if (url != null && url.length() > 0) {
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            openBrowser(url);
                            return;
                        } else if (url.startsWith("kinoppy://")) {
                            if (schemeAction(Uri.parse(url)) == SCHEME_ACTION_INCOMPLETE) {
                                startRoot();
                            }
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (intent != null && action != null){
            // These are the same two strings as the click_action extra, with the same invoke types
            // and flags, for intents that carry them as the action instead.
            if (action.equals("SEQUEL_PUBLISHED")){
                FirebaseAnalyticsUtil.setInvokeType(1);
                startRoot("flag_newrelease", null, null);
                return;
            }else if (action.equals("RESERVED_BOOK")){
                FirebaseAnalyticsUtil.setInvokeType(2);
                startRoot("flag_reserve", null, null);
                return;
            }
        }

        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            // Custom-scheme links are tried first, so they never reach the open-in import code
            // below.
            int actionResult = schemeAction(uri);
            if (actionResult != SCHEME_ACTION_INCOMPLETE)
                return;
            // When open-in support is disabled, any VIEW URI that schemeAction did not handle
            // opens the default root screen.
            if (!HyBookDefine.CONTENT_OPENIN) {
                startRoot();
                return;
            }
            // A file URI is imported only if its whole string matches the import pattern. Other
            // file URIs fall to the not-supported error at the end.
            if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)
                    && uri.toString().matches(ImportContentsUtil.getMatches())) {
                try {
                    String filepath = URLDecoder.decode(uri.toString(), "utf-8");
                    mAddContentPath = filepath.substring(7);
                    FirebaseAnalyticsUtil.setInvokeType(3);
                    // A file already registered is not imported again. Instead, the user sees the
                    // already-added message.
                    if (!NativeMethod4Viewer.instance.isFileExist(mAddContentPath, false, null)) {
                        String filename = filepath.substring(
                                filepath.lastIndexOf("/") + 1);
                        ImportTask task = new ImportTask();
                        // ImportTask forwards these five values, in this order, to
                        // registUserContents: local path, file name, then three empty strings.
                        task.executeParallel(new String[]{mAddContentPath, filename, "", "", ""});
                    } else {
                        mAddContentPath = null;
                        notifyError(jp.co.sydatra.base.ebook.R.string.addcontents_error_alreadyadded);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    notifyError(jp.co.sydatra.base.ebook.R.string.addcontents_error_unknown);
                }
                // Returns after either outcome. Both ImportTask and notifyError route onward and
                // finish the activity themselves.
                return;
            }
            if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                // Only the display name is read. The "_id" column is requested but not used.
                String[] filePathColumn = {"_display_name", "_id"};
                Cursor cursor = getContentResolver().query(uri,
                        filePathColumn, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int idx = cursor
                                .getColumnIndexOrThrow(filePathColumn[0]);
                        String displayName = cursor.getString(idx);
                        // getName keeps only the last path segment, so a display name like
                        // "a/b/name" becomes "name" before it is matched and used as the local
                        // file name.
                        String fileName = displayName != null
                                ? new File(displayName).getName() : null;
                        if (fileName != null
                                && fileName.matches(ImportContentsUtil.getMatches())) {
                            File localfile = new File(
                                    DirectoryUtil.getContentsDir(), fileName);
                            if (!NativeMethod4Viewer.instance.isFileExist(
                                    localfile.getPath(), false, null)) {
                                // The content is first copied into the contents directory under
                                // its display name, and the copy is imported from there. A failed
                                // copy falls through to the unknown-error message below.
                                if (copyFile(localfile, uri)) {
                                    mAddContentPath = localfile.getPath();
                                    ImportTask task = new ImportTask();
                                    task.executeParallel(new String[]{mAddContentPath, fileName, "", "", ""});
                                    return;
                                }
                            } else {
                                mAddContentPath = null;
                                notifyError(jp.co.sydatra.base.ebook.R.string.addcontents_error_alreadyadded);
                                return;
                            }
                        } else {
                            notifyError(jp.co.sydatra.base.ebook.R.string.addcontents_error_notsupported);
                            return;
                        }
                    }
                }
                // Reached when the query returns no cursor, the cursor has no rows, or the copy
                // fails.
                notifyError(jp.co.sydatra.base.ebook.R.string.addcontents_error_unknown);
            } else {
                notifyError(jp.co.sydatra.base.ebook.R.string.addcontents_error_notsupported);
            }
        } else if (intent.getBooleanExtra("list", false)) {//一覧
            Log.d("HyBook1","----------------LauncherActivity(list)-------------------");
            startRoot("flag_list", null, intent.getStringExtra("bookinfo"));
        } else if (intent.getBooleanExtra("store", false)) {
            startRoot("flag_Store", null, null);
        } else if (intent.getBooleanExtra("programid", false)) {
            String programId = intent.getStringExtra("programId");
            if (intent.getBooleanExtra("flag_sample", false)) {
                startRoot("flag_sample", programId, null);
            } else if (intent.getBooleanExtra("from_widget", false)) {
                startRoot("from_widget", programId, null);
            } else {
                startRoot("flag_detail", programId, null);
            }
        } else {
            startRoot();
        }
    }

    /**
     * Copies the content at source into target and returns true only if every byte was written and
     * the output was closed. On any failure it deletes target, so no partial file is left behind
     * for the import.
     */
    private boolean copyFile(File target, Uri source) {
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(source);
        } catch (FileNotFoundException e) {
            LogUtil.E(LauncherActivity.class, e);
            return false;
        }
        boolean succeeded = false;
        OutputStream out = null;
        try {
            // With ownerOnly set to false, write permission is granted to every user, not only the
            // owner, where the file system supports it.
            target.setWritable(true, false);
            out = new FileOutputStream(target);
            byte[] buf = new byte[1024];
            int len = in.read(buf);
            // read returns -1 at end of stream. With a 1024-byte buffer it never returns 0 for a
            // non-empty read, so the loop ends only at end of stream.
            while (len > 0) {
                out.write(buf, 0, len);
                len = in.read(buf);
            }
            // Closing happens before success is recorded, so an IOException while flushing on
            // close also counts as failure and deletes the file.
            out.close();
            succeeded = true;
        } catch (IOException e) {
            LogUtil.E(LauncherActivity.class, e);
        } finally {
            // 失敗時は途中まで書き込んだファイルを消す
            if (!succeeded) {
                target.delete();
            }
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
        return succeeded;
    }

    private void startRoot() {
        startRoot(null, null, null);
    }

    /**
     * Starts the screen selected by flag. value carries an item or program id and url carries a
     * URL. A null or unrecognized flag takes the normal-start branch. Every branch falls through
     * to finish(), so this call always ends the launcher.
     */
    private void startRoot(String flag, String value, String url) {

        // isStopYear is read once per call and, in most branches, sends the user to Root or
        // Library instead of Store.
        boolean isStopYear = PropertyUtil.isStoreStopped();

        if (flag != null && flag.equals("flag_sample")) {
            // Store is used only when the account type is not 1 and the store is running.
            // Otherwise the sample opens directly in SampleActivity without the redirect URL.
            if (PropertyUtil.getMemberAccountType() != 1 && !isStopYear) {
                Intent intent = new Intent(this, StoreActivity.class);
                intent.putExtra("programId", value);
                intent.putExtra("flag_sample", true);
                intent.putExtra("redirectUrl", url);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, SampleActivity.class);
                intent.putExtra("programId", value);
                startActivity(intent);
            }

        } else if (flag != null && flag.equals("flag_detail")) {
            if (PropertyUtil.getMemberAccountType() != 1 && !isStopYear) {
                Intent intent = new Intent(this, StoreActivity.class);
                intent.putExtra("programId", value);
                startActivity(intent);
            } else {
                // Account type 1 additionally asks Root to show its member dialog. A stopped store
                // opens Root without that request.
                if (PropertyUtil.getMemberAccountType() == 1) {
                    PropertyUtil.setShowOverseaMemberDialog(true);
                }
                startActivity(new Intent(this, RootActivity.class));
            }

        } else if (flag != null && flag.equals("flag_readon")) {
            Intent intent = new Intent(this, SampleActivity.class);
            intent.putExtra("URI", url);
            intent.putExtra("readon", true);
            startActivity(intent);

        } else if (flag != null && flag.equals("from_widget") && !isStopYear) {
            if (PropertyUtil.getMemberAccountType() == 1) {
                PropertyUtil.setShowOverseaMemberDialog(true);
                startActivity(new Intent(this, RootActivity.class));
            } else {
                Intent intent = new Intent(this, StoreActivity.class);
                intent.putExtra("programId", value);
                startActivity(intent);
            }

        } else if (flag != null && flag.equals("flag_newrelease")) {
            if (PropertyUtil.getMemberAccountType() == 1) {
                PropertyUtil.setShowOverseaMemberDialog(true);
                startActivity(new Intent(this, RootActivity.class));
            } else if (isStopYear){
                Intent intent = new Intent(this, LibraryActivity.class);
                intent.putExtra("flag_newrelease", true);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, StoreActivity.class);
                intent.putExtra("newrelease", true);
                startActivity(intent);
            }

        } else if (flag != null && flag.equals("flag_reserve")) {
            // Account type 1 opens Library without the reservation extra, so the reservation view
            // is requested only for other accounts.
            if (PropertyUtil.getMemberAccountType() == 1) {
                PropertyUtil.setShowOverseaMemberDialog(true);
                startActivity(new Intent(this, LibraryActivity.class));
            } else {
                Intent intent = new Intent(this, LibraryActivity.class);
                intent.putExtra("reservation", true);
                startActivity(intent);
            }

        } else if (flag != null && flag.equals("flag_feature")) {
            if (PropertyUtil.getMemberAccountType() != 1 && !isStopYear) {
                Intent intent = new Intent(this, StoreActivity.class);
                intent.putExtra("feature_url", url);
                startActivity(intent);
            } else {
                if (PropertyUtil.getMemberAccountType() == 1) {
                    PropertyUtil.setShowOverseaMemberDialog(true);
                }
                startActivity(new Intent(this, RootActivity.class));
            }

        } else if (flag != null && flag.equals("flag_openbrowser")) {
            if (PropertyUtil.getMemberAccountType() != 1 && !isStopYear) {
                Intent intent = new Intent(this, RootActivity.class);
                intent.putExtra("flag_openbrowser", true);
                intent.putExtra("url", url);
                startActivity(intent);
            } else {
                if (PropertyUtil.getMemberAccountType() == 1) {
                    PropertyUtil.setShowOverseaMemberDialog(true);
                }
                startActivity(new Intent(this, RootActivity.class));
            }

        } else if (flag != null && flag.equals("flag_addwishlist")) {
            if (PropertyUtil.getMemberAccountType() != 1 && !isStopYear) {
                Intent intent = new Intent(this, StoreActivity.class);
                intent.putExtra("itemId", value);
                intent.putExtra("flag_wishlist", true);
                startActivity(intent);
            } else {
                if (PropertyUtil.getMemberAccountType() == 1) {
                    PropertyUtil.setShowOverseaMemberDialog(true);
                }
                startActivity(new Intent(this, RootActivity.class));
            }

        } else if (flag != null && flag.equals("flag_recommend")) {
            if (PropertyUtil.getMemberAccountType() == 1) {
                PropertyUtil.setShowOverseaMemberDialog(true);
                startActivity(new Intent(this, RootActivity.class));
            } else {
                Intent i = new Intent(this, LibraryActivity.class);
                i.putExtra("on_open_library_mode", 7);
                startActivity(i);
            }

        } else if (flag != null && flag.equals("flag_openin")) {// file open in
            Intent intent = new Intent(this, RootActivity.class);
            intent.putExtra("flag_openin", true);
            startActivity(intent);

        } else {// normal start
            // Flag, value and url are forwarded only when Root has not been launched yet. For
            // example, "flag_list" with a bookinfo URL becomes extras flag_list=true and url. If
            // Root is already running, a plain Root intent is sent and these values are dropped.
            if (!HyBookApplication.isRootLaunched()) {
                Intent intent = new Intent(this, RootActivity.class);
                if (flag != null) {
                    intent.putExtra(flag, true);
                }
                if (value != null) {
                    intent.putExtra("program_id", value);
                }
                if (url != null) {
                    intent.putExtra("url", url);
                }
                startActivity(intent);
            } else {
                startActivity(new Intent(this, RootActivity.class));
            }
        }
        finish();
    }

    /**
     * The import result is not inspected. Success and failure both clear the pending path and
     * route to Root with flag_openin.
     */
    private void onFinishAddContent(boolean isSucceeded) {
        mAddContentPath = null;
        startRoot("flag_openin", null, null);
    }

    /**
     * Shows the message briefly, then leaves through the same open-in route as a finished import.
     * Because the toast is application-level, it stays visible after finish.
     */
    private void notifyError(int resourceId) {
        Toast.makeText(LauncherActivity.this, resourceId,
                Toast.LENGTH_SHORT).show();
        startRoot("flag_openin", null, null);
    }

    private static Map<String, String> parseShemeParam(String url) {
        Map<String, String> paramMap = null;
        String[] params = url.split("\\?");
        String QUERY_DEFULT_KEY = "default";
        if (params != null && params.length > 1) {
            String queryString = params[1];
            // Only a single "=" at the very end of the whole query is trimmed. So in "id=5&b=" the
            // last pair becomes "b" and is stored as default=b rather than b="".
            if (queryString.endsWith("="))
                queryString = queryString.substring(0, queryString.length() - 1);
            String[] queryStrings = queryString.split("&");
            for (int i = 0; i < queryStrings.length; i++) {
                String key = "";
                String value = "";
                String queryParams = queryStrings[i];

                String[] keyValueStrings = queryParams.split("=");
                // A pair without "=" goes under the "default" key. "k=" maps k to an empty string.
                // A pair that splits into more than two parts, such as "a=b=c", keeps the initial
                // key "" with value "".
                if (keyValueStrings != null && keyValueStrings.length == 1 && !queryParams.endsWith("=")) {
                    key = QUERY_DEFULT_KEY;
                    value = keyValueStrings[0];
                } else if (keyValueStrings != null && keyValueStrings.length == 1 && queryParams.endsWith("=")) {
                    key = keyValueStrings[0];
                    value = "";
                } else if (keyValueStrings != null && keyValueStrings.length == 2) {
                    key = keyValueStrings[0];
                    value = keyValueStrings[1];
                }
                if (paramMap == null) {
                    paramMap = new HashMap<String, String>();
                }
                paramMap.put(key, value);
            }
        }
        return paramMap;
    }

    /**
     * Handles the app's custom schemes by calling startRoot, or by starting a browser intent, and
     * returns COMPLETED. A URI with an unknown scheme, or the main custom scheme with an unlisted
     * host, returns INCOMPLETE without starting anything.
     */
    private int schemeAction(Uri uri) {
        //kinoppyOpsh
        if (uri.getScheme().equals("kinoppyopsh")) {
            startRoot();
            return SCHEME_ACTION_COMPLETED;
        } else if (uri.getScheme().equals("kinoppy")) {
            if (uri.getHost().equals("storeitem")) { //storeitem
                Map<String, String> queryParams = parseShemeParam(uri.toString());
                String bookId = null;
                boolean isSample = false;
                String redirectUrl = null;
                String referer = null;
                if (queryParams != null) {
                    // The item id is the bare query token, stored under "default" by
                    // parseShemeParam. A sample is requested only when a=sample.
                    bookId = queryParams.get("default");
                    String sampleFlag = queryParams.get("a");
                    if (sampleFlag != null && sampleFlag.equals("sample"))
                        isSample = true;
                    redirectUrl = queryParams.get("redirectUrl");
                    if(redirectUrl != null){
                        // Only redirectUrl is percent-decoded, because parseShemeParam leaves all
                        // values encoded.
                        redirectUrl = Uri.decode(redirectUrl);
                    }
                    referer = queryParams.get("referer");
                }

                // The invoke type is 5 only for the referer "kk_sample". A missing or different
                // referer gives 4.
                if (referer != null) {
                    if (referer.equals("kk_sample")) {
                        FirebaseAnalyticsUtil.setInvokeType(5);
                    } else {
                        FirebaseAnalyticsUtil.setInvokeType(4);
                    }
                } else {
                    FirebaseAnalyticsUtil.setInvokeType(4);
                }

                // Without an item id, the link opens the default root screen. The sample redirect
                // URL is passed only on the sample path.
                if (bookId != null) {
                    if (isSample) {
                        startRoot("flag_sample", bookId, redirectUrl);
                    } else {
                        startRoot("flag_detail", bookId, null);
                    }
                } else {
                    startRoot();
                }
                return SCHEME_ACTION_COMPLETED;
            } else if (uri.getHost().equals("addwishlist")) { //addwishlist
                Map<String, String> queryParams = parseShemeParam(uri.toString());
                String bookId = null;
                if (queryParams != null) {
                    // A missing itemId still routes to flag_addwishlist with a null id, which
                    // Store receives as its itemId extra.
                    bookId = queryParams.get("itemId");
                }
                startRoot("flag_addwishlist", bookId, null);
                return SCHEME_ACTION_COMPLETED;
            } else if (uri.getHost().equals("k-kinoppy.jp")) {
                String url = uri.toString();
                // The custom scheme is swapped for https, so the same host and path are opened as
                // a web page, and the query is then parsed from that URL.
                url = url.replace("kinoppy://", "https://");
                Map<String, String> queryParams = parseShemeParam(url);
                String browseType = null;
                if (queryParams != null) {
                    browseType = queryParams.get("browseType");
                }
                // browseType=web sends the page to an external browser. If Root is not running
                // yet, the page goes through Root with the flag_openbrowser route instead of being
                // opened directly.
                if (browseType != null && browseType.equals("web")) {
                    // 他アプリでブラウザ起動
                    if (!HyBookApplication.isRootLaunched()) {
                        startRoot("flag_openbrowser", null, url);
                    } else {
                        Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(openLinkIntent);
                        finish();
                    }
                } else {
                    // アプリ内ブラウザ起動
                    startRoot("flag_feature", null, url);
                }
                return SCHEME_ACTION_COMPLETED;
            } else if (uri.getHost().equals("recommend")) { //recommend
                startRoot("flag_recommend", null, null);
                return SCHEME_ACTION_COMPLETED;

            } else if (uri.getHost().equals("ebooks.kinokuniya.co.jp")) {
                // This host is always opened in the in-app feature view, whatever its query says.
                String url = uri.toString();
                url = url.replace("kinoppy://", "https://");
                startRoot("flag_feature", null, url);
                return SCHEME_ACTION_COMPLETED;
            }

        } else if (uri.getScheme().equals("read-kinoppy")) {
            if (uri != null) {
                startRoot("flag_readon", null, uri.toString());
            } else {
                startRoot();
            }
            return SCHEME_ACTION_COMPLETED;
        }
        // Reached for unlisted hosts of the main custom scheme and for any other scheme. Callers
        // then choose their own fallback.
        return SCHEME_ACTION_INCOMPLETE;
    }

    /**
     * Opens url in an external app on a background task and finishes at once. A null or empty url
     * just finishes. The "openurl" extra is removed from the intent returned by getIntent(), which
     * is the creating intent even after onNewIntent.
     */
    private void openBrowser(String url) {
        if (url != null && url.length() > 0) {
            OpenUrlWithBrowserTask task = new OpenUrlWithBrowserTask();
            task.executeParallel(new String[]{url});
            getIntent().removeExtra("openurl");
        }
        finish();
    }

    /**
     * Starts an ACTION_VIEW intent for the first parameter, then finishes the activity again once
     * the task completes.
     */
    private class OpenUrlWithBrowserTask extends AsyncTaskCompat<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(params[0]));
            startActivity(openLinkIntent);
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            finish();
        }
    }

    /**
     * Imports the file at params[0] while a progress dialog blocks the screen, then hands the
     * result to onFinishAddContent.
     */
    private class ImportTask extends AsyncTaskCompat<String, Void, Boolean> {
        private ProgressDialogFragment mProgress;

        ImportTask() {
            // Runs on the General executor type of AsyncTaskCompat and is started through
            // executeParallel.
            super(AsyncTaskCompat.ExecutorType.General);
        }

        @Override
        protected void onPreExecute() {
            mProgress = ProgressDialogFragment.newInstance(null,
                    getString(jp.co.sydatra.base.ebook.R.string.import_progress_message));
            // The dialog cannot be dismissed by the user, so the import cannot be interrupted from
            // the UI before onPostExecute closes it.
            mProgress.setCancelable(false);
            mProgress.show(getSupportFragmentManager(), "launcher");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Any pending app data update is applied before registering the file, so the import
            // always runs after the update finishes.
            CustomUpdater customUpdater = new CustomUpdater();
            if (customUpdater.isUpdateRequired()) {
                customUpdater.processUpdateApp();
            }
            ImportContentsUtil importContentsUtil = new ImportContentsUtil(NativeMethodBase.instance);
            return importContentsUtil.registUserContents(params[0],params[1],params[2],params[3],params[4]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is dismissed first, because onFinishAddContent goes through startRoot,
            // which finishes this activity.
            mProgress.dismiss();
            onFinishAddContent(result);
        }

    }
}
