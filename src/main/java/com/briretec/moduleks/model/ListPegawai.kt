/*
 * Wraps the reassignable list of Pegawai records read from the pegawai key.
 */
package com.briretec.moduleks.model

import com.google.gson.annotations.SerializedName

data class ListPegawai(
    @SerializedName("pegawai")
    var pegawai: List<Pegawai>
)
