/*
 * Reports network state through the system ConnectivityManager, reached via the application
 * context. It answers whether the active network looks usable, whether it runs over Wi-Fi, and
 * whether an HTTP connection to the host configured in NetConfig can be opened.
 */
package jp.co.sydatra.base.ebook.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.net.NetConfig;

/**
 * 通信
 */
public class NetworkUtil {

    /**
     * Returns false when there is no active network or no capabilities for it. A cellular
     * transport counts only while the telephony data state is DATA_CONNECTED. Any other transport,
     * such as Wi-Fi, counts as connected with no further check.
     */
    public static boolean isNetworkConnected() {
        Context context = Application.getContext().getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null) {
            return false;
        }
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        if (capabilities == null) {
            return false;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED;
        }
        return true;
    }

    /**
     * 接続可能か
     */
    public static boolean canReachHost() {
        // Sends no probe to any host; the result is exactly that of isNetworkConnected.
        return isNetworkConnected();
    }

    /**
     * Wi-Fiが有効か
     */
    public static boolean isWifiEnabled() {
        return judgeNetworkInfo((ConnectivityManager) Application.getContext().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    /**
     * ネットワーク情報状態から判断する
     *
     * @param connectivityManager ネットワーク情報
     * @return Wi-Fiが接続されているかどうか
     */
    private static boolean judgeNetworkInfo(ConnectivityManager connectivityManager) {
        // True only when the active network's capabilities include the Wi-Fi transport; null
        // capabilities give false.
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /**
     * サーバーアクセス可能か
     *
     * @return 接続できた場合は true
     */
    public static boolean canConnectHost() {
        boolean ret = false;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(NetConfig.scheme + "://" + NetConfig.host);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            ret = true;
        } catch (Exception e) {
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return ret;
    }
}
