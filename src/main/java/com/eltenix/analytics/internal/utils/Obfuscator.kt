/*
 * Shifts every character up by one code point, so "abc" becomes "bcd".
 */
package com.eltenix.analytics.internal.utils

internal fun String.offsetCharacterByOne() = map { it + 1 }.joinToString(separator = "")
