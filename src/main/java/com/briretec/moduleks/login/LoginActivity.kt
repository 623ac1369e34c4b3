/*
 * Wires the login form to LoginViewModel. Every edit of either field sends both texts to
 * loginDataChanged, and the form state it publishes enables the button and sets the field errors.
 * A click shows the progress bar and passes both credentials, with the progress and error views,
 * to login.
 */
package com.briretec.moduleks.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.briretec.moduleks.R

class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val username = findViewById<EditText>(R.id.username)
        val password = findViewById<EditText>(R.id.password)
        val login = findViewById<Button>(R.id.login)
        val loading = findViewById<ProgressBar>(R.id.loading)
        val errorLogin = findViewById<AppCompatTextView>(R.id.errorLogin)
        val loginViewModel = LoginViewModel(this)

        // The observer is tied to the activity as owner, so updates stop once it is destroyed.
        loginViewModel.loginFormState.observe(this, Observer {
            login.isEnabled = it.isDataValid
            // The errors are string resource ids; null clears the field's error.
            username.error = it.usernameError?.let { id -> getString(id) }
            password.error = it.passwordError?.let { id -> getString(id) }
        })

        // One watcher serves both fields and reads both each time, so editing one revalidates the
        // pair.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                loginViewModel.loginDataChanged(username.text.toString(), password.text.toString())
            }
        }
        username.addTextChangedListener(watcher)
        password.addTextChangedListener(watcher)

        login.setOnClickListener {
            loading.visibility = View.VISIBLE
            loginViewModel.login(username.text.toString(), password.text.toString(), loading, errorLogin)
        }
    }
}
