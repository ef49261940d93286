/*
 * Shows the signed-in user's name and avatar and routes taps to the favourite, my-event,
 * recent-view, profile and login screens. onCreateView fills the name from stored preferences and,
 * when signed in and online, calls userImage, which fetches the profile over HTTP and saves the
 * image URL under method.userImage. onResume reads that saved URL back into the avatar, so a
 * fetched image is also shown when the fragment is later resumed. All of these paths read the same
 * preference store through the Method instance created in onCreateView.
 */
package com.pelvitor.eventapp.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.pelvitor.eventapp.Activity.FavouriteEvent;
import com.pelvitor.eventapp.Activity.Login;
import com.pelvitor.eventapp.Activity.MainActivity;
import com.pelvitor.eventapp.Activity.MyEvent;
import com.pelvitor.eventapp.Activity.Profile;
import com.pelvitor.eventapp.Activity.RecentEvent;
import com.pelvitor.eventapp.R;
import com.pelvitor.eventapp.Util.Constant_Api;
import com.pelvitor.eventapp.Util.Method;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {
    /**
     * Created in onCreateView and used by every listener and by onResume, so none of them may run
     * before the view is built.
     */
    private Method method;
    private TextView textView_userName;
    private ProgressBar progressBar;
    private CircleImageView circleImageView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view to the container itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.profile_fragment, container, false);

        method = new Method(getActivity());

        progressBar = view.findViewById(R.id.progressbar_profile_fragment);
        LinearLayout linearLayout_Fav = view.findViewById(R.id.linearLayout_fav_profile_fragment);
        LinearLayout linearLayout_myEvent = view.findViewById(R.id.linearLayout_myEvent_profile_fragment);
        LinearLayout linearLayout_recentView = view.findViewById(R.id.linearLayout_recentViewEvent_profile_fragment);
        LinearLayout linearLayout_createEvent = view.findViewById(R.id.linearLayout_createEvent_profile_fragment);
        textView_userName = view.findViewById(R.id.textView_userName_profile_fragment);
        TextView textView_viewProfile = view.findViewById(R.id.textView_viewProfile_profile_fragment);
        circleImageView = view.findViewById(R.id.imageView_profile_fragment);

        // Hidden at start; userImage alone shows it, for the length of its request.
        progressBar.setVisibility(View.GONE);

        // A signed-out or offline user skips the fetch, so the name and avatar keep whatever the
        // layout defines.
        if (method.pref.getBoolean(method.pref_login, false)) {
            if (Method.isNetworkAvailable(getActivity())) {
                // When no name is stored, the app name string is shown instead.
                textView_userName.setText(method.pref.getString(method.userName, getResources().getString(R.string.app_name)));
                // May be null if no profile id was stored, in which case the literal text null is
                // appended to the profile URL in userImage.
                String id = method.pref.getString(method.profileId, null);
                userImage(id);
            }
        }

        linearLayout_Fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), FavouriteEvent.class));
            }
        });

        linearLayout_myEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login flag is read at tap time, not at view creation, so signing in later
                // takes effect without rebuilding the view.
                if (method.pref.getBoolean(method.pref_login, false)) {
                    String id = method.pref.getString(method.profileId, null);
                    startActivity(new Intent(getActivity(), MyEvent.class).putExtra("user_id", id));
                } else {
                    // The static flag is set before Login starts so that it is already set when
                    // the Login screen runs.
                    Method.loginBack = true;
                    startActivity(new Intent(getActivity(), Login.class));
                }
            }
        });

        linearLayout_recentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), RecentEvent.class));
            }
        });

        linearLayout_createEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the pager held statically by MainActivity to page index 1 instead of
                // starting a new screen.
                MainActivity.viewPager.setCurrentItem(1);
            }
        });

        textView_viewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (method.pref.getBoolean(method.pref_login, false)) {
                    startActivity(new Intent(getActivity(), Profile.class));
                } else {
                    Method.loginBack = true;
                    startActivity(new Intent(getActivity(), Login.class));
                }
            }
        });

        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only the visible case sets the shared static flag; becoming hidden leaves it unchanged.
        if (isVisibleToUser) {
            Method.onBackPress = true;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Guards against running before onCreateView has assigned the views; method is assigned in
        // that same call.
        if (textView_userName != null && circleImageView != null) {
            if (method.pref.getBoolean(method.pref_login, false)) {
                textView_userName.setText(method.pref.getString(method.userName, getResources().getString(R.string.app_name)));
                // Reads the URL that userImage saved, falling back to the same non-empty value "a"
                // that userImage uses.
                String imgId = method.pref.getString(method.userImage, "a");
                Picasso.get().load(imgId).placeholder(R.drawable.user_profile).into(circleImageView);
            }
        }
    }

    /**
     * Fetches the profile for id, stores the last user_image found in the response, and loads it
     * into the avatar.
     */
    public void userImage(String id) {
        progressBar.setVisibility(View.VISIBLE);

        // The id is appended directly to the base profile URL, with no encoding.
        String urlProfile = Constant_Api.profile + id;

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(urlProfile, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.d("Response", new String(response));
                String res = new String(response);
                try {
                    // Starts non-empty so an empty EVENT_APP array still stores and loads a value;
                    // Picasso rejects an empty path with an exception.
                    String imgpro = "a";
                    JSONObject mainJson = new JSONObject(res);
                    JSONArray jsonArray = mainJson.getJSONArray("EVENT_APP");
                    // Each element overwrites imgpro, so the last entry wins: with two entries the
                    // second one's user_image is kept.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        imgpro = object.getString("user_image");
                        // An empty user_image from the server is replaced here for the same reason
                        // as the initial value.
                        if (imgpro.equals("")) {
                            imgpro = "a";
                        }
                    }
                    // Saved before loading so onResume can show the same image later without a new
                    // request.
                    method.editor.putString(method.userImage, imgpro);
                    method.editor.commit();
                    Picasso.get().load(imgpro).placeholder(R.drawable.user_profile).into(circleImageView);
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On failure the saved image URL is left unchanged and only the spinner is hidden.
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
