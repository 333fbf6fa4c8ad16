/*
 * Contract for a review source: startWork returns a flow of review events.
 */
package com.tencent.overseas.core.inappreview.helper

import kotlinx.coroutines.flow.Flow

interface InappReviewHelper {
    fun startWork(): Flow<ReviewEvent>
}
