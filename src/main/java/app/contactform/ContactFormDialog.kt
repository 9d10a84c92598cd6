/*
 * Shows a bottom-sheet contact form that collects a name, an email or phone number, optional
 * details and a consent tick, and passes submissions to a presenter through an Rx pipeline.
 * onCreate reads the fragment arguments and loads the stored record on an IO coroutine;
 * onViewCreated fills the headings and consent text, prefills saved contact data, and attaches
 * listeners and the presenter. Text watchers copy each field into contactName, contactMethod and
 * contactDetails, and updateSubmitButton enables upload only when both validators pass and consent
 * is set. The presenter calls back through the show/hide methods, which open dialogs and log
 * analytics events. binding is non-null only between onCreateView and onDestroyView, so every
 * binding!! access must fall inside that window.
 */
package app.contactform

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.lorberio.lib.dalralix.api.RaldaFenDetails
import com.lorberio.lib.dalralix.api.SubmissionDetails
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.LorberioCaptureApp
import com.lorberio.lorberioCapture.feature.raldafen.RaldaFenWebActivity
import com.lorberio.lorberioCapture.feature.persistance.db.AppDatabase
import app.databinding.ContactFormBinding
import app.media3.DialogFactory
import app.listeners.ConsentCheckListener
import sheet.ExpandOnShowListener
import preferences.Preferences
import com.lorberio.lorberioCapture.feature.persistance.db.entity.ComplianceRecord
import app.submit.SubmitStep
import app.ui.text.EditTextStyler
import app.ui.text.EmptyTextWatcher
import app.upload.SubmitResultConsumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.util.regex.Pattern
import raldafen.RaldaFenManager
import upload.UploadQueue

/** Logs [event] with the one parameter [key] = [value]. */
private fun logEvent(key: String, value: String, analytics: FirebaseAnalytics, event: String) =
    analytics.logEvent(event, bundleOf(key to value))

/**
 * Acts as the presenter's view, so the presenter drives the progress, success and failure
 * callbacks below.
 */
class ContactFormDialog : BottomSheetDialogFragment(), RaldaFenPresenter.PresenterView {
    private var contactId: Long? = null
    // onDestroyView deletes tempFile only when this is true; left false, the file survives the
    // dialog.
    @JvmField internal var ownsTempFile = false
    @JvmField internal var tempFile: File? = null
    // Written from the IO coroutine started in onCreate, so it stays null until that query
    // finishes.
    @JvmField internal var contactEntity: ComplianceRecord? = null

    internal lateinit var raldaFenDetails: RaldaFenDetails

    // Both lateinit fields are set in onViewCreated only when prefill is on, and otherwise by the
    // first text change; reading one before either happens throws
    // UninitializedPropertyAccessException.
    internal lateinit var contactName: String
    internal lateinit var contactMethod: String
    @JvmField internal var contactDetails: String? = null
    internal var consentChecked: Boolean = false
    // Three states: null until the keyboard is first seen accepting text, then true, then false.
    private var keyboardVisible: Boolean? = null
    private var progressDialog: AlertDialog? = null

    override fun showDuplicate() {
        logEvent("reason", "duplicate", FirebaseAnalytics.getInstance(requireContext()), "mp_send_failure")
        DialogFactory.createAlertDialog(
                requireActivity(), R.string.mp_duplicate_title, R.string.mp_duplicate_message,
                positiveResId = R.string.close)
    }

    // Runs on every global layout pass of the activity root; it does nothing once the fragment has
    // no context. Trace: first pass with the IME accepting text goes null to true, the next pass
    // goes true to false, and that pass and every later one call updateSubmitButton, because the
    // state then stays false.
    private val layoutListener: () -> Unit = {
        context?.apply {
            // check if keyboard state has changed
            val inputMgr = activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (inputMgr != null && inputMgr.isAcceptingText && keyboardVisible == null) {
                keyboardVisible = true
            } else if (keyboardVisible != null) {
                if (keyboardVisible == true) {
                    keyboardVisible = false
                } else {
                    updateSubmitButton()
                }
            }
        }
    }

