/*
 * Declares the backend's endpoints for Retrofit and builds the client. create() points it at
 * Constant.BASE_URL, returns every call as an RxJava Observable and turns JSON replies into
 * UserInfo or ListPegawai through Gson. The statistics and DSS endpoints hand back the raw
 * ResponseBody. Apart from login, each call sends the access token as a token query parameter.
 */
package com.briretec.moduleks.api

import com.briretec.moduleks.Constant
import com.briretec.moduleks.model.ListPegawai
import com.briretec.moduleks.model.UserInfo
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    /**
     * Each map entry is sent as one form field of the POST body.
     */
    @FormUrlEncoded
    @POST("api/login")
    fun login(@FieldMap data: Map<String, String>): Observable<UserInfo>

    @GET("api/statistik")
    fun statistik(@Query("name") name: String, @Query("catype") catype: String, @Query("parent") parent: String,
                  @Query("query") query: String, @Query("token") token: String): Observable<ResponseBody>

    @GET("api/statistik/pegawai")
    fun pegawai(@Query("name") name: String, @Query("catype") catype: String, @Query("esl") esl: String,
                @Query("rowdata") rowdata: String, @Query("token") token: String): Observable<ListPegawai>

    @GET("api/dss/field")
    fun getFieldDss(@Query("token") token: String): Observable<ResponseBody>

    @GET("api/dss/field-rows")
    fun getFieldRowsDss(@Query("field") field: String, @Query("token") token: String): Observable<ResponseBody>

    companion object Factory {
        // Each call builds a new client and reads BASE_URL at that moment; Retrofit rejects a base
        // URL whose path does not end in /.
        fun create(): ApiService = Retrofit.Builder()
            .baseUrl(Constant.BASE_URL)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
