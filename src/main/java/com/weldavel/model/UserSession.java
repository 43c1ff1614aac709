/*
 * Holds the signed-in user's profile as plain fields behind getters and setters, and only the
 * login flag is observable. setLoggedIn marks the object changed and notifies observers only when
 * the flag really flips, while every other setter changes its field without any notification.
 */
package com.weldavel.model;

import java.util.Observable;

/**
 * The signed-in user, held by WeldavelApplication. UserResponseHandler fills it from the user
 * JSON, whose keys the members are named after; availableCoins comes from the response itself.
 * Observers (MainActivity) are notified whenever the login state changes.
 */
public class UserSession extends Observable {
    private boolean loggedIn;
    /**
     * Starts at -1 rather than 0, so it stays -1 until setUserId runs; the other int fields start
     * at 0.
     */
    private int userId = -1;
    private String externalId;
    private int cityId;
    private int townId;
    private int districtId;
    private String firstName;
    private String secondName;
    private String lastName;
    private String email;
    private String gender;
    /**
     * Kept as a primitive, so before any setBirthDate call it reads 0.
     */
    private long birthDate;
    private String phoneNumber;
    private boolean permitSms;
    private boolean permitEmail;
    private int availableCoins;
    private boolean unverifiedPhone;

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        // Setting the value it already holds does nothing: true followed by true notifies only
        // once.
        if (this.loggedIn != loggedIn) {
            this.loggedIn = loggedIn;
            // Observable.notifyObservers does nothing unless setChanged ran first, and it clears
            // the changed mark again afterwards.
            setChanged();
            notifyObservers();
        }
    }

    /**
     * The tutorial's last (sign-up) page is only shown to logged-out users.
     */
    public boolean isLastTutorialPageHidden() {
        // Reads the login flag itself, so it follows every setLoggedIn call.
        return loggedIn;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getTownId() {
        return townId;
    }

    public void setTownId(int townId) {
        this.townId = townId;
    }

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public long getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Long birthDate) {
        // The Long argument is unboxed here, so passing null throws a NullPointerException.
        this.birthDate = birthDate;
    }

    /**
     * The phone number (null = none saved yet).
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isPermitSms() {
        return permitSms;
    }

    public void setPermitSms(boolean permitSms) {
        this.permitSms = permitSms;
    }

    public boolean isPermitEmail() {
        return permitEmail;
    }

    public void setPermitEmail(boolean permitEmail) {
        this.permitEmail = permitEmail;
    }

    public int getAvailableCoins() {
        return availableCoins;
    }

    public void setAvailableCoins(int availableCoins) {
        // Set on its own, apart from the profile fields, and it notifies no observer.
        this.availableCoins = availableCoins;
    }

    public void setUnverifiedPhone(boolean unverifiedPhone) {
        this.unverifiedPhone = unverifiedPhone;
    }
}
