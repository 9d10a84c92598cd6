package app.contactform

import app.presenter.BasePresenter
import dd.g_2
import raldafen.RaldaFenManager

/**
 * Stores the two repositories and the tracker it is given as private fields.
 */
class RaldaFenPresenter(
    partnerRepository: g_2,
    overlayRepository: g_2,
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

    private val partnerRepository: g_2
    private val overlayRepository: g_2
    private val analyticsTracker: RaldaFenManager

    init {
        this.partnerRepository = partnerRepository
        this.overlayRepository = overlayRepository
        this.analyticsTracker = analyticsTracker
    }
}
