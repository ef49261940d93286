/*
 * Checks that favourites and recent views recorded from the detail screen appear in the
 * FavouriteEvent and RecentEvent lists and open the right event again. profilePage and
 * openFirstRow reach these lists from the profile page and follow the single row back to an
 * EventDetail intent.
 */
package com.pelvitor.eventapp;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;

import com.pelvitor.eventapp.Activity.EventDetail;
import com.pelvitor.eventapp.Activity.FavouriteEvent;
import com.pelvitor.eventapp.Activity.MainActivity;
import com.pelvitor.eventapp.Activity.RecentEvent;
import com.pelvitor.eventapp.DataBase.DatabaseHandler;
import com.pelvitor.eventapp.Item.SubCategoryList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavouriteRecentTest extends AppTestBase {

    /**
     * Returns the drawable resource the menu icon was created from, which is how the favourite
     * state is read off the menu item.
     */
    private static int icon(MenuItem item) {
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    private MainActivity profilePage() {
        MainActivity main = startMain();
        // Page 2 of the pager is the profile page, whose rows open the lists; idle lets the page
        // switch settle before views are looked up.
        MainActivity.viewPager.setCurrentItem(2);
        idle();
        return main;
    }

    /** The EventDetail that a tap on the list's only row asks for, once the row shows the title. */
    private static Intent openFirstRow(Activity list, String title) {
        RecyclerView recyclerView = list.findViewById(R.id.recyclerView_event_list);
        idle();
        RecyclerView.ViewHolder row = recyclerView.findViewHolderForAdapterPosition(0);
        // Exactly one row is required, so a duplicate entry fails here.
        assertEquals(1, recyclerView.getAdapter().getItemCount());
        // The two list screens use different row layouts, so the title view id depends on whether
        // the activity is a RecentEvent.
        assertEquals(title, ((TextView) row.itemView.findViewById(list instanceof RecentEvent
                ? R.id.textView_title_recentview_adapter : R.id.textView_title_sub_category_adapter)).getText().toString());
        row.itemView.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(EventDetail.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void favouriteThenOpenItFromFavourites() throws Exception {
        // Event 1 starts unfavourited: the first toggle swaps ic_fav for ic_fav_hov and shows the
        // add_to_favourite toast.
        EventDetail detail = openEvent("1", "simple");
        MenuItem favourite = menuItem(detail, R.id.action_favourite);
        assertEquals(R.drawable.ic_fav, icon(favourite));
        detail.onOptionsItemSelected(favourite);
        assertEquals(R.drawable.ic_fav_hov, icon(favourite));
        assertEquals(detail.getString(R.string.add_to_favourite), ShadowToast.getTextOfLatestToast());

        MainActivity main = profilePage();
        main.findViewById(R.id.linearLayout_fav_profile_fragment).performClick();
        FavouriteEvent favourites = next(main, FavouriteEvent.class);
        assertEquals("Jazz Night", favourites.eventLists.get(0).getEvent_title());
        assertEquals("1", openFirstRow(favourites, "Jazz Night").getStringExtra("id"));
    }

    @Test
    public void unfavouriteLeavesTheFavouritesList() throws Exception {
        // Seeding the favourite directly means the detail screen must already show ic_fav_hov for
        // event 2, so it reads the table when it opens.
        new DatabaseHandler(org.robolectric.RuntimeEnvironment.getApplication())
                .addDetailFav(new SubCategoryList("2", "City Marathon", "", "", "", "", "", "http://localhost:8585/images/thumb/run_logo.png",
                        "http://localhost:8585/images/run_banner.png", ""));
        ActivityController<FavouriteEvent> favourites = Robolectric.buildActivity(FavouriteEvent.class).setup();
        assertEquals(1, favourites.get().eventLists.size());

        EventDetail detail = openEvent("2", "simple");
        MenuItem favourite = menuItem(detail, R.id.action_favourite);
        assertEquals(R.drawable.ic_fav_hov, icon(favourite));
        detail.onOptionsItemSelected(favourite);
        assertEquals(R.drawable.ic_fav, icon(favourite));
        assertEquals(detail.getString(R.string.remove_to_favourite), ShadowToast.getTextOfLatestToast());

        // The list reloads only on resume, so pause and resume make the removal visible; with no
        // rows left the empty-list text is shown.
        favourites.pause().resume();
        assertEquals(0, favourites.get().eventLists.size());
        assertTrue(shown(favourites.get().findViewById(R.id.textView_event_list)));
    }

    @Test
    public void recentViewsListAndOpenWhatWasViewed() throws Exception {
        MainActivity main = startMain();
        listedTitles(main);
        ((RecyclerView) main.findViewById(R.id.recyclerView_sub_category)).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Takes the EventDetail intent off the queue, so the next started activity is the
        // recent-views screen.
        shadowOf(main).getNextStartedActivity();
        MainActivity.viewPager.setCurrentItem(2);
        idle();
        main.findViewById(R.id.linearLayout_recentViewEvent_profile_fragment).performClick();
        RecentEvent recent = next(main, RecentEvent.class);
        assertFalse(shown(recent.findViewById(R.id.textView_event_list)));
        assertEquals("Jazz Night", recent.eventLists.get(0).getEvent_title());
        assertEquals("1", openFirstRow(recent, "Jazz Night").getStringExtra("id"));
    }
}
