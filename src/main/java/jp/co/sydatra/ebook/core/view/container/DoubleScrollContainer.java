/*
 * Pages horizontally by moving a scroll layer between precomputed fit points: one per spread when
 * the root is wider than tall, otherwise one per page. reloadLayout sets the whole-scroll range
 * and rebuilds the fit points, which page navigation, taps, flings and snapping all read; until it
 * runs, no fit point exists. Scroll gestures feed both the free and the whole scroll engines, and
 * whether each engine's callbacks move the layer depends on mHighSpeedScrolling, zoom state and
 * mScrollLocked. Settled moves relayout the spread layers around the scroll point and report the
 * visible page indices to the listener, with right binding swapping which direction counts as
 * next.
 */
package jp.co.sydatra.ebook.core.view.container;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;

import java.util.ArrayList;

import jp.co.sydatra.animation.AnimationTransaction;
import jp.co.sydatra.animation.graphics.Point2;
import jp.co.sydatra.animation.graphics.Size2;
import jp.co.sydatra.ebook.core.gesture.FlingGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.ScrollGestureRecognizer;
import jp.co.sydatra.ebook.core.gesture.TapGestureRecognizer;
import jp.co.sydatra.ebook.core.view.layer.SpreadLayer;
import jp.co.sydatra.ebook.core.view.spread.SpreadInfo;

public class DoubleScrollContainer extends BaseScrollContainer {
  
  /**
   * Scroll targets in list order, rebuilt from scratch by calcFitPoints; the nearest-point search
   * and the next/prev scans treat them as ordered by ascending x.
   */
  private ArrayList<FitPoint> mFitPoints = new ArrayList<FitPoint>();
  /**
   * True means movement snaps to fit points and the free scroll engine drives the layer; a
   * declined fling sets it false so the whole scroll engine scrolls the layer freely until a
   * confirmed fling sets it back.
   */
  private boolean mScrollLocked = true;
  
  public DoubleScrollContainer(ContainerListener listener) {
    super(listener);
  }
  
  @Override
  public boolean navigatePageIndex(int pageIndex) {
    super.navigatePageIndex(pageIndex);
    
    if(mAdapter != null) {
      
      // Out-of-range pages return false before any layer is touched.
      if(pageIndex < 0 || mAdapter.getMaxPage() <= pageIndex) {
        return false;
      }
      
      // Animation stays off until the commit below, so the layer swap and scroll jump appear in a
      // single step.
      AnimationTransaction.begin().setAnimationEnabled(false);
      
      int spreadIndex = mAdapter.getIndexForPageIndex(pageIndex);
      
      // The current center layer is taken out of mSpreadLayers before clearLayers runs and is
      // passed to the adapter's getLayer along with the new spread index.
      SpreadLayer oldLayer = getCenterSpreadLayer();
      if(oldLayer != null) {
        mSpreadLayers.remove(oldLayer);
      }
      
      SpreadLayer newLayer = mAdapter.getLayer(spreadIndex, oldLayer, this);
      
      clearLayers();
      
      getLayer().addSublayer(newLayer);
      mSpreadLayers.add(newLayer);
      
      // With no fit point for the page, for example before reloadLayout has run, the scroll falls
      // back to x = 0.
      FitPoint fitPoint = FitPoint.getForPageIndex(mFitPoints, pageIndex);
      float scrollX = 0;
      if(fitPoint != null) {
        scrollX = fitPoint.x;
      }
      
      mLayer.scrollTo(scrollX, 0);
      // The whole scroll engine is reset to the same point as the layer so later drags continue
      // from the new position.
      mWholeScrollEngine.reset(scrollX, 0);
      
      this.relayoutLayers();
      
      setFreeScrollSpreadIndex(spreadIndex);
      
      AnimationTransaction.commit();
      
      mListener.onPageIndexChanged(getPageIndexes(), getCurrentPageIndex());
      
      return true;
    }
    return false;
  }
  
