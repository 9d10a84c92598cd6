package app.dalralix

import app.presenter.BasePresenter
import app.reactive.Scheduler
import app.reactive.Source
import com.lorberio.lib.dalralix.api.RaldaFenDetails
import raldafen.RaldaFenManager

class DalraLixPresenter(
        private val loader: Scheduler, private val refresher: Scheduler,
        private val dispatcher: RaldaFenManager,
) : BasePresenter<DalraLixPresenter.DalraLixView>() {

    interface DalraLixView : BasePresenter.View {

        fun getSource(): Source<Unit>

        fun showLoading()

        fun hideLoading()

        fun showError()

        fun setList(list: List<RaldaFenDetails>)
    }
}
