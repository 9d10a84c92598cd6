/*
 * Maps the Pair from a submission to one of the view's outcome screens, looking only at the
 * exception half.
 */
package app.upload

import app.contactform.RaldaFenPresenter
import com.lorberio.lib.dalralix.RaldaFenException
import io.reactivex.functions.Consumer

/**
 * Shows the outcome of a submission: the progress goes, then success (showSuccess), a duplicate
 * (409, showDuplicate), a refused request (400-402, 404-422, 500, or 403 other than missing
 * metadata: showRefused) or any other failure (showError).
 */
class SubmitResultConsumer(
    private val view: RaldaFenPresenter.PresenterView,
    private val presenter: RaldaFenPresenter
) : Consumer<Pair<Any?, RaldaFenException?>> {

    override fun accept(response: Pair<Any?, RaldaFenException?>) {
        view.hideProgress()
        val exception = response.second
        val errorCode = exception?.errorCode
        when {
            exception == null -> view.showSuccess()
            // 409 lies inside 404..422, so this branch must stay before the range check.
            errorCode == 409 -> view.showDuplicate()
            errorCode == 500 || errorCode in 400..402 || errorCode in 404..422 -> view.showRefused()
            // For example, 401 or 418 is refused, while 403 with that exact message, 423, or an
            // exception with a null code falls through to showError.
            errorCode == 403 && exception.message != "Metadata missing in db" -> view.showRefused()
            else -> view.showError()
        }
    }
}
