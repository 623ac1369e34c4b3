/*
 * Pairs a name and count from JSON with a mutable isSelected flag.
 */
package com.briretec.moduleks.model

import com.google.gson.annotations.SerializedName

data class rowValueDss (
        @SerializedName("name")
        val name: String,
        @SerializedName("count")
        val count: Int,
        var isSelected:Boolean
)
