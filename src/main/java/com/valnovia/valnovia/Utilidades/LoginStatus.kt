package com.valnovia.valnovia.Utilidades

/** The server's answer to a sign-in: the user's id as it knows it, whether registered, a message. */
class LoginStatus {
    var facebookUserId = ""
    var exists = 0
    var message = ""
}
