/*
 * Keeps at most one attached view and a composite of Rx subscriptions. Detaching clears the view
 * and disposes every tracked subscription.
 */
package app.presenter

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of the screen presenters (snapshot, creation, media partners): holds the attached view and
 * the Rx subscriptions made for it.
 */
abstract class BasePresenter<V> {

    /** Marker for the views a presenter drives. */
    interface View

    interface BaseView : View

    /** The view between attachView and detachView, else null. */
    var attachedView: V? = null
        /**
         * Changed only through attachView and detachView.
         */
        private set

    /** Subscriptions made for the attached view; disposed with dispose() or detachView(). */
    var disposables: CompositeDisposable = CompositeDisposable()

    /** The held subscriptions, or null when there are none. */
    val disposable: Disposable?
        get() = if (disposables.size() > 0) disposables else null

    /**
     * Replaces any earlier view without disposing its subscriptions.
     */
    fun attachView(view: V) {
        attachedView = view
    }

    fun detachView() {
        attachedView = null
        dispose()
    }

    /** Keeps the given subscriptions as this presenter's. */
    fun trackDisposables(disposables: CompositeDisposable) {
        // The previous composite is dropped as it stands, not cleared. Later dispose() calls reach
        // only the new one.
        this.disposables = disposables
    }

    fun dispose() {
        // clear() disposes the members but leaves the composite open for new ones, so the
        // presenter can be attached again after detachView.
        disposables.clear()
    }
}
