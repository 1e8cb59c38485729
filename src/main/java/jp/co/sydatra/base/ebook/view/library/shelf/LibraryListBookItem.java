/*
 * Builds one row of a book-shelf list as a tree of animation layers. A base layer holds a
 * background layer that paints the row fill, the selection tint, the focus triangle and the
 * divider. The background layer also holds the thumbnail bitmap layer and the title, author and
 * publisher text layers, while the status, ribbon and checkmark icons hang off the thumbnail
 * layer. Rows are pooled: obtain reuses a recycled row, and recycle detaches the layers, drops the
 * bitmaps, listener and tag, and returns the row to the pool. The container lays a row out through
 * setVisibleRect, and a static edit-mode flag shared by every row decides whether checkmarks show
 * and whether selection starts a wiggle.
 */
package jp.co.sydatra.base.ebook.view.library.shelf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.LinkedList;

import jp.co.sydatra.base.ebook.Application;
import jp.co.sydatra.base.ebook.R;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.view.library.data.BookWrapper;
import jp.co.sydatra.base.ebook.view.library.layer.BitmapLayer;
import jp.co.sydatra.base.ebook.view.library.layer.MultilineTextLayer;
import jp.co.sydatra.ebook.animation.AnimationLayer;
import jp.co.sydatra.ebook.animation.AnimationTransaction;
import jp.co.sydatra.ebook.animation.FloatArrayCalculator;
import jp.co.sydatra.ebook.animation.KeyframeAnimation;
import jp.co.sydatra.ebook.animation.Matrix3D;
import jp.co.sydatra.ebook.animation.TransformCalculator;

public class LibraryListBookItem implements ScrollContainer.Item, LibraryBookShelf.DownloadItem {
   /**
    * イベントリスナ.
    */
   public static interface Listener {
      /**
       * データが破棄されるときに呼ばれるメソッド.
       *
       * @param item 対象アイテム.
       */
      void onRecycle(LibraryListBookItem item);

      /**
       * データが表示されたときに呼ばれるメソッド.
       *
       * @param item 対象アイテム.
       */
      void onDataDidAppear(LibraryListBookItem item);

      /**
       * データが非表示になったときに呼ばれるメソッド.
       *
       * @param item 対象アイテム.
       */
      void onDataDidDisappear(LibraryListBookItem item);
   }

   /**
    * Translucent tint drawn over the row fill when selected; it is also the whole fill when the
    * row is focused in tablet layout.
    */
   private static final int BACKGROUND_COLOR_FOCUSED = 0x3334AADC;
   /** アイテムの左右マージン. */
   public static final float PADDING = 4;

   /**
    * Shared by every instance and guarded by synchronizing on the list itself in obtain and
    * recycle; it has no size limit.
    */
   private static final LinkedList<LibraryListBookItem> staticPool
         = new LinkedList<LibraryListBookItem>();
   private static final Interpolator staticInterpolator = new AccelerateInterpolator();
   /**
    * One interpolator for each of the two segments between the three wiggle keyframes.
    */
   private static final Interpolator[] staticWiggleInterpolators = {new LinearInterpolator(), new LinearInterpolator()};
   /**
    * Keyframes shared by every instance's wiggle animation; they are filled once in the static
    * block below.
    */
   private static final KeyframeAnimation.Value[] staticWiggleValues = new KeyframeAnimation.Value[3];
   private static final Paint staticProgressPaint = new Paint();
   static {
      staticProgressPaint.setColor(Color.argb(0x78, 0x00, 0x00, 0x00));

      Matrix3D m0 = new Matrix3D();
      Matrix3D m05 = new Matrix3D();
      // The first and last keyframes tilt one way about the z axis and the midpoint tilts the
      // other way, so each cycle swings across and back.
      m0.preRotate(0x02, 0, 0, 1);
      m05.preRotate(-0x02, 0, 0, 1);
      staticWiggleValues[0] = new KeyframeAnimation.Value(.0f, m0);
      staticWiggleValues[1] = new KeyframeAnimation.Value(.5f, m05);
      // Reusing m0 at time 1 makes each repeat start where the previous one ended, with no jump.
      staticWiggleValues[2] = new KeyframeAnimation.Value(1, m0);
   }

