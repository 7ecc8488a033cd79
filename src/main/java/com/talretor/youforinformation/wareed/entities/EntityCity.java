/*
 * Pairs a city's id with its name, both held as strings with plain getters and setters.
 */
package com.talretor.youforinformation.wareed.entities;

public class EntityCity {
    private String cityID;
    private String city;

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
