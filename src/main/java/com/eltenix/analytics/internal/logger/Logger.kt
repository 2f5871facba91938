/*
 * Writes the library's debug messages to logcat under the ElteNix tag.
 */
package com.eltenix.analytics.internal.logger

import android.util.Log

internal object Logger {
    fun debug(message: String, throwable: Throwable?) {
        Log.d("ElteNix", message, throwable)
    }
}
