/*
 * Holds one station record, with each field filled by Gson from the JSON key named in its
 * SerializedName annotation and then read or replaced through a matching getter and setter. No
 * method reads any field but its own or checks its argument, so the fields stay independent of one
 * another, and any of them is null when its key is absent from the JSON. Every field is a String,
 * so numbers, coordinates and flags arrive as text and each caller parses them itself.
 * Implementing Serializable lets the same object also pass through Java object serialization,
 * which records values under the Java field names rather than the JSON keys.
 */
package com.rallalio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No constructor is declared, so the implicit no-argument one leaves every field null until Gson
 * or a setter fills it. There is no serialVersionUID, so the JVM derives one from the class shape;
 * adding, removing or retyping a field changes it, and bytes written by an earlier shape then fail
 * to read back.
 */
public class StationData implements Serializable{

    /**
     * The annotation value, not the Java name, is the JSON key Gson reads and writes. A field can
     * therefore be renamed without changing the JSON format, while editing the quoted string
     * changes which key fills it; for Java serialization the field name itself is what counts.
     */
    @SerializedName("id")
    private String id;
    /**
     * The key "fav_type" and the field name differ here, so tracing this value through JSON means
     * searching for the key text rather than the field name.
     */
    @SerializedName("fav_type")
    private String favouriteType;

    /**
     * id and stationId come from the separate keys "id" and "station_id", and nothing here ties
     * one to the other, so either can be set while the other stays null.
     */
    @SerializedName("station_id")
    private String stationId;
    @SerializedName("station_name")
    private String stationName;
    @SerializedName("street")
    private String street;
    @SerializedName("city")
    private String city;
    @SerializedName("state")
    private String state;
    @SerializedName("postal_code")
    private String postalCode;
    /**
     * openingHours is a single string kept alongside the per-day open and close fields further
     * down; nothing links them, so setting one leaves the others as they were.
     */
    @SerializedName("opening_hours")
    private String openingHours;
    @SerializedName("station_image")
    private String stationImage;
    /**
     * Latitude and longitude are stored as text. Gson writes a JSON number into a String field as
     * its textual form, so a caller needing a coordinate must parse it and handle null or
     * non-numeric text itself.
     */
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;
    /**
     * Each 35 and 70 pair (pumps, uptime, status and notification status) is read from its own
     * key, so the two values in a pair are set and cleared independently.
     */
    @SerializedName("number_35_pumps")
    private String number35Pumps;
    @SerializedName("number_70_pumps")
    private String number70Pumps;
    @SerializedName("h35_uptime")
    private String h35Uptime;
    @SerializedName("h70_uptime")
    private String h70Uptime;
    @SerializedName("price")
    private String price;
    @SerializedName("payment_type")
    private String paymentType;
    @SerializedName("contact_organization")
    private String contactOrganization;
    @SerializedName("site_phone")
    private String sitePhone;
    @SerializedName("contact_phone")
    private String contactPhone;
    @SerializedName("involved_orgs")
    private String involvedOrganization;
    @SerializedName("cluster")
    private String cluster;
    @SerializedName("public_funds")
    private String publicFunds;
    @SerializedName("station_type")
    private String stationType;
    @SerializedName("supply_capacity")
    private String supplyCapacity;
    /**
     * "station_status", "status" and the two per-pump-count status keys fill separate fields; no
     * getter derives one from another, so a caller must choose which one it reads.
     */
    @SerializedName("station_status")
    private String stationStatus;
    @SerializedName("status")
    private String status;
    @SerializedName("h35_status")
    private String h35Status;
    @SerializedName("h70_status")
    private String h70Status;
    @SerializedName("type")
    private String type;
    @SerializedName("h35_status_notification")
    private String h35NotificationStatus;
    @SerializedName("h70_status_notification")
    private String h70NotificationStatus;
    /**
     * The key "is_true_zero_station" fills a field named isRallaLioStation, so the two are matched
     * only by the annotation, not by spelling. The value stays a String, so a JSON true arrives as
     * the text "true" and any check on it must be a string comparison.
     */
    @SerializedName("is_true_zero_station")
    private String isRallaLioStation;