   /** 編集モード. */
   private static boolean staticEditMode = false;

   /** リスナ. */
   private Listener listener;
   /** ユーザデータ. */
   private Object tag;
   /** アイテムの高さ. */
   private float height;
   /** アイテムとアイテムを区切る線の太さ. */
   private float margin = 1;
   /** サムネイルの幅. */
   private float thumbnailWidth;
   /** サムネイルの高さ. */
   private float thumbnailHeight;
   /** アイテムの追加サイズ. */
   private float additionalSize = 0;
   /** 選択状態. */
   private boolean isSelected = false;
   /** タブレットにおけるフォーカス状態 */
   private boolean isFocusedInTablet = false;
   /** チェックマーク表示用ビットマップ. {非選択状態, 選択状態} */
   private Bitmap[] checkmarkBitmaps = null;
   /** ダウンロード進捗. */
   private float progress = 1;

   /**
    * Cached once at construction; colors are looked up through it during rendering and when text
    * colors are applied.
    */
   private Resources resources = Application.getContext().getResources();

   /** ベースとなるレイヤ. */
   private final AnimationLayer baseLayer = new AnimationLayer() {
      @Override
      protected void onAddedToSuperlayer(AnimationLayer superlayer) {
         super.onAddedToSuperlayer(superlayer);
         // Runs each time the base layer gets a parent, which builds the child tree lazily and
         // reports that the row appeared.
         onLayerDidAppear();
      }

      @Override
      protected void onRemovedFromSuperlayer() {
         super.onRemovedFromSuperlayer();
         onLayerDidDisappear();
      }
   };
   /** 背景レイヤ. */
   private final AnimationLayer backgroundLayer = new AnimationLayer() {
      // Scratch array so that render does not allocate; only entries 0 to 2 (left, top, width) are
      // read below.
      private final float[] workBuffer = new float[4];
      @Override
      protected void render(Canvas canvas) {
         float[] bounds = getAnimationProperty().getBounds(workBuffer);
         // Colors are read again on every draw, so a theme change shows at the next frame without
         // rebuilding the row.
         setBackGroundPaintColor(backgroundPaint, isFocusedInTablet, resources, R.color.background_secondary);
         setBorderPaintColor(borderPaint, R.color.background_tertiary);
         canvas.save();
         float l = bounds[0];
         float t = bounds[1];
         // drawPaint fills the whole clip, so this clip is what confines the fill to the row's
         // width and its height field.
         canvas.clipRect(l, t, l + bounds[2], t + height);
         canvas.drawPaint(backgroundPaint);
         if (isSelected) {
            // The same paint is reused for the tint; setBackGroundPaintColor resets its color at
            // the start of the next frame.
            backgroundPaint.setColor(BACKGROUND_COLOR_FOCUSED);
            canvas.drawPaint(backgroundPaint);
         }
         // Restored before the divider, which lies below the height field (from height to height +
         // 2 × margin) and would otherwise be clipped away.
         canvas.restore();

         // フォーカス時の三角形を描画
         if (isFocusedInTablet) {
            backgroundPaint.setColor(0xFF222222);
            // The path is rebuilt in setVisibleRect against the right edge passed in there.
            canvas.drawPath(trianglePath, backgroundPaint);
         }

         // 線を描画
         canvas.drawRect(bounds[0], bounds[1]+ height, bounds[0]+ bounds[2],
               bounds[1]+ height+ (margin* 2), borderPaint);
         super.render(canvas);
      }
   };
   /** 画像描画用レイヤ. */
   private final BitmapLayer bitmapLayer = new BitmapLayer() {
      @Override
      protected void render(Canvas canvas) {
         super.render(canvas);
         // Drawn after the thumbnail so the progress shade covers the image.
         renderProgress(canvas);
      }
   };
   /** チェックマークレイヤ. */
   private final BitmapLayer checkmarkLayer = new BitmapLayer();
   /** 状態表示用のレイヤ */
   private final BitmapLayer statusImageLayer = new BitmapLayer();
   /** リボンレイヤ左上. */
   private final BitmapLayer leftTopRibbonLayer = new BitmapLayer();
   /** 右下リボンレイヤ. */
   private final BitmapLayer rightBottomRibbonLayer = new BitmapLayer();
   /** ワイグルアニメーション. */
   private final KeyframeAnimation wiggleAnimation =
         new KeyframeAnimation(AnimationLayer.PropertyAnimation.Target.TRANSFORM, TransformCalculator.factory);

