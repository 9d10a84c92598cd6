package app.upload

import app.contactform.RaldaFenPresenter
import com.lorberio.lib.dalralix.RaldaFenException
import io.reactivex.functions.Consumer

/**
 * Shows the outcome of a submission: the progress goes, then success (showLoading), a duplicate
 * (409, onRetry), a refused request (400-402, 404-422, 500, or 403 other than missing metadata:
 * hideLoading) or any other failure (showError).
 */
class SubmitResultConsumer(
    private val view: RaldaFenPresenter.PresenterView,
    private val presenter: RaldaFenPresenter
) : Consumer<Pair<Any?, RaldaFenException?>> {

    override fun accept(response: Pair<Any?, RaldaFenException?>) {
        view.showContent()
        val exception = response.second
        val errorCode = exception?.errorCode
        when {
            exception == null -> view.showLoading()
            errorCode == 409 -> view.onRetry()
            errorCode == 500 || errorCode in 400..402 || errorCode in 404..422 -> view.hideLoading()
            errorCode == 403 && exception.message != "Metadata missing in db" -> view.hideLoading()
            else -> view.showError()
        }
    }
}