    /**
     * Fourteen per-day fields, an open key and a close key for each of seven days, are declared in
     * the order Monday, Sunday, Saturday and back to Tuesday. That order has no effect on which
     * key fills which field, since Gson matches by the annotation value.
     */
    @SerializedName("monday_hour_close")
    private String mondayHourClose;
    @SerializedName("monday_hour_open")
    private String mondayHourOpen;
    @SerializedName("sunday_hour_close")
    private String sundayHourClose;
    @SerializedName("sunday_hour_open")
    private String sundayHourOpen;
    @SerializedName("saturday_hour_close")
    private String saturdayHourClose;
    @SerializedName("saturday_hour_open")
    private String saturdayHourOpen;
    @SerializedName("friday_hour_close")
    private String fridayHourClose;
    @SerializedName("friday_hour_open")
    private String fridayHourOpen;
    @SerializedName("thursday_hour_close")
    private String thursdayHourClose;
    @SerializedName("thursday_hour_open")
    private String thursdayHourOpen;
    @SerializedName("wednesday_hour_close")
    private String wednesdayHourClose;
    @SerializedName("wednesday_hour_open")
    private String wednesdayHourOpen;
    @SerializedName("tuesday_hour_close")
    private String tuesdayHourClose;
    @SerializedName("tuesday_hour_open")
    private String tuesdayHourOpen;

    /**
     * The notification fields ("notification_type", "text", "text_notification", "n_status") sit
     * in the same class as the station fields. A JSON object carrying only some of these keys
     * leaves all the rest null.
     */
    @SerializedName("notification_type")
    private String notificationType;
    @SerializedName("text")
    private String text;
    @SerializedName("text_notification")
    private String textNotification;
    @SerializedName("n_status")
    private String notificationStatus;

    /**
     * Getters hand back the stored String reference unchanged; String is immutable, so a caller
     * cannot alter this object through the returned value.
     */
    public String getId() {
        return id;
    }

    /**
     * Setters store the argument without checks, so null or empty text is accepted, and later
     * getters return it as given.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
    }

    public String getStationImage() {
        return stationImage;
    }

    public void setStationImage(String stationImage) {
        this.stationImage = stationImage;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getNumber35Pumps() {
        return number35Pumps;
    }

    public void setNumber35Pumps(String number35Pumps) {
        this.number35Pumps = number35Pumps;
    }

    public String getNumber70Pumps() {
        return number70Pumps;
    }

    public void setNumber70Pumps(String number70Pumps) {
        this.number70Pumps = number70Pumps;
    }

    public String getH35Uptime() {
        return h35Uptime;
    }

    public void setH35Uptime(String h35Uptime) {
        this.h35Uptime = h35Uptime;
    }

    public String getH70Uptime() {
        return h70Uptime;
    }

    public void setH70Uptime(String h70Uptime) {
        this.h70Uptime = h70Uptime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getContactOrganization() {
        return contactOrganization;
    }

    public void setContactOrganization(String contactOrganization) {
        this.contactOrganization = contactOrganization;
    }

    public String getSitePhone() {
        return sitePhone;
    }

    public void setSitePhone(String sitePhone) {
        this.sitePhone = sitePhone;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getInvolvedOrganization() {
        return involvedOrganization;
    }

    public void setInvolvedOrganization(String involvedOrganization) {
        this.involvedOrganization = involvedOrganization;
    }

    public String getCluster() {
        return cluster;
    }

    public void setCluster(String cluster) {
        this.cluster = cluster;
    }

    public String getPublicFunds() {
        return publicFunds;
    }

    public void setPublicFunds(String publicFunds) {
        this.publicFunds = publicFunds;
    }

    public String getStationType() {
        return stationType;
    }

    public void setStationType(String stationType) {
        this.stationType = stationType;
    }

    public String getSupplyCapacity() {
        return supplyCapacity;
    }

    public void setSupplyCapacity(String supplyCapacity) {
        this.supplyCapacity = supplyCapacity;
    }

    public String getStationStatus() {
        return stationStatus;
    }

    public void setStationStatus(String stationStatus) {
        this.stationStatus = stationStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getH35Status() {
        return h35Status;
    }

    public void setH35Status(String h35Status) {
        this.h35Status = h35Status;
    }

    public String getH70Status() {
        return h70Status;
    }

    public void setH70Status(String h70Status) {
        this.h70Status = h70Status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getH35NotificationStatus() {
        return h35NotificationStatus;
    }

    public void setH35NotificationStatus(String h35NotificationStatus) {
        this.h35NotificationStatus = h35NotificationStatus;
    }

    public String getH70NotificationStatus() {
        return h70NotificationStatus;
    }

    public void setH70NotificationStatus(String h70NotificationStatus) {
        this.h70NotificationStatus = h70NotificationStatus;
    }

    /**
     * Despite the "is" prefix, this returns the raw String, not a boolean, and null when the key
     * was missing.
     */
    public String getIsRallaLioStation() {
        return isRallaLioStation;
    }