  @Override
  public boolean navigatePageIndexWithoutCallback(int pageIndex) {
    // Same steps as navigatePageIndex except that onPageIndexChanged is not sent.
    super.navigatePageIndex(pageIndex);
    
    if(mAdapter != null) {
      
      if(pageIndex < 0 || mAdapter.getMaxPage() <= pageIndex) {
        return false;
      }
      
      AnimationTransaction.begin().setAnimationEnabled(false);
      
      int spreadIndex = mAdapter.getIndexForPageIndex(pageIndex);
      
      SpreadLayer oldLayer = getCenterSpreadLayer();
      if(oldLayer != null) {
        mSpreadLayers.remove(oldLayer);
      }
      
      SpreadLayer newLayer = mAdapter.getLayer(spreadIndex, oldLayer, this);
      
      clearLayers();
      
      getLayer().addSublayer(newLayer);
      mSpreadLayers.add(newLayer);
      
      FitPoint fitPoint = FitPoint.getForPageIndex(mFitPoints, pageIndex);
      float scrollX = 0;
      if(fitPoint != null) {
        scrollX = fitPoint.x;
      }
      
      mLayer.scrollTo(scrollX, 0);
      mWholeScrollEngine.reset(scrollX, 0);
      
      this.relayoutLayers();
      
      setFreeScrollSpreadIndex(spreadIndex);
      
      AnimationTransaction.commit();
      
      return true;
    }
    return false;
  }
  
  @Override
  public boolean nextPage(boolean animated) {
    super.nextPage(animated);
    
    if(mAdapter == null) {
      return false;
    }
    
    // With right binding, the next page lies at a smaller scroll x, so forward and backward
    // fit-point moves are swapped.
    if(mAdapter.isRightBinding()) {
      if(navigatePrevPoint(animated)) {
        return true;
      }
    }else {
      if(navigateNextPoint(animated)) {
        return true;
      }
    }
    
    // Reached only when no fit point lies further in that direction, letting the listener handle
    // running past the end.
    mListener.onForwardOver();
    return false;
  }
  
  @Override
  public boolean prevPage(boolean animated) {
    super.prevPage(animated);
    
    if(mAdapter == null) {
      return false;
    }
    
    if(mAdapter.isRightBinding()) {
      if(navigateNextPoint(animated)) {
        return true;
      }
    }else {
      if(navigatePrevPoint(animated)) {
        return true;
      }
    }
    
    mListener.onRewindOver();
    return false;
  }
  
  public boolean navigateNextPoint(boolean animated) {
    if(mAdapter == null) {
      return false;
    }
    
    float currentX = mLayer.getScrollPoint().getX();
    // Picks the first fit point right of the current x; with points at x = 0, 600, 1200 and the
    // layer at 600, it moves to 1200. Starting at index 1 means the first point is never the
    // target here.
    for(int i=1; i<mFitPoints.size(); ++i) {
      if(mFitPoints.get(i).x > currentX) {
        float x = mFitPoints.get(i).x;
        
        if(animated) {
          mLayer.animateTo(x, 0);
        }else {
          mLayer.scrollTo(x, 0);
        }
        // Makes the rest of the current drag and any following fling be ignored, so the finger
        // cannot fight the programmatic move.
        mIgnoreScrollGesture = true;
        mWholeScrollEngine.reset(x, 0);
        
        relayoutLayers();
        
        // スプレッドインデックス更新
        int spreadIndex = getCurrentSpreadIndex();
        setFreeScrollSpreadIndex(spreadIndex);
        
        // 表示ページインデックスをコンテナに通知
        SpreadInfo spreadInfo = mAdapter.getItem(spreadIndex);
        mListener.onPageIndexChanged(spreadInfo.getPageIndices(), getCurrentPageIndex());
        
        mListener.onRenderRequest();
        
        return true;
      }
    }
    
    return false;
  }
  
