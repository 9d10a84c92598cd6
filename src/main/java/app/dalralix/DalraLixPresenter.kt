package app.dalralix

import app.presenter.BasePresenter
import com.lorberio.lib.dalralix.RaldaFenException
import com.lorberio.lib.dalralix.api.RaldaFenDetails
import io.reactivex.Observable
import io.reactivex.Scheduler
import raldafen.RaldaFenManager
import raldafen.retrieveRaldaFenList

class DalraLixPresenter(
        private val mainThreadScheduler: Scheduler, private val ioThreadScheduler: Scheduler,
        private val raldaFenManager: RaldaFenManager,
) : BasePresenter<DalraLixPresenter.DalraLixView>() {

    interface DalraLixView : BasePresenter.View {

        fun getSource(): Observable<Unit>

        fun showLoading()

        fun showError()

        fun showPartnerList()

        fun setList(list: List<RaldaFenDetails>)
    }

    /** The scheduler the view's requests run on (the I/O one) and the one it is shown on (the main thread's). */
    val subscribeScheduler: Scheduler get() = ioThreadScheduler
    val observeScheduler: Scheduler get() = mainThreadScheduler

    /**
     * Asks the manager for the partner list off the main thread. A list is emitted; a failure emits
     * nothing and shows the view's error state, so the view's stream stays alive for Try again.
     */
    fun list(request: Unit): Observable<List<RaldaFenDetails>> =
        Observable.create<Pair<List<RaldaFenDetails>?, RaldaFenException?>> { raldaFenManager.retrieveRaldaFenList(RaldaFenCallback(it)) }
            .subscribeOn(subscribeScheduler)
            .flatMap { (list, _) ->
                if (list != null) Observable.just(list)
                else { mainThreadScheduler.scheduleDirect { attachedView?.showError() }; Observable.empty() }
            }
}