    public void setIsRallaLioStation(String isRallaLioStation) {
        this.isRallaLioStation = isRallaLioStation;
    }

    /**
     * favouriteType's accessors sit here though its field is declared second; the order of members
     * has no effect on behaviour.
     */
    public String getFavouriteType() {
        return favouriteType;
    }

    public void setFavouriteType(String favouriteType) {
        this.favouriteType = favouriteType;
    }

    public String getMondayHourClose() {
        return mondayHourClose;
    }

    public void setMondayHourClose(String mondayHourClose) {
        this.mondayHourClose = mondayHourClose;
    }

    public String getMondayHourOpen() {
        return mondayHourOpen;
    }

    public void setMondayHourOpen(String mondayHourOpen) {
        this.mondayHourOpen = mondayHourOpen;
    }

    public String getSundayHourClose() {
        return sundayHourClose;
    }

    public void setSundayHourClose(String sundayHourClose) {
        this.sundayHourClose = sundayHourClose;
    }

    public String getSundayHourOpen() {
        return sundayHourOpen;
    }

    public void setSundayHourOpen(String sundayHourOpen) {
        this.sundayHourOpen = sundayHourOpen;
    }

    public String getSaturdayHourClose() {
        return saturdayHourClose;
    }

    public void setSaturdayHourClose(String saturdayHourClose) {
        this.saturdayHourClose = saturdayHourClose;
    }

    public String getSaturdayHourOpen() {
        return saturdayHourOpen;
    }

    public void setSaturdayHourOpen(String saturdayHourOpen) {
        this.saturdayHourOpen = saturdayHourOpen;
    }

    public String getFridayHourClose() {
        return fridayHourClose;
    }

    public void setFridayHourClose(String fridayHourClose) {
        this.fridayHourClose = fridayHourClose;
    }

    public String getFridayHourOpen() {
        return fridayHourOpen;
    }

    public void setFridayHourOpen(String fridayHourOpen) {
        this.fridayHourOpen = fridayHourOpen;
    }

    public String getThursdayHourClose() {
        return thursdayHourClose;
    }

    public void setThursdayHourClose(String thursdayHourClose) {
        this.thursdayHourClose = thursdayHourClose;
    }

    public String getThursdayHourOpen() {
        return thursdayHourOpen;
    }

    public void setThursdayHourOpen(String thursdayHourOpen) {
        this.thursdayHourOpen = thursdayHourOpen;
    }

    public String getWednesdayHourClose() {
        return wednesdayHourClose;
    }

    public void setWednesdayHourClose(String wednesdayHourClose) {
        this.wednesdayHourClose = wednesdayHourClose;
    }

    public String getWednesdayHourOpen() {
        return wednesdayHourOpen;
    }

    public void setWednesdayHourOpen(String wednesdayHourOpen) {
        this.wednesdayHourOpen = wednesdayHourOpen;
    }

    public String getTuesdayHourClose() {
        return tuesdayHourClose;
    }

    public void setTuesdayHourClose(String tuesdayHourClose) {
        this.tuesdayHourClose = tuesdayHourClose;
    }

    public String getTuesdayHourOpen() {
        return tuesdayHourOpen;
    }

    public void setTuesdayHourOpen(String tuesdayHourOpen) {
        this.tuesdayHourOpen = tuesdayHourOpen;
    }

    /**
     * text and textNotification come from the keys "text" and "text_notification" and are held
     * separately, so setting one never fills the other.
     */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextNotification() {
        return textNotification;
    }

    public void setTextNotification(String textNotification) {
        this.textNotification = textNotification;
    }

    public String getNotificationStatus() {
        return notificationStatus;
    }

    public void setNotificationStatus(String notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    /**
     * Last accessor pair, for the "notification_type" key; like every other accessor here it
     * neither validates nor converts its value.
     */
    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

}
