/*
 * Presenter that runs an asset-creation request on a work scheduler and routes one result back to
 * an attached view. The view interface lists the callbacks the presenter can raise. createAsset
 * builds an Observable whose source and consumer are both CallbackAdapter instances, subscribes on
 * workScheduler and observes on mainScheduler.
 */
package creation

import com.lorberio.lib.cai.api.CAICreationResponse
import com.lorberio.lib.cai.api.CAICreationResponseV2
import cai.acquisition.CAIAcquisitionManager
import com.lorberio.lib.cai.api.CAICreationRequest
import app.data.CallbackAdapter
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Scheduler
import io.reactivex.functions.Consumer
import app.presenter.BasePresenter

internal class CreationController(
    private val mainScheduler: Scheduler?,
    private val workScheduler: Scheduler?,
    val provider: CAIAcquisitionManager?
) : BasePresenter<CreationController.CreationView>() {
    interface CreationView : BasePresenter.View {
        fun onCreated(response: CAICreationResponse?)

        fun onRetry()

        fun onCancel()

        fun onStart()

        fun onFinish()

        fun onTimeout()

        fun onLoading()

        fun onCreatedV2(response: CAICreationResponseV2?)
    }

    /**
     * Asks the backend for the CAI data of the request's item (v2, local thumbnail); the view
     * hears onStart now and the outcome on the main scheduler.
     */
    @Suppress("UNCHECKED_CAST")
    fun createAsset(request: CAICreationRequest) {
        // With no attached view nothing starts, not even onStart.
        val view = attachedView ?: return
        view.onStart()
        // take(1) ends the stream after the first item, so later emissions are dropped. Both
        // schedulers must be non-null, or the !! throws before the subscription exists.
        disposables.add(
            Observable.create(CallbackAdapter(this, request) as ObservableOnSubscribe<Any>).take(1)
                .subscribeOn(workScheduler!!).observeOn(mainScheduler!!)
                .subscribe(CallbackAdapter(view, this) as Consumer<Any>)
        )
    }
}
