package com.elberex.core.services.auth;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The signed-in user's tokens and companies, kept in private shared preferences. Java class, so
 * Kotlin callers use both the property form ({@code accessToken = ..}) and the setters.
 */
@Singleton
public class AuthStorage {

    private static final String PREFERENCES = "auth_storage";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String SETTINGS_UPDATED_AT = "settings_updated_at";
    private static final String CURRENT_COMPANY_ID = "current_company_id";
    private static final String OLD_COMPANY_ID = "old_company_id";
    private static final String FIRST_START_AFTER_UPDATE = "first_start_after_update";

    private final SharedPreferences preferences;

    @Inject
    public AuthStorage(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getAccessToken() {
        return preferences.getString(ACCESS_TOKEN, null);
    }

    public void setAccessToken(String token) {
        preferences.edit().putString(ACCESS_TOKEN, token).apply();
    }

    public String getRefreshToken() {
        return preferences.getString(REFRESH_TOKEN, null);
    }

    public void setRefreshToken(String token) {
        preferences.edit().putString(REFRESH_TOKEN, token).apply();
    }

    /** When the server last changed the company settings (seconds), as sent at sign-in. */
    public long getSettingsUpdatedAt() {
        return preferences.getLong(SETTINGS_UPDATED_AT, 0L);
    }

    public void setSettingsUpdatedAt(Long value) {
        preferences.edit().putLong(SETTINGS_UPDATED_AT, value == null ? 0L : value).apply();
    }

    public int getCurrentCompanyId() {
        return preferences.getInt(CURRENT_COMPANY_ID, 0);
    }

    public void setCurrentCompanyId(int companyId) {
        preferences.edit().putInt(CURRENT_COMPANY_ID, companyId).apply();
    }

    /** The company the user was signed in to before; 0 when none. */
    public int getOldCompanyId() {
        return preferences.getInt(OLD_COMPANY_ID, 0);
    }

    public void setOldCompanyId(int companyId) {
        preferences.edit().putInt(OLD_COMPANY_ID, companyId).apply();
    }

    public boolean isFirstStartAfterUpdate() {
        return preferences.getBoolean(FIRST_START_AFTER_UPDATE, false);
    }

    public void setFirstStartAfterUpdate(boolean value) {
        preferences.edit().putBoolean(FIRST_START_AFTER_UPDATE, value).apply();
    }

    /** Signs out: the tokens are dropped, the companies are kept. */
    public void clear() {
        preferences.edit().remove(ACCESS_TOKEN).remove(REFRESH_TOKEN).remove(SETTINGS_UPDATED_AT).apply();
    }
}
