package jp.co.sydatra.ebook.core.gesture;

/**
 * タッチの動作を表すインターフェイス。Action と Property は jp.co.sydatra.ebook.gesture.TouchMotion のものです。
 */
public interface TouchMotion extends jp.co.sydatra.ebook.gesture.TouchMotion {
}
