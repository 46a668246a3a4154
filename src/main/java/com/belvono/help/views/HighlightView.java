/*
 * Draws and edits a crop rectangle laid over an image, in circle or rectangle form. cropRect and
 * bounds are in image coordinates, and matrix maps cropRect to viewRect in screen pixels.
 * initialize must run before draw, hitTest or the move methods, because it sets the matrix,
 * rectangles, paints and button drawables they read. hitTest turns a screen point into a handle
 * code. moveByHandle takes that code with screen-pixel drag deltas, scales them into image units
 * and calls moveBy or resizeBy. Both of those clamp to bounds, recompute viewRect and invalidate
 * the host view.
 */
package com.belvono.help.views;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.belvono.help.R;

// Displays a highlighted cropping rectangle overlayed with the image. There are
// two coordinate spaces in use. One is image, another is screen.
// computeViewRect() uses matrix to map from image space to screen space.
public class HighlightView {
  // Hit test results; edge values are bit flags that may be combined
  static final int GROW_NONE = 1;
  static final int GROW_LEFT_EDGE = 2;
  static final int GROW_RIGHT_EDGE = 4;
  static final int GROW_TOP_EDGE = 8;
  static final int GROW_BOTTOM_EDGE = 16;
  /**
   * GROW_NONE is bit 1, and the rectangle hit test ORs edge flags onto it, so results keep that
   * bit: a touch near the top-left corner gives 1|2|8 = 11. MOVE is only ever returned alone.
   */
  static final int MOVE = 32;

  // Touch tolerance around the edges, in screen pixels
  private static final float EXPAND = 20F;
  // Minimum size of the crop rectangle, in image pixels
  private static final float MIN_WIDTH = 25F;

  /**
   * Host view: its drawing rect is the area shaded around the crop, and it is invalidated after
   * every change.
   */
  View view;

  /**
   * When true, draw returns before painting anything.
   */
  boolean hidden;


  public boolean isFocused() {
    return focused;
  }

  public void setFocused(boolean f) {
    focused = f;
  }

  public void setHidden(boolean hidden) {
    this.hidden = hidden;
  }

  /**
   * When unfocused, only a black outline of viewRect is drawn. When focused, it shades the
   * surroundings, strokes the outline and adds the handle buttons.
   */
  public void draw(Canvas canvas) {
    if (hidden) {
      return;
    }
    canvas.save();
    Path path = new Path();
    if (!isFocused()) {
      outlinePaint.setColor(0xFF000000);
      canvas.drawRect(viewRect, outlinePaint);
    } else {
      Rect viewDrawingRect = new Rect();
      view.getDrawingRect(viewDrawingRect);
      if (circle) {
        float width = viewRect.width();
        float height = viewRect.height();
        path.addCircle(viewRect.left + width / 2, viewRect.top + height / 2,
            width / 2, Path.Direction.CW);
        outlinePaint.setColor(0xFFEF04D6);
      } else {
        path.addRect(new RectF(viewRect), Path.Direction.CW);
        outlinePaint.setColor(Color.WHITE);
      }
      
      // The region is the view's drawing rect minus viewRect; painting each of its rectangles dims
      // everything around the crop and leaves the crop itself clear. In circle mode the whole
      // bounding square is left clear, not just the disc.
      Region region = new Region();
      region.set(viewDrawingRect);
      region.op(viewRect, Region.Op.DIFFERENCE);
      
      RegionIterator iter = new RegionIterator(region);
      Rect r = new Rect();
      while (iter.next(r)) {
        canvas.drawRect(r, isFocused() ? fillPaint : outsidePaint);
      }
      
      canvas.restore();
      canvas.drawPath(path, outlinePaint);

      if (mMode == ModifyMode.Grow && circle) {
        int width = cornerButton.getIntrinsicWidth();
        int height = cornerButton.getIntrinsicHeight();
        
        // d is cos(45°) times the radius, the offset to the circle's upper-right point; a radius
        // of 100 gives d = 71, so the button is centred at (cx + 71, cy - 71).
        int d = (int) Math.round(Math.cos(/* 45deg */Math.PI / 4) * (viewRect.width() / 2.0));
        int x = viewRect.left + viewRect.width() / 2 + d - width / 2;
        int y = viewRect.top + viewRect.height() / 2 - d - height / 2;
        cornerButton.setBounds(x, y, x + cornerButton.getIntrinsicWidth(), y
            + cornerButton.getIntrinsicHeight());
        cornerButton.draw(canvas);
      }
      // Rectangle mode draws four handles centred near the corners, sized from cornerButton's
      // intrinsic half-size.
      if (!circle) {
        int left = viewRect.left + 1;
        int right = viewRect.right + 1;
        int top = viewRect.top + 4;
        int bottom = viewRect.bottom + 3;
        
        int widthWidth = cornerButton.getIntrinsicWidth() / 2;
        int widthHeight = cornerButton.getIntrinsicHeight() / 2;
        
        edgeButton.setBounds(left - widthWidth, top - widthHeight, left + widthWidth, top + widthHeight);
        edgeButton.draw(canvas);
        
        cornerButton.setBounds(right - widthWidth, top - widthHeight, right + widthWidth, top + widthHeight);
        cornerButton.draw(canvas);
        
        cornerButton.setBounds(left - widthWidth, bottom - widthHeight, left + widthWidth, bottom + widthHeight);
        cornerButton.draw(canvas);
        
        edgeButton.setBounds(right - widthWidth, bottom - widthHeight, right + widthWidth, bottom + widthHeight);
        edgeButton.draw(canvas);
      }
    }
  }

