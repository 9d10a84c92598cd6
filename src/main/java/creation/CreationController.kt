package creation

import com.lorberio.lib.cai.api.CAICreationResponse
import com.lorberio.lib.cai.api.CAICreationResponseV2
import cai.acquisition.CAIAcquisitionManager
import io.reactivex.Scheduler
import app.presenter.BasePresenter

internal class CreationController(
    private val mainScheduler: Scheduler?,
    private val workScheduler: Scheduler?,
    val provider: CAIAcquisitionManager?
) : BasePresenter<CreationController.CreationView>() {
    /**
     * View callbacks for creation: onCreated receives the V1 response type and onCreatedV2 the V2
     * type, and both accept null.
     */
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
}
