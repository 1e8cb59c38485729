/*
 * Fills the shared description fields for logged-in users from unprefixed keys, in the same way as
 * the guest reader. If the country is not japan, or the time is outside the configured window,
 * only the default text is set and color, fontSize and url stay empty or zero. Inside the window
 * every field is read.
 */
package jp.co.sydatra.base.ebook.util.remoteconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

class RCLoginRecommendDescription extends RCRecommendDescription {

    enum CodingKeys {
        recommend_description,
        description_color,
        description_font_size,
        description_start_date,
        description_end_date,
        recommend_url
    }

    enum DefaultCodingKeys {
        default_recommend_description
    }

    RCLoginRecommendDescription(FirebaseRemoteConfig remoteConfig, RCDomestic domestic){

        // Returning here skips date parsing, which leaves startDate and endDate null.
        if (domestic.country != RCDomestic.Country.japan) {
            defaultSetting(remoteConfig);
            return;
        }
        // FirebaseRemoteConfigのデータをパラメータに設定する
        startDate = toCalendar(remoteConfig, CodingKeys.description_start_date.toString());
        endDate  = toCalendar(remoteConfig, CodingKeys.description_end_date.toString());

        // An unset or unparsable date arrives as null, which makes this check false and selects
        // the default branch.
        if (isDuring(startDate, endDate))  {
            // 期間内
            text = remoteConfig.getString(CodingKeys.recommend_description.toString());
            if (text.equals("")) {
                text = remoteConfig.getString(DefaultCodingKeys.default_recommend_description.toString());
            }
            color = remoteConfig.getString(CodingKeys.description_color.toString());
            fontSize = remoteConfig.getDouble(CodingKeys.description_font_size.toString());
            url = remoteConfig.getString(CodingKeys.recommend_url.toString());
        } else
        {
            // 期間外
            defaultSetting(remoteConfig);
        }
    }

    private void defaultSetting(FirebaseRemoteConfig remoteConfig) {
        text = remoteConfig.getString(DefaultCodingKeys.default_recommend_description.toString());
    }
}
