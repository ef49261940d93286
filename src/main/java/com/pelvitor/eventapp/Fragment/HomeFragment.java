/*
 * Shows the home screen. It downloads the category list into a RecyclerView and swaps a
 * SubCategoryFragment into frameLayout_home_fragment for the chosen view: trending, nearby or a
 * single category. A header tap toggles a drop-down panel with slide animations, and isTrue tracks
 * whether the panel is open. Nearby needs coordinates held in static Constant_Api fields. When
 * none are stored and Method.allowPermitionExternalStorage is set, the fragment registers itself
 * as a LocationListener and continues from onLocationChanged. After the category download succeeds
 * it loads trending as the default content, and it shares state with other screens through static
 * flags on Method.
 */
package com.pelvitor.eventapp.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelvitor.eventapp.Adapter.HomeAdapter;
import com.pelvitor.eventapp.Item.CategoryList;
import com.pelvitor.eventapp.R;
import com.pelvitor.eventapp.Util.Constant_Api;
import com.pelvitor.eventapp.Util.Method;
import com.pelvitor.eventapp.Util.RecyclerTouchListener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements LocationListener {

    private RecyclerView recyclerView;
    private HomeAdapter homeAdapter;
    /**
     * True while the panel is closed or closing, so the next header tap opens it. Every selection
     * sets it back to true as the panel slides out.
     */
    private boolean isTrue = true;
    /**
     * Backing list for homeAdapter. Click positions from the RecyclerView index straight into it,
     * so it must match what the adapter shows.
     */
    private List<CategoryList> categoryLists;
    private TextView textView_title_select, textView_trending, textView_nearby;
    /**
     * Assigned only in getLocation. The listener callbacks dereference it, so they depend on
     * getLocation having run first.
     */
    private LocationManager locationManager;
    private ProgressBar progressBar;
    private RelativeLayout relativeLayout_trending, relativeLayout_nearby;
    /**
     * Drop-down panel shown and hidden by the header tap. It starts GONE.
     */
    private LinearLayout linearLayout;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to container
        // itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.home_fragment, container, false);
        // A fresh list is created each time the view is rebuilt, before category() fills it.
        categoryLists = new ArrayList<>();

        progressBar = view.findViewById(R.id.progressbar_home_fragment);
        RelativeLayout relativeLayout_select = view.findViewById(R.id.relativeLayout_home_fragment);
        relativeLayout_trending = view.findViewById(R.id.relativeLayout_trending);
        relativeLayout_nearby = view.findViewById(R.id.relativeLayout_nearby);
        textView_title_select = view.findViewById(R.id.textView_title_select_home_fragment);
        textView_trending = view.findViewById(R.id.textView_trending);
        textView_nearby = view.findViewById(R.id.textView_nearby);
        linearLayout = view.findViewById(R.id.linearLayout_home);
        recyclerView = view.findViewById(R.id.recyclerView_home);

        // The title starts as trending, matching the default content that category() opens after a
        // successful download.
        textView_title_select.setText(getResources().getString(R.string.trennding));

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(linearLayoutManager);

        // Hidden at start, consistent with isTrue starting as true.
        linearLayout.setVisibility(View.GONE);

        // Category taps are handled through RecyclerTouchListener. The position it reports indexes
        // into categoryLists.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, new HomeAdapter.ClickListener() {
            @Override
            @SuppressLint("ResourceAsColor")
            public void onClick(View view, int position) {
                // Marks the panel as closed so the next header tap opens it again.
                isTrue = true;
                textView_title_select.setText(categoryLists.get(position).getCategory_name());
                // The panel only becomes GONE in onAnimationEnd, so it stays visible while it
                // slides out.
                Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top);
                linearLayout.startAnimation(myAnim);
                linearLayout.startAnimation(myAnim);
                myAnim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        linearLayout.setVisibility(View.GONE);
                    }
                });
                // When the shared flag is set, it is cleared and the trending and nearby tabs are
                // reset to their unselected colours and background.
                if (Method.categoryRecyclerView) {
                    Method.categoryRecyclerView = false;
                    textView_trending.setTextColor(getResources().getColor(R.color.textView_register));
                    textView_nearby.setTextColor(getResources().getColor(R.color.textView_register));
                    relativeLayout_trending.setBackgroundColor(getResources().getColor(R.color.app_background));
                    relativeLayout_nearby.setBackgroundColor(getResources().getColor(R.color.app_background));
                }
                SubCategoryFragment subCategoryFragment = new SubCategoryFragment();
                Bundle bundle = new Bundle();
                // A category selection passes the category's cid with type "category"; trending
                // and nearby pass an empty categoryId instead.
                bundle.putString("categoryId", categoryLists.get(position).getCid());
                bundle.putString("type", "category");
                subCategoryFragment.setArguments(bundle);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Every path uses replace with the same "subcategory" tag, so the container holds
                // one SubCategoryFragment at a time. The transaction is not added to the back
                // stack.
                transaction.replace(R.id.frameLayout_home_fragment, subCategoryFragment, "subcategory").commit();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Taps alternate between opening and closing the panel, flipping isTrue each time.
        relativeLayout_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTrue) {
                    isTrue = false;
                    Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top);
                    // The panel is made VISIBLE before slide_in_top starts, because an animation
                    // on a GONE view would not be seen.
                    linearLayout.setVisibility(View.VISIBLE);
                    linearLayout.startAnimation(myAnim);
                } else {
                    isTrue = true;
                    Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top);
                    linearLayout.startAnimation(myAnim);
                    myAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            linearLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

        // Only when a network is available does it restyle the tabs and open trending. Offline it
        // shows a toast. In both cases isTrue is reset and the panel slides closed.
        relativeLayout_trending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Method.isNetworkAvailable(getActivity())) {
                    Method.category = true;
                    textView_title_select.setText(getResources().getString(R.string.trennding));
                    textView_trending.setTextColor(getResources().getColor(R.color.toolbar));
                    textView_nearby.setTextColor(getResources().getColor(R.color.textView_register));
                    relativeLayout_trending.setBackgroundColor(getResources().getColor(R.color.white));
                    relativeLayout_nearby.setBackgroundColor(getResources().getColor(R.color.app_background));
                    // homeAdapter is assigned only after category() succeeds, so it is null until
                    // the download has completed.
                    if (homeAdapter != null) {
                        homeAdapter.notifyDataSetChanged();
                    }
                    SubCategoryFragment subCategoryFragment = new SubCategoryFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("categoryId", "");
                    bundle.putString("type", "trending");
                    subCategoryFragment.setArguments(bundle);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.frameLayout_home_fragment, subCategoryFragment, "subcategory").commit();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                }
                isTrue = true;
                Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top);
                linearLayout.startAnimation(myAnim);
                myAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        linearLayout.setVisibility(View.GONE);
                    }
                });
            }
        });

        // Nearby has three paths. With coordinates already stored, it opens nearby at once. With
        // none stored and Method.allowPermitionExternalStorage set, it shows progress and waits
        // for a fix. With none stored and the flag unset, it opens nearby without coordinates.
        relativeLayout_nearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Method.isNetworkAvailable(getActivity())) {
                    Method.category = true;
                    textView_title_select.setText(getResources().getString(R.string.nearby));
                    textView_trending.setTextColor(getResources().getColor(R.color.textView_register));
                    textView_nearby.setTextColor(getResources().getColor(R.color.toolbar));
                    relativeLayout_nearby.setBackgroundColor(getResources().getColor(R.color.white));
                    relativeLayout_trending.setBackgroundColor(getResources().getColor(R.color.app_background));
                    if (homeAdapter != null) {
                        homeAdapter.notifyDataSetChanged();
                    }
                    // Coordinates count as missing while stringLongitude is empty.
                    // onLocationChanged is what fills it.
                    if (Constant_Api.stringLongitude.equals("")) {
                        if (Method.allowPermitionExternalStorage) {
                            progressBar.setVisibility(View.VISIBLE);
                            // The result arrives later through onLocationChanged or
                            // onProviderDisabled, which hide the progress bar and open nearby.
                            getLocation();
                        } else {
                            SubCategoryFragment subCategoryFragment = new SubCategoryFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("categoryId", "");
                            bundle.putString("type", "nearby");
                            subCategoryFragment.setArguments(bundle);
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.replace(R.id.frameLayout_home_fragment, subCategoryFragment, "subcategory").commit();
                        }
                    } else {
                        SubCategoryFragment subCategoryFragment = new SubCategoryFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("categoryId", "");
                        bundle.putString("type", "nearby");
                        subCategoryFragment.setArguments(bundle);
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.frameLayout_home_fragment, subCategoryFragment, "subcategory").commit();
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                }
                isTrue = true;
                Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top);
                linearLayout.startAnimation(myAnim);
                myAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        linearLayout.setVisibility(View.GONE);
                    }
                });
            }
        });

        // Categories are fetched only if a network is available when the view is created.
        // Otherwise a toast is shown, and nothing here retries, so the list stays empty.
        if (Method.isNetworkAvailable(getActivity())) {
            category();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    /**
     * Sets the shared Method.onBackPress flag whenever this fragment becomes the visible page.
     * Nothing in this class clears it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Method.onBackPress = true;
        }
    }

    /**
     * A location request still waiting for its fix ends with the view it would fill.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Registers for network-provider updates at most every 5000 ms or after 5 m of movement, with
     * this fragment as the listener. A SecurityException, which is thrown when location permission
     * is missing, hides the progress bar and asks the user to allow location.
     */
    public void getLocation() {
        try {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 5, this);
        } catch (SecurityException e) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getResources().getString(R.string.please_allowlocation), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Clears the list, shows progress and starts an asynchronous GET on Constant_Api.category. The
     * list, the adapter and the default trending content are all set up in the success callback.
     */
    public void category() {
        categoryLists.clear();
        progressBar.setVisibility(View.VISIBLE);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get(Constant_Api.category, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                Log.d("Response", new String(responseBody));
                String response = new String(responseBody);
                // The user may have left this screen while the download ran.
                if (getView() == null) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Expects a top-level object holding an EVENT_APP array whose elements have
                    // cid, category_name and category_image. A missing key throws JSONException,
                    // which stops parsing partway. In that case the list keeps the items read so
                    // far and the catch hides the progress bar.
                    JSONArray jsonArray = jsonObject.getJSONArray("EVENT_APP");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject c = jsonArray.getJSONObject(i);

                        String cid = c.getString("cid");
                        String category_name = c.getString("category_name");
                        String category_image = c.getString("category_image");

                        categoryLists.add(new CategoryList(cid, category_name, category_image));
                    }
                    Log.d("information", "hiiii");
                    // A new adapter is built on every successful load. Only from this point is
                    // homeAdapter non-null.
                    homeAdapter = new HomeAdapter(getActivity(), categoryLists);
                    recyclerView.setAdapter(homeAdapter);
                    // Opens trending as the default content once categories are loaded, matching
                    // the initial title.
                    SubCategoryFragment subCategoryFragment = new SubCategoryFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("categoryId", "");
                    bundle.putString("type", "trending");
                    subCategoryFragment.setArguments(bundle);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.frameLayout_home_fragment, subCategoryFragment, "subcategory").commitAllowingStateLoss();
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only the progress bar is hidden. The list stays empty and no message
                // is shown.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Unregisters first so that only one fix is used. It then stores the coordinates as strings in
     * static Constant_Api fields, which later nearby taps reuse without asking again, and opens
     * nearby. For example, a latitude of 12.5 is stored as "12.5".
     */
    @Override
    public void onLocationChanged(Location location) {
        locationManager.removeUpdates(this);
        Constant_Api.stringLatitude = String.valueOf(location.getLatitude());
        Constant_Api.stringLongitude = String.valueOf(location.getLongitude());

        progressBar.setVisibility(View.GONE);
        SubCategoryFragment subCategoryFragment = new SubCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("categoryId", "");
        bundle.putString("type", "nearby");
        subCategoryFragment.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frameLayout_home_fragment, subCategoryFragment, "subcategory").commitAllowingStateLoss();

        Log.d("stringLatitude", Constant_Api.stringLatitude);
        Log.d("stringLongitude", Constant_Api.stringLongitude);
    }

    /**
     * Any status change unregisters the listener. This ends the wait without opening nearby, and
     * hides the progress bar.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        progressBar.setVisibility(View.GONE);
        locationManager.removeUpdates(this);
    }

    /**
     * Hides progress and unregisters, so no fix arrives afterwards and no content is loaded from
     * here.
     */
    @Override
    public void onProviderEnabled(String s) {
        progressBar.setVisibility(View.GONE);
        locationManager.removeUpdates(this);
    }

    /**
     * Runs when the network provider is off. It hides progress, asks the user to turn on location
     * and opens nearby without coordinates. The listener stays registered.
     */
    @Override
    public void onProviderDisabled(String s) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getActivity(), getResources().getString(R.string.please_location), Toast.LENGTH_SHORT).show();

        SubCategoryFragment subCategoryFragment = new SubCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("categoryId", "");
        bundle.putString("type", "nearby");
        subCategoryFragment.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frameLayout_home_fragment, subCategoryFragment, "subcategory").commitAllowingStateLoss();
    }
}
