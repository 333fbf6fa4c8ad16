/*
 * Holds a game's gamematrixId as an immutable value with data-class equality.
 */
package com.tencent.overseas.core.model.data

data class GameInfo(val gamematrixId: String)
