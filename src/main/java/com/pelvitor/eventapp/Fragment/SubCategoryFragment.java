/*
 * Lists events for one source chosen by the "type" argument: a category's sub-category list by
 * default, or the nearby or trending list. subCategory, nearby and trending each clear the shared
 * subCategoryLists, issue an HTTP GET, parse the JSON into SubCategoryList items and, on a
 * non-empty result, build a new SubCategoryAdapter over that list. Opening and pull-to-refresh use
 * the same type switch, so both reload from the same source. The InterstitialAdView callback
 * passed to Method receives a list index, records that event in the recent-view table and opens
 * EventDetail; it assumes the index refers to the list as it currently stands.
 */
package com.pelvitor.eventapp.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelvitor.eventapp.Activity.EventDetail;
import com.pelvitor.eventapp.Adapter.SubCategoryAdapter;
import com.pelvitor.eventapp.DataBase.DatabaseHandler;
import com.pelvitor.eventapp.InterFace.InterstitialAdView;
import com.pelvitor.eventapp.Item.SubCategoryList;
import com.pelvitor.eventapp.R;
import com.pelvitor.eventapp.Util.Constant_Api;
import com.pelvitor.eventapp.Util.Method;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs arguments carrying "categoryId" and "type"; both are read in onCreateView without a null
 * check on the Bundle.
 */
public class SubCategoryFragment extends Fragment {

