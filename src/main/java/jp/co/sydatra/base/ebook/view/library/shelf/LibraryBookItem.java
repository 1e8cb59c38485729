/*
 * A pooled shelf cell that shows a book thumbnail in a BitmapLayer under a base layer. An optional
 * status image, two corner ribbons, an edit-mode checkmark and a moving-count badge are stacked as
 * sublayers of the thumbnail layer. Size changes go through relayoutThumbnail, which sizes and
 * places each overlay from width, height and the thumbnail's display rectangle. Drawing adds a
 * dark cover over the unfinished part of the image according to progress. Items come from a static
 * pool through obtain() and go back through recycle(), which notifies the listener, strips layers
 * without animation and resets per-item state; edit mode is a static flag shared by all items.
 */
package jp.co.sydatra.base.ebook.view.library.shelf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.LinkedList;

import jp.co.sydatra.base.ebook.view.library.layer.BadgeLayer;
import jp.co.sydatra.base.ebook.view.library.layer.BitmapLayer;
import jp.co.sydatra.ebook.animation.AnimationLayer;
import jp.co.sydatra.ebook.animation.AnimationTransaction;
import jp.co.sydatra.ebook.animation.FloatArrayCalculator;
import jp.co.sydatra.ebook.animation.KeyframeAnimation;
import jp.co.sydatra.ebook.animation.Matrix3D;
import jp.co.sydatra.ebook.animation.TransformCalculator;

public final class LibraryBookItem implements GridContainer.Item, LibraryBookShelf.DownloadItem {
  /**
   * Contract for a detail panel shown with an item; LibraryBookDetail implements it.
   */
  public interface Detail {
    void recycle();
    float getHeight();
    float getItemPosition();
    AnimationLayer getLayer();
    Object getTag();
    void setVisibleWidth(float width);
    boolean dispatchTouchEvent(MotionEvent event);
    void onDoubleTap(float x, float y);
    void onSingleTap(float x, float y);
  }
  /**
   * Shared by all instances; obtain and recycle both synchronize on it.
   */
  private static final LinkedList<LibraryBookItem> staticPool = 
      new LinkedList<LibraryBookItem>();
  private static final Interpolator staticInterpolator = new AccelerateInterpolator();
  /**
   * One interpolator for each of the two intervals between the three wiggle keyframes.
   */
  private static final Interpolator[] staticWiggleInterpolators =
      {new LinearInterpolator(), new LinearInterpolator()};
  /**
   * Filled in the static block: +2 degrees about the z axis at 0, -2 at 0.5, and back to +2 at 1,
   * so the loop ends where it starts.
   */
  private static final KeyframeAnimation.Value[] staticWiggleValues =
      new KeyframeAnimation.Value[3];
  private static final Paint staticProgressPaint = new Paint();
  private static boolean staticEditMode = false;
  
