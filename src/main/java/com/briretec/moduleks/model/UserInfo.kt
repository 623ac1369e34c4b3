/*
 * Carries an access token, an error description and a nested Profile, each null by default.
 */
package com.briretec.moduleks.model

import com.google.gson.annotations.SerializedName

data class UserInfo (
    @SerializedName("access_token")
    val accessToken: String? = null,

    @SerializedName("error_description")
    val error_description: String? = null,

    @SerializedName("profile")
    val profile: Profile? = null
)