    private RecyclerView recyclerView;
    private Method method;
    /**
     * Shared by all three loaders and by the item callback; each load clears it before refilling.
     */
    public List<SubCategoryList> subCategoryLists;
    private TextView textView_no_data_found;
    private ProgressBar progressBar;
    /**
     * type must not be null, because a switch on a String calls hashCode on it and throws for
     * null.
     */
    private String categoryId, type;
    private SubCategoryAdapter subCategoryAdapter;
    private DatabaseHandler db;
    private LayoutAnimationController animation;
    private SwipeRefreshLayout mSwipeRefreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.sub_category_fragment, container, false);

        subCategoryLists = new ArrayList<>();
        // getArguments() returning null would throw here, so the fragment must always be created
        // with a Bundle.
        categoryId = getArguments().getString("categoryId");
        type = getArguments().getString("type");

        db = new DatabaseHandler(getActivity());

        progressBar = view.findViewById(R.id.progressbar_sub_category);
        textView_no_data_found = view.findViewById(R.id.textView_sub_category_fragment);
        recyclerView = view.findViewById(R.id.recyclerView_sub_category);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefresh_sub_category);

        textView_no_data_found.setVisibility(View.GONE);

        // The callback indexes subCategoryLists with pos, so pos must lie in 0..size-1 of the
        // current list or get() throws.
        InterstitialAdView ad = new InterstitialAdView() {
            @Override
            public void position(int pos) {
                // The result picks between adding the event directly and deleting its row by id
                // before adding it again.
                boolean idCheck = db.checkId_Recent_View(subCategoryLists.get(pos).getId());
                if (idCheck) {
                    // The recent-view record carries ten fields: id, title, the four start and end
                    // date and time values, and the four logo and banner URLs, without
                    // description, contact or location.
                    db.addRecentEvent(new SubCategoryList(subCategoryLists.get(pos).getId(),
                            subCategoryLists.get(pos).getEvent_title(),
                            subCategoryLists.get(pos).getEvent_start_date(), subCategoryLists.get(pos).getEvent_start_time(),
                            subCategoryLists.get(pos).getEvent_end_date(), subCategoryLists.get(pos).getEvent_end_time(),
                            subCategoryLists.get(pos).getEvent_logo(), subCategoryLists.get(pos).getEvent_logo_thumb(),
                            subCategoryLists.get(pos).getEvent_banner(), subCategoryLists.get(pos).getEvent_banner_thumb()));
                } else {
                    // Deleting the row for this id first means the following add writes a fresh
                    // row for the same event.
                    db.deleteDetail(subCategoryLists.get(pos).getId());
                    db.addRecentEvent(new SubCategoryList(subCategoryLists.get(pos).getId(),
                            subCategoryLists.get(pos).getEvent_title(),
                            subCategoryLists.get(pos).getEvent_start_date(), subCategoryLists.get(pos).getEvent_start_time(),
                            subCategoryLists.get(pos).getEvent_end_date(), subCategoryLists.get(pos).getEvent_end_time(),
                            subCategoryLists.get(pos).getEvent_logo(), subCategoryLists.get(pos).getEvent_logo_thumb(),
                            subCategoryLists.get(pos).getEvent_banner(), subCategoryLists.get(pos).getEvent_banner_thumb()));
                }
                // The extras "simple" and "sub" are fixed strings; only the id varies per tapped
                // item.
                startActivity(new Intent(getActivity(), EventDetail.class).putExtra("id", subCategoryLists.get(pos).getId()).putExtra("type", "simple").putExtra("type_update", "sub"));
            }
        };
        // The callback is handed to Method, which is in turn passed to each adapter built by the
        // loaders.
        method = new Method(getActivity(), ad);

        animation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_from_bottom);
        // setHasFixedSize tells RecyclerView that content changes don't change its own size, which
        // lets it skip a layout pass.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.toolbar);
        // The refresh handler repeats the opening logic so a pull reloads the same source as the
        // first load.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Method.isNetworkAvailable(getActivity())) {
                    // default is matched only when no case matches, though it is written first;
                    // any type other than "nearby" or "trending" loads the category list.
                    switch (type) {
                        default:
                            subCategory();
                            break;
                        case "nearby":
                            nearby();
                            break;
                        case "trending":
                            trending();
                            break;
                    }
                } else {
                    // Offline refresh leaves the current list and adapter untouched.
                    Toast.makeText(getActivity(), getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                }
                // The swipe indicator is stopped at once, before the request completes; the
                // progress bar reports the load instead.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        // Initial load; when offline no request is made and the no-data text stays hidden, so the
        // screen shows an empty list.
        if (Method.isNetworkAvailable(getActivity())) {
            switch (type) {
                default:
                    subCategory();
                    break;
                case "nearby":
                    nearby();
                    break;
                case "trending":
                    trending();
                    break;
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only becoming visible sets the shared static flag; hiding leaves it as it is.
        if (isVisibleToUser) {
            Method.onBackPress = true;
        }
    }

    /**
     * Loads the category's events; here EVENT_APP must be a JSON array, unlike in trending and
     * nearby.
     */
    public void subCategory() {
        subCategoryLists.clear();
        // Notifying the old adapter right after clearing removes stale rows before the new
        // response arrives; on the first load there is no adapter yet.
        if (subCategoryAdapter != null) {
            subCategoryAdapter.notifyDataSetChanged();
        }
        progressBar.setVisibility(View.VISIBLE);

        // categoryId is appended unencoded; a null argument would add the text null to the URL.
        String url = Constant_Api.sub_category + categoryId;

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.d("Response", new String(response));
                // Decoded with the platform default charset, since no charset is given.
                String res = new String(response);
                try {
                    JSONObject mainJson = new JSONObject(res);
                    // A missing key or wrong JSON type throws JSONException, ending the loop;
                    // items already added stay in the list but no adapter is built for them.
                    JSONArray jsonArray = mainJson.getJSONArray("EVENT_APP");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String id = object.getString("id");
                        String cat_id = object.getString("cat_id");
                        String title = object.getString("event_title");
                        String description = object.getString("event_description");
                        String email = object.getString("event_email");
                        String phone = object.getString("event_phone");
                        String website = object.getString("event_website");
                        String address = object.getString("event_address");
                        String map_latitude = object.getString("event_map_latitude");
                        String map_longitude = object.getString("event_map_longitude");
                        String start_date = object.getString("event_start_date");
                        String start_time = object.getString("event_start_time");
                        String end_date = object.getString("event_end_date");
                        String end_time = object.getString("event_end_time");
                        String logo = object.getString("event_logo");
                        String logo_thumb = object.getString("event_logo_thumb");
                        String banner = object.getString("event_banner");
                        String banner_thumb = object.getString("event_banner_thumb");

                        // All eighteen fields are passed in the order they were read; each
                        // getString call throws if its key is absent.
                        subCategoryLists.add(new SubCategoryList(id, cat_id, title, description, email, phone, website
                                , address, map_latitude, map_longitude, start_date, start_time, end_date, end_time, logo, logo_thumb, banner, banner_thumb));
                    }
                    // An empty result shows the no-data text; the previous adapter, already
                    // notified of the cleared list, stays attached.
                    if (subCategoryLists.size() == 0) {
                        textView_no_data_found.setVisibility(View.VISIBLE);
                    } else {
                        textView_no_data_found.setVisibility(View.GONE);
                        // A new adapter is created on every non-empty load rather than notifying
                        // the existing one.
                        subCategoryAdapter = new SubCategoryAdapter(getActivity(), subCategoryLists, method);
                        recyclerView.setAdapter(subCategoryAdapter);
                        // Setting the layout animation together with a new adapter replays the
                        // bottom-up entry animation on each successful load.
                        recyclerView.setLayoutAnimation(animation);
                    }
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Failure hides only the spinner; the list stays cleared and the no-data text is
                // not shown.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the trending list from the same endpoint that nearby uses, reading the trending_events
     * array.
     */
    public void trending() {
        subCategoryLists.clear();
        if (subCategoryAdapter != null) {
            subCategoryAdapter.notifyDataSetChanged();
        }
        progressBar.setVisibility(View.VISIBLE);

        // The latitude is appended directly to the base string, then the longitude after a literal
        // "&user_long=" key; with stored values "12.5" and "77.6" the URL ends in
        // "12.5&user_long=77.6".
        String url = Constant_Api.trending_nearby_url + Constant_Api.stringLatitude + "&user_long=" + Constant_Api.stringLongitude;

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.d("Response", new String(response));
                String res = new String(response);
                try {
                    JSONObject mainJson = new JSONObject(res);
                    // Here EVENT_APP is an object holding several lists, so this parse differs
                    // from subCategory, where EVENT_APP is an array.
                    JSONObject eventApp = mainJson.getJSONObject("EVENT_APP");
                    JSONArray jsonArray = eventApp.getJSONArray("trending_events");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String id = object.getString("id");
                        String cat_id = object.getString("cat_id");
                        String title = object.getString("event_title");
                        String description = object.getString("event_description");
                        String email = object.getString("event_email");
                        String phone = object.getString("event_phone");
                        String website = object.getString("event_website");
                        String address = object.getString("event_address");
                        String map_latitude = object.getString("event_map_latitude");
                        String map_longitude = object.getString("event_map_longitude");
                        String start_date = object.getString("event_start_date");
                        String start_time = object.getString("event_start_time");
                        String end_date = object.getString("event_end_date");
                        String end_time = object.getString("event_end_time");
                        String logo = object.getString("event_logo");
                        String logo_thumb = object.getString("event_logo_thumb");
                        String banner = object.getString("event_banner");
                        String banner_thumb = object.getString("event_banner_thumb");

                        subCategoryLists.add(new SubCategoryList(id, cat_id, title, description, email, phone, website
                                , address, map_latitude, map_longitude, start_date, start_time, end_date, end_time, logo, logo_thumb, banner, banner_thumb));
                    }
                    // Same empty-result and adapter rules as in subCategory.
                    if (subCategoryLists.size() == 0) {
                        textView_no_data_found.setVisibility(View.VISIBLE);
                    } else {
                        textView_no_data_found.setVisibility(View.GONE);
                        subCategoryAdapter = new SubCategoryAdapter(getActivity(), subCategoryLists, method);
                        recyclerView.setAdapter(subCategoryAdapter);
                        recyclerView.setLayoutAnimation(animation);
                    }
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Failure hides only the spinner, leaving the list empty and the no-data text
                // hidden.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same request as trending; only the array read from EVENT_APP differs.
     */
    public void nearby() {
        subCategoryLists.clear();
        if (subCategoryAdapter != null) {
            subCategoryAdapter.notifyDataSetChanged();
        }
        progressBar.setVisibility(View.VISIBLE);

        String url = Constant_Api.trending_nearby_url + Constant_Api.stringLatitude + "&user_long=" + Constant_Api.stringLongitude;

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.d("Response", new String(response));
                String res = new String(response);
                try {
                    JSONObject mainJson = new JSONObject(res);
                    JSONObject eventApp = mainJson.getJSONObject("EVENT_APP");
                    // nearby_events is read from the same response shape that trending reads
                    // trending_events from, so both keys must be present in their own requests.
                    JSONArray jsonArray = eventApp.getJSONArray("nearby_events");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String id = object.getString("id");
                        String cat_id = object.getString("cat_id");
                        String title = object.getString("event_title");
                        String description = object.getString("event_description");
                        String email = object.getString("event_email");
                        String phone = object.getString("event_phone");
                        String website = object.getString("event_website");
                        String address = object.getString("event_address");
                        String map_latitude = object.getString("event_map_latitude");
                        String map_longitude = object.getString("event_map_longitude");
                        String start_date = object.getString("event_start_date");
                        String start_time = object.getString("event_start_time");
                        String end_date = object.getString("event_end_date");
                        String end_time = object.getString("event_end_time");
                        String logo = object.getString("event_logo");
                        String logo_thumb = object.getString("event_logo_thumb");
                        String banner = object.getString("event_banner");
                        String banner_thumb = object.getString("event_banner_thumb");

                        subCategoryLists.add(new SubCategoryList(id, cat_id, title, description, email, phone, website
                                , address, map_latitude, map_longitude, start_date, start_time, end_date, end_time, logo, logo_thumb, banner, banner_thumb));

                    }
                    // Same empty-result and adapter rules as in subCategory.
                    if (subCategoryLists.size() == 0) {
                        textView_no_data_found.setVisibility(View.VISIBLE);
                    } else {
                        textView_no_data_found.setVisibility(View.GONE);
                        subCategoryAdapter = new SubCategoryAdapter(getActivity(), subCategoryLists, method);
                        recyclerView.setAdapter(subCategoryAdapter);
                        recyclerView.setLayoutAnimation(animation);
                    }
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Failure hides only the spinner, the same as in the other two loaders.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

}