  public boolean navigatePrevPoint(boolean animated) {
    if(mAdapter == null) {
      return false;
    }
    
    float currentX = mLayer.getScrollPoint().getX();
    // Mirror of navigateNextPoint: scans down from the second-to-last point, so with 0, 600, 1200
    // and the layer at 600 it moves to 0, and the last point is never a target.
    for(int i=mFitPoints.size()-2; 0<=i; --i) {
      if(mFitPoints.get(i).x < currentX) {
        float x = mFitPoints.get(i).x;
        
        if(animated) {
          mLayer.animateTo(x, 0);
        }else {
          mLayer.scrollTo(x, 0);
        }
        mIgnoreScrollGesture = true;
        mWholeScrollEngine.reset(x, 0);
        
        relayoutLayers();
        
        // スプレッドインデックス更新
        int spreadIndex = getCurrentSpreadIndex();
        setFreeScrollSpreadIndex(spreadIndex);
        
        // 表示ページインデックスをコンテナに通知
        SpreadInfo spreadInfo = mAdapter.getItem(spreadIndex);
        mListener.onPageIndexChanged(spreadInfo.getPageIndices(), getCurrentPageIndex());
        
        mListener.onRenderRequest();
        
        return true;
      }
    }
    
    return false;
  }
  
  @Override
  public void reloadLayout() {
    // The range is set first; calcFitPoints then rebuilds fit points from the current root size,
    // so this must run again whenever the root size or adapter content changes.
    this.mWholeScrollEngine.setScrollRange(mAdapter.getContainerSize());
    
    calcFitPoints();
  }
  
  @Override
  public int onFlingGesture(FlingGestureRecognizer r, FlingGestureRecognizer.FlingGestureParam param) {
    int base = super.onFlingGesture(r, param);
    if(base != 0) {
      return base;
    }
    
    int result = 0;
    
    // A fling during high-speed scrolling or after an edge-over drag is swallowed with -1.
    if(mHighSpeedScrolling || mIgnoreScrollGesture) {
      return -1;
    }
    
    PointF translation = param.getTranslation();
    
    switch(param.getState()) {
    case Ended:
      // Only horizontal flings act; since translation.x is nonzero past this point, direction
      // always ends up 1 or 2 and the vertical branches are never taken.
      if(translation.x == 0) {
        // 処理なし
        break;
      }
      
      float x = param.getLocation().x;
      float y = param.getLocation().y;
      int direction = 0;
      if(0 < param.getTranslation().x) {
        direction = 2;
      }
      else if(param.getTranslation().x < 0) {
        direction = 1;
      }
      else if(0 < param.getTranslation().y) {
        direction = 4;
      }
      else if(param.getTranslation().y < 0) {
        direction = 8;
      }
      
      // バックスイング検出
      float velocity = param.getVelocity().x;
      // High-speed scrolling starts on any fast fling, or on a backswing: a drag that first passed
      // the backswing distance one way and is then flung back the other way at backswing velocity.
      if((HIGHSPEED_SCROLL_VELOCITY <= Math.abs(velocity)) ||
          (BACKSWING_SCROLL_VELOCITY <= velocity && mBackswingBackward) ||
          (velocity <= -BACKSWING_SCROLL_VELOCITY && mBackswingForward)) {
        if(mListener.onConfirmScroll(14, direction, x, y)) {
          result = 14;
          mHighSpeedScrolling = true;
          break;
        }else {
          mHighSpeedScrolling = false;
        }
      }
      
      // 横スクロールの場合は一定の単位のスクロールを行う
      if(translation.x < 0) {
        int eventType = mAdapter.isRightBinding() ? 6 : 4;
        if(mListener.onConfirmFling(eventType, direction, x, y)) {
          mScrollLocked = true;
          navigateNextPoint(true);
          result = eventType;
          break;
        }else {
          // A declined fling unlocks snapping, so onWholeScrollPointChanged moves the layer freely
          // instead of jumping to a fit point.
          mScrollLocked = false;
        }
      }
      else {
        int eventType = ! mAdapter.isRightBinding() ? 6 : 4;
        if(mListener.onConfirmFling(eventType, direction, x, y)) {
          mScrollLocked = true;
          navigatePrevPoint(true);
          result = eventType;
          break;
        }else {
          mScrollLocked = false;
        }
      }
      
      // Reached only when the listener declined the fling.
      result = -1;
      break;
    
    default:
      break;
    }
    
    return result;
  }
  
