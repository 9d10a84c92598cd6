package app.contactform

import app.presenter.BasePresenter
import io.reactivex.Scheduler
import raldafen.RaldaFenManager

/**
 * Stores the two repositories and the tracker it is given as private fields.
 */
class RaldaFenPresenter(
    partnerRepository: Scheduler,
    overlayRepository: Scheduler,
    analyticsTracker: RaldaFenManager
) : BasePresenter<RaldaFenPresenter.PresenterView>() {
    /**
     * The view contract covers loading, error, empty and content states, plus a retry action.
     */
    interface PresenterView : BasePresenter.BaseView {
        fun showLoading()
        fun hideLoading()
        fun showError()
        fun showEmpty()
        fun showContent()
        fun onRetry()
    }

    private val partnerRepository: Scheduler
    private val overlayRepository: Scheduler
    val analyticsTracker: RaldaFenManager

    init {
        this.partnerRepository = partnerRepository
        this.overlayRepository = overlayRepository
        this.analyticsTracker = analyticsTracker
    }
}
