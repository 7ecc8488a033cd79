/*
 * Holds a hospital account as eight string fields with plain getters and setters. SqliteHandler
 * maps them to HOSPITAL_COLUMNS by position, name first and mobile last.
 */
package com.talretor.youforinformation.wareed.entities;

public class EntityHospital {
    /**
     * There is no id field here, unlike EntityDonor, so the stored hospital row carries no id.
     */
    private String hospitalName;
    private String address;
    private String city;
    private String district;
    private String phone;
    /**
     * Saved and cleared together with the rest of the account; logoutClean removes it.
     */
    private String token;
    private String email;
    private String mobile;

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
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

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
