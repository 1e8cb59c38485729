/*
 * Renders a tree of animated layers. Each frame, pending property values are swapped in under the
 * animation write lock. Then, under the read lock, layers are marked as displaying, the tree is
 * drawn through renderingHandler, and layers are marked displayed. Each layer draws through a
 * RenderingContext whose transform and alpha are pushed before and popped after that layer's
 * position, transform, anchor offset and alpha are applied, so no change leaks to siblings. A
 * per-layer display state, guarded by the layer's own monitor, records redraw requests and reports
 * each new one to the root layer; subclasses supply renderInContext.
 */
package jp.co.sydatra.animation.layer;

import java.util.Iterator;

import jp.co.sydatra.animation.AnimationContext;
import jp.co.sydatra.animation.AnimationTransaction;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Point3;
import jp.co.sydatra.animation.graphics.Rect2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.animation.graphics.Transform;

/**
 * 描画可能なアニメーションレイヤー
 *
 * @param <LayerClass> レイヤーのクラス
 * @param <RenderingContextClass> 描画コンテキストのクラス
 */
public abstract class RenderingLayer<
LayerClass extends RenderingLayer<LayerClass, RenderingContextClass>,
RenderingContextClass extends RenderingLayer.RenderingContext
> extends DefaultPropertyAnimationLayer<LayerClass>
{
    /**
     * Starts as Displayed, so a new layer needs display only after setNeedsDisplay, a committed
     * property or while a property swap is pending.
     */
    private DisplayState displayState = DisplayState.Displayed;
    // アニメーションハンドラー
    private final AnimationHandler<RenderingContextClass> renderingHandler =
        new AnimationHandler<RenderingContextClass>()
    {
        // Created once per layer and passed with the rendering context to dispatchApplyAnimation
        // on every frame.
        @Override
        public void render(AnimationContext animationContext, RenderingContextClass renderingContext)
        {
            handleRenderAnimationFrame(animationContext, renderingContext);
        }
    };

    /**
     * 描画が必要か?
     *
     * @return trueの場合、描画が必要です。
     */
    public boolean needsDisplay()
    {
        // Locks on this layer, the same monitor held around each displayState check and change in
        // this class.
        synchronized (this)
        {
            return internalNeedsDisplay();
        }
    }

    /**
     * 再描画を要求します。
     */
    public void setNeedsDisplay()
    {
        synchronized (this)
        {
            internalSetNeedsDisplay();
        }
    }

    /**
     * 矩形サイズ内を描画します。
     *
     * @param renderingContext 描画コンテキスト
     */
    public void renderBoundsInContext(RenderingContextClass renderingContext)
    {
        // Draws only this layer's own content from its stored bounds, with no sublayers and a null
        // animation context.
        internalRenderBoundsInContext(renderingContext);
    }

    /**
     * サブレイヤー含めて階層ごとに描画処理を実行します。
     *
     * @param animationContext アニメーションコンテキスト
     * @param renderingContext 描画コンテキスト
     */
    public void dispatchRenderInContext(
        AnimationContext animationContext, RenderingContextClass renderingContext)
    {
        internalDispatchRenderInContext(animationContext, renderingContext);
    }

    /**
     * 矩形サイズ内で、サブレイヤー含めて階層ごとに描画処理を実行します。
     *
     * @param animationContext アニメーションコンテキスト
     * @param renderingContext 描画コンテキスト
     */
    public void dispatchRenderBoundsInContext(
        AnimationContext animationContext, RenderingContextClass renderingContext)
    {
        internalDispatchRenderBoundsInContext(animationContext, renderingContext);
    }

    /**
     * プロパティのフレームを進め、サブレイヤー含めて階層ごとに描画処理を実行します。
     *
     * @param animationContext アニメーションコンテキスト
     * @param renderingContext 描画コンテキスト
     * @return 次のアニメーションまでの時間
     */
    public double dispatchRenderAnimationFrame(
        AnimationContext animationContext, RenderingContextClass renderingContext)
    {
        // プロパティを入れ替えた後、書き込みロックから読み込みロックへ移行します。
        AnimationTransaction.writeLock();
        try
        {
            internalDispatchSwapProperties();
            // The read lock is taken while the write lock is still held, so the read hold begins
            // before the write hold ends and no unlocked gap separates the swap from the drawing.
            AnimationTransaction.readLock();
        }
        finally
        {
            // If the swap throws, readLock was never reached and the exception leaves before the
            // second try, so no read unlock is attempted.
            AnimationTransaction.writeUnlock();
        }
        try
        {
            // Order matters: NeedsDisplay becomes Displaying before drawing, so a redraw requested
            // mid-frame sets NeedsDisplay again, which dispatchNotifyDisplayed leaves alone, and
            // the request carries over to the next frame.
            dispatchNotifyDisplaying();
            dispatchApplyAnimation(animationContext, renderingHandler, renderingContext);
            dispatchNotifyDisplayed();

            // Time until the next animation; needsRenderBounds reads a negative value as nothing
            // pending.
            return dispatchHasNextAnimation();
        }
        finally
        {
            AnimationTransaction.readUnlock();
        }
    }

    /**
     * アーカイブされたアニメーションをもとに、矩形サイズの描画が必要か?
     *
     * @return trueの場合、矩形サイズの描画が必要です。
     */
    public boolean needsRenderBounds()
    {
        // True if any sublayer needs display, or an archived property animation targets bounds or
        // sublayerTransform, both of which move where sublayers land; otherwise it depends on the
        // children's next-animation time.
        if (childrenNeedsDisplay())
        {
            return true;
        }
        else
        {
            // Only PropertyAnimation entries are examined; other animation kinds never force a
            // bounds redraw here.
            for (Iterator<Animation> iterator = internalEnumArchivedAnimations(); iterator.hasNext(); )
            {
                Animation animation = iterator.next();
                if (animation instanceof PropertyAnimation)
                {
                    PropertyAnimation propertyAnimation = (PropertyAnimation)animation;
                    String path = propertyAnimation.getPath();
                    if (path.equals("defaultPropertyAnimationLayer.bounds") ||
                        path.equals("defaultPropertyAnimationLayer.sublayerTransform"))
                    {
                        return true;
                    }
                }
            }
        }
        // Example: a children value of -1 gives false, while 0 or 2.5 gives true.
        return !(childrenHasNextAnimation() < 0);
    }

    /**
     * アニメーションフレームを描画します。
     *
     * @param animationContext アニメーションコンテキスト
     * @param renderingContext 描画コンテキスト
     */
    void handleRenderAnimationFrame(
        AnimationContext animationContext, RenderingContextClass renderingContext)
    {
        // Centres this layer's animated bounds on the current origin and draws it with its
        // sublayers, skipping this layer's own position, transform and alpha.
        internalDispatchRenderBoundsInContext(animationContext, renderingContext);
    }

    /**
     * プロパティの変更を通知します。
     *
     * @param name プロパティ名
     */
    @Override
    protected void notifyPropertyCommitted(String name)
    {
        // The base notification runs first; then every committed property flags a redraw under the
        // layer lock.
        super.notifyPropertyCommitted(name);

        synchronized (this)
        {
            internalSetNeedsDisplay();
        }
    }

    /**
     * 描画が必要か?
     *
     * @return trueの場合、描画が必要です。
     */
    protected boolean internalNeedsDisplay()
    {
        // False only when no swap is pending and the state is Displayed; Displaying counts as
        // needing display, so a frame in progress is not reported finished.
        return internalNeedsPropertiesSwapped() ||
            (displayState == DisplayState.NeedsDisplay) ||
            (displayState == DisplayState.Displaying);
    }

    /**
     * 再描画を要求します。
     */
    protected void internalSetNeedsDisplay()
    {
        // The root is notified only on the transition into NeedsDisplay, so repeated requests
        // before the next frame add nothing. The cast requires the root layer to be a
        // RenderingLayer.
        if (displayState != DisplayState.NeedsDisplay)
        {
            displayState = DisplayState.NeedsDisplay;

            RenderingLayer<?, ?> rootLayer = (RenderingLayer<?, ?>)internalGetRootlayer();
            rootLayer.notifyNeedsDisplayRoot();
        }
    }

    /**
     * 必要に応じて、画像を描画します。
     *
     * @param animationContext アニメーションコンテキスト
     * @param renderingContext 描画コンテキスト
     */
    protected void dispatchRender(
        AnimationContext animationContext, RenderingContextClass renderingContext)
    {
        // Override point for deciding whether to draw; by default draws own content and all
        // sublayers.
        dispatchRenderBounds(animationContext, renderingContext);
    }

    /**
     * 矩形内のみ、画像を描画します。
     *
     * @param animationContext アニメーションコンテキスト
     * @param renderingContext 描画コンテキスト
     */
    protected void dispatchRenderBounds(
        AnimationContext animationContext, RenderingContextClass renderingContext)
    {
        // Own content is drawn first, in bounds coordinates, so sublayers paint over it.
        preRenderInContext(animationContext, renderingContext);
        renderInContext(animationContext, renderingContext);
        postRenderInContext(animationContext, renderingContext);

        // The for condition only checks that a sublayer exists; the inner do-while drains the
        // iterator, so the sublayer transform is applied once, or never for a leaf layer.
        for (Iterator<LayerClass> iterator = internalEnumArchivedSublayers(); iterator.hasNext(); )
        {
            AnimationProperty animationProperty = getAnimationProperty(animationContext);
            Rect2 bounds = animationProperty.getBounds();
            Point2 origin = bounds.getOrigin();
            Size2 size = bounds.getSize();
            Point2 anchorPoint = animationProperty.getAnchorPoint();
            // Anchor in bounds space: origin (0,0), size (100,50) and anchor (0.5,0.5) give
            // (50,25); translating there, concatenating sublayerTransform and translating back
            // pivots it about that point.
            float anchorX = origin.getX() + (size.getWidth() * anchorPoint.getX());
            float anchorY = origin.getY() + (size.getHeight() * anchorPoint.getY());

            // These changes are not popped here; the pushTransform/popTransform pair in the
            // calling internal dispatch method undoes them.
            renderingContext.translate(anchorX, anchorY, 0);
            renderingContext.concat(animationProperty.getSublayerTransform());
            renderingContext.translate(-anchorX, -anchorY, 0);
            do
            {
                RenderingLayer sublayer = iterator.next();
                boolean hidden = (Boolean)sublayer.getAnimationProperty(
                    animationContext, "defaultPropertyAnimationLayer.hidden");
                // A hidden sublayer is skipped together with its whole subtree; each visible one
                // pushes and pops its own transform and alpha.
                if (!hidden)
                {
                    sublayer.internalDispatchRenderInContext(
                        animationContext, renderingContext);
                }
            } while (iterator.hasNext());
        }
    }

    /**
     * Hook run after renderInContext on both render paths; empty by default.
     */
    protected void postRenderInContext(AnimationContext animationContext, RenderingContextClass renderingContext)
    {
    }

    /**
     * Hook run before renderInContext on both render paths; empty by default.
     */
    protected void preRenderInContext(AnimationContext animationContext, RenderingContextClass renderingContext)
    {
    }

    /**
     * Draws the layer's own content in bounds coordinates; animationContext is null when reached
     * through renderBoundsInContext.
     */
    protected abstract void renderInContext(AnimationContext animationContext, RenderingContextClass renderingContext);

    // 矩形内のみ、画像を描画します。
    private void internalRenderBoundsInContext(RenderingContextClass renderingContext)
    {
        // Push and pop in try/finally keep the caller's transform intact even when a subclass
        // render throws.
        renderingContext.pushTransform();
        try
        {
            // Uses getBounds rather than the animated property, then moves the bounds centre to
            // the current origin: origin (10,20) and size (100,50) translate by (-60,-45).
            Rect2 bounds = getBounds();
            Point2 origin = bounds.getOrigin();
            Size2 size = bounds.getSize();
            renderingContext.translate(
                -origin.getX() - (size.getWidth() * 0.5f), -origin.getY() - (size.getHeight() * 0.5f), 0f);

            preRenderInContext(null, renderingContext);
            renderInContext(null, renderingContext);
            postRenderInContext(null, renderingContext);
        }
        finally
        {
            renderingContext.popTransform();
        }
    }

    // サブレイヤー含めて階層ごとに描画処理を実行します。
    private void internalDispatchRenderInContext(
        AnimationContext animationContext, RenderingContextClass renderingContext)
    {
        renderingContext.pushTransform();
        try
        {
            // Order: translate to position, apply the layer transform, then offset by minus the
            // anchor point, so the transform pivots about the anchor and the anchor lands on
            // position. Example: position (200,100,0), bounds (0,0,100,50) and anchor (0.5,0.5)
            // place bounds point (50,25) at (200,100).
            AnimationProperty animationProperty = getAnimationProperty(animationContext);
            Point3 position = animationProperty.getPosition();
            renderingContext.translate(position.getX(), position.getY(), position.getZ());

            renderingContext.concat(animationProperty.getTransform());

            Rect2 bounds = animationProperty.getBounds();
            Point2 origin = bounds.getOrigin();
            Size2 size = bounds.getSize();
            Point2 anchorPoint = animationProperty.getAnchorPoint();
            renderingContext.translate(
                -(origin.getX() + (size.getWidth() * anchorPoint.getX())),
                -(origin.getY() + (size.getHeight() * anchorPoint.getY())), 0f);

            // Alpha multiplies down the tree: a parent at 0.5 and a layer at 0.8 give 0.4, and
            // popAlpha restores 0.5 for the next sibling.
            renderingContext.pushAlpha();
            try
            {
                float alpha = animationProperty.getAlpha();
                renderingContext.setAlpha(renderingContext.getAlpha() * alpha);
                dispatchRender(animationContext, renderingContext);
            }
            finally
            {
                renderingContext.popAlpha();
            }
        }
        finally
        {
            renderingContext.popTransform();
        }
    }

    // 矩形内で、サブレイヤー含めて階層ごとに描画処理を実行します。
    private void internalDispatchRenderBoundsInContext(
        AnimationContext animationContext, RenderingContextClass renderingContext)
    {
        // Differs from internalDispatchRenderInContext by applying no position, transform or
        // alpha: the animated bounds are centred on the current origin, then content and sublayers
        // are drawn.
        renderingContext.pushTransform();
        try
        {
            AnimationProperty animationProperty = getAnimationProperty(animationContext);
            Rect2 bounds = animationProperty.getBounds();
            Point2 origin = bounds.getOrigin();
            Size2 size = bounds.getSize();
            renderingContext.translate(-origin.getX() - (size.getWidth() * 0.5f),
                    -origin.getY() - (size.getHeight() * 0.5f), 0f);

            dispatchRenderBounds(animationContext, renderingContext);
        }
        finally
        {
            renderingContext.popTransform();
        }
    }

    // このレイヤーかサブレイヤーの描画が必要か?
    private boolean dispatchNeedsDisplay()
    {
        // Only this layer's own check holds its monitor; the lock is released before recursing, so
        // one layer lock at most is held at a time.
        synchronized (this)
        {
            if (internalNeedsDisplay())
            {
                return true;
            }
        }

        return childrenNeedsDisplay();
    }

    // サブレイヤーの描画が必要か?
    private boolean childrenNeedsDisplay()
    {
        // Depth-first over archived sublayers, stopping at the first that needs display; false for
        // a leaf.
        for (Iterator<LayerClass> iterator = internalEnumArchivedSublayers(); iterator.hasNext(); )
        {
            RenderingLayer<?, ?> sublayer = (RenderingLayer<?, ?>)iterator.next();
            if (sublayer.dispatchNeedsDisplay())
            {
                return true;
            }
        }
        return false;
    }

    // 描画中に通知します。
    private void dispatchNotifyDisplaying()
    {
        synchronized (this)
        {
            // Only NeedsDisplay advances; Displayed layers stay as they are.
            if (displayState == DisplayState.NeedsDisplay)
            {
                displayState = DisplayState.Displaying;
            }
        }

        // Recurses so every layer in the archived tree is marked before any drawing starts.
        for (Iterator<LayerClass> iterator = internalEnumArchivedSublayers(); iterator.hasNext(); )
        {
            RenderingLayer<?, ?> sublayer = (RenderingLayer<?, ?>)iterator.next();
            sublayer.dispatchNotifyDisplaying();
        }
    }

    // 描画完了を通知します。
    private void dispatchNotifyDisplayed()
    {
        synchronized (this)
        {
            // Only Displaying becomes Displayed; a layer set back to NeedsDisplay during drawing
            // keeps its request.
            if (displayState == DisplayState.Displaying)
            {
                displayState = DisplayState.Displayed;
            }
        }

        for (Iterator<LayerClass> iterator = internalEnumArchivedSublayers(); iterator.hasNext(); )
        {
            RenderingLayer<?, ?> sublayer = (RenderingLayer<?, ?>)iterator.next();
            sublayer.dispatchNotifyDisplayed();
        }
    }

    /**
     * Called on the root layer whenever a layer in its tree newly needs display; empty by default
     * so subclasses can schedule a frame.
     */
    protected void notifyNeedsDisplayRoot()
    {
    }

    /**
     * 描画コンテキスト
     */
    public static interface RenderingContext
    {
        /**
         * アルファ値を取得します。
         *
         * @return アルファ値
         */
        public float getAlpha();

        /**
         * アルファ値を設定します。
         *
         * @param alpha アルファ値
         */
        public void setAlpha(float alpha);

        /**
         * 変換マトリクスを設定します。
         *
         * @param transform 変換マトリクス
         */
        public void setTransform(Transform transform);

        /**
         * 変換マトリクスを取得します。
         *
         * @return 変換マトリクス
         */
        public Transform getTransform();

        /**
         * 座標系の平行移動を行います。
         *
         * @param x x軸移動量
         * @param y y軸移動量
         * @param z z軸移動量
         */
        public void translate(float x, float y, float z);

        /**
         * 座標系の回転を行います。
         *
         * @param angle 角度
         * @param x x軸
         * @param y y軸
         * @param z z軸
         */
        public void rotate(float angle, float x, float y, float z);

        /**
         * 座標系の拡大縮小を行います。
         *
         * @param x x軸
         * @param y y軸
         * @param z z軸
         */
        public void scale(float x, float y, float z);

        /**
         * 座標軸を連結します。
         *
         * @param transform 変換マトリクス
         */
        public void concat(Transform transform);

        /**
         * 座標系のスタックにプッシュします。
         */
        public void pushTransform();

        /**
         * 座標系のスタックをポップします。
         */
        public void popTransform();

        /**
         * アルファ値のスタックにプッシュします。
         */
        public void pushAlpha();

        /**
         * アルファ値のスタックをポップします。
         */
        public void popAlpha();

        /**
         * 描画ハンドラー
         *
         * @param <T> 描画コンテキストのクラス
         */
        public static interface RenderHandler<T extends RenderingContext>
        {
            /**
             * 描画を行います。
             *
             * @param renderingContext 描画コンテキスト
             */
            public void render(T renderingContext);
        }
    }

    /**
     * Per-layer redraw cycle: NeedsDisplay, then Displaying during a frame, then Displayed.
     */
    private static enum DisplayState
    {
        NeedsDisplay, Displaying, Displayed
    }
}