   /** タイトルレイヤ. */
   private final MultilineTextLayer titleLayer = new MultilineTextLayer();
   /** 著者レイヤ. */
   private final MultilineTextLayer authorLayer = new MultilineTextLayer();
   /** 出版社レイヤ. */
   private final MultilineTextLayer publisherLayer = new MultilineTextLayer();

   /**
    * Shared by the row fill, tint and triangle; each step sets its color before drawing.
    */
   private final Paint backgroundPaint = new Paint();
   private final Paint borderPaint = new Paint();
   /**
    * Scratch bounds for relayoutThumbnail.
    */
   private final float[] workBuffer = new float[] { .0f, .0f, .0f, .0f };
   /**
    * Area the image actually covers inside the thumbnail bounds, filled by calcDisplayRect in
    * relayoutThumbnail; the ribbons and renderProgress read it.
    */
   private final RectF imageRect = new RectF();
   private final RectF visibleRect = new RectF();
   private final Path trianglePath = new Path();

   /**
    * The parameters shadow the fields of the same name, and render passes those fields in.
    */
   private void setBackGroundPaintColor(Paint backgroundPaint,
               boolean isFocusedInTablet, Resources resources, int idTheme) {
      if (isFocusedInTablet) {
         backgroundPaint.setColor(BACKGROUND_COLOR_FOCUSED);
      } else {
         backgroundPaint.setColor(resources.getColor(idTheme, null));
      }
   }
   /**
    * Reads its resources from the application context each call instead of through the cached
    * field.
    */
   private void setBorderPaintColor(Paint borderPaint, int idTheme) {
      borderPaint.setColor(Application.getContext().getResources().getColor(idTheme, null));
   }

   private void setLayerColor(MultilineTextLayer layer, Resources resources, int idTheme) {
      layer.setTextColor(resources.getColor(idTheme, null));
   }

   /**
    * コンストラクタ.
    */
   public LibraryListBookItem() {
      // A centered anchor lets setVisibleRect position the layer at (width/2, height/2) so that
      // its bounds start at the origin.
      backgroundLayer.setAnchorPoint(.5f, .5f, .0f);

      // ビットマップ
      bitmapLayer.setGravity(BitmapLayer.Gravity.ResizeAspect);

      // タイトル
      titleLayer.setAnchorPoint(.0f, .0f, .0f);
      titleLayer.setTypeface(Typeface.DEFAULT_BOLD);
      // Starting sizes only; setBaseTextSize replaces them.
      titleLayer.setTextSize(30.0f);

      // 著者
      authorLayer.setAnchorPoint(.0f, .0f, .0f);
      authorLayer.setTextSize(25.0f);

      // 出版社
      publisherLayer.setAnchorPoint(.0f, .0f, .0f);
      publisherLayer.setTextSize(25.0f);

      // Text colors are set only here and in setBookInfoColor.
      setLayerColor(titleLayer, resources, R.color.text_primary);
      setLayerColor(authorLayer, resources, R.color.text_secondary);
      setLayerColor(publisherLayer, resources, R.color.text_secondary);

      wiggleAnimation.setDuration(250);
      // A million repeats keeps the wiggle running until setSelected, setVisibleRect or recycle
      // removes it under the key "wiggle".
      wiggleAnimation.setRepeatCount(1e6f);
      wiggleAnimation.setValues(staticWiggleValues);
      wiggleAnimation.setInterpolators(staticWiggleInterpolators);
   }

