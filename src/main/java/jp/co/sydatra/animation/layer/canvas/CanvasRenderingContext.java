package jp.co.sydatra.animation.layer.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.LinkedHashMap;

import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.layer.generic.GenericLayer;

/**
 * キャンバス描画コンテキスト
 */
public interface CanvasRenderingContext extends GenericLayer.RenderingContext
{
    /**
     * キャンバスを取得します。
     *
     * @return キャンバス
     */
    public Canvas getCanvas();

    /**
     * 共有リソースを取得します。
     *
     * @return 共有リソース
     */
    public SharedResource getSharedResource();

    /**
     * イメージフィルターを有効にしているか?
     *
     * @return trueの場合、イメージフィルターを有効にしています。
     */
    public boolean isImageFilterEnabled();

    /**
     * イメージフィルターを有効にするか?
     *
     * @param enabled イメージフィルター状態
     */
    public void setImageFilter(boolean enabled);

    /**
     * 画像を描画します。
     *
     * @param image 画像
     * @param bounds 描画する領域
     */
    public void renderImage(Bitmap image, Rect2 bounds);

    /**
     * ネイティブ実装か?
     *
     * @return trueの場合、ネイティブ実装です。
     */
    public boolean isNative();

    /**
     * 共有リソース
     */
    public class SharedResource implements GenericLayer.RenderingContext.SharedResource
    {
        /**
         * Insertion order is kept.
         */
        private LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();
        private LinkedHashMap<String, Bitmap> images = new LinkedHashMap<String, Bitmap>();

        /**
         * プロパティを取得します。
         * 未登録の場合はデフォルト値を登録し、nullを返します。
         *
         * @param <T> プロパティのクラス
         * @param name プロパティ名
         * @param defaultValue デフォルト値
         * @return プロパティ
         */
        @SuppressWarnings("unchecked")
        public <T> T getProperty(String name, T defaultValue)
        {
            Object object = properties.get(name);
            // A missing key and a stored null both count as unregistered. The default is stored,
            // but this call still returns null; later calls return the stored default.
            if (object == null)
            {
                properties.put(name, defaultValue);
            }
            return (T)object;
        }

        /**
         * プロパティを変更します。
         *
         * @param <T> プロパティのクラス
         * @param name プロパティ名
         * @param value 新しいプロパティ値
         */
        public <T> void setProperty(String name, T value)
        {
            properties.put(name, value);
        }

        /**
         * 画像を取得します。
         *
         * @param name 画像のキー
         * @param resourceFactory 画像を作成するファクトリー
         * @return 画像
         */
        public Bitmap getImage(String name, ResourceFactory<Bitmap> resourceFactory)
        {
            Bitmap image = images.get(name);
            // The image is created on first request and cached for the life of this resource. A
            // null from the factory is stored, so the factory is asked again next time.
            if (image == null)
            {
                image = resourceFactory.createResource();
                images.put(name, image);
            }
            return image;
        }
    }

    /**
     * キャンバス描画コンテキストファクトリー
     */
    public class Factory
    {
        /**
         * キャンバス描画コンテキストを作成します。
         *
         * @param sharedResource 共有リソース
         * @param canvas キャンバス
         * @param width キャンバスの幅
         * @param height キャンバスの高さ
         * @return キャンバス描画コンテキスト
         */
        public static CanvasRenderingContext create(
            SharedResource sharedResource, Canvas canvas, int width, int height)
        {
            try
            {
                // Any Throwable, errors included, raised while creating the native context falls
                // back to the Java implementation with the same arguments.
                return new CanvasRenderingContextJni(sharedResource, canvas, width, height);
            }
            catch (Throwable e)
            {
                return new CanvasRenderingContextJava(sharedResource, canvas, width, height);
            }
        }
    }
}