  @Override
  public int onScrollGesture(ScrollGestureRecognizer r, ScrollGestureRecognizer.ScrollGestureParam param) {
    int base = super.onScrollGesture(r, param);
    if(base != 0) {
      return base;
    }
    
    int result = 0;
    
    PointF translation = param.getTranslation();
    
    float x = param.getLocation().x;
    float y = param.getLocation().y;
    
    boolean isEnableVerticalScroll = 1 < getZoomScale();
    // Drag distance is inverted to a scroll offset and divided by zoom, so at zoom 2 a finger move
    // of -100 scrolls by +50; vertical scroll only exists when zoomed in.
    float dx = -translation.x / mZoomEngine.getZoomScale();
    float dy = 0;
    if(isEnableVerticalScroll) {
      dy = -translation.y / mZoomEngine.getZoomScale();
    }
    
    // Direction bits: 1 scroll right, 2 scroll left, 4 down, 8 up; horizontal and vertical bits
    // can combine.
    int direction = 0;
    if(0 < dx) {
      direction |= 1;
    }
    else if(dx < 0) {
      direction |= 2;
    }
    if(0 < dy) {
      direction |= 4;
    }
    else if(dy < 0) {
      direction |= 8;
    }
    
    switch(param.getState()) {
    case Began:
      // Each new drag clears the ignore and backswing flags left by the previous gesture.
      mIgnoreScrollGesture = false;
      mBackswingForward = false;
      mBackswingBackward = false;
      mFreeScrollEngine.beginDrag(dx, dy, param.getEventTime());
      mWholeScrollEngine.beginDrag(dx, dy, param.getEventTime());
      
      result = 11;
      break;
    
    case Changed:
      // バックスイング検出
      if(!(mBackswingBackward || mBackswingForward)) {
        if(param.getTranslation().x <= -BACKSWING_SCROLL_DISTANCE) {
          mBackswingBackward = true;
        }
        else if(BACKSWING_SCROLL_DISTANCE <= param.getTranslation().x) {
          mBackswingForward = true;
        }
      }
      
      if(! mIgnoreScrollGesture) {
        // Containerを超えてスクロールされるのを防ぐ
        if(! isEnableVerticalScroll) {
          float scrollOffset = mLayer.getScrollPoint().getX();
          // Dragging past the left edge at offset 0 or past the range width ends both drags, tells
          // the listener which end was overrun (swapped for right binding), and ignores the rest
          // of the gesture.
          if(scrollOffset <= 0 && dx < 0) {
            if(mAdapter.isRightBinding()) {
              mListener.onForwardOver();
            }
            else {
              mListener.onRewindOver();
            }
            mIgnoreScrollGesture = true;
            mFreeScrollEngine.endDrag(dx, dy, param.getEventTime());
            mWholeScrollEngine.endDrag(dx, dy, param.getEventTime());
            return -1;
          }
          else if(mWholeScrollEngine.getScrollRange().getWidth() <= scrollOffset && 0 < dx) {
            if(mAdapter.isRightBinding()) {
              mListener.onRewindOver();
            }
            else {
              mListener.onForwardOver();
            }
            mIgnoreScrollGesture = true;
            mFreeScrollEngine.endDrag(dx, dy, param.getEventTime());
            mWholeScrollEngine.endDrag(dx, dy, param.getEventTime());
            return -1;
          }
        }
        
        if(mListener.onConfirmScroll(11, direction, param.getLocation().x, param.getLocation().y)) {
          mFreeScrollEngine.dragMotion(dx, dy, param.getEventTime());
          mWholeScrollEngine.dragMotion(dx, dy, param.getEventTime());
          result = 11;
        }
      }
      break;
    
    case Ended:
      if(! mIgnoreScrollGesture) {
        // High-speed scroll on release needs a backswing and is only possible when not zoomed in.
        if(! isZoomingIn()) {
          // バックスイング時のハイスピードスクロール
          float velocity = param.getVelocity().x;
          if((BACKSWING_SCROLL_VELOCITY <= velocity && mBackswingBackward) ||
              (velocity <= -BACKSWING_SCROLL_VELOCITY && mBackswingForward)) {
            if(mListener.onConfirmScroll(14, direction, x, y)) {
              mHighSpeedScrolling = true;
            }
          }
        }
        
        if(mListener.onConfirmScroll(11, direction, param.getLocation().x, param.getLocation().y)) {
          mFreeScrollEngine.endDrag(dx, dy, param.getEventTime());
          mWholeScrollEngine.endDrag(dx, dy, param.getEventTime());
          
          if(! mHighSpeedScrolling) {
            // A release with almost no free-scroll velocity is treated as finished at once, which
            // snaps to the nearest fit point when snapping applies.
            if(Math.abs(mFreeScrollEngine.getVelocity().getX()) < 5) {
              onFreeScrollFinished();
            }
          }
          
          result = 11;
        }
      }
      break;
    
    default:
      break;
    }
    
    return result;
  }
  
