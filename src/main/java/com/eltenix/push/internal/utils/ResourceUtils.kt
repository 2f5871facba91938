/*
 * Finds an id among the app's own resources from a type and name given as strings, so callers need
 * no generated resource constants.
 */
package com.eltenix.push.internal.utils

import android.content.Context

internal object ResourceUtils {
    /**
     * The id of the app's resource of that type and name, 0 when there is none; the app's icon
     * when the name is null.
     */
    fun getApplicationResourceId(context: Context, type: String, name: String?): Int =
        if (name == null) context.applicationInfo.icon
        else context.resources.getIdentifier(name, type, context.packageName)
}
