/*
 * Reads the domestic key into a country flag, which the description readers check before using
 * their dated keys.
 */
package jp.co.sydatra.base.ebook.util.remoteconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class RCDomestic {

    enum Country {
        world,
        japan;

        static Country from(String str) {
            // The match is case-sensitive, so an empty value or any other value becomes world.
            return str.equals(japan.toString()) ?  japan: world;
        }
    }

    enum CodingKeys {
        domestic,
    }

    Country country;

    RCDomestic(FirebaseRemoteConfig remoteConfig){
        country = Country.from(remoteConfig.getString(CodingKeys.domestic.toString()));
    }
}