  @SuppressWarnings("unused")
  public void setMode(ModifyMode mode) {
    // Only a real change invalidates. mMode matters to draw only for the circle's corner button,
    // which appears in Grow.
    if (mode != mMode) {
      mMode = mode;
      view.invalidate();
    }
  }

  // Determines which edges are hit by touching at (x, y)
  public int hitTest(float x, float y) {
    int ret = GROW_NONE;
    
    Rect rect = computeViewRect();
    // 圆形裁剪
    if (circle) {
      float dx = x - rect.centerX();
      float dy = y - rect.centerY();
      
      // Circle: the distance from the centre is compared with the radius r0. Within EXPAND of the
      // ring, the dominant axis picks the edge. Centre (200,200), radius 100, touch (210,95): dx =
      // 10, dy = -105, r = 105, |105 - 100| = 5, so GROW_TOP_EDGE. Inside the ring gives MOVE and
      // outside gives GROW_NONE.
      int r = (int) Math.sqrt(dx * dx + dy * dy);
      int r0 = viewRect.width() / 2;
      
      if (Math.abs(r - r0) <= EXPAND) {
        if (Math.abs(dy) > Math.abs(dx)) {
          if (dy < 0) {
            ret = GROW_TOP_EDGE;
          } else {
            ret = GROW_BOTTOM_EDGE;
          }
        } else {
          if (dx < 0) {
            ret = GROW_LEFT_EDGE;
          } else {
            ret = GROW_RIGHT_EDGE;
          }
        }
      } else if (r >= r0) {
        ret = GROW_NONE;
      } else {
        ret = MOVE;
      }
    } else {
      // 方形裁剪
      boolean r = y >= rect.top - EXPAND && y < rect.bottom + EXPAND;
      boolean c = x >= rect.left - EXPAND && x < rect.right + EXPAND;
  
      ret = GROW_NONE;
  
      if (Math.abs(rect.left - x) < EXPAND && r)
        ret |= GROW_LEFT_EDGE;
      if (Math.abs(rect.right - x) < EXPAND && r)
        ret |= GROW_RIGHT_EDGE;
      if (Math.abs(rect.top - y) < EXPAND && c)
        ret |= GROW_TOP_EDGE;
      if (Math.abs(rect.bottom - y) < EXPAND && c)
        ret |= GROW_BOTTOM_EDGE;
  
      // MOVE only when no edge was hit and the point lies inside.
      if (ret == GROW_NONE && rect.contains((int) x, (int) y))
        ret = MOVE;
    }

    return ret;
  }

