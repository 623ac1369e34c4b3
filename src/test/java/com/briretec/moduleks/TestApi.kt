package com.briretec.moduleks

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.briretec.moduleks.model.UserInfo
import com.briretec.moduleks.utils.PreferenceHelper
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import org.robolectric.shadows.ShadowLooper
import stubs.ApiServer
import java.net.HttpURLConnection
import java.net.URL

/** The API stand-in started once in-process on a free port, with the app pointed at it. */
object TestApi {
    private lateinit var server: HttpServer
    val url: String by lazy {
        server = ApiServer.start(0)
        "http://127.0.0.1:${server.address.port}/".also { System.setProperty("api.url", it) }
    }

    /** Runs the block with the server down, as when the network is, then starts it again. */
    fun offline(block: () -> Unit) {
        val port = server.address.port
        server.stop(0)
        try { block() } finally { server = ApiServer.start(port) }
    }

    /** Logs in as the first staff member of stubs/staff.csv and stores the token as the app does. */
    fun login(context: Context): String {
        val connection = URL(url + "api/login").openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.outputStream.use { it.write("nip=060001001&password=rahasia".toByteArray()) }
        val token = Gson().fromJson(connection.inputStream.reader(), UserInfo::class.java).accessToken!!
        PreferenceHelper.defaultPrefs(context).edit().putString("access_token", token).apply()
        return token
    }

    /** Runs the main looper until the condition holds, while requests finish on other threads. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    /** The views of a type in a view tree. */
    fun <T : View> views(view: View, type: Class<T>): List<T> = when {
        type.isInstance(view) -> listOf(type.cast(view)!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { views(view.getChildAt(it), type) }
        else -> emptyList()
    }
}
