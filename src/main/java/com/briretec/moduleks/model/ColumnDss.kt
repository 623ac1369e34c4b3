/*
 * Holds one column name, read from the JSON key COLUMN_NAME.
 */
package com.briretec.moduleks.model

import com.google.gson.annotations.SerializedName

data class ColumnDss(
        @SerializedName("COLUMN_NAME")
        val cOLUMNNAME: String
    )
