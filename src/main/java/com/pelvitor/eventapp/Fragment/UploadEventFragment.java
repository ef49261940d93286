/*
 * Collects the details of a new event in a form and posts them, with a banner image and a logo
 * image, to the event upload endpoint. Text fields are read only at submit time. The date range,
 * time range, coordinates, picked images and category are gathered earlier by pickers, dialogs,
 * the map screen and the category spinner, and are kept in fields until submit_event checks them
 * in a fixed order. The category list is fetched once when the view is built, and a placeholder
 * entry is put in front of it so spinner positions match list indexes. The saved login flag
 * decides whether the form or a login prompt is shown, and it is checked again on every resume; a
 * successful upload clears the collected state so the next event starts empty.
 */
package com.pelvitor.eventapp.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.borax12.materialdaterangepicker.time.TimePickerDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nguyenhoanglam.imagepicker.activity.ImagePicker;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.squareup.picasso.Picasso;
import com.pelvitor.eventapp.Activity.LocationApp;
import com.pelvitor.eventapp.Activity.Login;
import com.pelvitor.eventapp.Item.CategoryList;
import com.pelvitor.eventapp.R;
import com.pelvitor.eventapp.Util.Constant_Api;
import com.pelvitor.eventapp.Util.Method;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the spinner listener itself, so category choices are written straight into
 * categoryId.
 */
