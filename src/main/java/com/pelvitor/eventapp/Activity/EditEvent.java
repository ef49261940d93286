/*
 * Lets a signed-in user edit one of their events. onCreate fills the form from the entry at
 * position in the shared Constant_Api.eventDetail_Lists and parses its stored date and time
 * strings back into numbers that seed the range pickers. It also starts the category download that
 * fills the spinner. The pickers, location dialogs, image picker and onResume update fields and
 * selection flags on this instance. submit_event checks the inputs in a fixed order, and
 * eventUpload posts the edited event; after success it opens EventDetail. Static flags on Method
 * and Constant_Api carry values between this screen, the login screen and the map screen.
 */
package com.pelvitor.eventapp.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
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

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * One activity plays several listener roles: the category spinner's selection callback and the
 * result handler for both range pickers. All of them write into the same fields that submit_event
 * later reads.
 */
public class EditEvent extends AppCompatActivity implements AdapterView.OnItemSelectedListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    public Toolbar toolbar;
    private Spinner spinner;
    /**
     * Filled by categoryDropDown in the same order as the spinner's name list, so a spinner
     * position is also an index into this list.
     */
    private List<CategoryList> categoryArrayList;
    private EditText editText_title, editText_email, editText_phoneNo, editText_website,
            editText_description, editText_address;
    private TextView textView_date, textView_time, textView_location, textView_select_date, textView_select_time;
    /**
     * latitude, longitude, the dates and the times are what submit_event validates and sends.
     * Dates use "MM/dd/yyyy" and times use "h:mm AM/PM". categoryId stays null until the spinner
     * reports a selection.
     */
    private String latitude, longitude, startTime, endTime, categoryId, dateStarting, dateEnding;

    private InputMethodManager imm;
    /**
     * Request code passed to the image picker and checked again in onActivityResult.
     */
    private int REQUEST_GALLERY_PICKER = 1;
    /**
     * Replaced by the picker's result list, so only element 0 is ever read.
     */
    private ArrayList<Image> galleryImages_banner, galleryImages_logo;
    /**
     * Start as the event's stored image URLs and become local file paths once a new image is
     * picked.
     */
    private String path_banner, path_logo;
    private ImageView imageView_banner, imageView_logo;
    /**
     * is_banner records which image the next picker result belongs to. The two *_select flags
     * decide whether eventUpload sends a file or an empty value for each image.
     */
    private boolean is_banner = false, is_banner_select = false, is_logo_select = false;

    private ProgressBar progressBar;

    /**
     * Initial values shown by the date and time range pickers. Months are zero-based, as in
     * Calendar, and hours are 0–23.
     */
    private int calenderHours_start, calenderMin_start, calenderYer_start, calenderDay_start,
            calenderMonth_start, calenderYer_end, calenderMonth_end, calenderDay_end, calenderHours_end, calenderMin_end;

    private Method method;
    /**
     * Index of the edited event in Constant_Api.eventDetail_Lists. It defaults to 0 when the
     * intent has no "position" extra.
     */
    private int position;

    /**
     * Wraps the base context so the Calligraphy library can apply its configured fonts to this
     * activity's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_event);
        Method.forceRTLIfSupported(getWindow(),EditEvent.this);

        method = new Method(EditEvent.this);

        // Every read of event data in this class goes through this index, so it must stay valid
        // for the list while the screen is open.
        position = getIntent().getIntExtra("position",0);

        toolbar = findViewById(R.id.toolbar_edit_event);
        toolbar.setTitle(getResources().getString(R.string.my_event));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the keyboard closed when the screen opens, even though the form starts with text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        categoryArrayList = new ArrayList<>();
        galleryImages_banner=new ArrayList<>();
        galleryImages_logo=new ArrayList<>();

        progressBar = findViewById(R.id.progressbar_edit_event);

        editText_title = findViewById(R.id.editText_eventTitle_edit_event);
        editText_email = findViewById(R.id.editText_eventEmail_edit_event);
        editText_phoneNo = findViewById(R.id.editText_eventPhone_edit_event);
        editText_website = findViewById(R.id.editText_eventWebsite_edit_event);
        editText_description = findViewById(R.id.editText_description_edit_event);
        editText_address = findViewById(R.id.editText_address_edit_event);

        textView_location = findViewById(R.id.textView_location_edit_event);
        textView_date = findViewById(R.id.textView_date_edit_event);
        textView_time = findViewById(R.id.textView_time_edit_event);
        textView_select_date = findViewById(R.id.textView_select_date_edit_event);
        textView_select_time = findViewById(R.id.textView_select_time_edit_event);

        ImageView imageView_date = findViewById(R.id.imageView_date_edit_event);
        ImageView imageView_time = findViewById(R.id.imageView_time_edit_event);
        ImageView imageView_location = findViewById(R.id.imageView_location_edit_event);
        imageView_banner = findViewById(R.id.imageView_banner_edit_event);
        imageView_logo = findViewById(R.id.imageView_logo_edit_event);

        LinearLayout linearLayout_banner = findViewById(R.id.linearLayout_banner_edit_event);
        LinearLayout linearLayout_logo = findViewById(R.id.linearLayout_logo_edit_event);

        Button button = findViewById(R.id.button_edit_event);
        spinner = findViewById(R.id.spinner_edit_event);

        editText_title.setText(Constant_Api.eventDetail_Lists.get(position).getEvent_title());
        editText_email.setText(Constant_Api.eventDetail_Lists.get(position).getEvent_email());
        editText_phoneNo.setText(Constant_Api.eventDetail_Lists.get(position).getEvent_phone());
        editText_website.setText(Constant_Api.eventDetail_Lists.get(position).getEvent_website());
        // The stored description is HTML, and it is shown as styled text. submit_event later sends
        // the plain text from getText().toString(), so any markup is not sent back.
        editText_description.setText(Html.fromHtml(Constant_Api.eventDetail_Lists.get(position).getEvent_description()));
        editText_address.setText(Constant_Api.eventDetail_Lists.get(position).getEvent_address());

        // Copied here so an event can be resubmitted without choosing a location again. onResume
        // and the manual dialog overwrite these values.
        latitude= Constant_Api.eventDetail_Lists.get(position).getEvent_map_latitude();
        longitude= Constant_Api.eventDetail_Lists.get(position).getEvent_map_longitude();

        // Pickers default to the current date and time. The blocks below replace these values when
        // the event has stored ones.
        Calendar now = Calendar.getInstance();
        calenderYer_start = now.get(Calendar.YEAR);
        calenderMonth_start = now.get(Calendar.MONTH);
        calenderDay_start = now.get(Calendar.DATE);

        calenderYer_end = now.get(Calendar.YEAR);
        calenderMonth_end = now.get(Calendar.MONTH);
        calenderDay_end = now.get(Calendar.DATE);

        calenderHours_start = now.get(Calendar.HOUR_OF_DAY);
        calenderMin_start = now.get(Calendar.MINUTE);

        calenderHours_end = now.get(Calendar.HOUR_OF_DAY);
        calenderMin_end = now.get(Calendar.MINUTE);

        // Both times must be non-empty; otherwise startTime and endTime stay null and submit_event
        // asks for a time.
        if(!Constant_Api.eventDetail_Lists.get(position).getEvent_start_time().equals("") &&
                !Constant_Api.eventDetail_Lists.get(position).getEvent_end_time().equals("")){

            String time = Constant_Api.eventDetail_Lists.get(position).getEvent_start_time() + " " +
                    getResources().getString(R.string.to) + " " + Constant_Api.eventDetail_Lists.get(position).getEvent_end_time();

            textView_select_time.setText(time);

            startTime = Constant_Api.eventDetail_Lists.get(position).getEvent_start_time();
            endTime = Constant_Api.eventDetail_Lists.get(position).getEvent_end_time();

            // times are stored as "h:mm am/pm", in either case
            String[] s_time = Constant_Api.eventDetail_Lists.get(position).getEvent_start_time().split(":");
            // Example: "7:30 PM" splits into ["7", "30 PM"], and then "30 PM" splits into ["30",
            // "PM"], so s_min[0] is the minute and s_min[1] is the am/pm marker.
            String[] s_min = s_time[1].split(" ");
            String[] e_time = Constant_Api.eventDetail_Lists.get(position).getEvent_end_time().split(":");
            String[] e_min = e_time[1].split(" ");

            // time_format("7", "PM") returns "19", so the time picker opens on 19:30.
            String s_time_format = time_format(s_time[0],s_min[1]);
            String e_time_format = time_format(e_time[0],e_min[1]);

            // This parsing assumes both stored times contain a colon and a space.
            calenderHours_start = Integer.parseInt(s_time_format);
            calenderMin_start = Integer.parseInt(s_min[0]);

            calenderHours_end = Integer.parseInt(e_time_format);
            calenderMin_end = Integer.parseInt(e_min[0]);
        }

        // Both dates must be non-empty; otherwise dateStarting and dateEnding stay null and
        // submit_event asks for a date.
        if(!Constant_Api.eventDetail_Lists.get(position).getEvent_start_date().equals("") &&
                !Constant_Api.eventDetail_Lists.get(position).getEvent_end_date().equals("")){

            // dates are stored as "dd, Mon yyyy"
            String[] s_date = Constant_Api.eventDetail_Lists.get(position).getEvent_start_date().split(",");
            // For "05, Mar yyyy" the split on "," leaves " Mar yyyy" with a leading space.
            // Splitting that on " " gives ["", "Mar", "yyyy"], which is why the month is at index
            // 1 and the year at index 2.
            String[] s_date_mont_day = s_date[1].split(" ");

            String[] e_date = Constant_Api.eventDetail_Lists.get(position).getEvent_end_date().split(",");
            String[] e_date_mont_day = e_date[1].split(" ");

            String s_month_day = s_date[0];
            // date_format_mont("Mar") returns "03".
            String s_mont = date_format_mont(s_date_mont_day[1]);
            String s_year = s_date_mont_day[2];

            String e_month_day = e_date[0];
            String e_mont = date_format_mont(e_date_mont_day[1]);
            String e_year = e_date_mont_day[2];

            // The label shows day/month/year, for example "05/03/yyyy", which matches what
            // onDateSet displays.
            String date = s_month_day + "/" + s_mont + "/" + s_year +
                    " "+ getResources().getString(R.string.to) + " " + e_month_day + "/" + e_mont + "/" + e_year;

            textView_select_date.setText(date);

            // The value that is sent uses month/day/year, for example "03/05/yyyy", which matches
            // what onDateSet stores.
            dateStarting = s_mont + "/" + s_month_day + "/" + s_year;
            dateEnding = e_mont + "/" + e_month_day + "/" + e_year;

            calenderYer_start = Integer.parseInt(s_year);
            // Subtracts one because the picker and Calendar count months from 0, so "03" seeds
            // month 2.
            calenderMonth_start = Integer.parseInt(s_mont) - 1;
            calenderDay_start = Integer.parseInt(s_month_day);

            calenderYer_end = Integer.parseInt(e_year);
            calenderMonth_end = Integer.parseInt(e_mont) - 1;
            calenderDay_end = Integer.parseInt(e_month_day);
        }

        // Shows the event's current banner and logo from their stored URLs until the user picks
        // replacements.
        Picasso.get()
                .load(Constant_Api.eventDetail_Lists.get(position).getEvent_banner())
                .into(imageView_banner);

        Picasso.get()
                .load(Constant_Api.eventDetail_Lists.get(position).getEvent_logo())
                .into(imageView_logo);

        // Non-empty paths satisfy the banner and logo checks in submit_event even when no new
        // image is picked. eventUpload then sends empty values for those images because the select
        // flags are still false.
        path_banner=Constant_Api.eventDetail_Lists.get(position).getEvent_banner();
        path_logo=Constant_Api.eventDetail_Lists.get(position).getEvent_logo();

        // Registered before categoryDropDown fills the adapter. The selections made there
        // therefore reach onItemSelected and set categoryId.
        spinner.setOnItemSelectedListener(this);

        progressBar.setVisibility(View.GONE);

        imageView_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the range picker on the stored or current start and end dates. The chosen
                // range arrives in onDateSet.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(EditEvent.this,
                        calenderYer_start, calenderMonth_start, calenderDay_start,
                        calenderYer_end, calenderMonth_end, calenderDay_end);

                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        imageView_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The false argument requests a 12-hour clock face. The chosen range arrives in
                // onTimeSet as 24-hour values.
                TimePickerDialog tpd = TimePickerDialog.newInstance(EditEvent.this,
                        calenderHours_start, calenderMin_start, false,
                        calenderHours_end, calenderMin_end);
                tpd.show(getFragmentManager(), "Timepickerdialog");
            }
        });

        imageView_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                latlong_type();
            }
        });

        linearLayout_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before opening the picker so onActivityResult stores the result as the
                // banner.
                is_banner=true;
                chooseGalleryImage();
            }
        });

        linearLayout_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so the next picker result is stored as the logo.
                is_banner=false;
                chooseGalleryImage();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit_event();
            }
        });

        // Without a connection the spinner stays empty, categoryId stays null, and the upload
        // would send a null category.
        if (Method.isNetworkAvailable(EditEvent.this)) {
            categoryDropDown();
        } else {
            Toast.makeText(EditEvent.this,
                    getResources().getString(R.string.internet_connection),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks up a location chosen on the map screen. It reads the shared coordinates only while
     * Method.location_app is set, and clears the flag so later resumes keep the current values.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(Method.location_app){
            Method.location_app=false;

            latitude=Constant_Api.select_Latitude;
            longitude=Constant_Api.select_Longitude;
        }
    }

    /**
     * Makes the toolbar's up arrow act the same as the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Matches against Android's built-in email pattern, which an empty string does not match.
     */
    private boolean isValidMail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
    /**
     * Stores the first selected image as either the banner or the logo, depending on is_banner,
     * and shows it right away from the local file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or a different request code leaves both images and their flags
        // unchanged.
        if (requestCode == REQUEST_GALLERY_PICKER && resultCode == RESULT_OK && data != null) {
            if(is_banner){

                is_banner=false;
                is_banner_select=true;
                // The picker is limited to one image, so element 0 is the only selection.
                galleryImages_banner = data.getParcelableArrayListExtra("selectedImages");
                path_banner = galleryImages_banner.get(0).getPath();

                Uri uri = Uri.fromFile(new File(galleryImages_banner.get(0).getPath()));
                Picasso.get().load(uri).into(imageView_banner);

            }else {
                // is_banner is already false in this branch, so there is nothing to reset.
                is_logo_select=true;
                galleryImages_logo = data.getParcelableArrayListExtra("selectedImages");
                path_logo = galleryImages_logo.get(0).getPath();

                Uri uri = Uri.fromFile(new File(galleryImages_logo.get(0).getPath()));
                Picasso.get().load(uri).into(imageView_logo);

            }
        }
    }

    /**
     * Opens a folder-based gallery picker without a camera option, limited to one image. The
     * result comes back through onActivityResult with REQUEST_GALLERY_PICKER.
     */
    public void chooseGalleryImage() {

        ImagePicker.create(this)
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
     * The parameter position shadows the field of the same name. Here it is the spinner index,
     * which maps directly into categoryArrayList because both were built in the same order.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
        ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.toolbar));
        // The category is chosen by index, so categoryArrayList and the adapter must stay in the
        // same order.
        categoryId = categoryArrayList.get(position).getCid();
    }
    /**
     * Nothing to do; categoryId keeps its last value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Reads the form, stops at the first invalid input and reports only that one, and calls
     * eventUpload only when every check passes, the user is logged in and a network is available.
     */
    private void submit_event(){

        String title=editText_title.getText().toString();
        String email=editText_email.getText().toString();
        String phone=editText_phoneNo.getText().toString();
        String website=editText_website.getText().toString();
        String description=editText_description.getText().toString();
        String address=editText_address.getText().toString();

        // Clears errors left over from an earlier attempt so only the current failure is marked.
        editText_title.setError(null);
        editText_email.setError(null);
        editText_phoneNo.setError(null);
        editText_website.setError(null);
        editText_description.setError(null);
        editText_address.setError(null);

        // The checks run in this order. Text fields get an inline error and focus, while values
        // without a text field (location, dates, times, images) are reported with a toast.
        if(title.isEmpty() || title.equals("")){
            editText_title.requestFocus();
            editText_title.setError(getResources().getString(R.string.please_enter_title));
        }else if(!isValidMail(email) || email.isEmpty()){
            editText_email.requestFocus();
            editText_email.setError(getResources().getString(R.string.please_enter_email));
        }else if(phone.isEmpty() || phone.equals("")){
            editText_phoneNo.requestFocus();
            editText_phoneNo.setError(getResources().getString(R.string.please_enter_phone));
        }else if(website.isEmpty() || website.equals("")){
            editText_website.requestFocus();
            editText_website.setError(getResources().getString(R.string.please_enter_website));
        }else if(latitude == null || latitude.isEmpty() || latitude.equals("")){
            Toast.makeText(EditEvent.this,
                    getResources().getString(R.string.please_enter_latitude),
                    Toast.LENGTH_SHORT).show();
        }else if(longitude == null || longitude.isEmpty() || longitude.equals("")){
            Toast.makeText(EditEvent.this,
                    getResources().getString(R.string.please_enter_longitude),
                    Toast.LENGTH_SHORT).show();
        }else if(dateStarting == null || dateStarting.isEmpty() || dateStarting.equals("")){
            Toast.makeText(EditEvent.this,
                    getResources().getString(R.string.please_enter_date),
                    Toast.LENGTH_SHORT).show();
        }else if(startTime == null || startTime.isEmpty() || startTime.equals("")){
            Toast.makeText(EditEvent.this,
                    getResources().getString(R.string.please_enter_time),
                    Toast.LENGTH_SHORT).show();
        }else if(dateEnding == null || dateEnding.isEmpty() || dateEnding.equals("")){
            Toast.makeText(EditEvent.this,
                    getResources().getString(R.string.please_enter_date),
                    Toast.LENGTH_SHORT).show();
        }else if(endTime == null || endTime.isEmpty() || endTime.equals("")){
            Toast.makeText(EditEvent.this,
                    getResources().getString(R.string.please_enter_time),
                    Toast.LENGTH_SHORT).show();
        }else if(description.isEmpty() || description.equals("")){
            editText_description.requestFocus();
            editText_description.setError(getResources().getString(R.string.please_enter_description));
        }else if(address.isEmpty() || address.equals("")){
            editText_address.requestFocus();
            editText_address.setError(getResources().getString(R.string.please_enter_address));
        }else if(path_banner.isEmpty() || path_banner.equals("")){
            Toast.makeText(EditEvent.this,
                    getResources().getString(R.string.please_select_banner),
                    Toast.LENGTH_SHORT).show();
        }else if(path_logo.isEmpty() || path_logo.equals("")){
            Toast.makeText(EditEvent.this,
                    getResources().getString(R.string.please_select_logo),
                    Toast.LENGTH_SHORT).show();
        }else{

            // Only a logged-in user can save. The stored profile id is sent as user_id.
            if(method.pref.getBoolean(method.pref_login, false)) {
                final String user_id=method.pref.getString(method.profileId, null);

                // Input is checked before connectivity, so the user gets field errors even while
                // offline.
                if(Method.isNetworkAvailable(EditEvent.this)){

                    // Clears focus and hides the keyboard on every field, because any one of them
                    // may have been the last one edited.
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

                    // Resets labels that were turned red when the location, date or time was
                    // changed, so they show the unchanged state after saving.
                    textView_location.setTextColor(getResources().getColor(R.color.textView_default_color));
                    textView_date.setTextColor(getResources().getColor(R.color.textView_default_color));
                    textView_time.setTextColor(getResources().getColor(R.color.textView_default_color));

                    // The event id comes from the shared list at position, so the server updates
                    // that event rather than creating a new one.
                    eventUpload(Constant_Api.eventDetail_Lists.get(position).getId(),user_id,categoryId,title,description,email,phone,website,
                            address,latitude,longitude,dateStarting,startTime,dateEnding,endTime,
                            path_logo,path_banner);

                }else{
                    Toast.makeText(EditEvent.this,
                            getResources().getString(R.string.internet_connection),
                            Toast.LENGTH_SHORT).show();
                }

            }else{
                // Sets the shared loginBack flag before opening Login, so that screen can tell it
                // was opened from here.
                Method.loginBack = true;
                Intent intent = new Intent(EditEvent.this, Login.class);
                startActivity(intent);
            }


        }
    }

    // converts a 12-hour value with "am"/"pm", in either case, into a 24-hour value
    public String time_format(String time, String am_pm){

        // Example: ("7", "pm") gives "19", ("12", "am") gives "00", ("12", "PM") gives "12", and
        // ("9", "am") gives "9". Leading zeros are dropped because the value is rebuilt from the
        // int.
        int t = Integer.parseInt(time);

        // Lower-casing accepts both "AM" written by timeFormat and lower-case stored values.
        switch (am_pm.toLowerCase()) {

            case "am":
                // In 12-hour time, 12 am is midnight, which is hour 0.
                if(t == 12){
                    time = "00";
                }else {
                    time = String.valueOf(t);
                }
                break;

            case "pm":
                // 12 pm is noon, which stays 12; every other pm hour gains 12.
                if(t == 12){
                    time = "12";
                }else {
                    int p = t + 12;
                    time = String.valueOf(p);
                }
                break;

            // Any other marker returns "", and the Integer.parseInt in onCreate cannot parse that.
            default:
                time = "";
                break;
        }
        return time;
    }

    /**
     * Maps a three-letter English month abbreviation to its two-digit number, for example "Sep" to
     * "09". The match is case-sensitive, so "sep" falls to the default.
     */
    public String date_format_mont(String month){

        // Matching uses String.equals, so the stored abbreviation must be capitalised exactly as
        // in these cases.
        switch (month) {

            case "Jan":
                month = "01";
                break;

            case "Feb":
                month = "02";
                break;

            case "Mar":
                month = "03";
                break;

            case "Apr":
                month = "04";
                break;

            case "May":
                month = "05";
                break;

            case "Jun":
                month = "06";
                break;

            case "Jul":
                month = "07";
                break;

            case "Aug":
                month = "08";
                break;

            case "Sep":
                month = "09";
                break;

            case "Oct":
                month = "10";
                break;

            case "Nov":
                month = "11";
                break;

            case "Dec":
                month = "12";
                break;

            // An unknown name returns "", and Integer.parseInt in onCreate cannot parse that.
            default:
                month = "";
                break;
        }
        return month;
    }

    // converts the picked 24-hour start and end times into "h:mm AM/PM" form
    @SuppressLint("SetTextI18n")
    public void timeFormat(String hours, String min, String hours_end, String min_end){

        // Parsed only to compare the hours; the string forms are still used when building the
        // output.
        int h=Integer.parseInt(hours);
        int h_e=Integer.parseInt(hours_end);

        String send_h=null;
        boolean is_pm=false;
        // Hours 12–23 are PM. 12 stays 12 and 13–23 become 1–11, so 19 gives "7" and the result is
        // "7:05 PM" for minute "05". onTimeSet hours stay within 0–23, so the 24 branch is not
        // reached from there.
        if (h>11) {
            if (h==12){
                send_h="12";
            }else if (h==13){
                send_h="1";
            }else if (h==14){
                send_h="2";
            }else if (h==15){
                send_h="3";
            }else if (h==16){
                send_h="4";
            }else if (h==17){
                send_h="5";
            }else if (h==18){
                send_h="6";
            }else if (h==19){
                send_h="7";
            }else if (h==20){
                send_h="8";
            }else if (h==21){
                send_h="9";
            }else if (h==22){
                send_h="10";
            }else if (h==23){
                send_h="11";
            }else if (h==24){
                send_h="12";
            }
            is_pm=true;
        } else {
            // Morning hours keep the zero-padded string from onTimeSet, so 9:05 gives "09:05 AM".
            // time_format can still parse this because parseInt accepts the leading zero.
            send_h=hours;

            // Midnight arrives as "00" and is shown as 12 AM.
            if(hours.equals("00")){
                send_h="12";
            }
        }

        String send_h_e=null;
        boolean is_pm_e=false;
        if (h_e>11) {
            if (h_e==12){
                send_h_e="12";
            }else if (h_e==13){
                send_h_e="1";
            }else if (h_e==14){
                send_h_e="2";
            }else if (h_e==15){
                send_h_e="3";
            }else if (h_e==16){
                send_h_e="4";
            }else if (h_e==17){
                send_h_e="5";
            }else if (h_e==18){
                send_h_e="6";
            }else if (h_e==19){
                send_h_e="7";
            }else if (h_e==20){
                send_h_e="8";
            }else if (h_e==21){
                send_h_e="9";
            }else if (h_e==22){
                send_h_e="10";
            }else if (h_e==23){
                send_h_e="11";
            }else if (h_e==24){
                send_h_e="12";
            }
            is_pm_e=true;
        } else {
            send_h_e=hours_end;

            if(hours_end.equals("00")){
                send_h_e="12";
            }
        }

        // The end time follows the same rules as the start time, so each gets its own AM/PM
        // marker.
        if (is_pm){
            startTime=send_h + ":" + min + " PM";
        } else {
            startTime=send_h + ":" + min + " AM";
        }

        if (is_pm_e){
            endTime=send_h_e + ":" + min_end + " PM";
        } else {
            endTime=send_h_e + ":" + min_end + " AM";
        }

        // Only the label and the two time fields change here; the picker's start and end seed
        // fields keep their old values.
        textView_select_time.setText(startTime + " "+ getResources().getString(R.string.to)+ " " + endTime);

    }


    /**
     * Asks how the location should be set: typed in by hand through latlong, or picked on the
     * LocationApp map screen, whose result onResume reads.
     */
    private void latlong_type() {
        final Dialog dialog = new Dialog(EditEvent.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogbox_select_latlong_type);
        // Widens the dialog to the screen width, since Dialog otherwise sizes its window to fit
        // the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        final Button button_manually = dialog.findViewById(R.id.button_manually_latlong_type);
        final Button button_map = dialog.findViewById(R.id.button_map_latlong_type);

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

                // Opens the map only when the shared permission flag is set; otherwise it shows a
                // toast. The dialog is dismissed either way.
                if(Method.allowPermitionExternalStorage){
                    Method.map_type = true;
                    startActivity(new Intent(EditEvent.this, LocationApp.class));

                    // Turns the label red to mark the location as changed. submit_event resets it
                    // after a successful check.
                    textView_location.setTextColor(getResources().getColor(R.color.red));

                }else {
                    Toast.makeText(EditEvent.this,
                            getResources().getString(R.string.please_allowlocation),
                            Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows a dialog for typing the latitude and longitude by hand. Its button stores both values
     * only when neither field is empty.
     */
    private void latlong() {
        final Dialog dialog = new Dialog(EditEvent.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogbox_lat_long);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        final EditText editText_latitude = dialog.findViewById(R.id.editText_latitude_dialogbox);
        final EditText editText_longitude = dialog.findViewById(R.id.editText_longitude_dialogbox);

        // Starts with the event's stored coordinates, then replaces them with the current ones,
        // which also reflect any earlier map or manual choice.
        editText_latitude.setText(Constant_Api.eventDetail_Lists.get(position).getEvent_map_latitude());
        editText_longitude.setText(Constant_Api.eventDetail_Lists.get(position).getEvent_map_longitude());

        if(latitude!=null){
            editText_latitude.setText(latitude);
        }
        if(longitude!=null){
            editText_longitude.setText(longitude);
        }

        Button button = dialog.findViewById(R.id.button_dialogbox_lat_long);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String lat = editText_latitude.getText().toString();
                String lon = editText_longitude.getText().toString();

                editText_latitude.setError(null);
                editText_longitude.setError(null);

                // The values are only checked for being non-empty; no number format or range is
                // enforced before they are sent.
                if(lat.isEmpty() || lat.equals("")){
                    editText_latitude.requestFocus();
                    editText_latitude.setError(getResources()
                            .getString(R.string.please_enter_latitude));
                }else if(lon.isEmpty() || lon.equals("")){
                    editText_longitude.requestFocus();
                    editText_longitude.setError(getResources()
                            .getString(R.string.please_enter_longitude));
                }else{
                    editText_latitude.setText(lat);
                    editText_longitude.setText(lon);
                    // These fields are what submit_event sends. Closing the dialog without the
                    // button leaves them unchanged.
                    latitude=lat;
                    longitude=lon;
                    dialog.dismiss();

                    textView_location.setTextColor(getResources().getColor(R.color.red));
                }

            }
        });

        dialog.show();
    }


    /**
     * Downloads the category list, fills categoryArrayList and the spinner, and preselects the
     * event's current category so categoryId starts with it.
     */
    public void categoryDropDown() {

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get(Constant_Api.category, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.d("Response", new String(bytes));
                String response = new String(bytes);
                try {
                    JSONObject mainJson = new JSONObject(response);
                    // Categories are read from the "EVENT_APP" array, and each entry needs "cid"
                    // and "category_name". A parse error keeps whatever entries were added before
                    // it.
                    JSONArray jsonArray = mainJson.getJSONArray("EVENT_APP");
                    for (int m = 0; m < jsonArray.length(); m++) {
                        JSONObject jsonObject_ = jsonArray.getJSONObject(m);
                        String cid = jsonObject_.getString("cid");
                        String category_name = jsonObject_.getString("category_name");

                        // Entries are appended to the existing list; it is not cleared first.
                        categoryArrayList.add(new CategoryList(cid, category_name,""));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The names are built in the same order as categoryArrayList, so each spinner
                // index matches a list index.
                List<String> list = new ArrayList<>();
                for (int i1 = 0; i1 < categoryArrayList.size(); i1++){
                    list.add(categoryArrayList.get(i1).getCategory_name());
                }

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(EditEvent.this,
                        android.R.layout.simple_spinner_item, list);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(dataAdapter);

                // Selects the entry whose cid equals the event's cat_id; if several match, the
                // last one wins. setSelection then causes onItemSelected to set categoryId. With
                // no match, the spinner's default first item supplies categoryId instead.
                for (int s=0; s<categoryArrayList.size(); s++){
                    if(Constant_Api.eventDetail_Lists.get(position).getCat_id()
                            .equals(categoryArrayList.get(s).getCid())){
                        spinner.setSelection(s);
                    }
                }
            }

            // On a failed request the spinner stays empty and categoryId stays null.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }

    /**
     * Builds a multipart request from the values passed in and posts it to the edit endpoint. It
     * uses is_logo_select and is_banner_select to decide whether each image is sent as a file.
     */
    public void eventUpload(String id,String user_id, String cid, String title, String description,
                                   String email, String phone, String website, String address,
                                   String latitude, String longitude, String date_start, String time_start,
                                   String date_end, String time_end, String event_logo, String event_banner) {
        RequestParams params = new RequestParams();
        // event_id names the existing event to update; the other keys carry the edited values as
        // given.
        params.put("event_id",id);
        params.put("user_id",user_id);
        params.put("cat_id",cid);
        params.put("event_title",title);
        params.put("event_description",description);
        params.put("event_email",email);
        params.put("event_phone",phone);
        params.put("event_website",website);
        params.put("event_address",address);
        params.put("event_map_latitude",latitude);
        params.put("event_map_longitude",longitude);
        params.put("event_start_date",date_start);
        params.put("event_start_time",time_start);
        params.put("event_end_date",date_end);
        params.put("event_end_time",time_end);

        // RequestParams.put with a File is declared to throw FileNotFoundException. When that
        // happens, the stack trace is printed and the request is still sent without that image.
        try {
            // An unchanged image is sent as an empty string, not as its stored URL.
            if (is_logo_select){
                params.put("event_logo", new File(event_logo));
            } else{
                params.put("event_logo", "");
            }
            if (is_banner_select){
                params.put("event_banner", new File(event_banner));
            } else{
                params.put("event_banner", "");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The progress bar is hidden again in every success, parse-error and failure path below.
        progressBar.setVisibility(View.VISIBLE);

        AsyncHttpClient httpClient = new AsyncHttpClient();
        // The handlers run on the thread that made the request, so they can update views directly.
        httpClient.post(Constant_Api.edit_event, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.d("Response", new String(bytes));
                String response = new String(bytes);
                try {
                    // The response is an "EVENT_APP" array. Each entry's "msg" is shown, and its
                    // "success" value decides whether the edit counts as saved.
                    JSONObject mainJson = new JSONObject(response);
                    JSONArray jsonArray = mainJson.getJSONArray("EVENT_APP");
                    for (int m = 0; m < jsonArray.length(); m++) {
                        JSONObject jsonObject_ = jsonArray.getJSONObject(m);

                        String msg = jsonObject_.getString("msg");
                        String success = jsonObject_.getString("success");

                        // Only the exact string "1" counts as success.
                        if (success.equals("1")) {

                            Toast.makeText(EditEvent.this, msg, Toast.LENGTH_SHORT).show();

                            // Sets the shared event_delete flag before reopening EventDetail.
                            Method.event_delete = true;

                            // CLEAR_TOP reuses an EventDetail already in the back stack and closes
                            // the screens above it, including this one. The extras name the event
                            // and mark the update as an edit of the user's own event.
                            Intent intent=new Intent(EditEvent.this,EventDetail.class);
                            intent.putExtra("id", Constant_Api.eventDetail_Lists.get(position).getId());
                            intent.putExtra("type", "my_event");
                            intent.putExtra("type_update", "edit_my_event");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                            // Clears the form after starting EventDetail; the stored date and time
                            // fields keep their values.
                            editText_title.setText("");
                            editText_email.setText("");
                            editText_phoneNo.setText("");
                            editText_website.setText("");
                            editText_description.setText("");
                            editText_address.setText("");
                            textView_select_date.setText("");
                            textView_select_time.setText("");

                        } else {
                            Toast.makeText(EditEvent.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Also runs when the array is empty, which shows no message.
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            // Only hides the progress bar; no message is shown on network or server errors.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Receives the chosen date range from the picker. It stores both dates as zero-padded
     * "MM/dd/yyyy" for sending, shows them as "dd/MM/yyyy", and marks the date label as changed.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        // The picker's month is zero-based, so 2 becomes 3, which is padded to "03"; day 5 becomes
        // "05".
        monthOfYear = monthOfYear + 1;
        String mon = "" + monthOfYear;
        String day = "" + dayOfMonth;
        if (monthOfYear < 10) {
            mon = "0" + monthOfYear;
        }
        if (dayOfMonth < 10) {
            day = "0" + dayOfMonth;
        }

        monthOfYearEnd = monthOfYearEnd + 1;
        String mon_end = "" + monthOfYearEnd;
        String day_end = "" + dayOfMonthEnd;
        if (monthOfYearEnd < 10) {
            mon_end = "0" + monthOfYearEnd;
        }
        if (dayOfMonthEnd < 10) {
            day_end = "0" + dayOfMonthEnd;
        }

        // Uses the same month-first order that onCreate builds from stored dates, for example
        // "03/05/yyyy".
        dateStarting=mon + "/" + day + "/" + year;
        dateEnding=mon_end + "/" + day_end + "/" + yearEnd;

        // The label uses day first, for example "05/03/yyyy", as in onCreate.
        textView_select_date.setText(day + "/" + mon + "/" + year +
                " "+ getResources().getString(R.string.to) + " " + day_end + "/" + mon_end + "/" + yearEnd);

        // Turns the label red to mark the date as changed; submit_event resets it on submit.
        textView_date.setTextColor(getResources().getColor(R.color.red));
    }

    /**
     * Receives the chosen start and end times in 24-hour form and passes them to timeFormat as
     * zero-padded strings.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int hourOfDay_end, int minute_end) {
        // Padding gives "09" for hour 9 and "00" for midnight; timeFormat keeps "09" and turns
        // "00" into 12 AM.
        String h = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
        String min = minute < 10 ? "0" + minute : "" + minute;

        String h_end = hourOfDay_end < 10 ? "0" + hourOfDay_end : "" + hourOfDay_end;
        String min_end = minute_end < 10 ? "0" + minute_end : "" + minute_end;

        // Turns the label red to mark the time as changed; submit_event resets it on submit.
        textView_time.setTextColor(getResources().getColor(R.color.red));

        // timeFormat sets startTime, endTime and the time label; this method stores nothing
        // itself.
        timeFormat(h, min, h_end, min_end);

    }
}
