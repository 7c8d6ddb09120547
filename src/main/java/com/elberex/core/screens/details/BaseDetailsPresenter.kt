package com.elberex.core.screens.details

import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter

/**
 * The presenter of a details screen. When the view is created it fetches its data ([loadData]
 * true: [reloadData]) or keeps to what it has ([receiveData]), and fetches it again each time it
 * shows again while [loadData] is true; the subclass reports the outcome
 * through [onReceiveSuccess], [onDataLoaded] and [onDataInvalid].
 */
abstract class BaseDetailsPresenter<R, V : BaseDetailsView<*>, I : Interactor, A : ScreenArguments> :
    Presenter<R, V, I, A>() {

    /** Whether loading may go on (the data is to be fetched). */
    abstract fun loadData(): Boolean

    /** Shows the data at hand. */
    abstract fun receiveData()

    /** Fetches the data again. */
    abstract fun reloadData()

    override fun viewCreated() {
        super.viewCreated()
        if (loadData()) {
            view.onDataNotLoaded()
            reloadData()
        } else {
            receiveData()
        }
    }

    private var isHidden = false

    override fun hided() {
        super.hided()
        isHidden = true
    }

    /** Shown again (back from a screen opened over it): the data is fetched again while loading may go on. */
    override fun showed() {
        super.showed()
        if (isHidden && loadData()) reloadData()
    }

    open fun onReceiveSuccess() {
        view.onDataLoaded()
        onDataLoaded()
    }

    open fun onDataLoaded() {}

    open fun onDataInvalid() {
        view.onDataNotLoaded()
    }
}
