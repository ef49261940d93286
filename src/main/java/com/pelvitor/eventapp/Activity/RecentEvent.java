/*
 * Reuses the favourite-list screen with its own title, rows from db.getRecentEvent reloaded on
 * each resume, and a RecentViewAdapter.
 */
package com.pelvitor.eventapp.Activity;

import android.support.v7.widget.RecyclerView;

import com.pelvitor.eventapp.Adapter.RecentViewAdapter;
import com.pelvitor.eventapp.R;

public class RecentEvent extends FavouriteEvent {

    @Override
    public int title() {
        return R.string.recent_view;
    }

    @Override
    public void refresh() {
        showEvents(db.getRecentEvent());
    }

    @Override
    public RecyclerView.Adapter adapter() {
        return new RecentViewAdapter(RecentEvent.this, eventLists, method);
    }
}
