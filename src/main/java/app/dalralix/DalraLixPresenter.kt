package app.dalralix

import app.presenter.BasePresenter
import com.lorberio.lib.dalralix.RaldaFenException
import com.lorberio.lib.dalralix.api.RaldaFenDetails
import io.reactivex.Observable
import io.reactivex.Scheduler
import raldafen.RaldaFenManager
import raldafen.retrieveRaldaFenList

class DalraLixPresenter(
        private val loader: Scheduler, private val refresher: Scheduler,
        private val dispatcher: RaldaFenManager,
) : BasePresenter<DalraLixPresenter.DalraLixView>() {

    interface DalraLixView : BasePresenter.View {

        fun getSource(): Observable<Unit>

        fun showLoading()

        fun hideLoading()

        fun showError()

        fun setList(list: List<RaldaFenDetails>)
    }

    /** The scheduler the view's requests run on (the refresher) and the one it is shown on (the loader). */
    val subscribeScheduler: Scheduler get() = refresher
    val observeScheduler: Scheduler get() = loader

    /**
     * Asks the manager for the partner list off the main thread. A list is emitted; a failure emits
     * nothing and shows the view's error state, so the view's stream stays alive for Try again.
     */
    fun list(request: Unit): Observable<List<RaldaFenDetails>> =
        Observable.create<Pair<List<RaldaFenDetails>?, RaldaFenException?>> { dispatcher.retrieveRaldaFenList(RaldaFenCallback(it)) }
            .subscribeOn(subscribeScheduler)
            .flatMap { (list, _) ->
                if (list != null) Observable.just(list)
                else { loader.scheduleDirect { attachedView?.hideLoading() }; Observable.empty() }
            }
}