   /**
    * 書籍情報をよみこむ
    * @param bookWrapper データソース
    */
   public void loadBookInfo(BookWrapper bookWrapper) {
      // 表示データへ書籍情報を入れる
      titleLayer.setText(bookWrapper.getBook().getTitle());
      // SIMPLE_BOOKSHELFの場合Authorのデータは表示しない
      authorLayer.setText(HyBookDefine.SIMPLE_BOOKSHELF ? "" : bookWrapper.getBook().getAuthor());
      // Only the text changes here; the new line heights affect layout the next time
      // setVisibleRect reads each layer's height.
      publisherLayer.setText(bookWrapper.getBook().getPublisher());
   }

   /**
    * すべてのレイヤーにテーマにあったテキストの色をもう一度設定する
    */
   public void setBookInfoColor() {
      // Needed after a theme change, because text colors are otherwise applied only at
      // construction.
      setLayerColor(titleLayer, resources, R.color.text_primary);
      setLayerColor(authorLayer, resources, R.color.text_secondary);
      setLayerColor(publisherLayer, resources, R.color.text_secondary);
   }
   /**
    * アイテムのテキストサイズを設定する
    *
    * @param baseText 基本のテキストサイズ(タイトル以外)
    */
   public void setBaseTextSize(float baseText) {
      // The title is scaled 1.2 times; a base of 25 gives a title of 30, the same as the
      // constructor defaults.
      titleLayer.setTextSize(baseText * 1.2f);
      authorLayer.setTextSize(baseText);
      publisherLayer.setTextSize(baseText);
   }

   /**
    * ベーステキストサイズを取得する
    *
    * @return ベーステキストサイズ
    */
   public float getBaseTextSize() {
      // The author layer holds the unscaled base size, so reading it back avoids undoing the
      // title's 1.2 factor.
      return authorLayer.getTextSize();
   }

   /**
    * ビットマップを設定する.
    *
    * @param bitmap ビットマップ.
    */
   public void setBitmap(Bitmap bitmap) {
      AnimationTransaction transaction = AnimationTransaction.begin();
      // With animation disabled, the new bitmap and layout apply at once with no transition.
      transaction.setAnimationEnabled(false);
      bitmapLayer.setBitmap(bitmap);
      // Recomputes imageRect for the new bitmap's aspect ratio, so the ribbons and the progress
      // shade follow the drawn image.
      relayoutThumbnail();
      if (bitmapLayer.getSuperlayer() != baseLayer) {
         transaction.setAnimationInterpolator(staticInterpolator);
         // Index 0 makes the thumbnail the first sublayer of the background layer.
         backgroundLayer.insertSublayer(bitmapLayer, 0);
      }
      // Closes the transaction opened by begin above; each begin is paired with a commit.
      AnimationTransaction.commit();
   }

   /**
    * サムネイルのサイズを設定する.
    *
    * @param width サムネ幅.
    * @param height サムネ高さ.
    */
   public void setThumbnailSize(float width, float height) {
      thumbnailWidth = width;
      thumbnailHeight = height;
      // While the thumbnail is detached, only the sizes are stored, and they take effect at the
      // next relayout from setBitmap.
      if (bitmapLayer.getSuperlayer() == backgroundLayer) {
         relayoutThumbnail();
      }
   }

   /**
    * ステータスを表すビットマップを設定する
    *
    * @param bitmap ステータスを表すビットマップ
    */
   public void setStatusBitmap(Bitmap bitmap) {
      statusImageLayer.setBitmap(bitmap);
      // A non-null bitmap attaches the icon to the thumbnail layer only if it has no parent yet,
      // so repeated calls never add it twice; null detaches it. Both ribbon setters below follow
      // the same rule.
      if (bitmap != null) {
         if (statusImageLayer.getSuperlayer() == null) {
            bitmapLayer.addSublayer(statusImageLayer);
         }
      } else {
         statusImageLayer.removeFromSuperlayer();
      }
   }

   /**
    * ステータスを表すビットマップを取得する.
    * @return ステータスを表すビットマップ
    */
   public Bitmap getStatusBitmap() {
      return statusImageLayer.getBitmap();
   }

   /**
    * 左上ダウンロードリボンのビットマップを設定する.
    * @param bitmap 左上ダウンロードリボンのビットマップ
    */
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

