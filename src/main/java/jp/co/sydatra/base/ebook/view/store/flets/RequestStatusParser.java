/*
 * Reads status and message plus the requestStatus, processStatus and processMessage elements of a
 * request status response through XmlParser's startElement hook; tags it does not name are
 * ignored.
 */
package jp.co.sydatra.base.ebook.view.store.flets;

import java.io.IOException;

import jp.co.sydatra.base.ebook.util.XmlParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RequestStatusParser extends XmlParser
{    
    /**
     * Both statuses are converted with getIntValue and stay 0 when their elements are absent.
     */
    private int requestStatus = 0;
    private int processStatus = 0;
    /**
     * Package-private, and null until a processMessage element is read.
     */
    String processMessage = null;
    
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
		else if( tag.equals("requestStatus") )
		{   requestStatus = getIntValue(parser.nextText());
		}
		else if( tag.equals("processStatus") )
		{   processStatus = getIntValue(parser.nextText());
		}
		else if( tag.equals("processMessage") )
		{   processMessage = parser.nextText();
		}
	}
    
    public String getProcessMessage()
    {
    	return this.processMessage;
    }
    
    public int getProcessStatus()
    {
    	return this.processStatus;
    }
    
    public int getRequestStatus()
    {
    	return this.requestStatus;
    }
}
