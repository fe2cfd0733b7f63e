/*
 * A callback contract with a suspending process step and a plain consume step.
 */
package app.callback

    interface SuspendCallback {
        suspend fun process(value: Any?)
        fun consume(value: Any?)
    }
