/*
 * Fills the shared description fields for guest users from guest-prefixed keys. If the country is
 * not japan, or the current time is not strictly between the configured start and end, only the
 * default text is set. In that case color, fontSize and url keep their empty or zero values.
 * Inside the window every field is read, and text falls back to the default text when it is blank.
 */
package jp.co.sydatra.base.ebook.util.remoteconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

class RCGuestRecommendDescription extends RCRecommendDescription {

    enum CodingKeys {
        guest_recommend_description,
        guest_description_color,
        guest_description_font_size,
        guest_description_start_date,
        guest_description_end_date,
        guest_recommend_url
    }

    enum DefaultCodingKeys {
        default_guest_recommend_description
    }

    RCGuestRecommendDescription(FirebaseRemoteConfig remoteConfig, RCDomestic domestic) {

        // Returning early skips date parsing, so startDate and endDate stay null.
        if (domestic.country != RCDomestic.Country.japan) {
            defaultSetting(remoteConfig);
            return;
        }
        // FirebaseRemoteConfigのデータをパラメータに設定する
        startDate = toCalendar(remoteConfig, CodingKeys.guest_description_start_date.toString());
        endDate = toCalendar(remoteConfig, CodingKeys.guest_description_end_date.toString());

        if (isDuring(startDate, endDate)) {
            // 期間内
            text = remoteConfig.getString(CodingKeys.guest_recommend_description.toString());
            // Only text has this fallback; color, font size and url are taken as they come.
            if (text.equals("")) {
                text = remoteConfig.getString(DefaultCodingKeys.default_guest_recommend_description.toString());
            }
            color = remoteConfig.getString(CodingKeys.guest_description_color.toString());
            fontSize = remoteConfig.getDouble(CodingKeys.guest_description_font_size.toString());
            url = remoteConfig.getString(CodingKeys.guest_recommend_url.toString());
        } else {
            // 期間外
            defaultSetting(remoteConfig);
        }
    }

    private void defaultSetting(FirebaseRemoteConfig remoteConfig) {
        text = remoteConfig.getString(DefaultCodingKeys.default_guest_recommend_description.toString());
    }
}
