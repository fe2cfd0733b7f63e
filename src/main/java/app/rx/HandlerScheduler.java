package app.rx;

import a8.h_2;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Scheduler that runs tasks by posting them to an Android Handler, so they run on that Handler's
 * looper thread.
 */
final class HandlerScheduler extends h_2 {
    private final Handler handler;
    private final boolean async;

    HandlerScheduler(Handler handler, boolean async) {
        this.handler = handler;
        this.async = async;
    }

    @Override
    public h_2.b_2 a() {
        // Each worker gets its own token, so disposing one worker removes only its own pending
        // messages.
        return new HandlerWorker(handler, async);
    }

    @SuppressLint("NewApi")
    @Override
    public d8.b_2 c(Runnable run, long delay, TimeUnit unit) {
        // Reject nulls before anything is posted, so a bad call never leaves a queued message
        // behind.
        if (run == null) throw new NullPointerException("run == null");
        if (unit == null) throw new NullPointerException("unit == null");

        run = p8.a_2.q(run);
        ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
        // The message is posted with no obj token, so worker disposal can never remove it. It is
        // cancelled only through the returned handle.
        Message message = Message.obtain(handler, scheduled);
        if (async) {
            message.setAsynchronous(true);
        }

        // Delays below one millisecond truncate to 0 through toMillis, so the message is posted to
        // run immediately.
        handler.sendMessageDelayed(message, unit.toMillis(delay));

        return scheduled;
    }

    private static final class HandlerWorker extends h_2.b_2 {
        private final Handler handler;
        private final boolean async;

        /**
         * Volatile so that a dispose() on another thread is seen by d() without locking.
         */
        private volatile boolean disposed;

        HandlerWorker(Handler handler, boolean async) {
            this.handler = handler;
            this.async = async;
        }

        @Override
        public void b() {
            disposed = true;
            // Removes every pending message whose obj is this worker, because d() tags all of them
            // with this token.
            handler.removeCallbacksAndMessages(this /* token */);
        }

        @SuppressLint("NewApi")
        @Override
        public d8.b_2 d(Runnable run, long delay, TimeUnit unit) {
            if (run == null) throw new NullPointerException("run == null");
            if (unit == null) throw new NullPointerException("unit == null");

            // Once disposed, new work is refused and an already-disposed handle is returned.
            if (disposed) {
                return d8.c_2.a();
            }

            run = p8.a_2.q(run);

            ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);

            Message message = Message.obtain(handler, scheduled);
            message.obj = this; // Used as token for batch disposal of this worker's runnables.
            if (async) {
                message.setAsynchronous(true);
            }

            handler.sendMessageDelayed(message, unit.toMillis(delay));

            // Re-check disposed state for removing in case we were racing a call to dispose().
            if (disposed) {
                handler.removeCallbacks(scheduled);
                return d8.c_2.a();
            }

            return scheduled;
        }
    }

    /**
     * This object is both the Runnable posted to the Handler and the handle returned to callers
     * for cancellation.
     */
    private static final class ScheduledRunnable implements Runnable, d8.b_2 {
        private final Handler handler;
        private final Runnable runnable;

        private volatile boolean disposed;

        ScheduledRunnable(Handler handler, Runnable runnable) {
            this.handler = handler;
            this.runnable = runnable;
        }

        @Override
        public void b() {
            // Removing by this runnable cancels the task only if it has not started yet.
            handler.removeCallbacks(this);
            disposed = true;
        }

        @Override
        public void run() {
            try {
                runnable.run();
            } catch (Throwable t) {
                p8.a_2.o(t);
            }
        }
    }
}
