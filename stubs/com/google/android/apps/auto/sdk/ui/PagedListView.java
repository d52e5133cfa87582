// Stand-in for the Android Auto SDK's PagedListView: the head unit's list, paged by the car's
// scroll buttons. Here a FrameLayout around a vertical RecyclerView (no paging bar), inflated from
// layouts by its full class name.
package com.google.android.apps.auto.sdk.ui;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A vertical list for the car's screen.
 */
public class PagedListView extends FrameLayout {
    /**
     * An adapter that limits how many items it shows.
     */
    public interface ItemCap {
        int UNLIMITED = -1;

        void setMaxItems(int maxItems);
    }

    private final RecyclerView recyclerView;
    private final DividerItemDecoration defaultItemDecoration;

    public PagedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        defaultItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(defaultItemDecoration);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        // Without pages there is no page limit.
        if (adapter instanceof ItemCap) {
            ((ItemCap) adapter).setMaxItems(ItemCap.UNLIMITED);
        }
        recyclerView.setAdapter(adapter);
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    public void removeDefaultItemDecoration() {
        recyclerView.removeItemDecoration(defaultItemDecoration);
    }

    /**
     * Sets the paging bar to its light colours; this list draws no paging bar.
     */
    public void setLightMode() {
    }
}
