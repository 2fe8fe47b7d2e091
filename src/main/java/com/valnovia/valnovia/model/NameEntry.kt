/*
 * Wraps one mutable nombre string, non-null and empty until assigned.
 */
package com.valnovia.valnovia.model

class NameEntry {
    var nombre = ""
}