  private final AnimationLayer baseLayer = new AnimationLayer() {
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
  
  private final BitmapLayer bitmapLayer = new BitmapLayer() {
    @Override
    protected void render(Canvas canvas) {
      super.render(canvas);
      // imageRect is recomputed from the layer's current bounds every frame, so the progress cover
      // and the edit overlay follow the displayed image.
      calcDisplayRect(imageRect, getAnimationProperty().getBounds(workBuffer));
      renderProgress(canvas);
      if (LibraryRowShelf.staticEditMode) {
        canvas.drawRect(imageRect, staticProgressPaint);
      }
    }
  };
  private final BitmapLayer checkmarkLayer = new BitmapLayer();
  private final BitmapLayer statusImageLayer = new BitmapLayer();
  private final BitmapLayer leftTopRibbonLayer = new BitmapLayer();
  private final BitmapLayer rightBottomRibbonLayer = new BitmapLayer();
  private final BadgeLayer movingCountLayer = new BadgeLayer();
  /**
   * Configured in the constructor for a 250 ms cycle repeated 1000000 times, using the shared
   * static keyframes and interpolators.
   */
  private final KeyframeAnimation wiggleAnimation =
      new KeyframeAnimation(AnimationLayer.PropertyAnimation.Target.TRANSFORM, TransformCalculator.factory);
  
  /**
   * Scratch array for bounds (x, y, width, height), reused for each render and layout.
   */
  private final float[] workBuffer = new float[] {0,0,0,0};
  private final RectF imageRect = new RectF();
  
  private float margin;
  private float width = 0.0f;
  private float height = 0.0f;
  /**
   * Held in [0, 1] by setProgress; 1.0 draws no progress cover.
   */
  private float progress = 1.0f;
  private int   movingCount = 0;
  private boolean isSelected = false;
  private Object tag;
  private Listener listener;
  private Bitmap[] checkmarkBitmaps = null;
  
  /**
   * Added to both the horizontal and the vertical stride.
   */
  private float additionalSize = 0.0f;
  
  static {
    staticProgressPaint.setColor(Color.argb(120, 0, 0, 0));
    Matrix3D w30 = new Matrix3D();
    Matrix3D w330 = new Matrix3D();
    w30.preRotate(2.0f, 0, 0, 1);
    w330.preRotate(-2.0f, 0, 0, 1);
    staticWiggleValues[0] = new KeyframeAnimation.Value(0.0f, w30);
    staticWiggleValues[1] = new KeyframeAnimation.Value(0.5f, w330);
    staticWiggleValues[2] = new KeyframeAnimation.Value(1.0f, w30);
  }
  
  public LibraryBookItem() {
    // Center anchors let relayoutThumbnail place these layers at (width/2, height/2) to center
    // them in the cell.
    bitmapLayer.setAnchorPoint(0.5f, 0.5f, 0.0f);
    statusImageLayer.setAnchorPoint(0.5f, 0.5f, 0.0f);
    checkmarkLayer.setAnchorPoint(0.5f, 0.5f, 0.0f);
    movingCountLayer.setTextColor(Color.WHITE);
    movingCountLayer.setTextSize(20);
    movingCountLayer.setBadgeBackgroundColor(0xff0099cc);
    movingCountLayer.setAnchorPoint(0.5f, 0.5f, 0.0f);
    
    wiggleAnimation.setDuration(250);
    wiggleAnimation.setRepeatCount(1000000);
    wiggleAnimation.setValues(staticWiggleValues);
    wiggleAnimation.setInterpolators(staticWiggleInterpolators);
  }
  
  /**
   * 画像表示
   */
  public void setBitmap(Bitmap bitmap) {
    setBitmap(bitmap, true);
  }
  
  /**
   * 画像表示
   */
  public void setBitmap(Bitmap bitmap, boolean animate) {
    // Setting the same bitmap again suppresses the insertion animation.
    if (bitmapLayer.getBitmap() == bitmap) {
      animate = false;
    }
    // The outer transaction applies the bitmap change and relayout without animation. The nested
    // one enables animation, when animate is true, only for inserting the thumbnail at index 0 of
    // the base layer. Each begin has its own commit.
    AnimationTransaction.begin().setAnimationEnabled(false);
    bitmapLayer.setBitmap(bitmap);
    relayoutThumbnail();
    if (bitmapLayer.getSuperlayer() != baseLayer) {
      AnimationTransaction tran = AnimationTransaction.begin();
      tran.setAnimationEnabled(animate);
      tran.setAnimationInterpolator(staticInterpolator);
      baseLayer.insertSublayer(bitmapLayer, 0);
      AnimationTransaction.commit();
    }
    AnimationTransaction.commit();
  }
  
  
  /**
   * 画像表示位置
   */
  public void setBitmapGravity(BitmapLayer.Gravity gravity) {
    bitmapLayer.setGravity(gravity);
  }
  
  public void setStatusBitmap(Bitmap bitmap) {
    statusImageLayer.setBitmap(bitmap);
    // The layer is attached under the thumbnail only while a bitmap is set; null detaches it. The
    // two ribbon setters follow the same pattern.
    if (bitmap != null) {
      if (statusImageLayer.getSuperlayer() == null) {
        bitmapLayer.addSublayer(statusImageLayer);
      }
    } else {
      statusImageLayer.removeFromSuperlayer();
    }
  }
  
  public Bitmap getStatusBitmap() {
    return statusImageLayer.getBitmap();
  }

  public void setLeftTopRibbon(Bitmap bitmap) {
    leftTopRibbonLayer.setBitmap(bitmap);
    if (bitmap != null) {
      if (leftTopRibbonLayer.getSuperlayer() == null) {
        bitmapLayer.addSublayer(leftTopRibbonLayer);
      }
    } else {
      leftTopRibbonLayer.removeFromSuperlayer();
    }
  }
  
  public Bitmap getLeftTopRibbon() {
    return leftTopRibbonLayer.getBitmap();
  }

  public void setRightBottomRibbon(Bitmap bitmap) {
    rightBottomRibbonLayer.setBitmap(bitmap);
    if (bitmap != null) {
      if (rightBottomRibbonLayer.getSuperlayer() == null) {
        bitmapLayer.addSublayer(rightBottomRibbonLayer);
      }
    } else {
      rightBottomRibbonLayer.removeFromSuperlayer();
    }
  }
  
  public Bitmap getRightBottomRibbon() {
    return rightBottomRibbonLayer.getBitmap();
  }

  @Override
  public void setProgress(float progress) {
    // Clamps into [0, 1]; for example, 1.5 becomes 1 and -0.2 becomes 0.
    this.progress = Math.min(Math.max(0.0f, progress), 1.0f);
  }
  
  public void setSelected(boolean selected) {
    this.isSelected = selected;
    // Index 0 is the unselected image and index 1 the selected one; a null array or one shorter
    // than 2 leaves the checkmark unchanged.
    if (checkmarkBitmaps != null && checkmarkBitmaps.length >= 2) {
      checkmarkLayer.setBitmap(selected ? checkmarkBitmaps[1] : checkmarkBitmaps[0]);
    }

    // In edit mode, deselecting removes the thumbnail animation keyed "wiggle".
    if (staticEditMode && !selected) {
      bitmapLayer.removeAnimation("wiggle");
    }
  }

  public void setMovingCount(final int count) {
    this.movingCount = count;
    // The badge appears only for counts above 1; a count of 0 or 1 hides it.
    if (count > 1) {
      movingCountLayer.setText(Integer.toString(count));
      if (movingCountLayer.getSuperlayer() == null) {
        bitmapLayer.addSublayer(movingCountLayer);
      }
    } else {
      movingCountLayer.removeFromSuperlayer();
    }
  }
  
  public void setSize(float width, float height) {
    this.width = width;
    this.height = height;
    // Layout is redone only while the thumbnail is under the base layer or detached; under any
    // other superlayer the new size is stored but not applied.
    if (bitmapLayer.getSuperlayer() == baseLayer ||
        bitmapLayer.getSuperlayer() == null) {
      relayoutThumbnail();
    }
  }
  
  /**
   * @param count 繰り返し数
   * @param yFrom   上昇距離
   */
  public void applyHopAnimation(int count, float yFrom) {
    // The current position is both the first and the last keyframe, and the midpoint is lifted by
    // yFrom. For example, (50, 80, 0) with yFrom 20 peaks at (50, 60, 0). The rise decelerates and
    // the fall accelerates over 500 ms per cycle.
    float[] trans = bitmapLayer.getPosition();
    KeyframeAnimation anim = new KeyframeAnimation(AnimationLayer.PropertyAnimation.Target.POSITION, FloatArrayCalculator.factory);
    anim.setDuration(500);
    anim.setRepeatCount(count);
    anim.setValues(new KeyframeAnimation.Value[] {
        new KeyframeAnimation.Value(0, trans),
        new KeyframeAnimation.Value(0.5f, new float[] {
            trans[0], trans[1] - yFrom, trans[2]}),
        new KeyframeAnimation.Value(1, trans)
    });
    anim.setInterpolators(new Interpolator[] {
        new DecelerateInterpolator(), new AccelerateInterpolator()
    });
    bitmapLayer.addAnimation(anim, "hop");
  }
  
  public void applySlingZoomAnimation() {
    // Scale dips to 0.9 at 30%, overshoots to 1.2 at 70% and returns to 1 at the end of 500 ms. z
    // stays at 1. The animation is added under the empty key.
    KeyframeAnimation anim = new KeyframeAnimation(AnimationLayer.PropertyAnimation.Target.SCALE, FloatArrayCalculator.factory);
    anim.setDuration(500);
    anim.setValues(new KeyframeAnimation.Value[] {
        new KeyframeAnimation.Value(0,    new float[] {1.0f, 1.0f, 1.0f}),
        new KeyframeAnimation.Value(0.3f, new float[] {0.9f, 0.9f, 1.0f}),
        new KeyframeAnimation.Value(0.7f, new float[] {1.2f, 1.2f, 1.0f}),
        new KeyframeAnimation.Value(1.0f, new float[] {1.0f, 1.0f, 1.0f}),
    });
    anim.setInterpolators(new Interpolator[] {
        new DecelerateInterpolator(),
        new AccelerateInterpolator(),
        new DecelerateInterpolator(),
    });
    bitmapLayer.addAnimation(anim, "");
  }

  @Override
  public void onThumbnailRedownloaded() {
    applySlingZoomAnimation();
  }

  @Override
  public void setVisibleRect(float left, float top, float right, float bottom) {
    // Entering edit mode attaches the checkmark and syncs its image with isSelected; outside edit
    // mode the checkmark is detached and the wiggle is dropped.
    if (staticEditMode) {
      if (checkmarkLayer.getSuperlayer() == null) {
        bitmapLayer.addSublayer(checkmarkLayer);
      }
      if (checkmarkBitmaps != null && checkmarkBitmaps.length >= 2) {
        checkmarkLayer.setBitmap(isSelected ? checkmarkBitmaps[1] : checkmarkBitmaps[0]);
      }
    } else {
      checkmarkLayer.removeFromSuperlayer();
      bitmapLayer.removeAnimation("wiggle");
    }
  }
  
  @Override
  public void recycle() {
    // The listener is called first, while tag, bitmaps and listener still hold their values.
    if (listener != null) {
      listener.onRecycle(this);
    }
    // Layers are detached without animation; this begin is balanced by the commit after the base
    // layer is cleared.
    AnimationTransaction.begin().setAnimationEnabled(false);
    checkmarkLayer.removeAllAnimations();
    statusImageLayer.removeAllAnimations();
    leftTopRibbonLayer.removeAllAnimations();
    rightBottomRibbonLayer.removeAllAnimations();
    movingCountLayer.removeAllAnimations();
    bitmapLayer.removeFromSuperlayer();
    bitmapLayer.setSublayers(null);
    bitmapLayer.removeAllAnimations();
    baseLayer.removeFromSuperlayer();
    baseLayer.setSublayers(null);
    baseLayer.removeAllAnimations();
    AnimationTransaction.commit();
    bitmapLayer.setBitmap(null);
    checkmarkLayer.setBitmap(null);
    statusImageLayer.setBitmap(null);
    leftTopRibbonLayer.setBitmap(null);
    rightBottomRibbonLayer.setBitmap(null);
    movingCountLayer.setText(null);
    checkmarkBitmaps = null;
    listener = null;
    tag = null;
    height = 0;
    width = 0;
    margin = 0f;
    progress = 1.0f;
    additionalSize = 0;
    movingCount = 0;
    isSelected = false;
    // After this, obtain may hand the item out again, so callers must not keep using it.
    synchronized (staticPool) {
      staticPool.offer(this);
    }
  }
  
  private void onLayerDidAppear() {
    if (listener != null) {
      listener.onDataDidAppear(this);
    }
  }
  
  private void onLayerDidDisappear() {
    if (listener != null) {
      listener.onDataDidDisappear(this);
    }
  }
  
  private void renderProgress(Canvas canvas) {
    if (progress < 1.0f) {
      // The cover runs from the image top down to the fill line. For example, with top 0, bottom
      // 200 and progress 0.25, the cut is at 200 - 200 * 0.25 = 150, so the cover spans 0 to 150
      // and the bottom quarter stays uncovered.
      float top = imageRect.bottom - (imageRect.bottom - imageRect.top) * progress;
      canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, top, staticProgressPaint);
    }
  }
  