   /**
    * 左上ダウンロードリボンのビットマップを取得する.
    * @return 左上ダウンロードリボンのビットマップ
    */
   public Bitmap getLeftTopRibbon() {
      return leftTopRibbonLayer.getBitmap();
   }

   /**
    * 右下ダウンロードリボンのビットマップを設定する.
    * @param bitmap 右下ダウンロードリボンのビットマップ
    */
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

   /**
    * 右下ダウンロードリボンのビットマップを取得する.
    * @return 右下ダウンロードリボンのビットマップ
    */
   public Bitmap getRightBottomRibbon() {
      return rightBottomRibbonLayer.getBitmap();
   }

   /**
    * 選択状態を設定する.
    *
    * @param selected 選択状態.
    */
   public void setSelected(boolean selected) {
      isSelected = selected;

      // チェックマークを切り替える.
      if (checkmarkBitmaps != null && checkmarkBitmaps.length >= 2) {
         checkmarkLayer.setBitmap(selected ? checkmarkBitmaps[1] : checkmarkBitmaps[0]);
      }

      // 選択状態時はワイグルアニメーションをつける.
      if (staticEditMode) {
         if (selected) {
            bitmapLayer.addAnimation(wiggleAnimation, "wiggle");
         } else {
            bitmapLayer.removeAnimation("wiggle");
         }
      }
   }

   /**
    * 跳ね上がるアニメーションを開始する.
    *
    * @param repeatCount ループ回数.
    * @param rise 跳ねる高さ.
    */
   public void applyHopAnimation(int repeatCount, float rise) {
      // The start position is captured now, and both end keyframes reuse the same array, so each
      // hop lands where it began.
      float[] pos = bitmapLayer.getPosition();
      KeyframeAnimation animation = new KeyframeAnimation(AnimationLayer.PropertyAnimation.Target.POSITION, FloatArrayCalculator.factory);
      animation.setDuration(500);
      animation.setRepeatCount(repeatCount);
      // The midpoint subtracts rise from y, which moves the thumbnail up; from (50, 60, 0) with
      // rise 10 the peak is (50, 50, 0).
      animation.setValues(new KeyframeAnimation.Value[]{
            new KeyframeAnimation.Value(.0f, pos),
            new KeyframeAnimation.Value(.5f, new float[]{ pos[0], pos[1] - rise, pos[2] }),
            new KeyframeAnimation.Value(1, pos)
      });
      // Decelerates on the way up and accelerates on the way down; the key "hop" replaces an
      // earlier hop on the same layer.
      animation.setInterpolators(new Interpolator[]{ new DecelerateInterpolator(), new AccelerateInterpolator() });
      bitmapLayer.addAnimation(animation, "hop");
   }

