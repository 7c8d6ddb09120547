package com.elberex.core.data.api;

import com.elberex.common_api.data.network.FileDto;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The user's profile as the server sends it with a login and from the profile calls.
 */
public class ProfileBean implements Serializable {

    /** Names of profile fields the server may ask the user to fill in (needVerify.userFields). */
    public static final String FIELD_PASSWORD = "password";
    public static final String FIELD_GROUPS = "groups";

    @SerializedName("id")
    public int id;

    @SerializedName("login")
    public String login;

    @SerializedName("first_name")
    public String firstName;

    @SerializedName("last_name")
    public String lastName;

    @SerializedName("email")
    public String email;

    @SerializedName("phone")
    public String phone;

    @SerializedName("avatar")
    public FileDto avatar;

    @SerializedName("groups")
    public List<GroupBean> groups;

    /** 1 for a manager, else an ordinary user. */
    @SerializedName("user_type")
    public int userType;

    @SerializedName("allow_skip_material")
    public int allowSkipMaterial;

    @SerializedName("is_group_manager")
    public Integer isGroupManager;

    @SerializedName("chief")
    public Chief chief;

    @SerializedName("form_answers")
    public List<FormAnswer> formAnswers;

    /** What the user still has to fill in or confirm; null when nothing. */
    @SerializedName("need_verify")
    public NeedVerify needVerify;

    @SerializedName("verified")
    public int verified;

    /** 1 while the user has to accept the licence agreement. */
    @SerializedName("is_need_license_agree")
    public int isNeedLicenseAgree;

    @SerializedName("last_active")
    public Long lastActive;

    public int isNeedLicenseAgree() {
        return isNeedLicenseAgree;
    }

    public static class Chief implements Serializable {
        @SerializedName("name")
        public String name;

        @SerializedName("phone")
        public String phone;

        @SerializedName("email")
        public String email;
    }

    public static class FormAnswer implements Serializable {
        @SerializedName("id")
        public int id;

        @SerializedName("name")
        public String name;

        @SerializedName("answer")
        public String answer;

        @SerializedName("order")
        public int order;
    }

    public static class NeedVerify implements Serializable {
        @SerializedName("user_fields")
        public List<String> userFields;

        @SerializedName("groups")
        public List<Integer> groups;
    }
}
