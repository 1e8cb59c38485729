/*
 * Extends the base sync receiver to announce delivered preorders. After the base handling runs, an
 * intent carrying book ids, a set 0x400000 result bit and a true reservation flag starts a
 * background task. That task builds a heading plus one bullet line per book title and posts the
 * text on the Bus as a PreorderReceiverFinishedEvent.
 */
package jp.co.sydatra.base.ebook.view.library;

import android.content.Context;
import android.content.Intent;

import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.hybookdb.NativeMethod4Library;
import jp.co.sydatra.base.ebook.hybookdb.data.meta.libraryinformation.Book;
import jp.co.sydatra.base.ebook.hybooksync.SyncBroadcastReceiver;
import jp.co.sydatra.base.ebook.util.AsyncTaskCompat;
import jp.co.sydatra.base.ebook.util.Bus;

public class PreorderSyncBroadcastReceiver extends SyncBroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The base sync handling runs for every intent, whether or not a preorder message follows.
        super.onReceive(context, intent);

        final int[] mIds = intent.getIntArrayExtra("bookIds");
        final int result = intent.getIntExtra("result", 0);
        final boolean isDelivery = intent.getBooleanExtra("reservation", false);

        // All three must hold: non-null, non-empty ids, bit 0x400000 set in result, and the
        // reservation extra true; otherwise nothing is posted.
        if (mIds != null && (result & 0x400000) > 0) {
            if (mIds != null && mIds.length > 0) {
                if(isDelivery){
                    new AsyncTaskCompat<Object, Void, String>(AsyncTaskCompat.ExecutorType.General) {

                        @Override
                        protected String doInBackground(Object... params) {
                            final NativeMethod4Library cdb = NativeMethod4Library.instance;
                            String message = "";
                            // The heading comes from two string resources followed by a newline;
                            // message is refreshed on every pass, so it ends as the full text and
                            // stays empty only if the loop never runs.
                            final StringBuilder sb = new StringBuilder(context.getString(R.string.brackets_string_2, context.getString(R.string.library_preorder_dialog_delivary_maessage)));
                            sb.append("\n");
                            for (int mId : mIds) {
                                // Each title is looked up through the native library interface
                                // inside doInBackground, and the result is cast to Book.
                                Book bookInformation = (Book) cdb.getBookInformation(mId, null);
                                sb.append("・").append(bookInformation.getTitle()).append("\n");
                                message = sb.toString();
                            }

                            return message;
                        }

                        @Override
                        protected void onPostExecute(String message) {
                            super.onPostExecute(message);

                            Bus.getInstance().post(new PreorderReceiverFinishedEvent(message));
                        }

                    }.executeParallel();
                }
            }
        }

    }

    /**
     * Carries the finished notice text built from the delivered books' titles.
     */
    public static final class PreorderReceiverFinishedEvent {

        final String message;

        public PreorderReceiverFinishedEvent(String message) {
            this.message = message;
        }
    }
}
