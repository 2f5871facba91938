/*
 * Ordered string parameters of a custom event; repeated keys overwrite.
 */
package com.eltenix.analytics.external.analytics

class DTDCustomEventParameters {
    internal val parameters = LinkedHashMap<String, String>()

    fun add(key: String, value: String) {
        parameters[key] = value
    }
}
