/*
 * Tracks one sideways drag per touch sequence and one open row for the whole list. The touch
 * handlers record the down point, checkStartSwipe starts a swipe once the move is clearly sideways
 * and to the left, and the row's front view then follows the finger. On release, finishSwipe
 * chooses open or closed by fling speed or distance, and animateFront snaps the view there and
 * reports to the SwipeListViewListener. openedPosition is the shared state: layoutChildren applies
 * it again to recycled rows, and the adapter observer drops it once the list gets shorter.
 */
package com.jalleza.tee.android.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalleza.tee.android.R;
import com.jalleza.util.android.widget.swipelistview.SwipeListViewListener;

/**
 * A ListView whose rows slide sideways to reveal a back view.<br>
 * Each row holds a back view (id swipeBackView, default R.id.back) under a front view (id
 * swipeFrontView, default R.id.front), e.g. both in a FrameLayout. Dragging a row sideways moves
 * its front view; on release it snaps open or closed. Opened to the left, the front keeps
 * offsetLeft pixels on screen. One row is open at a time. Inside a ScrollView the list shows all
 * its rows.
 */
public class SwipeListView extends ListView {

    /**
     * Compared with the swipeMode attribute and with the result of the listener's
     * onChangeSwipeMode, where DEFAULT keeps the list's own mode. Any value but LEFT acts like
     * NONE, except that a row that is already open can still be dragged.
     */
    public static final int SWIPE_MODE_DEFAULT = -1;
    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_LEFT = 3;

    private int swipeMode = SWIPE_MODE_LEFT;
    private float offsetLeft;
    private long animationTime;
    private boolean closeAllItemsWhenMoveList = true;
    private int frontViewId;
    private int backViewId;
    private SwipeListViewListener swipeListener;

    private final int touchSlop;
    private final int minFlingVelocity;

    // the current gesture
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    /**
     * The front view under the finger at ACTION_DOWN. It is null when the touch missed every row
     * or the row has no frontViewId view, and then checkStartSwipe refuses to start.
     */
    private View downFront;
    private int gestureMode;
    /**
     * The front's translation at down: 0 for a closed row, negative for an open one. It decides
     * between the open and close callbacks and gives the place a cancelled swipe returns to.
     */
    private float startTranslation;
    private boolean swiping;
    private VelocityTracker velocityTracker;

    // the open row
    private int openedPosition = INVALID_POSITION;
    /**
     * The front view of the running snap animation; layoutChildren and checkStartSwipe leave it
     * alone so they do not fight the animator.
     */
    private View animatingFront;

