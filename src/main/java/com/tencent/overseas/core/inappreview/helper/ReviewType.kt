/*
 * Holds the map key string used when registering the GP review helper.
 */
package com.tencent.overseas.core.inappreview.helper

sealed class ReviewType {
    companion object {
        const val TYPE_GP = "GP"
    }
}
