/*
 * Hosts the settings screens: an app-bar fragment on top and a content area that starts on
 * MainPreferenceFragment and can be replaced by other screens. The toolbar title serves as
 * navigation state. When it equals the "setting" string, back or the navigation icon leaves the
 * activity; otherwise both put a fresh MainPreferenceFragment back and reset the title. Pausing
 * stamps a lock time when the secret bookshelf is enabled, and resuming locks the secret library
 * once more than five minutes have passed. Static helpers show legal texts as HTML or WebView
 * dialogs, and importLocalContent feeds picked documents to ImportContentsSequencer.
 */
package jp.co.sydatra.base.ebook.view.preference;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import jp.co.sydatra.base.ebook.BaseActivity;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.net.app.LoginService;
import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.util.DeviceUtil;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.util.ImportContentsSequencer;
import jp.co.sydatra.base.ebook.util.PropertyUtil;
import jp.co.sydatra.base.ebook.util.SecretBookShelfUtil;
import jp.co.sydatra.base.ebook.view.BaseAppBarFragment;
import jp.co.sydatra.base.ebook.view.library.LibraryActivity;
import jp.co.sydatra.base.ebook.view.widget.Tinter;

public class PreferenceActivity extends BaseActivity {
    /**
     * Created in onCreate. onStart, onBackPressed and setToolbarTitle all dereference it, so it
     * must exist before they run.
     */
    protected PreferenceAppBarFragment mAppBar;
    /**
     * Zero until this instance has paused with SECRET_BOOKSHELF on. It only gates the lock check
     * in onResume; the elapsed time is measured against the stored PropertyUtil value.
     */
    private long locktime;
    /**
     * Identifies the document picker result in onActivityResult; any other request code is ignored
     * there.
     */
    private static final int REQUESTCODE_DOCUMENT_PICKER = 80;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preference_base_layout);

        mAppBar = new PreferenceAppBarFragment();
        // The app bar and the content are committed in two separate transactions into two
        // different containers.
        getSupportFragmentManager().beginTransaction().replace(R.id.appbar_frame, mAppBar).commit();

        getSupportFragmentManager().beginTransaction().replace(R.id.content, new MainPreferenceFragment()).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // PreferenceAppBarFragment.setOnClickListener silently does nothing while its toolbar is
        // null, and the toolbar is only looked up in the fragment's onActivityCreated.
        mAppBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title string decides the action. On the main screen the icon closes the
                // activity; on any other screen it returns to the main list.
                if(getString(R.string.setting).equals(mAppBar.getTitle())){
                    finish();
                } else {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                    // A new MainPreferenceFragment replaces the content with no back stack entry,
                    // so back navigation depends entirely on the title check.
                    transaction.replace(R.id.content, new MainPreferenceFragment()).commit();
                    setToolbarTitle(R.string.setting);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Mirrors the navigation-icon logic. Back from a sub-screen returns to the main list, and
        // only back from the main list leaves the activity.
        if(!getString(R.string.setting).equals(mAppBar.getTitle())){
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            transaction.replace(R.id.content, new MainPreferenceFragment()).commit();
            setToolbarTitle(R.string.setting);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //秘密本棚のパスワードが設定されていて、下記条件の時にロックをかける(すでにロックされている場合などは無視)
        long currntTime = System.currentTimeMillis();
        // Skipped until a pause has set locktime, so the first resume after creation never locks.
        if (locktime != 0) {
            // Elapsed time since the stored pause. For example, paused at 1,000,000 ms and resumed
            // at 1,400,000 ms gives 400,000 ms, which is over 300,000 ms (five minutes), so the
            // library locks.
            long onlockTime = currntTime - PropertyUtil.getPreferenceLockTime();
            // Locks only if the library is not already locked and the library lock is in use;
            // otherwise the resume changes nothing.
            if (!SecretBookShelfUtil.getLibraryIsLocked() && PropertyUtil.isLibraryLockUsed() && onlockTime > 300000) {
                SecretBookShelfUtil.setLibraryIsLocked(true);
                // Posts the locked state on the Bus so its subscribers learn of the lock, then
                // tells the user with a toast.
                Bus.getInstance().post(new LibraryActivity.SecretLibraryLockedEvent(true));
                Toast.makeText(this, R.string.library_secret_set_locked, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //秘密本棚時にロックする場合
        if (HyBookDefine.SECRET_BOOKSHELF) {
            long currntTime = System.currentTimeMillis();
            // Sets both the field, which enables the check in onResume, and the stored time, which
            // the elapsed-time calculation reads.
            locktime = currntTime;
            PropertyUtil.setPreferenceLockTime(currntTime);
        }
        // Runs on every pause, whatever the bookshelf flag. It records this class name under the
        // "lastactivity" key.
        PropertyUtil.setLastStartedActivity("lastactivity", this.getClass().getName(),
                true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Cancelled picks and other request codes return early.
        if (requestCode != REQUESTCODE_DOCUMENT_PICKER || resultCode != RESULT_OK) {
            return;
        }

        // Passes the whole result intent, which may carry several documents because the picker
        // allows multiple selection.
        ImportContentsSequencer.register(getSupportFragmentManager(), resultData, null);
    }

    public void setToolbarTitle(int resId) {
        // Zero or negative IDs are ignored and leave the current title in place.
        if (resId > 0) {
            mAppBar.setTitle(resId);
        }
    }

    /**
     * A configured non-empty URL or asset path wins. Null or empty falls back to the HTML text in
     * the string resource.
     */
    public static void showTermsOfUseDialog(Context context) {
        String url = HyBookDefine.getTermsOfUse();
        if (url != null && url.length() > 0) {
            showHtmlDialog(context, R.string.preference_general_termsofuse, url);
        } else {
            showHtmlDialog(context, R.string.preference_general_termsofuse, R.string.message_general_termsofuse);
        }
    }

    /**
     * Uses the second terms source, but keeps the same title and the same fallback text as
     * showTermsOfUseDialog.
     */
    public static void showTermsOfUse2Dialog(Context context) {
        String url = HyBookDefine.getTermsOfUse2();
        if (url != null && url.length() > 0) {
            showHtmlDialog(context, R.string.preference_general_termsofuse, url);
        } else {
            showHtmlDialog(context, R.string.preference_general_termsofuse, R.string.message_general_termsofuse);
        }
    }

    public static void showPersonalInfoDialog(Context context) {
        String url = HyBookDefine.getPersonalInfo();
        if (url != null && url.length() > 0) {
            showHtmlDialog(context, R.string.preference_general_personalinfo, url);
        } else {
            showHtmlDialog(context, R.string.preference_general_personalinfo, R.string.message_general_personalinfo);
        }
    }

    public static void showSpecifiedCommercialTransactionLawDialog(Context context) {
        String url = HyBookDefine.getSpecifiedCommercialTransactionLaw();
        if (url != null && url.length() > 0) {
            showHtmlDialog(context, R.string.preference_general_specifiedcommercialtransactionlaw, url);
        } else {
            showHtmlDialog(context, R.string.preference_general_specifiedcommercialtransactionlaw, R.string.message_general_specifiedcommercialtransactionlaw);
        }
    }

    /**
     * Shows a string resource, parsed as HTML, as the dialog message.
     */
    private static void showHtmlDialog(Context context, int title, int message) {
        CharSequence titleChar = context.getString(title);
        CharSequence messageChar = context.getString(message);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(titleChar);
        dialogBuilder.setMessage(returnFromHtml(messageChar.toString()));
        AlertDialog dialog = dialogBuilder.create();
        // The dialog must be shown before findViewById, because the message TextView only exists
        // once the dialog has built its content.
        dialog.show();

        TextView dialogMessageText = (TextView) dialog.findViewById(android.R.id.message);
        // Makes links in the HTML text clickable.
        dialogMessageText.setMovementMethod(LinkMovementMethod.getInstance());
        // Replaces the color state list with its default color, so the text stays one color in
        // every state.
        dialogMessageText.setTextColor(dialogMessageText.getTextColors().getDefaultColor());
    }

    private static Spanned returnFromHtml(String displayString) {
        // This flag separates paragraphs with a single line break instead of a blank line.
        return Html.fromHtml(displayString, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH);
    }

    /**
     * URL、またはassets内のファイルをWebViewでダイアログ表示する
     * @param context android.content.Context
     * @param title int
     * @param url String
     */
    public static void showHtmlDialog(Context context, int title, String url) {
        CharSequence titleChar = context.getString(title);

        WebView webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        // Pages that do not declare an encoding are read as UTF-8.
        settings.setDefaultTextEncodingName("utf-8");

        if(url.startsWith("http://") || url.startsWith("https://")) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl("file:///android_asset/" + url);
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(titleChar);
        dialogBuilder.setView(webView);
        dialogBuilder.create().show();
    }

    public void appLogout() {
        // Clears the secret-bookshelf password and flags first. It then starts the logout with a
        // null listener, so its result is not observed here, and returns to the root.
        SecretBookShelfUtil.resetSecretPasswordAndFlags();
        new LoginService().logout(null);
        backToRoot(false);
    }

    public void importLocalContent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // Filter content by MIME-Type
        String[] mimeTypes = getMatchMimeTypes();
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        // Allows several files and restricts the picker to documents stored on the device.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        // The picked documents come back through onActivityResult under this request code.
        startActivityForResult(intent, REQUESTCODE_DOCUMENT_PICKER);
    }

    /**
     * Toolbar app bar whose title the activity uses to tell the main list apart from sub-screens.
     */
    public static class PreferenceAppBarFragment extends BaseAppBarFragment {
        private Toolbar mToolbar;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // setTitle and getTitle dereference mToolbar with no null check, so they need this
            // lookup to have run first.
            mToolbar = (Toolbar) getView().findViewById(R.id.appbar_toolbar);

            // Starts on the "setting" title, which the activity reads as being on the main list.
            mToolbar.setTitle(R.string.setting);
            mToolbar.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.apptextcolor));
            int mainColor = ContextCompat.getColor(getContext(), R.color.appcolor);
            mToolbar.setBackgroundColor(mainColor);
            // The status bar gets the same app color as the toolbar background.
            DeviceUtil.setStatusBarColor(getActivity(), mainColor);

            Drawable drawable = AppCompatDrawableManager.get().getDrawable(getContext(), R.drawable.arrow_back);
            // The back arrow is tinted with the same text color as the title.
            mToolbar.setNavigationIcon(Tinter.tintDrawable(drawable, ContextCompat.getColor(getContext(), R.color.apptextcolor)));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.preference_appbar, container, false);
        }

        public void setTitle(int resId) {
            mToolbar.setTitle(resId);
        }

        public String getTitle() {
            // The toolbar title must be non-null here, because it is converted with toString.
            return mToolbar.getTitle().toString();
        }

        public void setOnClickListener(View.OnClickListener listener) {
            if (null != mToolbar) {
                mToolbar.setNavigationOnClickListener(listener);
            }
        }
    }
}
