/*
 * Custom layout that lets the user pick a media partner. Each constructor inflates the layout and
 * wires it to a lazily built presenter. A BehaviorSubject acts as the reload trigger: each trigger
 * shows the loading state, asks the presenter for the list on the I/O scheduler, and renders the
 * result on the main thread. The result appears as one image button per partner, an empty message,
 * or error views. Tapping a button passes that partner to selectionListener.
 */
package com.lorberio.lorberioCapture.feature.mediapartnerselection

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.lorberio.lib.dalralix.api.RaldaFenDetails
import com.lorberio.lorberioCapture.R
import com.lorberio.lorberioCapture.LorberioCaptureApp
import databinding.MediaPartnerSelectionBinding
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import raldafen.RaldaFenManager
import app.dalralix.ContextHolder
import app.dalralix.DalraLixPresenter

class RaldaFenSelectionView : ConstraintLayout, DalraLixPresenter.DalraLixView {

    companion object {
        const val INITIAL_STATE = 0
    }

    interface SelectionListener {
        fun onPartnerSelected(partner: RaldaFenDetails)
    }

    lateinit var binding: MediaPartnerSelectionBinding

    /**
     * Built on first use, inside initViews during construction. By then super(context) has run, so
     * context is set. The manager gets the application's context from the app's context holder.
     */
    private val presenter: DalraLixPresenter by lazy {
        val contextHolder: ContextHolder = LorberioCaptureApp.fromContext(context!!).contextHolderLazy.value
        DalraLixPresenter(
            AndroidSchedulers.mainThread(),
            Schedulers.io(),
            RaldaFenManager(contextHolder.context),
        )
    }

    /**
     * Every emission asks the stream in initViews for a fresh partner list. The latest one is
     * kept for the stream, which subscribes on the I/O thread, later than the first emit.
     */
    private val stateSubject: BehaviorSubject<Unit> = BehaviorSubject.create()

    /**
     * When null, taps on partner buttons do nothing, because of the safe call.
     */
    var selectionListener: SelectionListener? = null

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    override fun showLoading() {
        // INVISIBLE keeps the list's space in the layout while loading, unlike the GONE views
        // below.
        binding.partnerList.visibility = View.INVISIBLE
        binding.nominateMessage.visibility = View.GONE
        binding.nominateLink.visibility = View.GONE
        binding.errorMessage.visibility = View.GONE
        binding.partnerListEmpty.visibility = View.GONE
        binding.tryAgain.visibility = View.GONE
    }

    fun initViews() {
        // Inflated without attaching, then added by hand just below, so the root lands exactly
        // once as a child of this view.
        binding = MediaPartnerSelectionBinding
            .inflate(LayoutInflater.from(context), this, false)

        addView(binding.root)

        presenter.attachView(this)
        val disposables = presenter.disposables
        // Every emission of the source reloads the partner list
        disposables += getSource()
            .subscribeOn(presenter.subscribeScheduler)
            .observeOn(presenter.observeScheduler)
            .doOnNext { showLoading() }
            .flatMap { request -> presenter.list(request) }
            .observeOn(presenter.observeScheduler)
            .subscribe(
                { partners -> setList(partners) },
                { showError() })
        presenter.trackDisposables(disposables)

        // The subscription above reaches the subject on the I/O thread, possibly after
        // this first load request, which the subject keeps for it.
        stateSubject.onNext(Unit)


        binding.tryAgain.setOnClickListener {
            stateSubject.onNext(Unit)
        }
    }

    /**
     * Non-empty input clears the old buttons and adds one button per partner, in list order; three
     * partners give three buttons. Empty input leaves partnerList INVISIBLE from showLoading and
     * shows the empty message with okay instead of cancel.
     */
    override fun setList(selection: List<RaldaFenDetails>) {
        if (selection.isNotEmpty()) {
            binding.partnerList.removeAllViews()
            showPartnerList()
            selection.forEach {
                // Passing partnerList as parent without attaching lets the button take its layout
                // params from that container.
                val button = LayoutInflater.from(context).inflate(R.layout.view_media_partner_button, binding.partnerList, false) as ImageButton

                // Glide loads the icon asynchronously, so a button can appear before its image.
                Glide.with(button)
                    .load(it.largeIconUrl)
                    .fitCenter()
                    .into(button)

                button.setOnClickListener{ _ ->
                    selectionListener?.onPartnerSelected(it)
                }
                binding.partnerList.addView(button)
            }
        }
        else {
            binding.nominateMessage.visibility = View.GONE
            binding.nominateLink.visibility = View.GONE
            binding.partnerListEmpty.visibility = View.VISIBLE
            binding.okay.visibility = View.VISIBLE
            binding.cancel.visibility = View.GONE
        }
    }

    override fun showPartnerList() {
        binding.partnerList.visibility = View.VISIBLE
        binding.nominateMessage.visibility = View.VISIBLE
        binding.nominateLink.visibility = View.VISIBLE
        binding.partnerListEmpty.visibility = View.GONE
        binding.errorMessage.visibility = View.GONE
        binding.tryAgain.visibility = View.GONE
    }

    override fun showError() {
        // Leaves partnerList and partnerListEmpty as they were, so after showLoading the list
        // stays INVISIBLE behind the error.
        binding.errorMessage.visibility = View.VISIBLE
        binding.tryAgain.visibility = View.VISIBLE
        binding.nominateMessage.visibility = View.GONE
        binding.nominateLink.visibility = View.GONE
    }

    /**
     * Exposed as a plain Observable, so only this class can emit load requests.
     */
    override fun getSource(): Observable<Unit> = stateSubject


}