  public void moveByHandle(int handle, float dx, float dy) {
    Rect r = computeViewRect();
    if (handle == GROW_NONE)
      return;
    
    if (handle == MOVE) {
      // The image-per-screen-pixel ratio converts the drag: a crop 400 image pixels wide shown at
      // 200 screen pixels gives ch = 2, so a 10 px drag moves 20 image pixels.
      float ch = cropRect.width() / r.width();
      float cv = cropRect.height() / r.height();

      moveBy(dx * ch, dy * cv);
      
      return;
    }
    
    // Axes without a matching edge flag are zeroed, so a top-edge drag changes only the height,
    // unless fixedAspect recomputes the width in resizeBy.
    if ((handle & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0)
      dx = 0;
    if ((handle & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0)
      dy = 0;
    
    float xDelta = dx * (cropRect.width() / r.width());
    float yDelta = dy * (cropRect.height() / r.height());
    
    // resizeBy grows both sides symmetrically, so the left and top handles flip sign: dragging the
    // left edge leftward (dx < 0) enlarges the crop.
    xDelta = ((handle & GROW_LEFT_EDGE) != 0) ? -xDelta : xDelta;
    yDelta = ((handle & GROW_TOP_EDGE) != 0) ? -yDelta : yDelta;
    
    resizeBy(xDelta, yDelta);
  }

  /**
   * 根据X和Y的坐标偏移量进行平移
   * @param dx X移动距离
   * @param dy Y移动距离
   */
  void moveBy(float dx, float dy) {
    // dx and dy are in image units. The first clamp pushes the rectangle right or down if it
    // passed the left or top of bounds, the second pulls it back from the right or bottom. With
    // bounds 0..1000, a crop at 990..1090 is offset by -90 to 900..1000.
    Rect invalRect = new Rect(viewRect);

    cropRect.offset(dx, dy); // 移动剪切区域
    cropRect.offset(Math.max(0, bounds.left - cropRect.left),
        Math.max(0, bounds.top - cropRect.top)); // 加上距离图片左侧/顶端的距离
    cropRect.offset(Math.min(0, bounds.right - cropRect.right),
        Math.min(0, bounds.bottom - cropRect.bottom));
      
    viewRect = computeViewRect();
    invalRect.union(viewRect); // 重新计算view矩形
    invalRect.inset(-10, -10);
      
    view.invalidate();
  }

  /**
   * Each delta is added to both opposite sides, so the width changes by 2 * dx.
   */
  void resizeBy(float dx, float dy) {
    // 固定图片比例时, 则根据另一个 方向的值来计算宽高的比例
    if (fixedAspect) {
      // aspectRatio is width over height from initialize; when both deltas are nonzero, dx wins.
      if (dx != 0)
        dy = dx / aspectRatio;
      else if (dy != 0)
        dx = dy * aspectRatio;
    }

    RectF r = new RectF(cropRect);
    
    // 横轴方向取消修改
    if (dx > 0F && r.width() + 2 * dx > bounds.width()) {
      dx = (bounds.width() - r.width()) / 2F;
      if (fixedAspect)
        dy = dx / aspectRatio;
    }
    
    // 纵轴方向取消修改
    if (dy > 0F && r.height() + 2 * dy > bounds.height()) {
      dy = (bounds.height() - r.height()) / 2F;
      if (fixedAspect)
        dx = dy * aspectRatio;
    }

    // CropRect 上下左右都外移
    r.inset(-dx, -dy);

    // 控制修改后的最小宽度
    if (r.width() < MIN_WIDTH) {
      // Falling below the minimum rejects the whole resize, so cropRect keeps its old size.
      return;
    }

    // 根据修改前后的比例控制高度方向的数据
    float minHeight = fixedAspect ? MIN_WIDTH / aspectRatio : MIN_WIDTH;
    
    if (r.height() < minHeight) {
      return;
    }

    // 如果原裁剪区域没有超过容器范围, 则重新定锚点坐标, 防止超出范围
    if (r.left < bounds.left) {
      r.offset(bounds.left - r.left, 0);
    } else if (r.right > bounds.right) {
      r.offset(-(r.right - bounds.right), 0);
    }
    if (r.top < bounds.top) {
      r.offset(0, bounds.top - r.top);
    } else if (r.bottom > bounds.bottom) {
      r.offset(0, -(r.bottom - bounds.bottom));
    }

    cropRect.set(r);
    viewRect = computeViewRect();
    view.invalidate();
  }

  
  /**
   * Float coordinates are truncated toward zero.
   */
  public Rect getCropRect() {
    return new Rect((int) cropRect.left, (int) cropRect.top,
        (int) cropRect.right, (int) cropRect.bottom);
  }

  /**
   * Maps cropRect through the current matrix and rounds it to whole screen pixels.
   */
  private Rect computeViewRect() {
    RectF r = new RectF(cropRect.left, cropRect.top, cropRect.right,
        cropRect.bottom);

    matrix.mapRect(r);
    return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right),
        Math.round(r.bottom));
  }