   @Override
   public void setVisibleRect(float left, float top, float right, float bottom) {
      // The width comes from this rectangle and the height from setHeight, so setHeight is called
      // first.
      visibleRect.set(left, top, right, bottom);

      // 各サブレイヤをレイアウトする.
      AnimationTransaction.begin().setAnimationEnabled(false);
      // With the centered anchor, this pair of calls puts the background's top-left corner at 0,0,
      // covering width × height.
      backgroundLayer.setBounds(.0f, .0f, visibleRect.width(), height);
      backgroundLayer.setPosition(visibleRect.width()/2,height/2,0);
      // テキストは画像の隣から出力したいため
      float textLeftMargin = thumbnailWidth + 16.0f;
      // タイトルの土台
      titleLayer.setWidth((int) (visibleRect.width() - textLeftMargin));
      // The text column starts 16 right of the thumbnail width: a thumbnail 80 wide puts text at
      // left + 96, and the column is the visible width minus 96.
      titleLayer.setPosition(visibleRect.left + textLeftMargin, PADDING, 0);

      // 著者の土台
      float layoutTop = PADDING + titleLayer.getHeight();
      authorLayer.setWidth((int) (visibleRect.width() - textLeftMargin));
      authorLayer.setPosition(visibleRect.left + textLeftMargin, layoutTop,0);

      // 出版社の土台
      layoutTop += authorLayer.getHeight();
      // If the author's bottom passes the row height, both the author and the publisher go. With
      // height 100, PADDING 4, title 60 and author 40, the bottom is 104, so both are removed
      // until onLayerDidAppear adds them back.
      if (layoutTop > height) {
         // はみ出る場合は表示しない
         authorLayer.removeFromSuperlayer();
         publisherLayer.removeFromSuperlayer();
      } else {
            publisherLayer.setWidth((int) (visibleRect.width() - textLeftMargin));
            publisherLayer.setPosition(visibleRect.left + textLeftMargin, layoutTop,0);

            // 出版社を含めてはみ出る場合は表示しない.
            layoutTop += publisherLayer.getHeight();
            // The publisher alone is removed when only it overflows.
            if (layoutTop > height) {
               publisherLayer.removeFromSuperlayer();
            }
      }
      AnimationTransaction.commit();

      // チェックマークを設定する.
      if (staticEditMode) {
         // In edit mode, the checkmark is attached to the thumbnail and its bitmap is refreshed
         // from the current selection.
         if (checkmarkLayer.getSuperlayer() == null) {
            bitmapLayer.addSublayer(checkmarkLayer);
         }
         if (checkmarkBitmaps != null && checkmarkBitmaps.length >= 2) {
            checkmarkLayer.setBitmap(isSelected ? checkmarkBitmaps[1] : checkmarkBitmaps[0]);
         }
      } else {
         // Leaving edit mode hides the checkmark and stops any wiggle.
         checkmarkLayer.removeFromSuperlayer();
         bitmapLayer.removeAnimation("wiggle");
      }

      // フォーカス表示の三角形を設定する.
      float centerY = height / 2.0f;
      // Left-pointing triangle at the right edge, centered on the row: with right 400 and height
      // 100 its points are (380, 50), (400, 30) and (400, 70).
      trianglePath.reset();
      trianglePath.moveTo(right - 20, centerY);
      trianglePath.lineTo(right, centerY - 20);
      trianglePath.lineTo(right, centerY + 20);
      trianglePath.close();
   }

   @Override
   public void setProgress(float progress) {
      // Values below 1 make renderProgress shade the thumbnail; the initial value of 1 draws no
      // shade.
      this.progress = progress;
   }

   @Override
   public void onThumbnailRedownloaded() {
      // なにもしない.
   }

   @Override
   public void recycle() {
      // リスナに通知する.
      if (listener != null) {
         // Notified before the listener and tag are cleared, so it can still read them.
         listener.onRecycle(this);
      }

      // 子レイヤとアニメーションを解除する.
      AnimationTransaction.begin().setAnimationEnabled(false);
      // Detaching the base layer triggers onDataDidDisappear while the listener is still set.
      baseLayer.removeFromSuperlayer();
      // Clearing the children makes the next attachment rebuild the tree through onLayerDidAppear.
      baseLayer.setSublayers(null);
      baseLayer.removeAllAnimations();
      bitmapLayer.removeFromSuperlayer();
      bitmapLayer.setSublayers(null);
      bitmapLayer.removeAllAnimations();
      backgroundLayer.removeAllAnimations();
      checkmarkLayer.removeAllAnimations();
      statusImageLayer.removeAllAnimations();
      leftTopRibbonLayer.removeAllAnimations();
      rightBottomRibbonLayer.removeAllAnimations();
      titleLayer.removeAllAnimations();
      authorLayer.removeAllAnimations();
      publisherLayer.removeAllAnimations();
      AnimationTransaction.commit();

      // リソースを解放する.
      bitmapLayer.setBitmap(null);
      checkmarkLayer.setBitmap(null);
      statusImageLayer.setBitmap(null);
      leftTopRibbonLayer.setBitmap(null);
      rightBottomRibbonLayer.setBitmap(null);
      listener = null;
      tag = null;
      isSelected = false;

      synchronized (staticPool) {
         // Added at the tail; obtain polls from the head, so recycled rows are reused in first-in,
         // first-out order.
         staticPool.offer(this);
      }
   }

   @Override
   public float getStride() {
      // Height 100, margin 1 and additional size 0 give a stride of 101.
      return height + margin + additionalSize;
   }

