/*
 * Lets the user long-press a row and drag it to a new place, showing a floating bitmap copy of the
 * row while neighbours slide out of its way. A press is recorded in onInterceptTouchEvent, a long
 * click calls startDrag to blank the row, back up the adapter data and add the floating view to
 * the window manager, and onTouchEvent then drives moveDragView, autoScroll and onDragMove on each
 * move. On release or cancel, endDrag removes the floating view and writes the reordered copy back
 * into the adapter, and onDrop refreshes the list. The adapter is cast to DragListAdapter
 * throughout.
 */
package com.belvono.help.module.article.view.DragList.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvono.help.module.article.view.DragList.adapter.DragListAdapter;
import com.belvono.help.module.article.view.DragList.model.DragItemHolder;

public class DragListView extends ListView {
    // 管理器
    private WindowManager windowManager;
    
    // 上边界值，下边界值
    private int upperBound;
    private int lowerBound;
    
    // 被拖动item的提示图
    private ImageView dragImage;
    
    // 窗口参数
    private WindowManager.LayoutParams windowParams;
    
    // 拖动位置，当前移动位置，起始位置，动画目标位置，按下时的y坐标，触点到item顶部的距离，控件与屏幕的y偏移
    private int dragPosition, movePosition, startPosition, targetPosition, downY, touchOffsetY, rawOffsetY;
    
    // item之间的高度差距
    private int itemSpacing =0;
    
    // 是否拖动标识，锁定标识
    private boolean dragging = false,locked,touchLocked = false;
    
    // 获取item高度差距标识，拖动目标item的视图
    private boolean spacingReady = false;
    private ViewGroup dragItemView;
    
    // 滚动速度，第一个可视的item的位置
    private int scrollSpeed, firstVisible;
    /**
     * 拖动方向改变时所在的item位置
     */
    private int edgeEnterPosition, edgeLeavePosition;
    
