/*
 * One class that acts as either a side-effect Consumer or a mapping Function in an Rx chain,
 * depending on which public constructor made it.
 */
package app.submit

import app.contactform.RaldaFenPresenter
import com.lorberio.lib.dalralix.RaldaFenException
import com.lorberio.lib.dalralix.api.SubmissionDetails
import io.reactivex.ObservableSource
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.io.File

/**
 * The two steps of a submission in the contact form's stream: with a view, the upload progress is
 * shown; with a presenter, the file and details are submitted.
 */
class SubmitStep private constructor(
    private val view: RaldaFenPresenter.PresenterView?,
    private val presenter: RaldaFenPresenter?
) : Consumer<Pair<File, SubmissionDetails>>,
    Function<Pair<File, SubmissionDetails>, ObservableSource<Pair<Any?, RaldaFenException?>>> {

    constructor(view: RaldaFenPresenter.PresenterView) : this(view, null)

    constructor(presenter: RaldaFenPresenter) : this(null, presenter)

    /**
     * Only an instance built from a view supports this; one built from a presenter throws
     * NullPointerException here.
     */
    override fun accept(submission: Pair<File, SubmissionDetails>) {
        view!!.showProgress()
    }

    /**
     * The reverse case: this needs the presenter constructor, and the submission is handed on
     * unchanged.
     */
    override fun apply(submission: Pair<File, SubmissionDetails>): ObservableSource<Pair<Any?, RaldaFenException?>> =
        presenter!!.submit(submission)
}
