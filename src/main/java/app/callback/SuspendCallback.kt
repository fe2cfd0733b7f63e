package app.callback

    /**
     * Callback with one suspending and one plain entry point, each taking any value.
     */
    interface SuspendCallback {
        suspend fun process(number: Any?)
        fun consume(long: Any?)
    }
