/*
 * Sets the window's screen brightness, either handing it back to the system setting or using a
 * value mapped into the range 0.1 to 1.0.
 */
package jp.co.sydatra.base.ebook.util;

import android.view.Window;
import android.view.WindowManager;

public class BrightnessUtil
{
  public static void set(Window window, boolean useSystemBrightness, float brightness)
  {
    // Maps 0 to 0.1, 0.5 to 0.55 and 1 to 1.0, and clamps anything outside into that range.
    float b = Math.min(1.0f, Math.max(0.1f, brightness * 0.9f + 0.1f));

    WindowManager.LayoutParams lp = window.getAttributes();
    lp.screenBrightness = useSystemBrightness ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : b;
    window.setAttributes(lp);
  }
}
