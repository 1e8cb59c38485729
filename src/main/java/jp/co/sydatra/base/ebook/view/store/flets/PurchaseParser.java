/*
 * Collects status, message and every itemId text from a purchase response, keeping item IDs in
 * document order with duplicates.
 */
package jp.co.sydatra.base.ebook.view.store.flets;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.sydatra.base.ebook.util.XmlParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 購入処理のXMLパーサー
 *
 */
public class PurchaseParser extends XmlParser {

	/**
	 * 購入された書籍IDのリスト
	 */
	private ArrayList<String> itemIdArray = null;

	@Override
	protected void startElement(XmlPullParser parser) throws XmlPullParserException, IOException
    {

        String tag = parser.getName();
        if( tag.equals("status") )
		{   status = getIntValue(parser.nextText());
 		}
		else if( tag.equals("message") )
		{   message = parser.nextText();
		} else if (tag.equals("itemId")) {
			// The list is created on the first itemId, so getItemIdArray returns null, not an
			// empty list, when the response has none.
			if (itemIdArray == null) {
				itemIdArray = new ArrayList<String>();
			}
			itemIdArray.add(parser.nextText());
		}
	}

	/**
	 *  購入書籍ID取得
	 * @return 購入書籍ID
	 */
	public ArrayList<String> getItemIdArray(){
		if(itemIdArray != null){
			// trimToSize only drops spare capacity; callers receive the parser's own list.
			itemIdArray.trimToSize();
		}
		return itemIdArray;
	}
}
