/*
 * Checks login form input, sends the credentials to the backend and, on success, stores the
 * session and opens the LaporanEksekutif screen. loginDataChanged publishes a LoginFormState
 * through loginFormState for the view to observe. login reports its outcome by changing the views
 * it is given. Both use the activity passed in at construction, and login also uses it to launch
 * the next screen and to finish itself.
 */
package com.briretec.moduleks.login

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.collection.ArrayMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.briretec.moduleks.LaporanEksekutif
import com.briretec.moduleks.R
import com.briretec.moduleks.api.ApiService
import com.briretec.moduleks.model.UserInfo
import com.briretec.moduleks.utils.PreferenceHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class LoginViewModel(context: Activity): ViewModel() {

    private val _loginForm = MutableLiveData<LoginFormState>()
    val loginFormState: LiveData<LoginFormState> = _loginForm
    val ctx: Activity = context
    /**
     * These are the preferences for this activity. On a successful login, the access token, name,
     * nip and avatar are written here.
     */
    val prefs: SharedPreferences = PreferenceHelper.defaultPrefs(context)
    private val service = ApiService.create()


    fun login(username:String,password:String, loading:ProgressBar,errorLogin:AppCompatTextView){
        var data = ArrayMap<String, String>()
        data.put("nip",username)
        data.put("password",password)
        errorLogin.visibility = View.GONE
        // The request runs on the io scheduler and its result is observed on the main thread, so
        // both consumers below can change views and start activities.
        service.login(data)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                Consumer<UserInfo> {
                    // A response without an access token is treated as a rejected login, not as an
                    // error. Only a thrown failure reaches the second consumer, which shows a
                    // fixed message.
                    if (it.accessToken!=null){
                        //save preferences
                        prefs.edit().putString("access_token", it.accessToken).apply()
                        prefs.edit().putString("name", it.profile!!.name).apply()
                        prefs.edit().putString("nip", username).apply()
                        prefs.edit().putString("avatar", it.profile!!.gravatar).apply()

                        //start next activity
                        val i = Intent(ctx,LaporanEksekutif::class.java)
                        ctx.startActivity(i)
                        ctx.finish()
                    }else{
                        loading.visibility = View.GONE
                        errorLogin.visibility = View.VISIBLE
                        if (it.error_description!=null) {
                            errorLogin.text = it.error_description
                        }
                    }
                },
                Consumer<Throwable>{ err  ->
                    err.printStackTrace()
                    loading.visibility = View.GONE
                    errorLogin.visibility = View.VISIBLE
                    errorLogin.text = "Login gagal, coba lagi"
                }
            )
    }


    /**
     * The checks run in order and stop at the first failure, so a blank username with a blank
     * password gives only usernameError. isDataValid is true only when both checks pass.
     */
    fun loginDataChanged(username: String, password: String) {
        if (!isUserNameValid(username)) {
            _loginForm.value = LoginFormState(usernameError = R.string.invalid_username)
        } else if (!isPasswordValid(password)) {
            _loginForm.value = LoginFormState(passwordError = R.string.invalid_password)
        } else {
            _loginForm.value = LoginFormState(isDataValid = true)
        }
    }

    // Username must not be blank
    private fun isUserNameValid(username: String): Boolean {
        // Whitespace-only input such as "  " counts as blank, so it fails this check.
        return username.isNotBlank()
    }

    // Password must not be blank
    private fun isPasswordValid(password: String): Boolean {
        return password.isNotBlank()
    }
}