  /**
   * Recomputes viewRect from the current matrix and cropRect. The matrix is public and can be
   * replaced without this object knowing.
   */
  public void updateViewRect(){
    viewRect = computeViewRect();
  }

  // Sets up the image matrix, image bounds and crop rectangle, and resets
  // the paints, mode and buttons
  public void initialize(Matrix m, Rect imageRect,
      RectF cropRect2, boolean circle, boolean fixedAspect) {
    // 圆形裁剪固定比例
    if (circle) {
      // Circle mode forces a fixed aspect so resizing keeps the shape, and draw uses the width as
      // the diameter.
      fixedAspect = true;
    }
    
    // The matrix is copied, but cropRect2 is kept by reference and is later moved in place.
    matrix = new Matrix(m);

    cropRect = cropRect2;
    bounds = new RectF(imageRect);
    
    this.fixedAspect = fixedAspect;
    this.circle = circle;
    
    // A zero-height cropRect2 makes this ratio infinite or NaN.
    aspectRatio = cropRect.width() / cropRect.height();
    viewRect = computeViewRect();

    fillPaint.setARGB(125, 50, 50, 50);
    outsidePaint.setARGB(125, 50, 50, 50);
    outlinePaint.setStrokeWidth(3F);
    outlinePaint.setStyle(Paint.Style.STROKE);
    outlinePaint.setAntiAlias(true);
    mMode = ModifyMode.None;
    
    initButtons();
  }

  public HighlightView(View ctx) {
    view = ctx;
  }

  private void initButtons() {
    Resources resources = view.getResources();
    cornerButton = resources.getDrawable(R.drawable.picture_cut_button_normal);
    edgeButton = resources.getDrawable(R.drawable.picture_cut_button_normal);
  }

  public enum ModifyMode {
    None, Move, Grow
  }

  /**
   * Only the focused state shades the surroundings and shows handles.
   */
  public boolean focused;

  public Matrix matrix;
  private float aspectRatio;

  /**
   * Screen-pixel rectangle cached from computeViewRect; draw and the circle hit test read it
   * directly.
   */
  public Rect viewRect;
  private Drawable edgeButton;
  private Drawable cornerButton;

  private ModifyMode mMode = ModifyMode.None;
  
  private boolean fixedAspect = false;
  
  private boolean circle = false;
  
  /**
   * Image-space crop rectangle, kept inside bounds by moveBy and resizeBy.
   */
  public RectF cropRect;
  public RectF bounds;

  private final Paint fillPaint = new Paint();
  private final Paint outsidePaint = new Paint();
  private final Paint outlinePaint = new Paint();

}