   @Override
   public float getMargin() {
      return margin;
   }

   @Override
   public AnimationLayer getLayer() {
      return baseLayer;
   }

   /**
    * レイヤが表示されたときの処理.
    */
   private void onLayerDidAppear() {
      // Each child is added only when it has no parent, so repeated attachment never duplicates
      // one; text layers removed for overflow in setVisibleRect return here.
      if (backgroundLayer.getSuperlayer() == null) {
         baseLayer.addSublayer(backgroundLayer);
      }
      if (bitmapLayer.getSuperlayer() == null) {
         backgroundLayer.addSublayer(bitmapLayer);
      }
      if (titleLayer.getSuperlayer() == null) {
         backgroundLayer.addSublayer(titleLayer);
      }
      if (authorLayer.getSuperlayer() == null) {
         backgroundLayer.addSublayer(authorLayer);
      }
      if (publisherLayer.getSuperlayer() == null) {
         backgroundLayer.addSublayer(publisherLayer);
      }
      if (listener != null) {
         listener.onDataDidAppear(this);
      }
   }

   /**
    * レイヤが非表示になったときの処理.
    */
   private void onLayerDidDisappear() {
      if (listener != null) {
         // Runs after the base layer has been detached from its parent.
         listener.onDataDidDisappear(this);
      }
   }

   private void relayoutThumbnail() {
      // Example: a thumbnail of 80 × 120 in a row 130 high is centered at (44, 65).
      bitmapLayer.setBounds(.0f, .0f, thumbnailWidth, thumbnailHeight);
      bitmapLayer.setAnchorPoint(.5f, .5f, .0f);
      bitmapLayer.setPosition(PADDING + (thumbnailWidth * .5f), height * 0.5f, 0);
      // Under ResizeAspect the drawn image can be smaller than the bounds; imageRect receives the
      // area it actually covers.
      bitmapLayer.calcDisplayRect(imageRect, bitmapLayer.getBounds(workBuffer));

      // Status icon: a square 40 % of the thumbnail height, centered in the thumbnail's own
      // coordinates because it is a sublayer of the thumbnail.
      statusImageLayer.setBounds(.0f, .0f, thumbnailHeight * 0.4f, thumbnailHeight * 0.4f);
      statusImageLayer.setAnchorPoint(.5f, .5f, .0f);
      statusImageLayer.setPosition(thumbnailWidth * 0.5f, thumbnailHeight * 0.5f, 0);

      // Checkmark: a square 25 % of the thumbnail height, positioned with the same row-based
      // values as the thumbnail itself.
      checkmarkLayer.setBounds(.0f, .0f, thumbnailHeight * 0.25f, thumbnailHeight * 0.25f);
      checkmarkLayer.setAnchorPoint(.5f, .5f, .0f);
      checkmarkLayer.setPosition(PADDING + (thumbnailWidth * 0.5f), height * 0.5f, 0);

      // リボンは画像の角に単体アイコンとして配置する
      float ribbonSize = thumbnailHeight * 0.25f;
      leftTopRibbonLayer.setBounds(.0f, .0f, ribbonSize, ribbonSize);
      leftTopRibbonLayer.setAnchorPoint(.0f, .0f, .0f);
      // The top-left ribbon is anchored at its own top-left corner, placing it on the image's
      // top-left corner.
      leftTopRibbonLayer.setPosition(imageRect.left - 0.0f, imageRect.top - 0.0f, 0);

      rightBottomRibbonLayer.setBounds(.0f, .0f, ribbonSize, ribbonSize);
      rightBottomRibbonLayer.setAnchorPoint(1.0f, 1.0f, .0f);
      // The bottom-right ribbon is anchored at its own bottom-right corner, so it sits inside the
      // image's bottom-right corner.
      rightBottomRibbonLayer.setPosition(imageRect.right + 0.0f, imageRect.bottom + 0.0f, 0);
   }

