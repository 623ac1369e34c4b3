/*
 * Holds profile fields that Gson maps from JSON keys, including snake_case keys such as
 * kode_organisasi, preferred_username and jenis_jabatan.
 */
package com.briretec.moduleks.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a null default, so a key missing from the JSON leaves its
 * property null instead of requiring a value.
 */
data class Profile(
        @SerializedName("sub")
        val sub: String? = null,

        @SerializedName("nip")
        val nip: String? = null,

        @SerializedName("organisasi")
        val organisasi: String? = null,

        @SerializedName("jabatan")
        val jabatan: String? = null,

        @SerializedName("gravatar")
        val gravatar: String? = null,

        @SerializedName("name")
        val name: String? = null,

        @SerializedName("kode_organisasi")
        val kodeOrganisasi: String? = null,

        @SerializedName("id")
        val id: String? = null,

        @SerializedName("preferred_username")
        val preferredUsername: String? = null,

        @SerializedName("email")
        val email: String? = null,

        @SerializedName("jenis_jabatan")
        val jenisJabatan: String? = null
)
