/*
 * Wraps one read-only url string, fixed when the object is built.
 */
package com.valnovia.valnovia.model

class ServerEntry(val url: String)