   /**
    * ダウンロード進捗を描画する.
    *
    * @param canvas キャンバス.
    */
   private void renderProgress(Canvas canvas) {
      if (progress < 1) {
         // Shades from the image top down to this edge: with image top 0, bottom 120 and progress
         // 0.25 the edge is 90, so the top 75 % stays dark.
         float top = imageRect.bottom - (imageRect.bottom - imageRect.top)* progress;
         canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, top, staticProgressPaint);
      }
   }

   /**
    * 使用されていないオブジェクトを取得する.
    *
    * @return インスタンス.
    */
   public static LibraryListBookItem obtain() {
      synchronized (staticPool) {
         // A fresh row is built only when the pool is empty; a pooled row keeps the sizes from its
         // last use.
         if (staticPool.isEmpty()) {
            return new LibraryListBookItem();
         }
         return staticPool.poll();
      }
   }

   /**
    * 編集モードを取得する.
    * @return 編集モード.
    */
   public static boolean getEditMode() {
      return staticEditMode;
   }

   /**
    * 編集モードを設定する.
    *
    * @param edit 編集モード.
    */
   public static void setEditMode(boolean edit) {
      // Static and shared by all rows; existing rows pick up the change at their next
      // setVisibleRect or setSelected.
      staticEditMode = edit;
   }

   /**
    * アイテムの追加サイズを取得する.
    * @return アイテムの追加サイズ.
    */
   public float getAdditionalSize() {
      return additionalSize;
   }

   /**
    * 背景レイヤを取得する.
    * @return 背景レイヤ.
    */
   public AnimationLayer getBackgroundLayer() {
      return backgroundLayer;
   }

   /**
    * 画像描画用レイヤを取得する.
    *
    * @return 画像描画用レイヤ.
    */
   public BitmapLayer getBitmapLayer() {
      return bitmapLayer;
   }

   /**
    * チェックマークのビットマップ配列を取得する.
    * @return チェックマークのビットマップ配列. {非選択状態, 選択状態} の順。
    */
   public Bitmap[] getCheckmarkBitmaps() {
      return checkmarkBitmaps;
   }

   /**
    * アイテムの高さを取得する.
    * @return アイテムの高さ.
    */
   public float getHeight() {
      return height;
   }

   /**
    * アイテムが選択状態か否かを取得する.
    * @return 選択状態ならtrue.
    */
   public boolean isSelected() {
      return isSelected;
   }
   public boolean isFocusedInTablet() {
      return isFocusedInTablet;
   }
   /**
    * リスナを取得する.
    * @return リスナ.
    */
   public Listener getListener() {
      return listener;
   }

   @Override
   public Object getTag() {
      return tag;
   }

   /**
    * アイテムの追加サイズを設定する.
    * @param additionalSize アイテムの追加サイズ.
    */
   public void setAdditionalSize(float additionalSize) {
      this.additionalSize = additionalSize;
   }

   /**
    * チェックマークのビットマップ配列を設定する.
    * @param checkmarkBitmaps チェックマークのビットマップ配列. {非選択状態, 選択状態} の順。
    */
   public void setCheckmarkBitmaps(Bitmap[] checkmarkBitmaps) {
      // At least two entries are needed, index 0 for unselected and index 1 for selected; the
      // checkmark shows the change at the next setSelected or setVisibleRect.
      this.checkmarkBitmaps = checkmarkBitmaps;
   }
   public void setFocusdInTablet(boolean isFocusdForCell) {
      // Read in render, so the change shows at the next draw.
      this.isFocusedInTablet = isFocusdForCell;
   }

   /**
    * アイテムの高さを設定する.
    * @param height アイテムの高さ.
    */
   public void setHeight(float height) {
      // Read by setVisibleRect, relayoutThumbnail, render and getStride; set it before laying out
      // the row.
      this.height = height;
   }

   /**
    * リスナを設定する.
    * @param listener リスナ.
    */
   public void setListener(Listener listener) {
      this.listener = listener;
   }

   /**
    * アイテムとアイテムの間の線の太さを設定する.
    * @param margin アイテムとアイテムの間の線の太さ.
    */
   public void setMargin(float margin) {
      // Adds once to the stride and twice to the divider's thickness.
      this.margin = margin;
   }

   @Override
   public void setTag(Object tag) {
      // Cleared by recycle.
      this.tag = tag;
   }
}
