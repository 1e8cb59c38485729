/*
 * Reads status, message and a purchase session ID from a reservation response, ignoring other
 * tags.
 */
package jp.co.sydatra.base.ebook.view.store.flets;

import java.io.IOException;

import jp.co.sydatra.base.ebook.util.XmlParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PurchaseReserveParser extends XmlParser
{    
    /**
     * Stays null if the response has no purchaseSessionId element; if the element appears more
     * than once, the last text wins.
     */
    private String	purchaseSessionId = null;

    @Override
	protected void startElement(XmlPullParser parser) throws XmlPullParserException, IOException
    {

        String tag = parser.getName();
        if( tag.equals("status") )
		{   status = getIntValue(parser.nextText());
 		}
		else if( tag.equals("message") )
		{   message = parser.nextText();
		}
		else if(tag.equals("purchaseSessionId"))
		{	purchaseSessionId = parser.nextText();
		}
	}

    public String getPurchaseSessionId(){
    	return purchaseSessionId;
    }
}
