/*
 * Pull-parser handler for a response document: status and message go into inherited fields, order
 * number, URL and param entries go into one FletsUtil.FletsParam, and the result code goes into a
 * field of its own.
 */
package jp.co.sydatra.base.ebook.view.store.flets;

import java.io.IOException;
import java.util.HashMap;

import jp.co.sydatra.base.ebook.util.XmlParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FletsParser extends XmlParser {
    /**
     * A single instance is filled over the whole parse and returned by getParam.
     */
    private FletsUtil.FletsParam fletsParam = new FletsUtil.FletsParam();
    private String resultCode;

    @Override
    protected void startElement(XmlPullParser xmlPullParser) throws XmlPullParserException,
            IOException {
        String name = xmlPullParser.getName();
        if (name.equals("status")) {
            // nextText reads the text and moves the parser to the end tag, which is why each
            // branch returns right after it.
            status = getIntValue(xmlPullParser.nextText());
            return;
        }
        if (name.equals("message")) {
            message = xmlPullParser.nextText();
            return;
        }
        if (name.equals("orderNumber")) {
            fletsParam.setOrderNumber(xmlPullParser.nextText());
            return;
        }
        if (name.equals("url")) {
            fletsParam.setUrl(xmlPullParser.nextText());
            return;
        }
        // Each param element gives setParam a new one-entry map from its name attribute to its
        // text; how entries from several elements combine is up to setParam.
        if (name.equals("param")) {
            String paramKey = xmlPullParser.getAttributeValue(null, "name");
            String paramValue = xmlPullParser.nextText();
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put(paramKey, paramValue);
            fletsParam.setParam(paramMap);
            return;
        }
        if (name.equals("resultCode")) {
            resultCode = xmlPullParser.nextText();
        }
    }

    public FletsUtil.FletsParam getParam() {
        return fletsParam;
    }

    public String getResultCode() {
        return resultCode;
    }
}
