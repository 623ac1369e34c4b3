package com.briretec.moduleks.login

/**
 * The login form's validation state: a string resource id for each field's error, if any.
 */
data class LoginFormState(
    val usernameError: Int? = null,
    val passwordError: Int? = null,
    val isDataValid: Boolean = false
)
