// Stand-in for com.allenliu.badgeview.BadgeFactory (not served by a registry): makes the two
// badge shapes the app uses.
package com.allenliu.badgeview;

import android.content.Context;

public final class BadgeFactory {

    private BadgeFactory() {
    }

    /** A small red dot with no text. */
    public static BadgeView createDot(Context context) {
        return new BadgeView(context, true);
    }

    /** A rounded rectangle holding a short text. */
    public static BadgeView createRoundRect(Context context) {
        return new BadgeView(context, false);
    }
}
