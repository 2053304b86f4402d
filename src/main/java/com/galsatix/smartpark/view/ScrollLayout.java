/*
 * Bottom panel that slides its content down by a scroll offset and rests at one of three stops:
 * CLOSED at minOffset, OPENED leaving maxVisible pixels showing, and EXIT leaving exitVisible
 * showing when exit is enabled. Every position change goes through scrollTo, which also reports a
 * progress value. moveTo starts each move, either jumping or running a ValueAnimator, and settle
 * reports arrival. Touch handling decides whether a vertical gesture belongs to the panel or to
 * its children, drags the content, and on release completeMove picks a stop; setmListView keeps
 * isDraggable in step with the inner list.
 */
package com.galsatix.smartpark.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.yinglan.scrolllayout.content.ContentListView;

/**
 * 地图页底部可拖动的列表面板（仿com.yinglan.scrolllayout）。
 * 内容整体向下偏移，有三个停靠位置：
 * CLOSED 偏移minOffset（面板拉到最上）、OPENED 露出maxOffset高（半屏）、EXIT 露出exitOffset高（只露出表头）。
 * 露出的高度按本控件自身的高度算，控件高度变了（例如调整了topMargin）会重新停到当前位置。
 * 松手时拖动距离不足scrollLength则回到原位置，否则停到拖动方向上最近的位置。
 * 每次开始移向某个位置时回调OnMoveActionListener（参数为OnMoveType的name()），到达后回调onScrollFinished。
 */
public class ScrollLayout extends FrameLayout {

    /**
     * Bounds in milliseconds for animated moves; moveTo scales between them by distance, and
     * onSizeChanged never restarts with less than the minimum.
     */
    private static final int MIN_SCROLL_DURATION = 100;
    private static final int MAX_SCROLL_DURATION = 400;

    /**
     * 面板状态
     */
    public enum Status {
        EXIT, OPENED, CLOSED
    }

    /**
     * 面板移动方向（回调时传name()）
     */
    public enum OnMoveType {
        ON_MOVE_TO_OPEN, ON_MOVE_TO_CLOSE, ON_MOVE_TO_EXIT
    }

    /**
     * Offset of the CLOSED stop; it is also the smallest offset a drag can reach and the floor for
     * the other two stops in offsetOf.
     */
    private int minOffset = 0;
    /**
     * 打开时露出的高度
     */
    private int maxVisible = 0;
    /**
     * 退出时露出的高度
     */
    private int exitVisible = 0;
    /**
     * 松手后切换位置所需的最小拖动距离
     */
    private int scrollLength = 0;
    /**
     * When false, the stop searches skip EXIT, the drag range ends at OPENED, and setToExit and
     * scrollToExit do nothing.
     */
    private boolean isSupportExit = false;
    /**
     * When true, a mostly horizontal gesture is left to the children for its whole length; when
     * false, the same gesture can still become a panel drag on a later move.
     */
    private boolean isAllowHorizontalScroll = true;
    /**
     * 内部列表滚到顶部时才能拖动面板
     */
    private boolean isDraggable = true;

    /**
     * 最近一次到达（或正在前往）的位置
     */
    private Status currentStatus = Status.OPENED;
    /**
     * 已经停在currentStatus上
     */
    private boolean isSettled = false;

    /**
     * 滑向停靠点的动画
     */
    private ValueAnimator animator;
    private int touchSlop;
    private float downX;
    private float downY;
    private float lastY;
    /**
     * Scroll position at finger down; completeMove measures the drag distance from it.
     */
    private int downScrollY;
    private boolean isDragging = false;
    /**
     * Set once a gesture is judged horizontal while horizontal scrolling is allowed, and it blocks
     * any panel drag until the next ACTION_DOWN resets it.
     */
    private boolean isHorizontalGesture = false;

    private OnScrollChangedListener onScrollChangedListener;
    private OnMoveActionListener onMoveActionListener;

