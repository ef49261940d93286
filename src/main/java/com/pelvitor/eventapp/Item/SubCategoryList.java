/*
 * Holds one event's fields as strings, exactly as given, with no parsing or checks. There are
 * three constructors. The empty one leaves every field for the setters to fill. The ten-argument
 * one leaves the category, description, contact, address and map fields null. The
 * eighteen-argument one, which MyEvent uses, sets every field. Only the id, title, date, time and
 * image fields have setters; every other field is fixed at construction.
 */
package com.pelvitor.eventapp.Item;

public class SubCategoryList {

    /**
     * Every field is text, so dates, times and coordinates keep whatever format the source used.
     */
    private String id, cat_id, event_title, event_description, event_email, event_phone,
            event_website, event_address, event_map_latitude, event_map_longitude, event_start_date, event_start_time,
            event_end_date, event_end_time, event_logo, event_logo_thumb, event_banner, event_banner_thumb;

    /**
     * Every field starts null. Fields without a setter, such as cat_id, then stay null for the
     * life of the object.
     */
    public SubCategoryList() {
    }

    /**
     * Sets only the listing fields. The category, description, email, phone, website, address and
     * both map coordinates stay null, and no setter can fill them later.
     */
    public SubCategoryList(String id, String event_title, String event_start_date, String event_start_time, String event_end_date, String event_end_time, String event_logo, String event_logo_thumb, String event_banner, String event_banner_thumb) {
        this.id = id;
        this.event_title = event_title;
        this.event_start_date = event_start_date;
        this.event_start_time = event_start_time;
        this.event_end_date = event_end_date;
        this.event_end_time = event_end_time;
        this.event_logo = event_logo;
        this.event_logo_thumb = event_logo_thumb;
        this.event_banner = event_banner;
        this.event_banner_thumb = event_banner_thumb;
    }

    /**
     * Takes every field in declaration order. All parameters are strings, so the compiler cannot
     * catch two swapped arguments, and callers must match this order exactly.
     */
    public SubCategoryList(String id, String cat_id, String event_title, String event_description, String event_email, String event_phone, String event_website, String event_address, String event_map_latitude, String event_map_longitude, String event_start_date, String event_start_time, String event_end_date, String event_end_time, String event_logo, String event_logo_thumb, String event_banner, String event_banner_thumb) {
        this.id = id;
        this.cat_id = cat_id;
        this.event_title = event_title;
        this.event_description = event_description;
        this.event_email = event_email;
        this.event_phone = event_phone;
        this.event_website = event_website;
        this.event_address = event_address;
        this.event_map_latitude = event_map_latitude;
        this.event_map_longitude = event_map_longitude;
        this.event_start_date = event_start_date;
        this.event_start_time = event_start_time;
        this.event_end_date = event_end_date;
        this.event_end_time = event_end_time;
        this.event_logo = event_logo;
        this.event_logo_thumb = event_logo_thumb;
        this.event_banner = event_banner;
        this.event_banner_thumb = event_banner_thumb;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Null unless the eighteen-argument constructor was used.
     */
    public String getCat_id() {
        return cat_id;
    }

    public String getEvent_title() {
        return event_title;
    }

    public void setEvent_title(String event_title) {
        this.event_title = event_title;
    }

    public String getEvent_description() {
        return event_description;
    }

    public String getEvent_email() {
        return event_email;
    }

    public String getEvent_phone() {
        return event_phone;
    }

    public String getEvent_website() {
        return event_website;
    }

    public String getEvent_address() {
        return event_address;
    }

    /**
     * Returned as stored text, or null when built with the empty or ten-argument constructor.
     */
    public String getEvent_map_latitude() {
        return event_map_latitude;
    }

    public String getEvent_map_longitude() {
        return event_map_longitude;
    }

    /**
     * Date and time are kept as separate strings, and each can be replaced through its own setter.
     */
    public String getEvent_start_date() {
        return event_start_date;
    }

    public void setEvent_start_date(String event_start_date) {
        this.event_start_date = event_start_date;
    }

    public String getEvent_start_time() {
        return event_start_time;
    }

    public void setEvent_start_time(String event_start_time) {
        this.event_start_time = event_start_time;
    }

    public String getEvent_end_date() {
        return event_end_date;
    }

    public void setEvent_end_date(String event_end_date) {
        this.event_end_date = event_end_date;
    }

    public String getEvent_end_time() {
        return event_end_time;
    }

    public void setEvent_end_time(String event_end_time) {
        this.event_end_time = event_end_time;
    }

    public String getEvent_logo() {
        return event_logo;
    }

    public void setEvent_logo(String event_logo) {
        this.event_logo = event_logo;
    }

    public String getEvent_logo_thumb() {
        return event_logo_thumb;
    }

    public void setEvent_logo_thumb(String event_logo_thumb) {
        this.event_logo_thumb = event_logo_thumb;
    }

    public String getEvent_banner() {
        return event_banner;
    }

    public void setEvent_banner(String event_banner) {
        this.event_banner = event_banner;
    }

    public String getEvent_banner_thumb() {
        return event_banner_thumb;
    }

    public void setEvent_banner_thumb(String event_banner_thumb) {
        this.event_banner_thumb = event_banner_thumb;
    }
}
