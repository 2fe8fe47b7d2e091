/*
 * Wraps one read-only package name, fixed when the object is built.
 */
package com.valnovia.valnovia.model

class ToolPackage(val packageName: String)
