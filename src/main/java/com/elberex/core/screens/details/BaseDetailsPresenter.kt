package com.elberex.core.screens.details

import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter

/**
 * The presenter of a details screen. When the view is created it shows the data it already has
 * ([loadData] true: [receiveData]) or fetches it ([reloadData]); the subclass reports the outcome
 * through [onReceiveSuccess], [onDataLoaded] and [onDataInvalid].
 */
abstract class BaseDetailsPresenter<R, V : BaseDetailsView<*>, I : Interactor, A : ScreenArguments> :
    Presenter<R, V, I, A>() {

    /** Whether the data is at hand already (stored locally). */
    abstract fun loadData(): Boolean

    /** Shows the data at hand. */
    abstract fun receiveData()

    /** Fetches the data again. */
    abstract fun reloadData()

    override fun viewCreated() {
        super.viewCreated()
        if (loadData()) {
            receiveData()
        } else {
            view.onDataNotLoaded()
            reloadData()
        }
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
