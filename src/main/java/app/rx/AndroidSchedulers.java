package app.rx;

import a8.h_2;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public final class AndroidSchedulers {
    /**
     * The Callable defers reading MainThreadHolder, so the main-thread scheduler is built on first
     * use rather than when this class loads.
     */
    private static final h_2 mainThreadScheduler =
            b8.a_2.d(new Callable<h_2>() {
                @Override
                public h_2 call() throws Exception {
                    return MainThreadHolder.scheduler;
                }
            });

    public static h_2 mainThread() {
        return b8.a_2.e(mainThreadScheduler);
    }

    /**
     * Holder class: the JVM initializes it once, on first access, which gives thread-safe lazy
     * creation without locking.
     */
    private static final class MainThreadHolder {
        static final h_2 scheduler = new HandlerScheduler(new Handler(Looper.getMainLooper()),
                false);
    }
}
