/*
 * Every touch event reaching onInterceptTouchEvent first goes to a GestureDetector. On a single
 * tap up, SingleTapDetector looks up the header under the point in the decoration and gets its
 * view and id. It then calls the listener, plays the click sound and hands the event to the header
 * view. Nothing is intercepted while no listener is set.
 */
package com.pellanix.playchat.main.open;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

/**
 * Reports taps on the sticky headers drawn by a StickyRecyclerHeadersDecoration. The listener also
 * gets the tap's MotionEvent.
 */
public class StickyHeaderTouchListener implements RecyclerView.OnItemTouchListener {

    public interface OnHeaderClickListener {
        /**
         * position is the adapter position of the row the touched header belongs to.
         */
        void onHeaderClick(View header, int position, long headerId, MotionEvent event);
    }

    private final GestureDetector tapDetector;
    private final RecyclerView recyclerView;
    private final StickyRecyclerHeadersDecoration decor;
    /**
     * Null until set; onInterceptTouchEvent then returns before feeding the detector, so
     * onSingleTapUp never runs with a null listener.
     */
    private OnHeaderClickListener onHeaderClickListener;

    public StickyHeaderTouchListener(RecyclerView recyclerView, StickyRecyclerHeadersDecoration decor) {
        this.tapDetector = new GestureDetector(recyclerView.getContext(), new SingleTapDetector());
        this.recyclerView = recyclerView;
        this.decor = decor;
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        onHeaderClickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        if (onHeaderClickListener == null) {
            return false;
        }

        if (tapDetector.onTouchEvent(e)) {
            return true;
        }

        // A touch that starts on a header is kept from the rows below it.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            return decor.findHeaderPositionUnder((int) e.getX(), (int) e.getY()) != -1;
        }

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // -1 means the tap is not on any header, and the tap is then left unhandled.
            int position = decor.findHeaderPositionUnder((int) e.getX(), (int) e.getY());
            if (position == -1) {
                return false;
            }

            View headerView = decor.getHeaderView(recyclerView, position);
            // The RecyclerView's adapter must implement StickyRecyclerHeadersAdapter, or this cast
            // throws ClassCastException.
            long headerId = ((StickyRecyclerHeadersAdapter) recyclerView.getAdapter()).getHeaderId(position);
            onHeaderClickListener.onHeaderClick(headerView, position, headerId, e);
            recyclerView.playSoundEffect(SoundEffectConstants.CLICK);
            // Lets the header view's own touch handling see the tap too.
            headerView.onTouchEvent(e);
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
    }
}
