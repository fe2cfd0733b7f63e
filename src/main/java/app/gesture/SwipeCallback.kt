/*
 * Declares the callbacks a swipe gesture reports through: event filtering, swipe start, offset
 * updates, reset.
 */
package app.gesture

import app.gesture.event.SwipeEvent

internal interface SwipeCallback {

    fun accepts(event: SwipeEvent): Boolean
    fun rejects(event: SwipeEvent): Boolean

    fun onSwipeStarted(tag: String, offset: Float)
    fun onOffsetChanged(tag: String, offset: Float)
    fun clear()


}
