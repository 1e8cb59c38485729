/*
 * Drives an XmlPullParser over a string or stream and forwards start-document, start-tag and
 * end-tag events to protected hooks that do nothing here. Subclasses do the actual extraction by
 * overriding those hooks. Both parse methods return true only when the document end is reached
 * without an XmlPullParserException or IOException. They never touch status or message, which are
 * set through setResultStatus and read back through the getters. Helpers convert strings to
 * numbers and booleans, and write elements and attributes to an XmlSerializer.
 */
package jp.co.sydatra.base.ebook.util;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * xmlパーサーベースクラス
 *<p>
 * XmlPullParserのインタフェースを使ってXMLを解析するための基本クラス
 */
public class XmlParser {

    /**
     * リザルトステータス
     */
    protected int status = 0;

    /**
     * リザルトが失敗の時のメッセージ
     */
    protected String message = null;

    public XmlParser() {
    }

    /**
     * XMLを解析する
     *
     * @param data XML文字列
     * @return 成功true：失敗false
     */
    public boolean parse(String data) {
        XmlPullParser xpp = Xml.newPullParser();
        // Null input returns false before any parsing starts.
        if (data == null) {
            return false;
        }

        boolean ret = false;
        try {
            // getBytes uses the platform default charset while setInput declares UTF-8. On Android
            // the default charset is UTF-8, so the two agree.
            InputStream is = new ByteArrayInputStream(data.getBytes());

            xpp.setInput(is, "UTF-8");

            // The first event is START_DOCUMENT, and next() never returns it again, so
            // startDocument runs once per parse.
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        startDocument(xpp);
                        break;
                    case XmlPullParser.START_TAG:
                        startElement(xpp);
                        break;
                    case XmlPullParser.END_TAG:
                        endElement(xpp);
                        break;
                    default:
                        break;
                }
                // If a hook moves the parser itself, this call continues from the new position.
                // For example, if startElement calls nextText(), the parser stops on the matching
                // END_TAG and this next() steps past it, so endElement is not called for that
                // element.
                eventType = xpp.next();
            }
            // The stream is closed only on success. It wraps an in-memory array, so closing it
            // releases nothing else.
            is.close();
            ret = true;
        } catch (XmlPullParserException e) {
            // Parse and I/O errors, including those thrown from the hooks, are printed and
            // reported as false. Runtime exceptions, such as NumberFormatException from the value
            // helpers, are not caught here and propagate out of parse.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * XMLを解析する
     *
     * @param is XMLストリーム
     * @return 成功true：失敗false
     */
    public boolean parse(InputStream is) {
        XmlPullParser xpp = Xml.newPullParser();
        if (is == null) {
            return false;
        }

        boolean ret = false;
        try {
            // The caller's stream is read but never closed here; the caller keeps ownership of it.
            xpp.setInput(is, "UTF-8");

            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        startDocument(xpp);
                        break;
                    case XmlPullParser.START_TAG:
                        startElement(xpp);
                        break;
                    case XmlPullParser.END_TAG:
                        endElement(xpp);
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
            ret = true;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * XML解析開始時に呼ばれる
     *
     * @param xpp XmlPullParser
     */
    protected void startDocument(XmlPullParser xpp) throws XmlPullParserException, IOException {
    }

    /**
     * タグ開始時に呼ばれる
     *
     * @param xpp XmlPullParser
     */
    protected void startElement(XmlPullParser xpp) throws XmlPullParserException, IOException {
    }

    /**
     * タグ終了時に呼ばれる
     *
     * @param xpp XmlPullParser
     */
    protected void endElement(XmlPullParser xpp) throws XmlPullParserException, IOException {
    }

    /**
     * 数値文字列を数値に変換する
     *
     * @param value 数値文字列
     * @return 整数値
     */
    protected int getIntValue(String value) {
        // Null or empty gives 0. Text that is not a plain decimal integer, such as "1.5" or " 3",
        // throws NumberFormatException.
        return (value != null && value.length() > 0) ? Integer.parseInt(value) : 0;
    }

    /**
     * 数値文字列を数値に変換する
     *
     * @param value 数値文字列
     * @return 長整数値
     */
    protected long getLongValue(String value) {
        return (value != null && value.length() > 0) ? Long.parseLong(value) : 0;
    }

    /**
     * 数値文字列を数値に変換する
     *
     * @param value 数値文字列
     * @return 倍精度浮動小数点値
     */
    protected double getDoubleValue(String value) {
        return (value != null && value.length() > 0) ? Double.parseDouble(value) : 0;
    }

    /**
     * 文字列をtrue/falseに変換する
     *
     * @param value 文字列
     * @return 真偽値
     */
    protected boolean getBooleanValue(String value) {
        // Only "true", in any letter case, yields true; "1" or "yes" yield false.
        return (value != null && value.length() > 0) ? Boolean.parseBoolean(value) : false;
    }

    /**
     * 要素を追加
     *
     * @param xml        XmlSerializer
     * @param tag        タグ
     * @param value      内容
     * @param attr1_name 属性名
     * @param attr1_val  属性値
     */
    protected void addElement(XmlSerializer xml, String tag, String value,
                              String attr1_name, String attr1_val)
            throws IllegalArgumentException, IllegalStateException, IOException {
        // The order start tag, attributes, text, end tag is required, because XmlSerializer
        // rejects attributes once text has been written. An attribute is written only when both
        // its name and value are non-null, and a null value gives an empty element.
        xml.startTag("", tag);
        if (attr1_name != null && attr1_val != null) {
            xml.attribute("", attr1_name, attr1_val);
        }
        if (value != null) {
            xml.text(value);
        }
        xml.endTag("", tag);
    }

    /**
     * 要素を追加
     *
     * @param xml        XmlSerializer
     * @param tag        タグ
     * @param value      内容
     * @param attr1_name 属性名1
     * @param attr1_val  属性値1
     * @param attr2_name 属性名2
     * @param attr2_val  属性値2
     */
    protected void addElement(XmlSerializer xml, String tag, String value,
                              String attr1_name, String attr1_val,
                              String attr2_name, String attr2_val)
            throws IllegalArgumentException, IllegalStateException, IOException {
        xml.startTag("", tag);
        if (attr1_name != null && attr1_val != null) {
            xml.attribute("", attr1_name, attr1_val);
        }
        // The second pair is checked separately from the first, so either one can be skipped on
        // its own.
        if (attr2_name != null && attr2_val != null) {
            xml.attribute("", attr2_name, attr2_val);
        }
        if (value != null) {
            xml.text(value);
        }
        xml.endTag("", tag);
    }

    /**
     * 属性（タグのアトリビュート）を追加
     * startTag()を呼んだ後に使用する
     *
     * @param xml  XmlSerializer
     * @param attr 属性名
     * @param val  属性値
     */
    protected void addAttribute(XmlSerializer xml, String attr, String val)
            throws IllegalArgumentException, IllegalStateException, IOException {
        // This is valid only while the serializer sits right after startTag, before any text or
        // child element. Skipping on null lets callers pass optional attributes without checking
        // them first.
        if (attr != null && val != null) {
            xml.attribute("", attr, val);
        }
    }

    /**
     * リザルトステータスを得る
     *
     * @return ステータス値
     */
    public int getStatus() {
        return status;
    }

    /**
     * リザルトステータスリセット
     */
    public void resetStatus() {
        // 0 and null are the initial values, so this returns the status to its constructed state
        // before the parser is reused.
        this.status = 0;
        this.message = null;
    }

    /**
     * リザルトステータス設定
     *
     * @param status ステータス値
     * @param message メッセージ
     */
    public void setResultStatus(int status, String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * リザルトメッセージ取得
     */
    public String getMessage() {
        return message;
    }
}
