package com.tencent.overseas.core.util.analytics

import com.fenvitix.api.analytics.INTLAnalytics

/**
 * The app's analytics events, handed to the SDK's analytics and so to every registered channel.
 */
object McAnalytics {
    /**
     * Passes a fresh empty map; channels still add their own fields, as the tests show with xwid.
     */
    fun reportEvent(eventName: String) = reportEvent(eventName, HashMap())

    fun reportEvent(eventName: String, params: HashMap<String, String>) {
        INTLAnalytics.reportEvent(eventName, params)
    }
}