public class UploadEventFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    private Spinner spinner;
    /**
     * Holds the event form and is visible only while the saved login flag is true.
     */
    private LinearLayout linearLayout_login;
    private ProgressBar progressBar;
    /**
     * Login prompt shown in place of the form when the saved login flag is false.
     */
    private RelativeLayout relativeLayout_login;
    private EditText editText_title,editText_email,editText_phoneNo,editText_website,
            editText_description,editText_address;
    private TextView textView_date,textView_time,textView_select_date,textView_select_time;
    /**
     * Set either by the manual coordinate dialog or, on resume, from the map selection. Null until
     * then, and set to empty strings after a successful upload.
     */
    private String latitude,longitude;
    /**
     * Stored in month/day/year order for the request, while the date label shows day/month/year.
     */
    private String dateStarting,dateEnding;
    /**
     * Twelve-hour strings built by timeFormat, for example 1:05 PM.
     */
    private String startTime,endTime;
    private Method method;
    private TextView textView_location;
    /**
     * After the category download succeeds, index 0 holds a placeholder with an empty id, so list
     * indexes line up with spinner positions.
     */
    private List<CategoryList> categoryArrayList;
    /**
     * Empty for the placeholder entry, which submit_event treats as no category chosen; null if no
     * selection has been reported yet.
     */
    private String categoryId;

    private ImageView imageView_banner;
    /**
     * Replaced by each picker result. Only the first image is used for both preview and upload,
     * and an empty list means no banner has been chosen.
     */
    private ArrayList<Image> galleryImages_banner;
    private ImageView imageView_logo;
    private ArrayList<Image> galleryImages_logo;
    /**
     * One request code serves both the banner and the logo pick; is_banner tells them apart.
     */
    private int REQUEST_GALLERY_PICKER=1;
    /**
     * Set just before the picker opens and read in onActivityResult to choose which list and which
     * preview receive the result.
     */
    private boolean is_banner=false;
    private InputMethodManager imm;

    /**
     * Inflates the form, binds the views, wires every click handler and decides which of the form
     * or the login prompt to show. The category download starts only when a network is available;
     * otherwise a toast is shown and the spinner stays empty.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.event_fragment, container, false);
        method=new Method(getActivity());
        // Kept for submit_event, which hides the keyboard from each field's window before
        // uploading.
        imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        categoryArrayList=new ArrayList<>();
        galleryImages_banner=new ArrayList<>();
        galleryImages_logo=new ArrayList<>();

        progressBar=view.findViewById(R.id.progressbar_upload_fragment);
        // The progress bar stays hidden until eventUpload starts a request.
        progressBar.setVisibility(View.GONE);
        linearLayout_login=view.findViewById(R.id.linearLayout_event_fragment);
        linearLayout_login.setVisibility(View.GONE);
        relativeLayout_login=view.findViewById(R.id.relativeLayout_event_fragment);

        editText_title=view.findViewById(R.id.editText_eventTitle_upload_fragment);
        editText_email=view.findViewById(R.id.editText_eventEmail_upload_fragment);
        editText_phoneNo=view.findViewById(R.id.editText_eventPhone_upload_fragment);
        editText_website=view.findViewById(R.id.editText_eventWebsite_upload_fragment);
        editText_description=view.findViewById(R.id.editText_description_upload_fragment);
        editText_address=view.findViewById(R.id.editText_address_upload_fragment);
        textView_location=view.findViewById(R.id.textView_location_event_fragment);
        textView_date=view.findViewById(R.id.textView_date_event_fragment);
        textView_time=view.findViewById(R.id.textView_time_event_fragment);
        textView_select_date=view.findViewById(R.id.textView_select_date_event_fragment);
        textView_select_time=view.findViewById(R.id.textView_select_time_event_fragment);
        ImageView imageView_date = view.findViewById(R.id.imageView_date_event_fragment);
        ImageView imageView_time = view.findViewById(R.id.imageView_time_event_fragment);
        ImageView imageView = view.findViewById(R.id.imageView_location_upload_fragment);
        imageView_banner=view.findViewById(R.id.imageView_banner_upload_fragment);
        imageView_logo=view.findViewById(R.id.imageView_logo_upload_fragment);
        LinearLayout linearLayout_banner = view.findViewById(R.id.linearLayout_banner_event_fragment);
        LinearLayout linearLayout_logo = view.findViewById(R.id.linearLayout_logo_event_fragment);
        Button button_upload = view.findViewById(R.id.button_upload_fragment);
        Button button_login = view.findViewById(R.id.button_login_event_fragment);
        spinner = view.findViewById(R.id.spinner_event_fragment);

        // Same login check as onResume: logged in shows the form, logged out shows the login
        // prompt.
        if(method.pref.getBoolean(method.pref_login,false)){
            linearLayout_login.setVisibility(View.VISIBLE);
            relativeLayout_login.setVisibility(View.GONE);
        }else{
            linearLayout_login.setVisibility(View.GONE);
            relativeLayout_login.setVisibility(View.VISIBLE);
        }

        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the shared Method.loginBack flag before opening the login screen, just as
                // submit_event does when the user is not logged in.
                Method.loginBack=true;
                startActivity(new Intent(getActivity(),Login.class));
            }
        });

        spinner.setOnItemSelectedListener(this);
        progressBar.setVisibility(View.GONE);
        // Opens a range picker that starts on today and returns both ends of the range in one
        // callback.
        imageView_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar now = Calendar.getInstance();
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year_start, int monthOfYear_start, int dayOfMonth_start, int year_end, int monthOfYear_end, int dayOfMonth_end) {
                        String starting_month,starting_day;
                        // Picker months are zero-based, so 1 is added. Values below 10 get a
                        // leading zero, so month index 2 with day 5 gives "03" and "05".
                        int month_start = monthOfYear_start+1;
                        if(month_start<10){
                            starting_month = "0"+String.valueOf(month_start);
                        }else{
                            starting_month = String.valueOf(month_start);
                        }
                        if(dayOfMonth_start<10){
                            starting_day = "0"+String.valueOf(dayOfMonth_start);
                        }else{
                            starting_day = String.valueOf(dayOfMonth_start);
                        }

                        String ending_month,ending_day;
                        int month_end = monthOfYear_end+1;
                        if(month_end<10){
                            ending_month = "0"+String.valueOf(month_end);
                        }else{
                            ending_month = String.valueOf(month_end);
                        }
                        if(dayOfMonth_end<10){
                            ending_day = "0"+String.valueOf(dayOfMonth_end);
                        }else{
                            ending_day = String.valueOf(dayOfMonth_end);
                        }

                        // With those values the stored start string is "03/05/" followed by the
                        // year, while the label below shows "05/03/" followed by the year, with
                        // the localized word for "to" between the two dates.
                        dateStarting = starting_month+"/"+starting_day+"/"+String.valueOf(year_start);
                        dateEnding = ending_month+"/"+ending_day+"/"+String.valueOf(year_end);

                        textView_select_date.setText(starting_day+"/"+starting_month+"/"+String.valueOf(year_start)+" "+getResources().getString(R.string.to)+" "+ending_day+"/"+ending_month+"/"+String.valueOf(year_end));
                        // Turning the label red marks the date as set; submit_event restores the
                        // default colour just before uploading.
                        textView_date.setTextColor(getResources().getColor(R.color.red));
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH) );
                datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });

        imageView_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar now = Calendar.getInstance();

                // The range picker opens at the current hour and minute and returns the start and
                // end times in one callback.
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay_start, int minuteOfHour_start, int hourOfDay_end, int minuteOfHour_end) {
                        String hour_start,minute_start,hour_end,minute_end;

                        // Each hour and minute is zero-padded to two digits, so hour 9 becomes
                        // "09" and minute 5 becomes "05". timeFormat relies on the padded "00" to
                        // recognise midnight.
                        if(hourOfDay_start < 10){
                            hour_start = "0"+hourOfDay_start;
                        }else{
                            hour_start = ""+hourOfDay_start;
                        }

                        if(minuteOfHour_start < 10){
                            minute_start = "0"+minuteOfHour_start;
                        }else{
                            minute_start = ""+minuteOfHour_start;
                        }

                        if(hourOfDay_end < 10){
                            hour_end = "0"+hourOfDay_end;
                        }else{
                            hour_end = ""+hourOfDay_end;
                        }

                        if(minuteOfHour_end < 10){
                            minute_end = "0"+minuteOfHour_end;
                        }else{
                            minute_end = ""+minuteOfHour_end;
                        }

                        textView_time.setTextColor(getResources().getColor(R.color.red));
                        // timeFormat fills startTime and endTime and writes the time label.
                        timeFormat(hour_start,minute_start,hour_end,minute_end);
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false);
                timePickerDialog.show(getActivity().getFragmentManager(), "Timepickerdialog");
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                latlong_type();
            }
        });

        // is_banner must be set before the picker opens, because the result arrives later in
        // onActivityResult under the same request code for both images.
        linearLayout_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                is_banner=true;
                chooseGalleryImage();
            }
        });

        // Clearing is_banner routes the coming picker result to the logo list and preview.
        linearLayout_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                is_banner=false;
                chooseGalleryImage();
            }
        });

        button_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit_event();
            }
        });

        // Categories are requested only here, once per created view, and each new view starts with
        // a fresh empty list.
        if(Method.isNetworkAvailable(getActivity())) {
            categoryDropDown();
        }else{
            Toast.makeText(getActivity(),getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    /**
     * Reacts to changes in user visibility. When the page is hidden, error marks are cleared so
     * they are not still shown on return. The null check covers calls that arrive before
     * onCreateView has bound the fields.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Sets the shared back-press flag whenever this page becomes visible to the user.
            Method.onBackPress=true;
        }else {
            if(editText_title!=null) {
                editText_title.setError(null);
                editText_email.setError(null);
                editText_phoneNo.setError(null);
                editText_website.setError(null);
                editText_description.setError(null);
                editText_address.setError(null);
            }
        }
    }

    /**
     * The map button does not set latitude and longitude itself; they arrive here. The shared
     * Method.location_app flag is cleared first, so the coordinates in Constant_Api are copied
     * once each time the flag is set. The login check then runs again, so a login completed on
     * another screen brings up the form.
     */
    @Override
    public void onResume() {
        if(Method.location_app){
            Method.location_app=false;
            latitude= Constant_Api.select_Latitude;
            longitude= Constant_Api.select_Longitude;
        }
        // The layouts exist only after onCreateView, so resume calls before that skip the
        // visibility update.
        if(linearLayout_login!=null && relativeLayout_login!=null) {
            if (method.pref.getBoolean(method.pref_login, false)) {
                linearLayout_login.setVisibility(View.VISIBLE);
                relativeLayout_login.setVisibility(View.GONE);
            } else {
                linearLayout_login.setVisibility(View.GONE);
                relativeLayout_login.setVisibility(View.VISIBLE);
            }
        }
        super.onResume();
    }

    /**
     * An empty string does not match the email pattern, so an empty email also fails here.
     */
    private boolean isValidMail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
    /**
     * Acts only on a successful result from the gallery picker that carries data. A cancelled pick
     * leaves the earlier selection and its preview unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_GALLERY_PICKER && resultCode == Activity.RESULT_OK && intent != null) {
            if(is_banner) {
                // is_banner is cleared after use; the logo path sets it to false again before
                // opening the picker.
                is_banner=false;
                galleryImages_banner = intent.getParcelableArrayListExtra("selectedImages");
                // Only the first picked image is previewed, which matches the limit of one set in
                // chooseGalleryImage; it is loaded from its file path.
                Uri imageUri = Uri.fromFile(new File(galleryImages_banner.get(0).getPath()));
                Picasso.get().load(imageUri).into(imageView_banner);
            }else{
                galleryImages_logo = intent.getParcelableArrayListExtra("selectedImages");
                Uri imageUri = Uri.fromFile(new File(galleryImages_logo.get(0).getPath()));
                Picasso.get().load(imageUri).into(imageView_logo);
            }
        }
    }
    /**
     * Opens the picker in folder mode with a limit of one image and no camera. The result comes
     * back to this fragment's onActivityResult under REQUEST_GALLERY_PICKER.
     */
    public void chooseGalleryImage() {
        ImagePicker.create(UploadEventFragment.this)
                .folderMode(true)
                .folderTitle("Folder")
                .imageTitle("Tap to select")
                .multi()
                .limit(1)
                .showCamera(false)
                .imageDirectory("Camera")
                .start(REQUEST_GALLERY_PICKER);
    }

    /**
     * Position i indexes categoryArrayList directly, because the placeholder sits at index 0 of
     * both the list and the adapter. Choosing the placeholder stores its empty id and tints the
     * shown text with the hint colour, while a real category uses the toolbar colour.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if(i==0){
            ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.event_add_hint));
            categoryId=categoryArrayList.get(i).getCid();
        }else{
            ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.toolbar));
            categoryId=categoryArrayList.get(i).getCid();
        }
    }

    /**
     * Nothing to do; categoryId keeps its last value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Checks the form in a fixed order and stops at the first failure: title, email, phone,
     * website, latitude, longitude, start date, start time, end date, end time, description,
     * address, banner, logo, category, then login and network. Failing text fields get focus and
     * an error mark, and missing picker or dialog values are reported with a toast.
     */
    private void submit_event() {
        String title=editText_title.getText().toString();
        String email=editText_email.getText().toString();
        String phone=editText_phoneNo.getText().toString();
        String website=editText_website.getText().toString();
        String description=editText_description.getText().toString();
        String address=editText_address.getText().toString();

        // Old error marks are cleared first so that only the current failure is shown.
        editText_title.setError(null);
        editText_email.setError(null);
        editText_phoneNo.setError(null);
        editText_website.setError(null);
        editText_description.setError(null);
        editText_address.setError(null);
        // Text is not trimmed, so a field that holds only spaces passes.
        if(!title.isEmpty() && !title.equals("")) {
            if (isValidMail(email) && !email.isEmpty()) {
                if (!phone.isEmpty() && !phone.equals("")) {
                    if (!website.isEmpty() && !website.equals("")) {
                        // Location, date and time values are null until chosen and empty after a
                        // successful upload; both count as missing.
                        if (latitude!=null &&!latitude.isEmpty() && !latitude.equals("")) {
                            if (longitude!=null &&!longitude.isEmpty() && !longitude.equals("")) {
                                if (dateStarting!=null &&!dateStarting.isEmpty() && !dateStarting.equals("")) {
                                    if (startTime!=null &&!startTime.isEmpty() && !startTime.equals("")) {
                                        if (dateEnding!=null &&!dateEnding.isEmpty() && !dateEnding.equals("")) {
                                            if (endTime!=null &&!endTime.isEmpty() && !endTime.equals("")) {
                                                if (!description.isEmpty() && !description.equals("")) {
                                                    if (!address.isEmpty() && !address.equals("")) {
                                                        // The banner is checked before the logo, so when
                                                        // both are missing only the banner message appears.
                                                        if(galleryImages_banner.size()==0){
                                                            Toast.makeText(getActivity(),getResources().getString(R.string.please_select_banner), Toast.LENGTH_SHORT).show();
                                                        }else if(galleryImages_logo.size()==0){
                                                            Toast.makeText(getActivity(),getResources().getString(R.string.please_select_logo), Toast.LENGTH_SHORT).show();
                                                        }else {
                                                            if (categoryId != null && !categoryId.equals("") && !categoryId.isEmpty()) {
                                                                // Login is checked only after every value is valid.
                                                                // When the user is logged out, the login screen
                                                                // opens instead of the upload.
                                                                if(method.pref.getBoolean(method.pref_login,false)){
                                                                    // The stored profile id is sent as user_id; the
                                                                    // lookup returns null if no id was saved.
                                                                    String user_id=method.pref.getString(method.profileId,null);
                                                                    if(Method.isNetworkAvailable(getActivity())) {
                                                                        // Focus is cleared and the keyboard hidden for every
                                                                        // field, and the location, date and time labels
                                                                        // return to the default colour before the request
                                                                        // starts.
                                                                        editText_title.clearFocus();
                                                                        editText_email.clearFocus();
                                                                        editText_phoneNo.clearFocus();
                                                                        editText_website.clearFocus();
                                                                        editText_description.clearFocus();
                                                                        editText_address.clearFocus();
                                                                        imm.hideSoftInputFromWindow(editText_title.getWindowToken(), 0);
                                                                        imm.hideSoftInputFromWindow(editText_email.getWindowToken(), 0);
                                                                        imm.hideSoftInputFromWindow(editText_phoneNo.getWindowToken(), 0);
                                                                        imm.hideSoftInputFromWindow(editText_website.getWindowToken(), 0);
                                                                        imm.hideSoftInputFromWindow(editText_description.getWindowToken(), 0);
                                                                        imm.hideSoftInputFromWindow(editText_address.getWindowToken(), 0);
                                                                        textView_location.setTextColor(getResources().getColor(R.color.textView_default_color));
                                                                        textView_date.setTextColor(getResources().getColor(R.color.textView_default_color));
                                                                        textView_time.setTextColor(getResources().getColor(R.color.textView_default_color));
                                                                        // Only the first image of each list is sent;
                                                                        // eventUpload receives the file paths and attaches
                                                                        // the files itself.
                                                                        eventUpload(user_id, categoryId, title, description, email, phone, website, address, latitude, longitude,
                                                                                dateStarting, startTime, dateEnding, endTime,galleryImages_logo.get(0).getPath(),galleryImages_banner.get(0).getPath());
                                                                    }else{
                                                                        Toast.makeText(getActivity(),getResources().getString(R.string.internet_connection),Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }else{
                                                                    Method.loginBack=true;
                                                                    startActivity(new Intent(getActivity(),Login.class));
                                                                }
                                                            } else {
                                                                Toast.makeText(getActivity(),getResources().getString(R.string.please_select_category), Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    } else {
                                                        editText_address.requestFocus();
                                                        editText_address.setError(getResources().getString(R.string.please_enter_address));
                                                    }
                                                } else {
                                                    editText_description.requestFocus();
                                                    editText_description.setError(getResources().getString(R.string.please_enter_description));
                                                }
                                            } else {
                                                Toast.makeText(getActivity(), getResources().getString(R.string.please_enter_time), Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.please_enter_date), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.please_enter_time), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.please_enter_date), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.please_enter_longitude), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.please_enter_latitude), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        editText_website.requestFocus();
                        editText_website.setError(getResources().getString(R.string.please_enter_website));
                    }
                } else {
                    editText_phoneNo.requestFocus();
                    editText_phoneNo.setError(getResources().getString(R.string.please_enter_phone));
                }
            } else {
                editText_email.requestFocus();
                editText_email.setError(getResources().getString(R.string.please_enter_email));
            }
        } else {
            editText_title.requestFocus();
            editText_title.setError(getResources().getString(R.string.please_enter_title));
        }
    }
    /**
     * Converts the zero-padded 24-hour start and end times into 12-hour strings, stores them in
     * startTime and endTime, and shows the range. Hours above 11 become PM, with 12 kept as 12 and
     * 13 to 23 mapped to 1 to 11, so "13" and "05" give "1:05 PM". Hours below 12 stay AM and keep
     * their padding, so "09" and "30" give "09:30 AM", while "00" becomes 12 AM.
     */
    @SuppressLint("SetTextI18n")
    public void timeFormat(String hourOfDay_start,String minute_start, String hourOfDay_end, String minute_end){
        int startHour=Integer.parseInt(hourOfDay_start);
        int endHour=Integer.parseInt(hourOfDay_end);

        String AM_PM_start = "AM",AM_PM_end = "AM",start_hour_12=null,end_hour_12=null;
        if(startHour>11){
            AM_PM_start="PM";
            if(startHour==12) {
                start_hour_12="12";
            }else if(startHour==13){
                start_hour_12="1";
            }else if(startHour==14){
                start_hour_12="2";
            }else if(startHour==15){
                start_hour_12="3";
            }else if(startHour==16){
                start_hour_12="4";
            }else if(startHour==17){
                start_hour_12="5";
            }else if(startHour==18){
                start_hour_12="6";
            }else if(startHour==19){
                start_hour_12="7";
            }else if(startHour==20){
                start_hour_12="8";
            }else if(startHour==21){
                start_hour_12="9";
            }else if(startHour==22){
                start_hour_12="10";
            }else if(startHour==23){
                start_hour_12="11";
            }else if(startHour==24){
                start_hour_12="12";
            }
        }else{
            // The midnight test compares the padded string, so it depends on the caller passing
            // "00" rather than "0".
            if(hourOfDay_start.equals("00")){
                start_hour_12="12";
            }else{
                start_hour_12=hourOfDay_start;
            }
        }

        // The end time goes through the same mapping; for example "23" and "45" give "11:45 PM".
        if(endHour>11){
            AM_PM_end="PM";
            if(endHour==12) {
                end_hour_12="12";
            }else if(endHour==13){
                end_hour_12="1";
            }else if(endHour==14){
                end_hour_12="2";
            }else if(endHour==15){
                end_hour_12="3";
            }else if(endHour==16){
                end_hour_12="4";
            }else if(endHour==17){
                end_hour_12="5";
            }else if(endHour==18){
                end_hour_12="6";
            }else if(endHour==19){
                end_hour_12="7";
            }else if(endHour==20){
                end_hour_12="8";
            }else if(endHour==21){
                end_hour_12="9";
            }else if(endHour==22){
                end_hour_12="10";
            }else if(endHour==23){
                end_hour_12="11";
            }else if(endHour==24){
                end_hour_12="12";
            }
        }else{
            if(hourOfDay_end.equals("00")){
                end_hour_12="12";
            }else{
                end_hour_12=hourOfDay_end;
            }
        }

        // submit_event checks these strings and sends them as event_start_time and event_end_time.
        startTime=start_hour_12 +":"+ minute_start +" "+AM_PM_start;
        endTime=end_hour_12 +":"+ minute_end +" "+AM_PM_end;

        textView_select_time.setText(startTime+" "+getResources().getString(R.string.to)+" "+endTime);
    }
    /**
     * Lets the user choose how to set the location: typing coordinates into a dialog, or opening
     * the map screen.
     */
    private void latlong_type(){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogbox_select_latlong_type);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Button button_manually = dialog.findViewById(R.id.button_manually_latlong_type);
        Button button_map = dialog.findViewById(R.id.button_map_latlong_type);
        button_manually.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                latlong();
                dialog.dismiss();
            }
        });
        button_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map screen opens only when the shared Method.allowPermitionExternalStorage
                // flag is true, with Method.map_type set to false first; otherwise a toast asks
                // for location permission.
                if(Method.allowPermitionExternalStorage){
                    Method.map_type=false;
                    startActivity(new Intent(getActivity(), LocationApp.class));
                    // The label turns red as soon as the map opens, before any coordinates arrive
                    // in onResume.
                    textView_location.setTextColor(getResources().getColor(R.color.red));
                }else{
                    Toast.makeText(getActivity(),getResources().getString(R.string.please_allowlocation), Toast.LENGTH_SHORT).show();
                }
                // The choice dialog is dismissed in both branches.
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Manual coordinate dialog, prefilled with the current values when they are set. The only
     * check is that both values are present; they are stored exactly as typed, without numeric
     * parsing.
     */
    private void latlong() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogbox_lat_long);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final EditText editText_latitude = dialog.findViewById(R.id.editText_latitude_dialogbox);
        final EditText editText_longitude = dialog.findViewById(R.id.editText_longitude_dialogbox);
        Button button = dialog.findViewById(R.id.button_dialogbox_lat_long);

        if(latitude!=null){
            editText_latitude.setText(latitude);
        }
        if(longitude!=null){
            editText_longitude.setText(longitude);
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These locals shadow the fields, so the fields are written through
                // UploadEventFragment.this.
                String latitude=editText_latitude.getText().toString();
                String longitude=editText_longitude.getText().toString();
                editText_latitude.setError(null);
                editText_longitude.setError(null);
                if(!latitude.isEmpty() && !latitude.equals("")){
                    if(!longitude.isEmpty() && !longitude.equals("")){
                        editText_latitude.setText(latitude);
                        editText_longitude.setText(longitude);
                        UploadEventFragment.this.latitude=latitude;
                        UploadEventFragment.this.longitude=longitude;
                        textView_location.setTextColor(getResources().getColor(R.color.red));
                        // The dialog stays open until both values are present.
                        dialog.dismiss();
                    }else{
                        editText_longitude.requestFocus();
                        editText_longitude.setError(getResources().getString(R.string.please_enter_longitude));
                    }
                }else{
                    editText_latitude.requestFocus();
                    editText_latitude.setError(getResources().getString(R.string.please_enter_latitude));
                }
            }
        });
        dialog.show();
    }
    /**
     * Downloads the categories and builds the spinner adapter from them. On failure nothing is
     * shown and the spinner gets no adapter, so categoryId stays null and submit_event asks for a
     * category.
     */
    public void categoryDropDown(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Constant_Api.category, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                Log.d("Response", new String(responseBody));
                // The user may have left this screen while the download ran.
                if (getView() == null) {
                    return;
                }

                String str_response = new String(responseBody);
                try {
                    JSONObject mainJson = new JSONObject(str_response);
                    JSONArray jsonArray = mainJson.getJSONArray("EVENT_APP");
                    JSONObject objJson;
                    // Each entry must have both cid and category_name. A missing key throws, which
                    // ends the loop and keeps the categories added so far.
                    for (int l = 0; l < jsonArray.length(); l++) {
                        objJson = jsonArray.getJSONObject(l);
                        String cid=objJson.getString("cid");
                        String category_name=objJson.getString("category_name");

                        categoryArrayList.add(new CategoryList(cid,category_name,""));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The placeholder is inserted after parsing, even when the JSON failed part way,
                // so whenever this handler gets past the view check the spinner offers it first,
                // and its empty cid means no category.
                categoryArrayList.add(0,new CategoryList("",getResources().getString(R.string.selected_category),""));
                List<String> spinnerArray =  new ArrayList<String>();
                // Names are copied in list order, so a spinner position and a list index refer to
                // the same category.
                for(int l=0; l<categoryArrayList.size(); l++){
                    spinnerArray.add(categoryArrayList.get(l).getCategory_name());
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, spinnerArray);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] errorResponse, Throwable e) {

            }
        });
    }
    /**
     * Sends every value as form data with the logo and banner attached as files, and shows the
     * progress bar until the server answers. The reply holds an EVENT_APP array whose entries
     * carry msg and success. Each msg is shown, and a success value of "1" clears the form for a
     * new event.
     */
    private void eventUpload(final String user_id, final String cat_id, final String event_title, final String event_description, final String event_email, final String event_phone,
                             final String event_website, final String event_address, final String map_latitude, final String map_longitude,
                             final String event_start_date, final String event_start_time, final String event_end_date, final String event_end_time, final String event_logo, final String event_banner){
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        params.put("cat_id", cat_id);
        params.put("event_title", event_title);
        params.put("event_description", event_description);
        params.put("event_email", event_email);
        params.put("event_phone", event_phone);
        params.put("event_website", event_website);
        params.put("event_address", event_address);
        params.put("event_map_latitude", map_latitude);
        params.put("event_map_longitude", map_longitude);
        // Dates are sent in month/day/year order and times as 12-hour strings, exactly as the
        // pickers built them.
        params.put("event_start_date", event_start_date);
        params.put("event_start_time", event_start_time);
        params.put("event_end_date", event_end_date);
        params.put("event_end_time", event_end_time);
        try {
            // If either file cannot be opened, the error is logged and the request is still sent.
            params.put("event_logo", new File(event_logo));
            params.put("event_banner", new File(event_banner));
        } catch (FileNotFoundException e) {
            Log.d("information_error",e.toString());
            e.printStackTrace();
        }

        // The progress bar is hidden again on every outcome: after the reply is parsed, on a JSON
        // error, and on failure.
        progressBar.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Constant_Api.upload_event, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Response", new String(responseBody));
                String str_response=new String(responseBody);
                try {
                    JSONObject mainJson = new JSONObject(str_response);
                    JSONArray jsonArray = mainJson.getJSONArray("EVENT_APP");
                    JSONObject objJson;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        objJson = jsonArray.getJSONObject(i);
                        String msg=objJson.getString("msg");
                        String success=objJson.getString("success");
                        if(success.equals("1")){
                            Toast.makeText(getActivity(),msg, Toast.LENGTH_SHORT).show();
                            // Clearing sets the stored location, date and time to empty strings,
                            // which submit_event rejects, so each must be chosen again. categoryId
                            // and the spinner selection are left as they were.
                            editText_title.setText("");
                            editText_email.setText("");
                            editText_phoneNo.setText("");
                            editText_website.setText("");
                            editText_description.setText("");
                            editText_address.setText("");
                            textView_select_date.setText("");
                            textView_select_time.setText("");
                            Picasso.get().load(R.drawable.placeholder_logo).into(imageView_banner);
                            Picasso.get().load(R.drawable.placeholder_logo).into(imageView_logo);
                            galleryImages_banner.clear();
                            galleryImages_logo.clear();
                            latitude="";
                            longitude="";
                            dateStarting="";
                            dateEnding="";
                            startTime="";
                            endTime="";
                        }else{
                            // success is compared as the string "1". Any other value shows the
                            // server message and keeps every entered value.
                            Toast.makeText(getActivity(),msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or server errors only hide the progress bar; no message is shown and the
                // form keeps its values.
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
