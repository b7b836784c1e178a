/*
 * Sends the SDK's debug messages, and errors with their throwables, to Android's log under one
 * fixed tag.
 */
package com.draratix.android.sdk.utility

import android.util.Log

/**
 * The SDK's log, written through [Log] under one tag.
 */
object DraraTixLog {
    private const val TAG = "DraraTix"

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun e(message: String, throwable: Throwable) {
        Log.e(TAG, message, throwable)
    }
}