  @Override
  public int onSingleTapGesture(TapGestureRecognizer r, TapGestureRecognizer.TapGestureParam param) {
    int base = super.onSingleTapGesture(r, param);
    if(0 != base) {
      return base;
    }
    
    int result = 0;
    
    // Taps do nothing while zoomed in.
    if(1 < getZoomScale()) {
      return result;
    }
    
    switch(param.getState()) {
    case Ended:
      // The root width is split into thirds; at width 900, x below 300 or above 600 turns a page
      // and the middle third returns 0.
      float divider = this.mLayer.getRootlayer().getBounds().getSize().getWidth() / 3.0f;
      
      float x = param.getLocation().x;
      float y = param.getLocation().y;
      
      if(x < divider) {
        if(! mAdapter.isRightBinding()) {
          // When the listener declines, the event code is still returned even though no page was
          // turned; -1 means the page turn itself failed.
          if(mListener.onConfirmSingleTap(6, x, y)) {
            if(prevPage(true) == false) {
              result = -1;
            }
            else {
              result = 6;
            }
          }
          else {
            result = 6;
          }
        }
        else {
          if(mListener.onConfirmSingleTap(4, x, y)) {
            if(nextPage(true) == false) {
              result = -1;
            }
            else {
              result = 4;
            }
          }
          else {
            result = 4;
          }
        }
      }
      else if(x > divider * 2) {
        if(! mAdapter.isRightBinding()) {
          if(mListener.onConfirmSingleTap(4, x, y)) {
            if(nextPage(true) == false) {
              result = -1;
            }
            else {
              result = 4;
            }
          }
          else {
            result = 4;
          }
        }
        else {
          if(mListener.onConfirmSingleTap(6, x, y)) {
            if(prevPage(true) == false) {
              result = -1;
            }
            else {
              result = 6;
            }
          }
          else {
            result = 6;
          }
        }
      }
      break;
    
    default:
      break;
    }
    
    return result;
  }
  
  @Override
  public void onFreeScrollPointChanged() {
    // The free engine drives the layer only outside high-speed scrolling and only when zoomed in
    // or snapping is locked; otherwise onWholeScrollPointChanged does.
    if(mHighSpeedScrolling) { return; }
    if(! isZoomingIn() && ! mScrollLocked) { return; }
    
    Point2 point = mFreeScrollEngine.getScrollPoint();
    // Engine coordinates are relative to mFreeScrollBasePoint, which is added back to get the
    // layer's scroll position.
    float scrollX = point.getX() + mFreeScrollBasePoint[0];
    float scrollY = point.getY() + mFreeScrollBasePoint[1];
    this.mLayer.scrollTo(scrollX, scrollY);
  }
  
  @Override
  public void onFreeScrollFinished() {
    if(mHighSpeedScrolling) { return; }
    if(! isZoomingIn() && ! mScrollLocked) { return; }
    
    this.scrollToNearestFitPoint();
    // Marks when the last scroll settled.
    lastScrolledTime = SystemClock.uptimeMillis();
  }
  
