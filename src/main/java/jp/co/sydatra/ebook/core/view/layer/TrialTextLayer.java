/*
 * Builds a faint, fixed caption as a text layer. Its text is decoded from nine constant bytes with
 * the platform default charset and drawn at 40 dp, centered both ways, in 0x33-alpha black.
 */
package jp.co.sydatra.ebook.core.view.layer;

import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.animation.layer.generic.TextLayer;
import jp.co.sydatra.ebook.core.HBCoreUtil;

/**
 * TEXT LAYER FOR TRIAL
 */
public class TrialTextLayer extends TextLayer {
    public TrialTextLayer() {
        byte[] textBytes = new byte[9];

        textBytes[0] = -24;
        textBytes[1] = -87;
        textBytes[2] = -90;
        textBytes[3] = -25;
        textBytes[4] = -108;
        textBytes[5] = -88;
        textBytes[6] = -25;
        textBytes[7] = -119;
        textBytes[8] = -120;

        setText(new String(textBytes));

        // An alpha of 0x33 is 51 of 255, about 20% opacity.
        setForegroundColor(Color.fromArgb32(0x33000000));

        setTextSize(HBCoreUtil.getDP(40));

        setHorizontalAlignment(HorizontalAlignment.Center);
        setVerticalAlignment(VerticalAlignment.Center);
    }

    public void setFilterType(int filterType) {
        // Types 2 and 3 switch to white at the same alpha; 0, 1 and any other value use black.
        switch (filterType) {
            case 2:
            case 3:
                setForegroundColor(Color.fromArgb32(0x33FFFFFF));
                break;

            case 0:
            case 1:
            default:
                setForegroundColor(Color.fromArgb32(0x33000000));
                break;
        }
    }
}
