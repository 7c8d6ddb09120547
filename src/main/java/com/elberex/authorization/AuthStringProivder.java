/*
 * Resolves the sign-in screens' fallback texts from string resources through one Context. Each
 * getter looks its string up again on every call, so the text follows the context's current
 * resources.
 */
package com.elberex.authorization;

import android.content.Context;

/**
 * The default texts of the sign-in screens, used where the company configuration gives none.
 * Java, so Kotlin callers read them both as properties and as getX() calls.
 */
public class AuthStringProivder {

    private final Context context;

    public AuthStringProivder(Context context) {
        this.context = context;
    }

    /**
     * Every getter except getLastSeconds reads its string through here.
     */
    private String get(int id) {
        return context.getString(id);
    }

    public String getEnterStudyPortal() { return get(R.string.auth_enter_study_portal_text); }

    public String getDefaultRegistrationTitle() { return get(R.string.auth_default_registration_title); }

    public String getDefaultRegistrationDescription() { return get(R.string.auth_default_registration_description); }

    public String getDefaultLoginPassTitle() { return get(R.string.auth_default_login_pass_title); }

    public String getDefaultLoginPassDescription() { return get(R.string.auth_default_login_pass_description); }

    public String getDefaultLoginButton() { return get(R.string.auth_default_login_button); }

    public String getDefaultLoginPlaceholder() { return get(R.string.auth_default_login_placeholder); }

    public String getDefaultSmsTitle() { return get(R.string.auth_default_sms_title); }

    public String getDefaultSmsDescription() { return get(R.string.auth_default_sms_description); }

    public String getDefaultSmsButton() { return get(R.string.auth_default_sms_button); }

    public String getDefaultSmsPlaceholder() { return get(R.string.auth_default_sms_placeholder); }

    public String getDefaultOauthTitle() { return get(R.string.auth_default_oauth_title); }

    public String getDefaultOauthDescription() { return get(R.string.auth_default_oauth_description); }

    /** "New code in N s". */
    public String getLastSeconds(int seconds) {
        // seconds is passed as the format argument of the resource string.
        return context.getString(R.string.auth_info_phone_newcode_after_time_hint_text, seconds);
    }
}