  @Override
  public void onWholeScrollPointChanged() {
    // Runs in exactly the cases onFreeScrollPointChanged skips for an unzoomed view: high-speed
    // scrolling or unlocked free scrolling.
    if(mHighSpeedScrolling || (!isZoomingIn() && !mScrollLocked)) {
      Point2 scrollPoint = mWholeScrollEngine.getScrollPoint();
      Point2 velocity = mWholeScrollEngine.getVelocity();
      float vx = velocity.getX();
      if(! isZoomingIn()) {
        // The x velocity is scaled by 1000 before being compared with the finish window; inside
        // that window, and when not already easing out, the scroll is steered to stop on a fit
        // point.
        float speed = Math.abs(vx) * 1000;
        if(!mWholeScrollEngine.isEaseOutScrolling() &&
            MIN_FINISH_SCROLL_VELOCITY <= speed && speed <= MAX_FINISH_SCROLL_VELOCITY) {
          finshHighSpeedScroll(vx);
        }
      }
      
      mLayer.scrollTo(scrollPoint.getX(), scrollPoint.getY());
      
      relayoutLayers();
      mListener.onPageIndexChanged(getPageIndexes(), getCurrentPageIndex());
    }
  }
  
  @Override
  public void onWholeScrollFinished() {
    scrollToNearestFitPoint();
    lastScrolledTime = SystemClock.uptimeMillis();
  }
  
  private void finshHighSpeedScroll(float velocity) {
    if(! mScrollLocked) {
      return;
    }
    
    int fitpointIndex = getNearestFitPointIndex();
    // The stop target is one fit point past the nearest in the direction of motion, clamped to the
    // list: nearest 3 with negative velocity gives 2, nearest 0 with negative velocity stays 0.
    int dir = (int)Math.signum(velocity);
    fitpointIndex += dir;
    
    fitpointIndex = Math.max(0, Math.min(fitpointIndex, mFitPoints.size() -1));
    
    final FitPoint fitPoint = mFitPoints.get(fitpointIndex);
    mWholeScrollEngine.smoothStopTo(fitPoint.x, 0);
  }
  
  private void scrollToNearestFitPoint() {
    if(! mScrollLocked) {
      return;
    }
    
    int nearestSpreadIndex = getCurrentSpreadIndex();
    // No snap happens while the center still lies in the spread last recorded, so a short drag
    // within one spread keeps its offset.
    if(mFreeScrollSpreadIndex == nearestSpreadIndex) {
      return;
    }
    mHighSpeedScrolling = false;
    
    // Running animations are dropped before the new snap animation starts.
    mLayer.removeAllAnimations();
    
    int index = getNearestFitPointIndex();
    float x = mFitPoints.get(index).x;
    mLayer.animateTo(x, 0);
    mWholeScrollEngine.reset(x, 0);
    
    relayoutLayers();
    
    SpreadInfo spreadInfo = mAdapter.getItem(nearestSpreadIndex);
    if(mFreeScrollSpreadIndex != nearestSpreadIndex) {
      setFreeScrollSpreadIndex(nearestSpreadIndex);
      mListener.onPageIndexChanged(spreadInfo.getPageIndices(), getCurrentPageIndex());
    }
  }
  
  @Override
  public void relayoutLayers() {
    Size2 size = mLayer.getRootlayer().getBounds().getSize();
    float rootWidth = size.getWidth();
    float rootHeight = size.getHeight();
    
    Point2 point = mLayer.getScrollPoint();
    // The layout rect spans three root widths, one before and two after the scroll x; at x 1000
    // and width 800 it covers 200 to 2600, one root height tall.
    this.rectBuffer.set(point.getX() - rootWidth,
        point.getY(),
        point.getX() + rootWidth * 2,
        point.getY() + rootHeight);
    super.relayoutLayers(this.rectBuffer);
  }
  
  @Override
  public void reloadLayers() {
    Size2 size = mLayer.getRootlayer().getBounds().getSize();
    float rootWidth = size.getWidth();
    float rootHeight = size.getHeight();
    
    Point2 point = mLayer.getScrollPoint();
    // Same three-width rect as relayoutLayers, passed to reloadLayers instead.
    this.rectBuffer.set(point.getX() - rootWidth,
        point.getY(),
        point.getX() + rootWidth * 2,
        point.getY() + rootHeight);
    super.reloadLayers(this.rectBuffer);
  }
  
