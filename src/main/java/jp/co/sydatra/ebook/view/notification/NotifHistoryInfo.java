/*
 * Gives callers of the NotifHistoryInfoProvider interface the received date of the first entry in
 * the LansaTra notification history.
 */
package jp.co.sydatra.ebook.view.notification;

import android.content.Context;

import java.util.ArrayList;

import jp.co.sydatra.base.ebook.view.notification.NotifHistoryInfoProvider;
import jp.co.sydatra.lansatra.LansaTra;
import jp.co.sydatra.lansatra.history.RFContent;

public class NotifHistoryInfo implements NotifHistoryInfoProvider.NotifHistoryInfo {
    private Context mContext;
    private ArrayList<RFContent> mRFContentList;

    public NotifHistoryInfo(Context context) {
        mContext = context;
    }

    @Override
    public long getLatestReceivedDate() {
        // Reloads the history on every call and keeps it in the field; a null or empty history
        // yields 0, otherwise the first entry's received date is returned unchanged.
        mRFContentList = getHistoryList();
        if (mRFContentList == null || mRFContentList.size()==0) {
            return 0;
        }
        return mRFContentList.get(0).getReceivedDate();
    }

    public ArrayList<RFContent> getHistoryList() {
        return LansaTra.getHistory(mContext);
    }
}
