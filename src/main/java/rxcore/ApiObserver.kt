package rxcore

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * An RxJava2 Observer of a REST answer: subclasses override onNext and whatever else they need;
 * an unhandled error is printed.
 */
abstract class ApiObserver<T> : Observer<T> {
    /**
     * The Disposable is not kept, so nothing here can cancel the subscription.
     */
    override fun onSubscribe(d: Disposable) {}
    override fun onError(e: Throwable) {
        e.printStackTrace()
    }
    override fun onComplete() {}
}