  private void calcFitPoints() {
    Size2 size = mLayer.getRootlayer().getBounds().getSize();
    
    // Cleared first, so with no adapter the list stays empty.
    mFitPoints.clear();
    
    if(mAdapter == null) { return; }
    
    // A square root counts as portrait and gets per-page points.
    if(size.getWidth() > size.getHeight()) {
      // ワイド表示
      for(SpreadInfo spreadInfo : mAdapter.getAllItem()) {
        // The offset centers the spread in the root: a frame centered at 1500 in a 1000-wide root
        // gives scroll x 1000.
        float offsetX = spreadInfo.getLogicalFrame().centerX() - size.getWidth() / 2;
        FitPoint fitpoint = new FitPoint(offsetX, spreadInfo.getContentBounds().top);
        
        // 関連する論理座標とScrollXをマッピングしたいのでスプレッドインデックスとページインデックス群を記録しておく
        fitpoint.spreadIndex = spreadInfo.getSpreadIndex();
        fitpoint.pageIndexes = spreadInfo.getPageIndices();
        
        mFitPoints.add(fitpoint);
      }
    }else {
      // ノーマル表示
      // フィットポイントを最初から並べておく
      for(SpreadInfo spreadInfo : mAdapter.getAllItem()) {
        for(SpreadInfo.SpreadPage info : spreadInfo.getSpreadPages()) {
          // Per-page points let portrait navigation stop on each page of a spread separately; each
          // stores just its own page index.
          float offsetX = info.getLogicalFrame().centerX() - size.getWidth() / 2;
          FitPoint fitpoint = new FitPoint(offsetX, 0);
          
          // 関連する論理座標とScrollXをマッピングしたいのでスプレッドインデックスとページインデックス群を記録しておく
          fitpoint.spreadIndex = spreadInfo.getSpreadIndex();
          fitpoint.pageIndexes = new int[]{ info.getPageIndex() };
          
          mFitPoints.add(fitpoint);
        }
      }
    }
    
  }
  
  private int getNearestFitPointIndex() {
    Point2 scrollPoint = mLayer.getScrollPoint();
    // Linear scan that stops as soon as the distance grows, relying on ascending x. Points 0, 600,
    // 1200 at scroll 700 give distances 700, 100, 500, so index 1; at 300 a tie continues, so the
    // later point wins. An empty list returns -1.
    float diff = Float.MAX_VALUE;
    int result = -1;
    for(int i=0; i<mFitPoints.size(); ++i) {
      float currentDiff = Math.abs(mFitPoints.get(i).x - scrollPoint.getX());
      if(currentDiff > diff) {
        result = i-1;
        break;
      }
      diff = currentDiff;
      result = i;
    }
    return result;
  }
  
  @Override
  public int getCurrentSpreadIndex() {
    if(mAdapter == null) {
      return 0;
    }
    
    // 中央点をフォーカスしているインデックスとする
    Size2 size = mLayer.getRootlayer().getBounds().getSize();
    // The root's center is converted into the layer's logical coordinates, and only its x decides
    // the spread.
    Point2 point = new Point2(size.getWidth() / 2, size.getHeight() / 2);
    Point2 logicalPoint = mLayer.convertPointFrom(point, mLayer.getRootlayer());
    
    float x = logicalPoint.getX();
    float y = logicalPoint.getY();
    
    int result = 0;
    float range = Float.MAX_VALUE;
    for(SpreadInfo info : mAdapter.getAllItem()) {
      RectF frame = info.getLogicalFrame();
      
      // The first spread whose frame spans the center x wins; otherwise the spread with the
      // smallest horizontal gap is chosen, and 0 is returned if there are no items.
      if(frame.left <= x && x <= frame.right) {
        return info.getSpreadIndex();
      }
      else {
        float r = x < frame.left ? frame.left - x : x - frame.right;
        if(r < range) {
          range = r;
          result = info.getSpreadIndex();
        }
      }
    }
    
    return result;
  }
}
