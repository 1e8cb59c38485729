/*
 * Draws a dark filled panel for a book's detail area, with a triangle pointer above it, and hosts
 * an Android View inside it through a ViewLayer. The base layer paints the rectangle from its
 * bounds, then runs the superclass rendering, then draws the triangle. The view layer is attached
 * as a sublayer only once the base layer joins a superlayer. setVisibleWidth measures the view and
 * takes its measured height as the panel height. recycle detaches both layers without animation
 * and drops the view and tag.
 */
package jp.co.sydatra.base.ebook.view.library.shelf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import jp.co.sydatra.base.ebook.view.library.layer.ViewLayer;
import jp.co.sydatra.ebook.animation.AnimationLayer;
import jp.co.sydatra.ebook.animation.AnimationTransaction;

public class LibraryBookDetail implements LibraryBookItem.Detail {
  private static final float triangleHeight = 20f;
  private static final float triangleWidth = 40f;
  
  private final float[] workBuffer = new float[4];
  private final Paint paint = new Paint();
  private final Path trianglePath = new Path();
  private final AnimationLayer baseLayer = new AnimationLayer() {
    @Override
    public void render(Canvas canvas) {
      // Bounds arrive in workBuffer as x, y, width, height, so the right and bottom edges are x +
      // width and y + height.
      getAnimationProperty().getBounds(workBuffer);
      canvas.drawRect(workBuffer[0], workBuffer[1], workBuffer[0] + workBuffer[2], workBuffer[1] + workBuffer[3], paint);
      super.render(canvas);
      canvas.drawPath(trianglePath, paint);
      canvas.clipRect(0, 0, workBuffer[2], workBuffer[3]);
    }

    @Override
    protected void onAddedToSuperlayer(AnimationLayer newSuperlayer) {
      super.onAddedToSuperlayer(newSuperlayer);
      onLayerDidAppear();
    }
    @Override
    protected void onRemovedFromSuperlayer() {
      super.onRemovedFromSuperlayer();
      onLayerDidDisappear();
    }
  };
  private final ViewLayer detailViewLayer = new ViewLayer();
  
  private float height = 200F;
  private float itemPosition = 0;
  private Object tag;
  
  public LibraryBookDetail() {
    paint.setColor(0xFF222222);
    paint.setStyle(Paint.Style.FILL);
    
    detailViewLayer.setAnchorPoint(0F, 0F, 0F);
    detailViewLayer.setPosition(0, 0, 0);
  }
  
  public void setView(View view) {
    detailViewLayer.setView(view);
  }
  
  public void setItemCenter(float itemCenter) {
    trianglePath.reset();
    // The tip sits triangleHeight above the panel's top edge, and the base is triangleWidth wide
    // at y 0.5. For example, itemCenter 100 gives a tip at (100, -20) and base corners at (80,
    // 0.5) and (120, 0.5).
    trianglePath.moveTo(itemCenter, -triangleHeight);
    trianglePath.lineTo(itemCenter - triangleWidth * 0.5f, 0.5f);
    trianglePath.lineTo(itemCenter + triangleWidth * 0.5f, 0.5f);
    trianglePath.close();
  }
  
  public void setVisibleWidth(float visibleWidth) {
    // The view is laid out at the given width with a wrap-content height, and its measured height
    // then replaces the 200 default.
    detailViewLayer.layoutView((int) visibleWidth, LayoutParams.WRAP_CONTENT);
    setHeight(detailViewLayer.getView().getMeasuredHeight());
  }
  
  public boolean dispatchTouchEvent(MotionEvent event) {
    return detailViewLayer.dispatchTouchEvent(event);
  }
  
  public void onDoubleTap(float x, float y) {
    
  }

  public void onSingleTap(float x, float y) {
    
  }
  
  @Override
  public void recycle() {
    // Animation is disabled so the detaching and clearing take effect at once; this begin is
    // balanced by the commit below.
    AnimationTransaction.begin().setAnimationEnabled(false);
    detailViewLayer.removeFromSuperlayer();
    detailViewLayer.removeAllAnimations();
    baseLayer.removeFromSuperlayer();
    baseLayer.setSublayers(null);
    baseLayer.removeAllAnimations();
    AnimationTransaction.commit();
    detailViewLayer.setView(null);
    tag = null;
  }

  private void onLayerDidAppear() {
    // The guard keeps detailViewLayer from being added twice when the base layer is attached
    // again.
    if (detailViewLayer.getSuperlayer() == null) {
      baseLayer.addSublayer(detailViewLayer);
    }
  }
  
  private void onLayerDidDisappear() {
    
  }
  
  @Override
  public float getHeight() {
    return height;
  }
  @Override
  public float getItemPosition() {
    return itemPosition;
  }
  @Override
  public AnimationLayer getLayer() {
    return baseLayer;
  }
  @Override
  public Object getTag() {
    return tag;
  }

  public void setHeight(float height) {
    this.height = height;
  }
  public void setItemPosition(float itemPosition) {
    this.itemPosition = itemPosition;
  }
  public void setTag(Object tag) {
    this.tag = tag;
  }
}