    // one instance, so that the same listener is added and removed again
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { layoutListener() }

    // Set in onCreateView and cleared at the end of onDestroyView.
    @JvmField internal var binding: ContactFormBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bundle.getLong returns 0 when "id" is absent; when there are no arguments at all,
        // raldaFenDetails stays uninitialised and onViewCreated throws on its first read.
        arguments?.let {
            contactId = it.getLong("id")
            it.getString("path")
            raldaFenDetails = it.getSerializable("raldaFenDetails") as RaldaFenDetails
        }

        // This scope is created here and not tied to the fragment lifecycle, so the query can
        // still finish after the view is destroyed.
        CoroutineScope(Dispatchers.IO).launch {
            AppDatabase.getInstance(requireContext())

            contactEntity = AppDatabase.instance?.uploadDao()?.getById(contactId!!)
        }
    }

    // The && chain short-circuits: when the name is empty, validateEmailPhone does not run, so
    // only the name error is shown on that pass.
    fun updateSubmitButton() {
        binding!!.upload.isEnabled = validateName() && validateEmailPhone() && consentChecked
    }

    // Created lazily on first access, which is presenter.attachView in onViewCreated; the two
    // schedulers passed here are read back as mainScheduler and ioScheduler for the submit
    // pipeline.
    private val presenter by lazy {
        val contextHolder = LorberioCaptureApp.fromContext(requireContext()).contactContextLazy.value
        RaldaFenPresenter(AndroidSchedulers.mainThread(), Schedulers.io(),
            RaldaFenManager(contextHolder.context))

    }

    // Items pushed into this queue's relay flow through the pipeline built in onViewCreated.
    @JvmField internal val submitRelay = UploadQueue<Pair<File, SubmissionDetails>>()

    override fun showRefused() {
        logEvent("reason", "unrecoverable", FirebaseAnalytics.getInstance(requireContext()), "mp_send_failure")
        DialogFactory.createAlertDialog(
                requireActivity(), R.string.mp_unrecoverable_title, R.string.mp_unrecoverable_message,
                positiveResId = R.string.close)
    }

    override fun showError() {
        FirebaseAnalytics.getInstance(requireContext()).logEvent("mp_send_failure", null)
        DialogFactory.createAlertDialog(
                requireActivity(), R.string.mp_generic_error_title, R.string.mp_generic_error_message,
                positiveResId = R.string.ok)
    }

    override fun showProgress() {
        // Keeps the screen on while uploading. hideProgress clears the flag and dismisses this
        // dialog.
        progressDialog = DialogFactory.createProgressDialog(requireActivity(), getString(R.string.uploading))
        // The safe calls skip the flag when the fragment is no longer attached to an activity.
        activity?.window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // BottomSheetDialogFragment creates a BottomSheetDialog, so this cast holds.
        val bottomSheetDialog = dialog as BottomSheetDialog
        bottomSheetDialog.setOnShowListener(ExpandOnShowListener(this))
        return dialog
    }

    private fun applyClickableLink(span: Spannable, url: String, name: String, linkText: String, title: String) {
        val clickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Opens the in-app web screen for the url, carrying name and title as extras.
                val intent = Intent(activity, RaldaFenWebActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("name", name)
                intent.putExtra("title", title)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = true
                // Resolves the colour each time the span is drawn, so it needs an attached
                // context.
                ds.color = ContextCompat.getColor(context!!, R.color.colorPrimaryDark)
            }
        }
        val startIndex = span.indexOf(linkText)
        if (startIndex != -1) {
            span.setSpan(clickSpan, startIndex, startIndex + linkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }


    override fun hideProgress() {
        progressDialog?.dismiss()
        activity?.window?.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    // The close button gets SubmitClickListener with 1, while the upload button in onViewCreated
    // gets it with 0.
    override fun showSuccess() {
        FirebaseAnalytics.getInstance(requireContext()).logEvent("mp_send_success", null)
        DialogFactory.createAlertDialog(
                requireActivity(), R.string.mp_thanks,
                messageString = resources.getString(R.string.mp_submission_success, raldaFenDetails.name),
                positiveResId = R.string.close,
                positiveClickListener = SubmitClickListener(this, 1))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // When the saved-contact preference is on, the box is ticked, the saved method and name
        // fill both fields and their backing properties, and focus moves to details, the one field
        // left to type.
        if (Preferences.getBoolean(requireContext(), "contact_persist")) {
            binding!!.checkPrefill.isChecked = true
            binding!!.apply {
                contactMethod = Preferences.getPreferences(requireContext()).getString("contact_method", null) ?: ""
                emailPhone.setText(contactMethod)
            }

            binding!!.apply {
                contactName = Preferences.getPreferences(requireContext()).getString("contact_name", null) ?: ""
                name.setText(contactName)
            }

            binding!!.details.requestFocus()
        }

        binding!!.name.addTextChangedListener(EditTextStyler(binding!!.name))
        binding!!.emailPhone.addTextChangedListener(EditTextStyler(binding!!.emailPhone))
        binding!!.details.addTextChangedListener(EditTextStyler(binding!!.details))

        // The second argument, 0 or 1, selects which field the listener handles.
        binding!!.name.onFocusChangeListener = FocusLossListener(this@ContactFormDialog, 0)
        binding!!.emailPhone.onFocusChangeListener = FocusLossListener(this@ContactFormDialog, 1)

        binding!!.apply {
            heading.text = raldaFenDetails.contactFormTitle
            contactBody.text = raldaFenDetails.contactFormMessage
            checkPrivacyPolicy.text = raldaFenDetails.contactFormConsent
            privacyPolicyReadPrompt.apply {
                setText(raldaFenDetails.contactFormConsentStatement, TextView.BufferType.SPANNABLE)
                val span = getText() as Spannable

                // Whenever a url is present, its link text must be present too, or the !! on the
                // next line throws.
                if (raldaFenDetails.privacyUrl != null) {
                    val title = getString(R.string.privacy_policy)
                    applyClickableLink(span, raldaFenDetails.privacyUrl!!, raldaFenDetails.name, raldaFenDetails.privacyLinkText!!, title)
                }
                if (raldaFenDetails.termsUrl != null) {
                    val title = getString(R.string.mp_terms_and_conditions)
                    applyClickableLink(span, raldaFenDetails.termsUrl!!, raldaFenDetails.name, raldaFenDetails.termsLinkText!!, title)
                }

                // Without LinkMovementMethod, the ClickableSpans would render but never receive
                // taps.
                movementMethod = LinkMovementMethod.getInstance()
            }
        }
        // These watchers keep the backing properties in step with the fields and hide a field's
        // error as soon as it is edited.
        binding!!.name.addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                contactName = s.toString()
                binding!!.nameError.visibility = View.INVISIBLE
            }
        })

        binding!!.emailPhone.addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                contactMethod = s.toString()
                binding!!.emailPhoneError.visibility = View.INVISIBLE
            }
        })

        binding!!.details.addTextChangedListener(object : EmptyTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                contactDetails = s.toString()
            }
        })
        binding!!.checkPrivacyPolicy.setOnCheckedChangeListener(ConsentCheckListener(this@ContactFormDialog))
        binding!!.upload.setOnClickListener(SubmitClickListener(this@ContactFormDialog, 0))

        // keyboard detector
        activity?.findViewById<View>(R.id.activityRoot)
                ?.viewTreeObserver
                ?.addOnGlobalLayoutListener(globalLayoutListener)

        // The view is attached before the subscription so that results reaching
        // SubmitResultConsumer have a view to update.
        presenter.attachView(this@ContactFormDialog)
        // The presenter's composite is read, has the subscription added, and is written back so
        // that the presenter holds it.
        val disposables = presenter.disposables
        // Work subscribes on the IO scheduler but switches to main, so the doOnNext step and the
        // start of flatMap run on the main thread.
        disposables += submitRelay.relay
                .subscribeOn(presenter.ioScheduler)
                .observeOn(presenter.mainScheduler)
                .doOnNext(SubmitStep(this@ContactFormDialog))
                .flatMap(SubmitStep(presenter))
                .subscribe(SubmitResultConsumer(this@ContactFormDialog, presenter))
        presenter.disposables = disposables
    }

    // Spaces, +, -, ( and ) are stripped first, and 8 or more remaining digits count as a phone
    // number. Example: "+44 (20) 1234-5678" becomes "442012345678" (12 digits) and passes, while
    // "123-4567" leaves 7 digits and falls through to the email test. The isEmpty check matters
    // because isDigitsOnly returns true for an empty string.
    fun validateEmailPhone(): Boolean {
        binding!!.apply {
            val v = emailPhone.text.toString()
            val vNumeric = Pattern.compile("[-+()\\s]+").matcher(v).replaceAll("")
            if (!TextUtils.isEmpty(v) && TextUtils.isDigitsOnly(vNumeric) && vNumeric.length >= 8) {
                emailPhone.setBackgroundResource(R.drawable.bg_edittext)
                emailPhone.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.editTextHint))
                emailPhoneError.visibility = View.INVISIBLE
                return true
            } else if (Pattern.compile("^(?:[A-Z0-9a-z_%+-](?:\\.[A-Z0-9a-z_%+-])??)+@(?:[A-Za-z0-9-](?:\\.[A-Za-z0-9-])??)+\\.[A-Za-z]{2,64}\$").matcher(v).matches()) {
                emailPhone.setBackgroundResource(R.drawable.bg_edittext)
                emailPhone.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.editTextHint))
                emailPhoneError.visibility = View.INVISIBLE
                return true
            } else {
                // This event is logged on every failed call, including each one made by
                // updateSubmitButton.
                logEvent("field", "contact", FirebaseAnalytics.getInstance(requireContext()), "mp_form_invalid")
                emailPhone.setBackgroundResource(R.drawable.bg_edittext_error)
                emailPhone.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.edittext_hint_error))
                emailPhoneError.visibility = View.VISIBLE
                return false
            }
        }
    }

    // Only emptiness is checked, so a name made of spaces passes.
    fun validateName(): Boolean {
        binding!!.apply {
            val v = name
            val e = nameError
            if (TextUtils.isEmpty(v.text.toString())) {
                logEvent("field", "name", FirebaseAnalytics.getInstance(requireContext()), "mp_form_invalid")
                v.setBackgroundResource(R.drawable.bg_edittext_error)
                v.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.edittext_hint_error))
                e.visibility = View.VISIBLE
                return false
            } else {
                e.visibility = View.INVISIBLE
                return true
            }
        }
    }

    // Inflates the layout and binds it, so the binding is ready when onViewCreated runs.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_media_partner_contact, container, false)
        binding = ContactFormBinding.bind(view)

        return binding!!.root
    }

    // Teardown runs in this order: detach the presenter if it is attached, delete the temp file
    // only if it is owned, remove the same layout listener instance that was added, then clear
    // binding after super so the view is gone first.
    override fun onDestroyView() {
        if (presenter.attachedView != null) {
            presenter.detachView()
        }

        // only delete files that we own
        if (ownsTempFile) {
            tempFile?.delete()
        }
        activity?.findViewById<View>(R.id.activityRoot)
                ?.viewTreeObserver
                ?.removeOnGlobalLayoutListener(globalLayoutListener)
        super.onDestroyView()
        binding = null
    }

    // Every instance of this bottom sheet uses the custom dialog theme.
    override fun getTheme(): Int = R.style.CustomBottomSheetDialogTheme


    companion object {
        const val NO_FLAGS = 0
    }
}