    public ScrollLayout(Context context) {
        super(context);
        init(context);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrollLength(int scrollLength) {
        this.scrollLength = scrollLength;
    }

    public void setMinOffset(int minOffset) {
        this.minOffset = minOffset;
    }

    /**
     * @param maxOffset 打开时面板露出的高度
     */
    public void setMaxOffset(int maxOffset) {
        this.maxVisible = maxOffset;
    }

    /**
     * @param exitOffset 退出时面板露出的高度
     */
    public void setExitOffset(int exitOffset) {
        this.exitVisible = exitOffset;
    }

    public void setIsSupportExit(boolean isSupportExit) {
        this.isSupportExit = isSupportExit;
    }

    public void setAllowHorizontalScroll(boolean isAllowHorizontalScroll) {
        this.isAllowHorizontalScroll = isAllowHorizontalScroll;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    public void setOnMoveActionListener(OnMoveActionListener onMoveActionListener) {
        this.onMoveActionListener = onMoveActionListener;
    }

    /**
     * 关联面板里的列表：列表不在顶部时，向下拖动交给列表滚动
     */
    public void setmListView(ContentListView listView) {
        // Both callbacks recheck isDraggable, so it follows the list through flings as well as
        // through touch scrolls.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                updateDraggable(view);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateDraggable(view);
            }
        });
        // Sets the first value before any scroll callback has arrived.
        updateDraggable(listView);
    }

    private void updateDraggable(AbsListView listView) {
        View first = listView.getChildAt(0);
        if (first == null) {
            isDraggable = true;
            return;
        }
        // Draggable only when row 0 is the first visible row and its top has not moved above the
        // top padding, that is, when the list is scrolled fully to the top.
        isDraggable = listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop();
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onChildScroll(first.getTop());
        }
    }

    /**
     * 无动画直接打开
     */
    public void setToOpen() {
        moveTo(Status.OPENED, false);
    }

    /**
     * 无动画直接关闭（拉到最上）
     */
    public void setToClosed() {
        moveTo(Status.CLOSED, false);
    }

    /**
     * 无动画直接退出
     */
    public void setToExit() {
        if (!isSupportExit) {
            return;
        }
        moveTo(Status.EXIT, false);
    }

    public void scrollToOpen() {
        moveTo(Status.OPENED, true);
    }

    public void scrollToClose() {
        moveTo(Status.CLOSED, true);
    }

    public void scrollToExit() {
        if (!isSupportExit) {
            return;
        }
        moveTo(Status.EXIT, true);
    }

    /**
     * 某个位置时内容向下的偏移
     */
    private int offsetOf(Status status) {
        // Offsets are measured from the top of this view. For example, height 1000 with maxVisible
        // 400 gives an OPENED offset of 600, and neither OPENED nor EXIT can go above minOffset.
        switch (status) {
            case CLOSED:
                return minOffset;
            case EXIT:
                return Math.max(getHeight() - exitVisible, minOffset);
            default:
                return Math.max(getHeight() - maxVisible, minOffset);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 高度变了，停靠点跟着变：动画中的改为滑向新位置，静止的直接放到新位置
        int targetY = -offsetOf(currentStatus);
        if (isAnimating()) {
            // The new leg keeps the old animation's remaining time, but never less than 100 ms;
            // isSettled is untouched because the target stop has not changed.
            long remaining = Math.max(animator.getDuration() - animator.getCurrentPlayTime(), MIN_SCROLL_DURATION);
            startAnimation(targetY, remaining);
        } else if (!isDragging) {
            // During a finger drag the position is left to onTouchEvent.
            scrollTo(0, targetY);
        }
    }

    private void moveTo(Status target, boolean animate) {
        int targetY = -offsetOf(target);
        // A repeated animated request is skipped only when the panel is already settled at the
        // same stop and position; while an animation is still running toward that target, the
        // request restarts it instead.
        if (animate && isSettled && currentStatus == target && getScrollY() == targetY) {
            return;
        }
        // Stopping first keeps the old animation's end callback from settling at the previous
        // target.
        stopAnimation();
        currentStatus = target;
        isSettled = false;
        if (onMoveActionListener != null) {
            // The move listener hears about every move that gets past the check above, instant
            // ones included, before any movement happens.
            onMoveActionListener.OnMove(moveTypeOf(target).name());
        }
        int dy = targetY - getScrollY();
        // Instant moves and zero-distance moves jump and settle at once, so onScrollFinished fires
        // without any animation.
        if (!animate || dy == 0) {
            scrollTo(0, targetY);
            settle();
            return;
        }
        // The height is clamped to at least 1 so the division below cannot be by zero before
        // layout.
        int range = Math.max(getHeight(), 1);
        // Duration grows linearly with distance: height 1000 and dy 600 give 100 + 300 * 600 /
        // 1000 = 280 ms, and a move of the full height or more is capped at 400 ms.
        int duration = MIN_SCROLL_DURATION + (MAX_SCROLL_DURATION - MIN_SCROLL_DURATION) * Math.abs(dy) / range;
        startAnimation(targetY, Math.min(duration, MAX_SCROLL_DURATION));
    }

    private boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    private void stopAnimation() {
        if (animator != null) {
            // The field is cleared before cancel because cancel fires onAnimationEnd, whose check
            // then sees a different animator and skips settle.
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    /**
     * 从当前位置滑到targetY，滑完后停靠
     */
    private void startAnimation(int targetY, long duration) {
        stopAnimation();
        final ValueAnimator anim = ValueAnimator.ofInt(getScrollY(), targetY);
        anim.setDuration(duration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through the overridden scrollTo, so progress is also reported
                // during animation.
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 被取消或被新动画替换时不算停靠
                if (animator == anim) {
                    animator = null;
                    settle();
                }
            }
        });
        animator = anim;
        anim.start();
    }

    private OnMoveType moveTypeOf(Status status) {
        switch (status) {
            case CLOSED:
                return OnMoveType.ON_MOVE_TO_CLOSE;
            case EXIT:
                return OnMoveType.ON_MOVE_TO_EXIT;
            default:
                return OnMoveType.ON_MOVE_TO_OPEN;
        }
    }

    private void settle() {
        isSettled = true;
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollFinished(currentStatus);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        int maxOffset = offsetOf(Status.OPENED);
        int exitOffset = offsetOf(Status.EXIT);
        // If OPENED equals CLOSED, the 0-to-1 range would divide by zero, so no progress is
        // reported in that case.
        if (onScrollChangedListener == null || maxOffset == minOffset) {
            return;
        }
        // 0 关闭 ~ 1 打开 ~ -1 退出
        int offset = -y;
        float progress;
        if (offset <= maxOffset) {
            progress = (float) (offset - minOffset) / (maxOffset - minOffset);
        } else if (exitOffset != maxOffset) {
            // With stops at 0, 600 and 900: offset 300 gives 0.5, offset 750 gives 1 - 2 * 150 /
            // 300 = 0, and offset 900 gives -1.
            progress = 1 - 2f * (offset - maxOffset) / (exitOffset - maxOffset);
        } else {
            progress = 1;
        }
        onScrollChangedListener.onScrollProgressChanged(progress);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                downScrollY = getScrollY();
                isDragging = false;
                isHorizontalGesture = false;
                if (isAnimating()) {
                    // 动画中按下：停住并由面板接管
                    stopAnimation();
                    // Returning true takes the whole gesture away from the children, so a touch
                    // during a slide turns straight into a panel drag.
                    isDragging = true;
                }
                return isDragging;
            case MotionEvent.ACTION_MOVE:
                // Once a move qualifies, returning true hands the rest of the gesture to
                // onTouchEvent, and the child that had it receives a cancel.
                return isDragging || checkStartDrag(ev);
            default:
                return isDragging;
        }
    }

    /**
     * 纵向拖动超过touchSlop时开始拖面板；横向手势和拉到最上时的上滑留给子控件
     */
    private boolean checkStartDrag(MotionEvent ev) {
        if (isHorizontalGesture) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dy) < touchSlop && Math.abs(dx) < touchSlop) {
            return false;
        }
        if (Math.abs(dx) > Math.abs(dy)) {
            // With horizontal scrolling disallowed the flag stays false, so later moves are judged
            // again and the gesture may still turn vertical.
            isHorizontalGesture = isAllowHorizontalScroll;
            return false;
        }
        if (currentStatus == Status.CLOSED && (dy < 0 || !isDraggable)) {
            // 拉到最上时：上滑或列表不在顶部，交给列表滚动
            return false;
        }
        isDragging = true;
        // lastY restarts here so that the first drag step does not include the slop distance
        // already travelled.
        lastY = ev.getY();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 只接按在面板内容上的手势，上方透明处留给下面的地图
                return isDragging || event.getY() >= -getScrollY();
            case MotionEvent.ACTION_MOVE:
                if (!isDragging && !checkStartDrag(event)) {
                    return true;
                }
                int delta = (int) (event.getY() - lastY);
                lastY = event.getY();
                int bottom = offsetOf(isSupportExit ? Status.EXIT : Status.OPENED);
                int toY = getScrollY() - delta;
                // Clamped between CLOSED and the lowest enabled stop. For example, with stops at
                // 0, 600 and 900 and scrollY -600, a 50-pixel pull down gives -650, and any pull
                // past -900 stops at -900.
                toY = Math.max(-bottom, Math.min(-minOffset, toY));
                scrollTo(0, toY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    isDragging = false;
                    // Only an actual drag picks a stop on release; a tap leaves the panel where it
                    // is.
                    completeMove();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * 松手：拖动不足scrollLength回到原位置，否则停到拖动方向上离当前位置最近的停靠点
     */
    private void completeMove() {
        int startOffset = -downScrollY;
        int offset = -getScrollY();
        int moved = offset - startOffset;
        // A short drag returns to the stop nearest to where the finger went down, not to the stop
        // nearest the release point.
        if (Math.abs(moved) < scrollLength) {
            moveTo(nearestStatus(startOffset), true);
            return;
        }
        // Example with scrollLength 50 and stops at 0, 600 and 900: dragging from 600 down to 700
        // moves 100 and goes to EXIT, while dragging from 600 up to 500 goes to CLOSED.
        moveTo(nearestStatusBeyond(offset, startOffset, moved > 0), true);
    }

    private Status nearestStatus(int offset) {
        Status best = Status.OPENED;
        int bestDistance = Integer.MAX_VALUE;
        // Stops are tried in declaration order (EXIT, OPENED, CLOSED); on an equal distance the
        // earlier one wins because the comparison is strict.
        for (Status status : Status.values()) {
            if (status == Status.EXIT && !isSupportExit) {
                continue;
            }
            int distance = Math.abs(offsetOf(status) - offset);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = status;
            }
        }
        return best;
    }

    /**
     * 在拖动方向上越过start的停靠点里取离offset最近的
     */
    private Status nearestStatusBeyond(int offset, int start, boolean downwards) {
        Status best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (Status status : Status.values()) {
            if (status == Status.EXIT && !isSupportExit) {
                continue;
            }
            int statusOffset = offsetOf(status);
            // Stops at or behind start in the drag direction are skipped, so the result lies past
            // the starting point whenever such a stop exists.
            if (downwards ? statusOffset <= start : statusOffset >= start) {
                continue;
            }
            int distance = Math.abs(statusOffset - offset);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = status;
            }
        }
        // 拖动方向上没有停靠点时，回到最近的位置
        return best != null ? best : nearestStatus(offset);
    }

    /**
     * 滚动监听
     */
    public interface OnScrollChangedListener {
        /**
         * @param currentProgress 0 关闭，1 打开，-1 退出
         */
        void onScrollProgressChanged(float currentProgress);

        /**
         * 停到某个位置
         */
        void onScrollFinished(Status currentStatus);

        /**
         * 内部列表滚动，top为列表第一行的top
         */
        void onChildScroll(int top);
    }

    /**
     * 面板开始移向某个位置，type为OnMoveType的name()
     */
    public interface OnMoveActionListener {
        void OnMove(String type);
    }
}
