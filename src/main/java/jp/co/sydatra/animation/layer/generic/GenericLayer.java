package jp.co.sydatra.animation.layer.generic;

import jp.co.sydatra.animation.graphics.Color;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.layer.RenderingLayer;
import jp.co.sydatra.opengl.resource.TextureImage;

/**
 * 汎用レイヤー。キャンバスとOpenGLのどちらの描画コンテキストでも描画できるレイヤーの基底クラスです。
 */
public abstract class GenericLayer extends RenderingLayer<GenericLayer, GenericLayer.RenderingContext>
{
    /**
     * 汎用描画コンテキスト
     */
    public static interface RenderingContext extends RenderingLayer.RenderingContext
    {
        /**
         * 現在のクリッピング領域と矩形の共通部分をクリッピング領域にします。
         *
         * @param bounds 矩形
         */
        public void andClipping(Rect2 bounds);

        /**
         * 現在のクリッピング領域に矩形を加えます。
         *
         * @param bounds 矩形
         */
        public void orClipping(Rect2 bounds);

        /**
         * 矩形をクリッピング領域にします。
         *
         * @param bounds 矩形
         */
        public void setClipping(Rect2 bounds);

        /**
         * クリッピングを解除します。
         */
        public void clearClipping();

        /**
         * クリッピング領域の外側に描画するか?
         *
         * @return trueの場合、クリッピング領域の外側に描画します。
         */
        public boolean isReverseClippingEnabled();

        /**
         * クリッピング領域の外側に描画するかを設定します。
         *
         * @param reverse trueの場合、クリッピング領域の外側に描画します。
         */
        public void setReverseClipping(boolean reverse);

        /**
         * 矩形を色で塗りつぶします。
         *
         * @param color 色
         * @param bounds 描画する領域
         */
        public void renderColor(Color color, Rect2 bounds);

        /**
         * 画像を描画します。
         *
         * @param image 画像
         * @param bounds 描画する領域
         */
        public void renderImage(TextureImage image, Rect2 bounds);

        /**
         * 描画コンテキストをまたいで共有するリソース
         */
        public static interface SharedResource
        {
            /**
             * 共有リソースが未作成のときに作成するファクトリー
             *
             * @param <T> リソースのクラス
             */
            public static interface ResourceFactory<T>
            {
                /**
                 * リソースを作成します。
                 *
                 * @return リソース
                 */
                public T createResource();
            }
        }
    }
}
