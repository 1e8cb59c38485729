/*
 * Turns a comma-separated model list from remote config into an array, which stays empty when the
 * value is blank.
 */
package jp.co.sydatra.base.ebook.util.remoteconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class RCNotchDeviceInformation {

    public String[] buildModelList = new String[0];

    enum CodingKeys {
        notch_device_list
    }

    RCNotchDeviceInformation(FirebaseRemoteConfig remoteConfig) {
        String str = remoteConfig.getString(CodingKeys.notch_device_list.toString());
        if (str != null && str.length() > 0) {
            // Items are not trimmed, so "a, b" yields "a" and " b".
            buildModelList = str.split(",");
        }
    }

}
