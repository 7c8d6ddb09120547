package com.elberex.authorization.services;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * What the signed-in user still has to do before the app opens: the profile fields to fill in
 * (each one a screen: "email", "phone", "password", "form", "groups"), the groups to choose from,
 * and whether the licence has to be accepted. Java, so Kotlin callers use both the property form
 * and the setters.
 */
@Singleton
public class UserVerificationStorage {

    private static final String SCREENS = "screens";
    private static final String GROUPS = "groups";
    private static final String LICENSE = "need_license";
    private static final String FROM_REGISTRATION = "from_registration";
    private static final String FROM_BIOMETRIC = "from_biometric";

    private final SharedPreferences preferences;

    @Inject
    public UserVerificationStorage(Context context) {
        preferences = context.getSharedPreferences("user_verification_storage", Context.MODE_PRIVATE);
    }

    /** Replaces the list of screens still to pass; empty names are left out. */
    public void set(List<String> fields) {
        List<String> screens = new ArrayList<>();
        for (String field : fields) {
            if (field != null && !field.isEmpty() && !screens.contains(field)) screens.add(field);
        }
        preferences.edit().putString(SCREENS, join(screens)).apply();
    }

    public List<String> getScreens() {
        return split(preferences.getString(SCREENS, ""));
    }

    public void removeScreen(String screen) {
        List<String> screens = getScreens();
        screens.remove(screen);
        preferences.edit().putString(SCREENS, join(screens)).apply();
    }

    public void setGroupsIdsForVerification(List<Integer> ids) {
        List<String> values = new ArrayList<>();
        for (Integer id : ids) values.add(String.valueOf(id));
        preferences.edit().putString(GROUPS, join(values)).apply();
    }

    public List<Integer> getGroupsIdsForVerification() {
        List<Integer> ids = new ArrayList<>();
        for (String value : split(preferences.getString(GROUPS, ""))) ids.add(Integer.parseInt(value));
        return ids;
    }

    public boolean isNeedToAcceptLicense() {
        return preferences.getBoolean(LICENSE, false);
    }

    public void setNeedToAcceptLicense(boolean value) {
        preferences.edit().putBoolean(LICENSE, value).apply();
    }

    public boolean isFromRegistrationScreen() {
        return preferences.getBoolean(FROM_REGISTRATION, false);
    }

    public void setFromRegistrationScreen(boolean value) {
        preferences.edit().putBoolean(FROM_REGISTRATION, value).apply();
    }

    public boolean isFromBiometricScreen() {
        return preferences.getBoolean(FROM_BIOMETRIC, false);
    }

    public void setFromBiometricScreen(boolean value) {
        preferences.edit().putBoolean(FROM_BIOMETRIC, value).apply();
    }

    private static String join(List<String> values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            if (builder.length() > 0) builder.append(',');
            builder.append(value);
        }
        return builder.toString();
    }

    private static List<String> split(String value) {
        if (value == null || value.isEmpty()) return new ArrayList<>();
        return new ArrayList<>(Arrays.asList(value.split(",")));
    }
}
