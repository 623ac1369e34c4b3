package com.briretec.moduleks

/**
 * The category names are the staff record's column names, which the API's `name` parameter takes.
 */
object Constant {
    const val GENERASI = "Generasi"
    const val JABATAN = "JenisJabatan"
    const val GOLONGAN = "KodeGolongan"
    const val PENDIDIKAN = "Pendidikan"
    const val JENIS_KELAMIN = "KodeKelamin"
    const val USIA = "RangeUsia"
    const val STATUS_PEGAWAI = "StatusPegawai"

    // The API's base URL, ending in "/"; the system property api.url points it elsewhere.
    val BASE_URL: String = System.getProperty("api.url", "https://hr-portal.example/")
}
