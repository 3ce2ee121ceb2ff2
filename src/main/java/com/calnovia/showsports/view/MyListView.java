/*
 * Sees every touch before the list handles it. A down records the row under the finger and closes
 * any other open row. A mostly horizontal move past the touch slop becomes a swipe: the list and
 * its children get a cancel, and the parent may no longer intercept. On release a leftward swipe
 * opens the row by scrolling its content left, and a rightward one closes it if it was the open
 * row. The one open row is held in mOpenView, and a tap on its buttons closes it before reporting.
 */
package com.calnovia.showsports.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.calnovia.showsports.R;

/**
 * ListView whose rows slide left to show the buttons laid out past their right edge (btnAccept,
 * btnDelete). A tap on a shown button closes the row and reports (position, button) to the
 * OnItemDeleteListener. One row is open at a time; touching another row closes it.
 */
public class MyListView extends ListView {

    public interface OnItemDeleteListener {
        void onItemDelete(int position, View btn);
    }

    private static final int[] BUTTON_IDS = {R.id.btnAccept, R.id.btnDelete};

    private OnItemDeleteListener mOnItemDeleteListener;
    private int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mSwiping;
    private int mTouchPosition = INVALID_POSITION;
    private View mTouchView;
    /**
     * The row currently scrolled open, or null; each row that opens takes its place.
     */
    private View mOpenView;

    public MyListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        mOnItemDeleteListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                // INVALID_POSITION when the down lands outside any row; mTouchView is then null
                // and no swipe can start.
                mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
                // The child index is the adapter position minus the first visible one; for
                // example, position 12 with 10 first visible is child 2.
                mTouchView = mTouchPosition == INVALID_POSITION ? null
                        : getChildAt(mTouchPosition - getFirstVisiblePosition());
                if (mOpenView != null && mOpenView != mTouchView) {
                    closeOpenRow();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // Horizontal travel must exceed the slop while vertical travel stays under it; a
                // diagonal or vertical move is left to the list as a scroll.
                if (!mSwiping && mTouchView != null && Math.abs(dx) > mTouchSlop && Math.abs(dy) < mTouchSlop) {
                    mSwiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The list and the row's children stop their press or scroll handling.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    // Moves swallowed here never reach the list, so it neither scrolls nor presses
                    // a row during the swipe.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // Only the final x against the down point decides; any net leftward distance
                    // opens the row.
                    if (ev.getX() < mDownX) {
                        openRow(mTouchView, mTouchPosition);
                    } else if (mTouchView == mOpenView) {
                        closeOpenRow();
                    }
                    // The up is consumed so that no item click fires at the end of a swipe.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Scrolls the row left by its buttons' width and makes the buttons report this position. */
    private void openRow(View row, final int position) {
        int width = 0;
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                closeOpenRow();
                if (mOnItemDeleteListener != null) {
                    mOnItemDeleteListener.onItemDelete(position, btn);
                }
            }
        };
        for (int id : BUTTON_IDS) {
            // A row without a given button adds nothing to the width; with neither button, the row
            // scrolls by 0 and shows nothing.
            View btn = row.findViewById(id);
            if (btn != null) {
                width += btn.getWidth();
                btn.setOnClickListener(listener);
            }
        }
        if (mOpenView != null && mOpenView != row) {
            closeOpenRow();
        }
        // scrollTo shifts the row's content, bringing the buttons laid out past its right edge
        // into view.
        row.scrollTo(width, 0);
        mOpenView = row;
    }

    private void closeOpenRow() {
        if (mOpenView != null) {
            mOpenView.scrollTo(0, 0);
            mOpenView = null;
        }
    }
}
