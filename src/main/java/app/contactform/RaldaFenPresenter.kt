package app.contactform

import app.data.CallbackAdapter
import app.presenter.BasePresenter
import com.lorberio.lib.dalralix.RaldaFenException
import com.lorberio.lib.dalralix.api.SubmissionDetails
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Scheduler
import raldafen.RaldaFenManager
import java.io.File

/**
 * Stores the two schedulers and the partner manager it is given.
 */
class RaldaFenPresenter(
    mainThreadScheduler: Scheduler,
    ioThreadScheduler: Scheduler,
    raldaFenManager: RaldaFenManager
) : BasePresenter<RaldaFenPresenter.PresenterView>() {
    /**
     * The view contract covers the upload progress and the outcomes: success, a refused request,
     * any other failure, and a duplicate.
     */
    interface PresenterView : BasePresenter.BaseView {
        fun showSuccess()
        fun showRefused()
        fun showError()
        fun showProgress()
        fun hideProgress()
        fun showDuplicate()
    }

    private val mainThreadScheduler: Scheduler
    private val ioThreadScheduler: Scheduler
    val raldaFenManager: RaldaFenManager

    init {
        this.mainThreadScheduler = mainThreadScheduler
        this.ioThreadScheduler = ioThreadScheduler
        this.raldaFenManager = raldaFenManager
    }

    /** The first scheduler given is the main thread's, the second the I/O one. */
    val mainScheduler: Scheduler get() = mainThreadScheduler
    val ioScheduler: Scheduler get() = ioThreadScheduler

    /** Sends the file with its details to the partner; the outcome comes as (result, failure). */
    @Suppress("UNCHECKED_CAST")
    fun submit(pair: Pair<File, SubmissionDetails>): Observable<Pair<Any?, RaldaFenException?>> =
        Observable.create(CallbackAdapter(this, pair) as ObservableOnSubscribe<Pair<Any?, RaldaFenException?>>)
}
