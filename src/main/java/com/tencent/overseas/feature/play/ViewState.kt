package com.tencent.overseas.feature.play

/**
 * State of a view that holds no data of its own.
 */
object ViewState {
    /**
     * initial is the object itself, typed Any.
     */
    val initial: Any = ViewState
}
