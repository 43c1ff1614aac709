package com.weldavel.model;

import java.util.Observable;

/**
 * The signed-in user, held by WeldavelApplication. UserResponseHandler fills it; the member
 * names do not match the JSON keys: level/points/visits = cityId/townId/districtId, displayName =
 * firstName, refreshToken = secondName, profileImage = lastName, countryCode = gender,
 * lastLoginTime = birthDate, language = phoneNumber, emailVerified = permitSms, phoneVerified =
 * permitEmail, sessionToken = externalId, rank = availableCoins. Observers (MainActivity) are
 * notified whenever the login state changes.
 */
public class UserSession extends Observable {
    private boolean loggedIn;
    private int userId = -1;
    private String sessionToken;
    private int level;
    private int points;
    private int visits;
    private String displayName;
    private String refreshToken;
    private String profileImage;
    private String email;
    private String countryCode;
    private long lastLoginTime;
    private String language;
    private boolean emailVerified;
    private boolean phoneVerified;
    private int rank;
    private boolean unverifiedPhone;

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        if (this.loggedIn != loggedIn) {
            this.loggedIn = loggedIn;
            setChanged();
            notifyObservers();
        }
    }

    /**
     * The tutorial's last (sign-up) page is only shown to logged-out users.
     */
    public boolean isLastTutorialPageHidden() {
        return loggedIn;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getVisits() {
        return visits;
    }

    public void setVisits(int visits) {
        this.visits = visits;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(Long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * The phone number, the same value as getLanguage (null = none saved yet).
     */
    public String getPhoneNumber() {
        return language;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.language = phoneNumber;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public boolean isPhoneVerified() {
        return phoneVerified;
    }

    public void setPhoneVerified(boolean phoneVerified) {
        this.phoneVerified = phoneVerified;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setUnverifiedPhone(boolean unverifiedPhone) {
        this.unverifiedPhone = unverifiedPhone;
    }
}