    // 消息处理
    Handler handler =new Handler(){
    	// A message with what 4098 moves the floating copy to y = arg1; 4097 ends the drag and
    	// drops at y = arg1, the same steps onTouchEvent takes on release.
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 4098:
				moveDragView(msg.arg1);
				break;
			case 4097:
				endDrag();
				onDrop(msg.arg1);
				break;
			}
    	};
    };
    
    // 移动方向标识
    private boolean moveDown = true;
    
    // 移动状态标识
    private int moveState = -1;
    
    // 包含一条item所有数据的对象
    private DragItemHolder dragHolder=new DragItemHolder();
    
    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWindowManager();
    }
    
    private void initWindowManager() {
    	windowManager=(WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }
    
    /**
     * 获取item高度差距
     */
    private void getSpacing() {
        // Runs once per view, on the first press, because spacingReady stays true afterwards. The
        // auto-scroll bounds split the height in thirds, e.g. 900 px gives 300 and 600.
        // itemSpacing is the screen distance between the tops of the first two children; with
        // fewer than two rows it stays 0 and neighbours do not slide.
        spacingReady = true;
        // 自动滚动的上下边界
        upperBound = this.getHeight() / 3;
        lowerBound = this.getHeight() * 2 / 3;
        
        int[] first = new int[2];
        int[] second = new int[2];
        // 获取第一条item和第二条item的在屏幕上的位置
        ViewGroup firstItem = (ViewGroup) getChildAt(0);
        ViewGroup secondItem = (ViewGroup) getChildAt(1);
        if (firstItem != null) {
            firstItem.getLocationOnScreen(first);
            if (secondItem != null) {
                secondItem.getLocationOnScreen(second);
                itemSpacing = Math.abs(second[1] - first[1]);
            }
        }
    }
    
    /**
     * 开始拖动操作
     */
    public void startDrag() {
        // Refreshes the drawing cache so the snapshot shows the row as it is drawn now.
        dragItemView.destroyDrawingCache();
        dragItemView.setDrawingCacheEnabled(true);
        
        Bitmap bm = Bitmap.createBitmap(dragItemView.getDrawingCache(true));
        
        // With hideDragged false the adapter blanks the row at startPosition, both now and on
        // redraws during the drag.
        setAdapterHidden();
        // 原item隐藏
        DragListAdapter adapter = (DragListAdapter) getAdapter();
        adapter.setDragPosition(startPosition);
        adapter.hideItemViews(this, startPosition);
        
        // The floating copy is placed at the press point, not the current finger position.
        showDragView(bm, downY);
        // dragging becomes true only on the first ACTION_MOVE in onTouchEvent.
        dragging = false;
        // The backup taken here is what onDragMove reorders and endDrag writes back.
        adapter.backupData();
    }
    
    /**
     * 采用onItemLongClickListener监听器
     * 
     * <li>当长按时，开始拖动</li>
     * 
     * @param ev <code>MotionEvent</code>
     * @return <code>boolean</code>
     * @see <code>android.widget.AdapterView.OnItemLongClickListener</code>
     */
    public boolean enableLongClickDrag(MotionEvent ev) {
        // A fresh listener is installed on every press; returning false leaves the long click
        // unconsumed.
        setOnItemLongClickListener(new OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {
                startDrag();
                return false;
            }
        });
        // The result is the default intercept decision for the press, not whether a drag started.
        return super.onInterceptTouchEvent(ev);
    }
    
    /**
     * 拦截触摸事件
     * 
     * <li>响应{@code MotionEvent.ACTION_DOWN}，记录被按下的item</li>
     * 
     * @param ev <code>MotionEvent</code>
     * @return <code>boolean</code> 若返回true,则传送到目标View的onTouchEvent，若返回false则传送子控件
     */
    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        // ACTION_DOWN
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !locked && !dragging && !touchLocked) {
            // Only a press that lands on a row while no drag is in progress reaches the setup
            // below.
            int x = (int) ev.getX();
            downY = (int) ev.getY();
            
            // 获取拖动目标原始位置
            dragPosition = pointToPosition(x, downY);
            // startPosition keeps the origin for the whole drag, while dragPosition and
            // movePosition follow the finger.
            startPosition = dragPosition;
            movePosition = dragPosition;
            if (dragPosition == AdapterView.INVALID_POSITION) {
                return super.onInterceptTouchEvent(ev);
            }
            // 若未被初始化，则获取一次
            if (!spacingReady) {
                getSpacing();
            }
            // 获取拖动目标item的view
            dragItemView = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
            
            // touchOffsetY and rawOffsetY, set below, turn a list y into the floating copy's
            // screen y: a press at y 250 on a row whose top is 200 gives touchOffsetY 50, and with
            // raw y 400 rawOffsetY is 150, so the copy's top goes to 250 - 50 + 150 = 350.
            DragListAdapter adapter = (DragListAdapter) getAdapter();
            // 获取拖动item的数据
            dragHolder.item=adapter.getItem(dragPosition - getFirstVisiblePosition());
            // 获取当前点击位置到item顶部的距离
            touchOffsetY = downY - dragItemView.getTop();
            // 获取当前点击位置到屏幕顶部（没有状态栏）的距离
            rawOffsetY = (int) (ev.getRawY() - downY);
            // 采用onItemLongClickListener监听器，当长按时，开始拖动
            return enableLongClickDrag(ev);
        } else {
            intercept = super.onInterceptTouchEvent(ev);
        }
        return intercept;
    }
    
    public Animation getScaleAnimation() {
        // Scales from zero to zero size about the centre, so a view playing it is drawn at zero
        // size, and fill-after keeps that state once it ends.
        Animation scaleAnimation=new ScaleAnimation(0, 0, 0, 0,  Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);// 设置为动画的结束形态
        return scaleAnimation;
    }
    
    /**
     * 设置绑定适配器状态为隐藏
     */
    private void setAdapterHidden() {
        ((DragListAdapter) getAdapter()).setHideDragged(false);
    }

    /**
     * 触摸事件
     * 
     * @param ev <code>MotionEvent</code>
     * @return <code>boolean</code> 若返回true,则停止事件传导；若返回false,则传递事件
     * @see <code>android.view.View.onTouchEvent(MotionEvent event)</code>
     */
    @Override
	public boolean onTouchEvent(MotionEvent ev) {
        boolean res = true;
        // Drag handling applies only while a floating copy exists, that is after startDrag; every
        // action then returns true, and other touches get the normal ListView handling.
        if ((dragImage != null) && (dragPosition != INVALID_POSITION) && !locked) {
            switch (ev.getAction()) {
                case android.view.MotionEvent.ACTION_MOVE:
                    // Each move repositions the copy, may auto-scroll, then reorders and animates
                    // neighbours for the row under the finger.
                    dragging = true;
                    int y =(int) ev.getY();
                    moveDragView(y);
                    onDragMove((int) ev.getY());
                    break;
                case android.view.MotionEvent.ACTION_CANCEL:
                case android.view.MotionEvent.ACTION_UP:
                	dragging = false;
                	int viewPosition =(int) ev.getY();
                    // endDrag runs before onDrop so the reordered copy is already in the adapter
                    // data when onDrop notifies the list.
                    endDrag();
                    onDrop(viewPosition);
                    break;
            }
        } else {
            res = super.onTouchEvent(ev);
        }
        return res;
    }
    
    /**
     * 当拖动Item停留在某个item处时，进行判断，再进行处理
     * 
     * @param start <code>int</code> 拖动item原始位置 <br>
     * @param end <code>int</code> 拖动item目标位置 <br>
     */
    private void moveItem(int start, int end) {
        DragListAdapter adapter = (DragListAdapter) getAdapter();
        // Equal positions need no reorder.
        if (start == end) {
            return;
        } else {
            adapter.moveItem(start, end);
        }
    }
    
    /**
     * 当拖动Item停留在某个item处时，进行判断判断拖动item方向
     * 
     * @param y <code>int</code> 为鼠标的当前Y轴坐标 <br>
     */
    private void onDragMove(int y) {
        // Finds the row under the finger and, when it differs from movePosition, reorders the
        // adapter's working copy and steps movePosition toward it one row at a time, animating
        // each row passed. moveState is -1 before any step, 0 while moving down and 1 while moving
        // up; moveDown flips when the direction reverses, so a row passed on the way out slides
        // back when the finger returns.
        DragListAdapter adapter = (DragListAdapter) getAdapter();
        // 获取移动目标坐标的position
        int tempPosition = pointToPosition(0, y);
        
        // 若该坐标上有item且未出现当前拖动移动position未刷新的情况下进行，防止突变
        if ((tempPosition != INVALID_POSITION) && (tempPosition != movePosition)) {
            // 获取首个可视化控件：注意这里不实时刷新
            firstVisible = getFirstVisiblePosition();
            
            // 更新拖动位置
            dragPosition = (int) tempPosition;
            
            // 拖动item变换位置
            moveItem(movePosition, dragPosition);
            
            // Each crossed row gets its own pass, so a jump of three rows animates three rows.
            int moveCount = tempPosition - movePosition;
            int moveCountAbs = Math.abs(moveCount);
            for(int moveIndex=1;moveIndex<=moveCountAbs;moveIndex++){
                int temp = 0;
                
                // 向下拖动情况
                if (moveCount > 0) {
                    // 若拖动item未与item进行交换
                    if (moveState == -1) {
                        moveState = 0;
                        moveDown = true;
                    }
                    // 拖动方向由上移变为下移
                    if (moveState == 1) {
                        // Reversing from up to down flips moveDown; edgeEnterPosition records the
                        // row where that happened.
                        edgeEnterPosition = (int) tempPosition;
                        moveState = 0;
                        moveDown = !moveDown;
                    }
                    
                    // 判断是上移还是下移
                    if (moveDown) {
                        // Example: starting at row 2 and moving to row 3, moveState becomes 0,
                        // targetPosition is 3 and that row slides up by itemSpacing into the gap,
                        // leaving movePosition 3.
                        targetPosition = movePosition + 1;
                    } else {
                        if (startPosition < tempPosition) {
                            targetPosition = movePosition + 1;
                            moveDown = !moveDown;
                        } else {
                            // The row at movePosition was pushed down earlier, so it slides back
                            // from itemSpacing below to its own place.
                            targetPosition = movePosition;
                        }
                    }
                    temp = - itemSpacing;
                    ++movePosition;
                } else {
                    // 若拖动item未与item进行交换
                    if (moveState == -1) {
                        moveState = 1;
                        moveDown =true;
                    }
                    // 拖动方向由下移变为上移
                    if (moveState == 0) {
                        // edgeLeavePosition records the row where the direction turned.
                        edgeLeavePosition = (int) tempPosition;
                        moveState = 1;
                        moveDown = !moveDown;
                    }
                    // 判断是上移还是下移
                    if (moveDown) {
                        targetPosition = movePosition - 1;
                    } else {
                        if (startPosition > tempPosition) {
                            targetPosition = movePosition - 1;
                            moveDown = !moveDown;
                        } else {
                            // Example: after the step down to row 3, returning to row 2 flips
                            // moveDown to false; startPosition 2 is not greater than 2, so
                            // targetPosition stays 3 and row 3 slides back from -itemSpacing to
                            // its place.
                            targetPosition = movePosition;
                        }
                    }
                    temp = itemSpacing;
                    --movePosition;
                }
                // The adapter gets the same spacing and state so rows it redraws during the drag
                // slide the same way.
                adapter.setOffset(itemSpacing);
                // 设置移动方向
                adapter.setTracking(moveDown);
                adapter.setDirection(moveState);
                // 进行位移操作
                ViewGroup view = (ViewGroup) getChildAt(targetPosition - getFirstVisiblePosition());
                view.startAnimation(moveDown ? createMoveInAnimation(0, temp) : createMoveOutAnimation(0, -temp));
            }
        }
    }
    
    /**
     * 重置适配器
     */
    private void resetAdapter(int viewPosition, int top) {
        // The parameters are not read. Clearing dragPosition and setting hideDragged true stops
        // the adapter blanking any row, and notifyDataSetChanged redraws the rows from the
        // restored data.
        DragListAdapter adapter = (DragListAdapter) getAdapter();
        adapter.setDragPosition(ListView.INVALID_POSITION);
        adapter.setHideDragged(true);
        adapter.notifyDataSetChanged();
    }
    
    /**
     * 显示拖动特效
     * 
     * @param bm <code>Bitmap</code> 从被拖动控件上生成的Bitmap
     * @param yPosition <code>int</code> 为鼠标的当前Y轴坐标
     */
    private void showDragView(Bitmap bm, int yPosition) {
        // The copy is added as its own window with gravity TOP, so y is a screen offset from the
        // top; NOT_TOUCHABLE lets touches pass on to this list, and alpha 0.8 keeps it translucent
        // until the first move.
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP;
        windowParams.x = 0;
        windowParams.y = yPosition - touchOffsetY + rawOffsetY;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.windowAnimations = 0;
        windowParams.alpha = 0.8f;
        windowParams.format = PixelFormat.TRANSLUCENT;
        ImageView imageView = new ImageView(getContext());
        imageView.setImageBitmap(bm);
        windowManager.addView(imageView, windowParams);
        dragImage = imageView;
    }

    /**
     * 移动拖动特效
     * 
     * @param y <code>int</code> 为鼠标的当前Y轴坐标
     */
    public void moveDragView(int y) {
        // Moves the copy only while its top would stay at or below the list top (y - touchOffsetY
        // >= 0), raising it to full opacity; auto-scroll runs either way.
        int viewPosition = y - touchOffsetY;
        if ((dragImage != null) && (viewPosition >= 0)) {
            windowParams.alpha = 1.0f;
            windowParams.y = y - touchOffsetY + rawOffsetY;
            windowManager.updateViewLayout(dragImage, windowParams);
        }
        // 实现拖动条滚动，避免被拖出屏幕
        autoScroll(y);
    }
    /**
     * 实现拖动条滚动
     * 
     * @param y <code>int</code> 为鼠标的当前Y轴坐标
     */
    public void autoScroll(int y) {
        // Speed grows with distance into the top or bottom third: with bounds 300 and 600, y 100
        // gives (300 - 100) / 10 + 1 = 21 and y 800 gives -(800 - 600 + 1) / 10 = -20; between the
        // bounds it is 0.
        if (y < upperBound) {
            scrollSpeed = (upperBound - y) / 10 + 1;
        } else if (y > lowerBound) {
            scrollSpeed = -(y - lowerBound + 1) / 10;
        } else {
            scrollSpeed = 0;
        }
        // 达到条件进行滚动
        if (dragPosition > getFirstVisiblePosition() && getFirstVisiblePosition() < getAdapter().getCount()) {
            // Re-placing the dragged row at its top plus scrollSpeed shifts the list by that many
            // pixels, down for positive and up for negative. This only happens while dragPosition
            // is below the first visible row.
            View v = getChildAt(dragPosition - getFirstVisiblePosition());
            setSelectionFromTop(dragPosition, v.getTop() + scrollSpeed);
        }
    }

    /**
     * 结束拖动
     */
    public void endDrag() {
        // Resets the direction state so the next drag starts fresh, turns off neighbour animation
        // in the adapter and copies the reordered backup into the adapter's data.
        dragging = false;
        if (dragImage != null) {
            windowManager.removeView(dragImage);
            dragImage = null;
        }
        moveDown = true;
        moveState = -1;
        if (dragItemView != null) {
            dragItemView.destroyDrawingCache();
        }
        DragListAdapter adapter = (DragListAdapter) getAdapter();
        adapter.setDirection(moveState);
        adapter.restoreData();
    }

    /**
     * 当拖动释放时调用
     * 
     * @param local <code>int</code> 为鼠标的最后停留的Y轴坐标
     */
    public void onDrop(int local) {
        // Only resets and refreshes the adapter; the drop y is not used for placement.
        resetAdapter(0, local);
    }
    
    /**
     * Slides a view from rest to an absolute (toX, toY) offset over 200 ms and holds it there; the
     * later AccelerateInterpolator replaces the first.
     */
    private Animation createMoveInAnimation(int toX, int toY) {
        TranslateAnimation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0,//fromX
                Animation.ABSOLUTE, toX, //toX
                Animation.RELATIVE_TO_SELF, 0,//fromY
                Animation.ABSOLUTE, toY);//toY
        an.setInterpolator(new AccelerateDecelerateInterpolator());
        an.setFillAfter(true);
        an.setDuration(200);
        an.setInterpolator(new AccelerateInterpolator());
        return an;
    }

    /**
     * The reverse of createMoveInAnimation: starts at the (toX, toY) offset and returns to rest
     * over 200 ms, so a row pushed aside slides back.
     */
    private Animation createMoveOutAnimation(int toX, int toY) {
        TranslateAnimation an = new TranslateAnimation(Animation.ABSOLUTE,
                toX, //fromX
                Animation.RELATIVE_TO_SELF, 0,//toX
                Animation.ABSOLUTE, toY, //fromY
                Animation.RELATIVE_TO_SELF, 0);//toY
        an.setInterpolator(new AccelerateDecelerateInterpolator());
        an.setFillAfter(true);
        an.setDuration(200);
        an.setInterpolator(new AccelerateInterpolator());
        return an;
    }
    
}