    /**
     * Kept so the observer can be unregistered from the old adapter when a new one is set.
     */
    private ListAdapter observedAdapter;
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onListChanged();
        }

        @Override
        public void onInvalidated() {
            onListChanged();
        }
    };

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        // Four times the system minimum, in px per second, so only a fast flick decides the snap
        // by speed.
        minFlingVelocity = config.getScaledMinimumFlingVelocity() * 4;
        // Defaults are set before the attributes are read, so each lookup below falls back to them
        // when the attribute is missing.
        animationTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        frontViewId = R.id.front;
        backViewId = R.id.back;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
        swipeMode = a.getInt(R.styleable.SwipeListView_swipeMode, swipeMode);
        offsetLeft = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
        animationTime = a.getInteger(R.styleable.SwipeListView_swipeAnimationTime, (int) animationTime);
        closeAllItemsWhenMoveList = a.getBoolean(R.styleable.SwipeListView_swipeCloseAllItemsWhenMoveList,
                closeAllItemsWhenMoveList);
        frontViewId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, frontViewId);
        backViewId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, backViewId);
        a.recycle();
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        this.swipeListener = listener;
    }

    /**
     * Pixels of the front view that stay on screen when a row is open to the left.
     */
    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    /**
     * Closes the open row, if any.
     */
    public void closeOpenedItems() {
        if (openedPosition == INVALID_POSITION) {
            return;
        }
        int position = openedPosition;
        // Cleared before the animation so layoutChildren no longer treats the row as open and a
        // second call returns at once. For a row off screen or already at 0, onClosed is sent
        // without an animation.
        openedPosition = INVALID_POSITION;
        View front = findFront(position);
        if (null != front && front.getTranslationX() != 0) {
            animateFront(front, 0, position);
        } else if (null != swipeListener) {
            swipeListener.onClosed(position, false);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first so its changes stop reaching this list. The open
        // position is reset because it belonged to the old data.
        if (null != observedAdapter) {
            observedAdapter.unregisterDataSetObserver(dataObserver);
        }
        observedAdapter = adapter;
        openedPosition = INVALID_POSITION;
        super.setAdapter(adapter);
        if (null != adapter) {
            adapter.registerDataSetObserver(dataObserver);
        }
    }

    private void onListChanged() {
        // The open position survives a change only while it is still in range. Example: 5 items
        // with row 4 open; after one removal the count is 4, so it is dropped.
        if (null == observedAdapter || openedPosition >= observedAdapter.getCount()) {
            openedPosition = INVALID_POSITION;
        }
        if (null != swipeListener) {
            swipeListener.onListChanged();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // in a ScrollView (no height limit) show every row instead of only the first one
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // MeasureSpec keeps the size in its low 30 bits, and MAX_VALUE >> 2 stays inside them;
            // with AT_MOST, ListView adds up the heights of all rows.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // recycled rows must show the state of the position they now hold
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View front = getChildAt(i).findViewById(frontViewId);
            // The animating front and the front being dragged are skipped, because the animator or
            // the finger owns their translation.
            if (null == front || front == animatingFront || (swiping && front == downFront)) {
                continue;
            }
            // first + i is the adapter position of child i. Example: with first 10 and
            // openedPosition 12, child 2 gets the open translation and every other row 0.
            float target = first + i == openedPosition ? getOpenTranslation(front) : 0;
            if (front.getTranslationX() != target) {
                front.setTranslationX(target);
            }
            setBackVisible(getChildAt(i), target != 0);
        }
    }

    private View findRow(int position) {
        if (position == INVALID_POSITION) {
            return null;
        }
        // An off-screen position gives an index out of range, for which getChildAt returns null.
        return getChildAt(position - getFirstVisiblePosition());
    }

    private View findFront(int position) {
        View row = findRow(position);
        return null == row ? null : row.findViewById(frontViewId);
    }

    /**
     * The row (a child of this list) holding the view, or null once it left the list.
     */
    private View rowOf(View view) {
        // Walks up the parents to the direct child of this list. A view that was detached ends the
        // chain, so the result is null.
        View v = view;
        while (null != v && v.getParent() != this) {
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
        return v;
    }

    private void setBackVisible(View row, boolean visible) {
        if (null == row) {
            return;
        }
        View back = row.findViewById(backViewId);
        if (null != back) {
            // INVISIBLE, not GONE, so hiding the back view does not change the row's layout.
            back.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Translation of an open front view, open to the left: negative.
     */
    private float getOpenTranslation(View front) {
        // Example: front width 720 and offsetLeft 120 give -600. An offsetLeft at or above the
        // width gives 0, so the row cannot open.
        return Math.min(0, offsetLeft - front.getWidth());
    }

    private boolean allowsLeft() {
        return gestureMode == SWIPE_MODE_LEFT || startTranslation < 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        // The down is only recorded and not intercepted, so taps still reach the rows. Returning
        // true on a move takes the rest of the gesture into onTouchEvent.
        case MotionEvent.ACTION_DOWN:
            onDown(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            if (swiping || checkStartSwipe(ev)) {
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            resetGesture();
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return super.onTouchEvent(ev);
        }
        // The tracker exists only between onDown and resetGesture, so moves outside that span are
        // not counted.
        if (null != velocityTracker) {
            velocityTracker.addMovement(ev);
        }
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // While no swipe runs, the list scrolls as usual; a vertical move past the slop closes the
        // open row when closeAllItemsWhenMoveList is set.
        if (!swiping) {
            if (action == MotionEvent.ACTION_MOVE && checkStartSwipe(ev)) {
                return true;
            }
            if (action == MotionEvent.ACTION_MOVE && closeAllItemsWhenMoveList
                    && Math.abs(ev.getY() - downY) > touchSlop) {
                closeOpenedItems();
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                resetGesture();
            }
            return super.onTouchEvent(ev);
        }
        switch (action) {
        case MotionEvent.ACTION_MOVE:
            // Measured from downX, which was moved to where the slop ended, and clamped between
            // the open translation and 0. Example: width 720 and offset 120 keep the front between
            // -600 and 0.
            float translation = startTranslation + ev.getX() - downX;
            translation = Math.max(getOpenTranslation(downFront), Math.min(0, translation));
            downFront.setTranslationX(translation);
            if (null != swipeListener) {
                swipeListener.onMove(downPosition, translation);
            }
            break;
        case MotionEvent.ACTION_UP:
            // finishSwipe runs before resetGesture because it reads the velocity tracker that
            // resetGesture recycles.
            finishSwipe(true);
            resetGesture();
            break;
        case MotionEvent.ACTION_CANCEL:
            finishSwipe(false);
            resetGesture();
            break;
        }
        return true;
    }

    private void onDown(MotionEvent ev) {
        // A gesture that never saw an up event is cleared here first. That also recycles its
        // tracker before a new one is obtained.
        resetGesture();
        downX = ev.getX();
        downY = ev.getY();
        downPosition = pointToPosition((int) downX, (int) downY);
        downFront = findFront(downPosition);
        startTranslation = null == downFront ? 0 : downFront.getTranslationX();
        // Touching another row closes the open one. Touching the open row leaves it open, so that
        // row can be dragged.
        if (openedPosition != INVALID_POSITION && openedPosition != downPosition) {
            closeOpenedItems();
        }
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
    }

    /**
     * Starts a swipe once the finger has moved sideways further than the touch slop and more
     * than it moved up or down.
     */
    private boolean checkStartSwipe(MotionEvent ev) {
        if (swiping || null == downFront || downFront == animatingFront) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // Example: with a slop of 16, a move of dx -20 and dy 5 starts a swipe, while dx -20 and
        // dy 25 counts as vertical and does not.
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        gestureMode = swipeMode;
        if (null != swipeListener) {
            int mode = swipeListener.onChangeSwipeMode(downPosition);
            if (mode != SWIPE_MODE_DEFAULT) {
                gestureMode = mode;
            }
        }
        // NONE blocks only closed rows; a row whose front is already moved still passes.
        if (gestureMode == SWIPE_MODE_NONE && startTranslation == 0) {
            return false;
        }
        // Only leftward drags start a swipe.
        if (dx > 0 || !allowsLeft()) {
            return false;
        }
        swiping = true;
        // the list and the rows' buttons forget this touch; the parents leave it to the list
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        setPressed(false);
        ViewParent parent = getParent();
        if (null != parent) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        // The back view is shown as the drag begins, before the front slides off it.
        setBackVisible(findRow(downPosition), true);
        // the drag starts from where the slop ended, so the row does not jump
        downX = ev.getX();
        if (null != swipeListener) {
            if (startTranslation == 0) {
                swipeListener.onStartOpen(downPosition, 0, false);
            } else {
                swipeListener.onStartClose(downPosition, false);
            }
        }
        return true;
    }

    /**
     * Snaps the dragged row open or closed.
     */
    private void finishSwipe(boolean byFinger) {
        View front = downFront;
        float translation = front.getTranslationX();
        float target;
        // A cancelled gesture returns the row to where the drag started.
        if (!byFinger) {
            target = startTranslation;
        } else {
            float velocityX = 0;
            if (null != velocityTracker) {
                // Units of 1000 give pixels per second, the same unit as minFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000);
                velocityX = velocityTracker.getXVelocity();
            }
            float min = getOpenTranslation(front);
            // A fast flick decides by direction alone: to the left opens, to the right closes.
            if (Math.abs(velocityX) > minFlingVelocity) {
                target = velocityX < 0 ? min : 0;
            } else {
                // A slow release decides by the halfway point. Example: with -600 as the open
                // translation, a release at -350 opens and one at -250 closes.
                target = translation < min / 2 ? min : 0;
            }
        }
        int position = downPosition;
        // Set before the animation, so a layout during the animation already shows the new state.
        // Only one position is stored, so opening a row replaces the old one.
        if (target != 0) {
            openedPosition = position;
        } else if (openedPosition == position) {
            openedPosition = INVALID_POSITION;
        }
        animateFront(front, target, position);
    }

    private void animateFront(final View front, final float target, final int position) {
        animatingFront = front;
        // A running animation on this view is cancelled first; its listener then sees
        // onAnimationCancel and sends no open or close callback.
        front.animate().cancel();
        front.animate().translationX(target).setDuration(animationTime).setListener(new AnimatorListenerAdapter() {

            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared only if it still refers to this view, so the end of an older animation
                // does not release a newer one on another row.
                if (animatingFront == front) {
                    animatingFront = null;
                }
                if (canceled) {
                    return;
                }
                // The back view is hidden only after a close completes, so it stays visible while
                // the front slides back over it.
                if (target == 0) {
                    setBackVisible(rowOf(front), false);
                }
                if (null != swipeListener) {
                    if (target == 0) {
                        swipeListener.onClosed(position, false);
                    } else {
                        swipeListener.onOpened(position, false);
                    }
                }
            }
        });
    }

    /**
     * Only the swipe flag and the tracker are cleared; downFront and downPosition stay until the
     * next onDown replaces them.
     */
    private void resetGesture() {
        swiping = false;
        if (null != velocityTracker) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
