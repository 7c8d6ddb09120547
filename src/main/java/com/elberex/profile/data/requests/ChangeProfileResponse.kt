package com.elberex.profile.data.requests

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.api.ProfileBean
import com.google.gson.annotations.SerializedName

/** The server's answer to a profile change: the changed profile. */
class ChangeProfileResponse : BaseElberexBean<ChangeProfileResponse.Profile, Any>() {

    class Profile(
        @SerializedName("profile")
        val profile: ProfileBean
    )
}
