/*
 * Wraps the list of column-name entries read from the fielddss key.
 */
package com.briretec.moduleks.model

import com.google.gson.annotations.SerializedName

data class FieldDss(
        @SerializedName("fielddss")
        val fielddsses: List<ColumnDss>
)