  private void relayoutThumbnail() {
    // The thumbnail fills the cell and is centered by its 0.5 anchor.
    bitmapLayer.setBounds(0, 0, width, height);
    bitmapLayer.setPosition(width * 0.5f, height * 0.5f, 0);
    bitmapLayer.calcDisplayRect(imageRect, bitmapLayer.getBounds(workBuffer));
    // The status image is a square 60% of the shorter side; for example, 100 x 150 gives 60 x 60.
    float minSize = Math.min(width, height) * .6f;
    statusImageLayer.setBounds(0, 0, minSize, minSize);
    statusImageLayer.setPosition(width * 0.5f, height * 0.5f, 0);
    checkmarkLayer.setBounds(0, 0, height * 0.25f, height * 0.25f);
    checkmarkLayer.setPosition(width * 0.5f, height * 0.5f, 0);
    // With its center anchor, the badge is centered on the cell's bottom-right corner.
    movingCountLayer.setPosition(width, height, 0);
    
    // The ribbons are squares a quarter of the height, anchored at their own top-left and
    // bottom-right so they sit inside the image's corners from imageRect.
    float xyLength = height * 0.25f;
    leftTopRibbonLayer.setBounds(0, 0, xyLength, xyLength);
    leftTopRibbonLayer.setAnchorPoint(0, 0, 0);
    leftTopRibbonLayer.setPosition(
        imageRect.left - 0, imageRect.top - 0, 0);
    rightBottomRibbonLayer.setBounds(0, 0, xyLength, xyLength);
    rightBottomRibbonLayer.setAnchorPoint(1, 1, 0);
    rightBottomRibbonLayer.setPosition(
        imageRect.right + 0, imageRect.bottom + 0, 0);
  }
  
  
  public static LibraryBookItem obtain() {
    synchronized (staticPool) {
      // Reuses a pooled item when one is available, otherwise creates a new one.
      return staticPool.isEmpty() ?
          new LibraryBookItem() : staticPool.poll();
    }
  }
  public static boolean isEditMode() {
    return staticEditMode;
  }
  /**
   * The flag affects every item; checkmarks change on each item's next setVisibleRect.
   */
  public static void setEditMode(boolean editMode) {
    staticEditMode = editMode;
  }
  public float getAdditionalSize() {
    return additionalSize;
  }
  public AnimationLayer getBitmapLayer() {
    return bitmapLayer;
  }
  public Bitmap[] getCheckmarkBitmaps() {
    return checkmarkBitmaps;
  }
  public float getHeight() {
    return height;
  }
  @Override
  public AnimationLayer getLayer() {
    return baseLayer;
  }
  public Listener getListener() {
    return listener;
  }
  @Override
  public float getMargin() {
    return margin;
  }
  public int getMovingCount() {
    return movingCount;
  }
  @Override
  public float getStride() {
    // For example, width 100, margin 10 and additionalSize 5 give a stride of 115.
    return width + margin + additionalSize;
  }
  @Override
  public Object getTag() {
    return tag;
  }
  @Override
  public float getVerticalStride() {
    return height + margin + additionalSize;
  }
  public float getWidth() {
    return width;
  }

  public boolean isSelected() {
    return isSelected;
  }

  public void setAdditionalSize(float additionalSize) {
    this.additionalSize = additionalSize;
  }

  public void setCheckmarkBitmaps(Bitmap[] checkmarkBitmaps) {
    this.checkmarkBitmaps = checkmarkBitmaps;
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }
  public void setMargin(float margin) {
    this.margin = margin;
  }
  @Override
  public void setTag(Object tag) {
    this.tag = tag;
  }
  /**
   * Receives the base layer's attach and detach events and the start of recycle.
   */
  public static interface Listener {
    public void onDataDidAppear(LibraryBookItem item);
    public void onDataDidDisappear(LibraryBookItem item);
    public void onRecycle(LibraryBookItem item);
  }
}
