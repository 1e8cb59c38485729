/*
 * Shows a dialog whose body is a WebView and whose agree button opens a mail composer addressed to
 * the given recipient with the given subject. showHtmlDialog only builds and shows the dialog.
 * startSendMail runs only when that positive button is pressed, so closing the dialog any other
 * way starts no mail.
 */
package jp.co.sydatra.base.ebook.view.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import jp.co.sydatra.base.ebook.R;

public class ShowHtmlDialogAndSendMail {

    public static void showHtmlDialog(final Context context, int titleId, String message, final String address, final String subject) {
        String title = context.getString(titleId);

        WebView wv = new WebView(context);
        WebSettings settings = wv.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setDefaultTextEncodingName("utf-8");
        if ( message.startsWith("http://") || message.startsWith("https://") ) {
            wv.loadUrl(message);
        } else {
            wv.loadUrl("file:///android_asset/" + message);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(wv);
        builder.setPositiveButton(context.getString(R.string.agree), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startSendMail(context, address, subject);
            }
        });
        builder.create().show();
    }

    /**
     * 問い合わせメールを作成
     * @param context
     * @param address
     * @param subject
     */
    protected static void startSendMail(Context context, String address, String subject) {
        // ACTION_SENDTO with a bare mailto: URI limits the handlers to mail apps; the recipient
        // goes in EXTRA_EMAIL as a one-element array and the body starts empty.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse( "mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        // NEW_TASK allows the start from a context that is not an activity.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            // No mail app is installed; nothing is sent.
        }
    }

}
