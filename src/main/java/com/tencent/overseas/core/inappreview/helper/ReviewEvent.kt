/*
 * Events a review helper emits; ReviewProcessed is the only case here.
 */
package com.tencent.overseas.core.inappreview.helper

sealed interface ReviewEvent {
    object ReviewProcessed: ReviewEvent
}
