package com.valnovia.valnovia.model

/** What a device portal answered: whether the device is active, and its expiry. */
class ResponseStatus(val success: Boolean, val phone: String)
