/*
 * Backs a RecyclerView with one cursor whose position is shared by every bind, so after a bind it
 * stays on the last row bound. getItemCount and onBindViewHolder both treat a null cursor as an
 * empty list. swapCursor changes the cursor and forces a full rebind through notifyDataSetChanged.
 */
package com.melbevan.performance.android.experience.runlist.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over a cursor: each row of the cursor is one item, bound by
 * {@link #bindViewHolder} with the cursor moved to that row.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private Cursor cursor;

    public CursorRecyclerAdapter(Cursor cursor) {
        this.cursor = cursor;
    }

    public abstract void bindViewHolder(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // If moveToPosition rejects the position, the holder is not bound and keeps showing its
        // previous content.
        if (cursor != null && cursor.moveToPosition(position)) {
            bindViewHolder(holder, cursor);
        }
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Puts a new cursor in place of the old one and returns the old one, which is not closed.
     */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        return old;
    }
}
