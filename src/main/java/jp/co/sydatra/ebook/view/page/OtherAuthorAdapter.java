/*
 * Lists other authors as rows, each with a name and a toggle button for author notifications tied
 * to one item id. Binding shows the button checked when the author already holds a non-empty
 * setting id. A press disables the button, then registers or cancels the setting through a new
 * NotificationService. The listener callback stores or clears the setting id on the author object
 * and re-enables the button. Holders are recycled while a request is pending, so each callback
 * compares the holder's current position with the one at press time before changing the checked
 * look.
 */
package jp.co.sydatra.ebook.view.page;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.EventObject;

import jp.co.sydatra.base.ebook.net.app.NotificationService;
import jp.co.sydatra.base.ebook.net.meta.notifications.AuthorNotification;
import jp.co.sydatra.base.ebook.util.simplelistener.SimpleNotificationServiceListener;
import jp.co.sydatra.base.ebook.view.ViewUtil;
import jp.co.sydatra.ebook.R;

public class OtherAuthorAdapter extends RecyclerView.Adapter<OtherAuthorAdapter.AuthorViewHolder> {

    /**
     * Private copy of the caller's list, read by both binding and the click handler; setting ids
     * written by callbacks are kept on its elements.
     */
    private final ArrayList<AuthorNotification> mAuthors;
    /**
     * Item id passed to each registration request.
     */
    private final String mItemId;

    // View main --------------------------------------------------------------------------------------
    public OtherAuthorAdapter(ArrayList<AuthorNotification> authors, String itemId) {
        // Because the list is copied, later changes to the caller's list do not change the row
        // count or contents.
        mAuthors = new ArrayList<AuthorNotification>(authors);
        mItemId = itemId;
    }

    @Override
    public AuthorViewHolder onCreateViewHolder(ViewGroup p, int position) {
        return new AuthorViewHolder(LayoutInflater.from(p.getContext()).inflate(R.layout.viewer_appendix_other_author_item, p, false));
    }

    @Override
    public void onBindViewHolder(final AuthorViewHolder h, int position) {
        // A position past the end of the list leaves the row unbound.
        if (mAuthors != null && !mAuthors.isEmpty() && mAuthors.size() > position) {
            final AuthorNotification author = mAuthors.get(position);
            h.otherAuthorName.setText(author.getName());
            // Checked means a registration is stored; a null or empty setting id leaves the button
            // unchecked.
            boolean active = (author.getSettingId() != null && !author.getSettingId().isEmpty()) ? true : false;
            ViewUtil.setViewChecked(h.otherAuthorButton, active);
            // A recycled holder may still carry a button disabled by an earlier pending request,
            // so the button is re-enabled on each bind.
            h.otherAuthorButton.setEnabled(true);
            h.otherAuthorButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at binding, since
                    // rows can move after binding; -1 means the holder is no longer bound, and the
                    // press is ignored.
                    final int adapterPosition = h.getBindingAdapterPosition();
                    if (adapterPosition != -1 && mAuthors.size() > adapterPosition) {
                        // The button stays disabled until the service callback answers, so a
                        // second press cannot start a parallel request.
                        h.otherAuthorButton.setEnabled(false);
                        AuthorNotification author = mAuthors.get(adapterPosition);
                        // An unselected button starts a registration and a selected one starts a
                        // cancellation.
                        if (!h.otherAuthorButton.isSelected()) {
                            enableAuthorNotification(h, author, adapterPosition);
                        } else {
                            disableAuthorNotification(h, author, adapterPosition);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mAuthors.size();
    }

    // Method --------------------------------------------------------------------------------------
    /**
     * Registers a notification setting for the author.
     * Called when the author's notification button is pressed.
     *
     * @param h The holder whose button was pressed.
     * @param author The author whose notifications are to be received.
     * @param position The adapter position at the time of the press.
     */
    private void enableAuthorNotification(final OtherAuthorAdapter.AuthorViewHolder h, final AuthorNotification author, final int position) {
        // A new service object is made for each request, and the press position is kept so
        // recycling can be detected when the answer arrives.
        new NotificationService().enableAuthorNotification(mItemId, author.getName(), new SimpleNotificationServiceListener() {
            @Override
            public void onEnableAuthorNotification(String settingId, int statusCode, String url, EventObject remark) {
                // The holder now shows another row, so its button is only re-enabled; on success
                // the setting id is still stored on the author.
                if (h.getBindingAdapterPosition() != position) {
                    // 通信中に別の作者生成ボタンなどが押された場合は、ボタンの状態反映だけは実施する
                    if (statusCode == 0 && settingId != null) {
                        author.setSettingId(settingId);
                    }
                    h.otherAuthorButton.setEnabled(true);
                } else {
                    // Success needs status 0 and a setting id; on failure the button keeps its old
                    // checked state but is still re-enabled.
                    if (statusCode == 0 && settingId != null) {
                        // 選択状態にする
                        ViewUtil.setViewChecked(h.otherAuthorButton, true);
                        author.setSettingId(settingId);
                    }

                    // ボタンの状態反映
                    h.otherAuthorButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Cancels the author's notification setting, if one is registered.
     *
     * @param h The holder whose button was pressed.
     * @param author The author whose notification setting is to be released.
     * @param position The adapter position at the time of the press.
     */
    private void disableAuthorNotification(final OtherAuthorAdapter.AuthorViewHolder h, final AuthorNotification author, final int position) {
        // Cancellation works through the stored setting id, so an author without one has nothing
        // to cancel.
        String settingId = author.getSettingId();
        if (settingId != null && !settingId.isEmpty()) {
            new NotificationService().disableAuthorNotification(settingId, new SimpleNotificationServiceListener() {
                @Override
                public void onDisableAuthorNotification(boolean isActive, int statusCode, String message, EventObject remark) {
                    // If the holder now shows another row, the author's setting id is still
                    // cleared, but this holder's button keeps its checked look.
                    if (h.getBindingAdapterPosition() != position) {
                        // 通信中に別の作者生成ボタンなどが押された場合は、ボタンの状態反映だけは実施する
                        if (statusCode == 0 && isActive) {
                            author.setSettingId(null);
                        }
                        h.otherAuthorButton.setEnabled(true);
                    } else {
                        // Success here needs status 0 and isActive true; the setting id is then
                        // cleared so the next bind shows the button unchecked.
                        if (statusCode == 0 && isActive) {
                            // 選択状態を切る
                            ViewUtil.setViewChecked(h.otherAuthorButton, false);
                            author.setSettingId(null);
                        }

                        // ボタンの状態反映
                        h.otherAuthorButton.setEnabled(true);
                    }
                }
            });
        } else {
            // No request is sent, so the button disabled by the click is re-enabled at once.
            h.otherAuthorButton.setEnabled(true);
        }
    }

    // Holder --------------------------------------------------------------------------------------
    public static class AuthorViewHolder extends RecyclerView.ViewHolder {
        public TextView otherAuthorName;
        public View otherAuthorButton;

        /**
         * Looks up the name text and toggle button once per holder, so binding does not search the
         * view tree.
         */
        AuthorViewHolder(View v) {
            super(v);
            otherAuthorName = (TextView) v.findViewById(R.id.viewer_appendix_other_author);
            otherAuthorButton = v.findViewById(R.id.viewer_appendix_other_author_button);
        }
    }
}
