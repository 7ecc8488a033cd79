/*
 * Holds a donor account as fourteen string fields with plain getters and setters. SqliteHandler
 * writes them in DONOR_COLUMNS order and reads them back by position, so a new field needs a
 * matching column, value and index there.
 */
package com.talretor.youforinformation.wareed.entities;

public class EntityDonor {
    /**
     * Stored as the donor_id column, the first column of the donor table.
     */
    private String donorID;
    private String donorName;
    private String mobile;
    private String birth_date;
    private String gender;
    private String address;
    private String city;
    private String blood_type;
    private String email;
    private String phone;
    /**
     * Stored with the rest of the account, so deleteDonorAccount or logoutClean removes it too.
     */
    private String token;
    /**
     * Kept as a String like every other field. This class does no parsing or validation, so any
     * conversion is left to the caller.
     */
    private String show_info;
    private String blood_donate_culture;
    private String donated;

    public String getDonorID() {
        return donorID;
    }

    public void setDonorID(String donorID) {
        this.donorID = donorID;
    }

    public String getDonorName() {
        return donorName;
    }

    public void setDonorName(String donorName) {
        this.donorName = donorName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getBirth_date() {
        return birth_date;
    }

    public void setBirth_date(String birth_date) {
        this.birth_date = birth_date;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getBlood_type() {
        return blood_type;
    }

    public void setBlood_type(String blood_type) {
        this.blood_type = blood_type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getShow_info() {
        return show_info;
    }

    public void setShow_info(String show_info) {
        this.show_info = show_info;
    }

    public String getBlood_donate_culture() {
        return blood_donate_culture;
    }

    public void setBlood_donate_culture(String blood_donate_culture) {
        this.blood_donate_culture = blood_donate_culture;
    }

    public String getDonated() {
        return donated;
    }

    public void setDonated(String donated) {
        this.donated = donated;
    }
}
