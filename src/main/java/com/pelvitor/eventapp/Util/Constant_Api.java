/*
 * Holds the API endpoints and the location state that screens share as static fields. Each
 * endpoint is joined to server_url once, when the class loads, and the ones ending in "=" expect
 * the caller to append the query value.
 */
package com.pelvitor.eventapp.Util;

import com.pelvitor.eventapp.Item.SubCategoryList;

import java.util.ArrayList;
import java.util.List;

public class Constant_Api {

    // The API server's base URL: the system property "eventapp.server" points it elsewhere.
    public static String server_url = System.getProperty("eventapp.server", "http://localhost:8585/");

    /**
     * These URLs are built from server_url when the class initialises, so assigning server_url
     * later leaves them unchanged; the system property has to be set before first use.
     */
    public static String category = server_url + "api/category";
    public static String sub_category = server_url + "api/sub_category?cat_id=";
    public static String trending_nearby_url = server_url + "api/trending_nearby?user_lat=";
    public static String event_detail = server_url + "api/event_detail?event_id=";
    public static String event_delete = server_url + "api/event_delete?event_id=";
    public static String profile = server_url + "api/profile?user_id=";
    public static String upload_event = server_url + "api/upload_event";
    public static String edit_event = server_url + "api/edit_event";
    public static String login = server_url + "api/login";
    public static String my_event = server_url + "api/my_event?user_id=";
    public static String event_booking = server_url + "api/event_booking";

    /**
     * A shared static list that outlives any one screen; AppTestBase clears it before each test.
     */
    public static List<SubCategoryList> eventDetail_Lists = new ArrayList<>();

    // the user's location, once known
    public static String stringLatitude = "", stringLongitude = "";
    // the position picked in LocationApp
    public static String select_Latitude = "", select_Longitude = "";
}
