/*
 * Duration, success and spent amounts sent with a finished progression event.
 */
package com.eltenix.analytics.external.analytics

class DTDFinishProgressionEventParameters {
    var duration: Long = 0
    var successfulCompletion: Boolean = false
    var spent: Map<String, Long> = emptyMap()
}
