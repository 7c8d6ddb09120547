/*
 * Lists the store's gifts page by page in the chosen sorting, shows the user's points, cart count
 * and new-orders badge, and routes clicks. Each time the screen is shown, it resets the list
 * through onRefresh and resetPage and refreshes the user state from the cart. onLoadPage fetches a
 * page with the sort at sortIndex, replacing the list for page 1 and appending otherwise. It then
 * tells the pagination callback whether that was the last page. A new page request cancels the
 * previous one.
 */
package com.elberex.gift_store.screens.main

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.OnLoadPageFinishCallback
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.repository.runCoroutine
import com.elberex.gift_store.GiftStoreRouter
import com.elberex.gift_store.data.GiftStoreApiService
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screen.list.ListPresenter
import kotlinx.coroutines.Job

/**
 * The store's gifts page by page in the chosen sorting, the user's points, the cart counter and
 * the new-orders badge; a gift opens its details, its bookmark marks it as favorite.
 */
class ShopMainPresenter :
    ListPresenter<GiftStoreRouter, ShopMainAndroidView, ShopMainInteractor, ScreenArguments>(),
    OnRequestPageListener, OnComponentClickListener {

    /** The index of the sorting in the dialog, the same order as [SORTS]. */
    private var sortIndex = 0
    private var pageJob: Job? = null

    override fun viewCreated() {
        super.viewCreated()
        showUserState()
    }

    override fun showed() {
        super.showed()
        showUserState()
        // Reloads the list on every return, so stock and favorites changed on other screens are
        // picked up.
        onRefresh()
        // Tied to the presenter's disposables, so the refresh is cancelled along with them.
        addJob(runCoroutine<Unit> {
            execute { interactor.refreshUserState() }
            onSuccess { _, _ -> showUserState() }
        })
    }

    override fun onRefresh() {
        super.onRefresh()
        view.resetPage()
    }

    override fun onLoadPage(page: Int, onLoadCallback: OnLoadPageFinishCallback) {
        // A newer page request, for example after a sort change, cancels the one still running so
        // its result cannot land in the new list.
        pageJob?.cancel()
        pageJob = runCoroutine<Pair<List<ComponentData>, Boolean>> {
            execute { interactor.getProducts(SORTS[sortIndex], page, LIMIT) }
            onStart { if (page == 1) view.fadeInProgress() }
            onCompleted { view.fadeOutProgress() }
            onSuccess { result, _ ->
                if (page == 1) view.setItems(result.first) else view.addItems(result.first)
                onLoadCallback.onLoadPageFinished(result.second)
                view.showContent()
                showUserState()
            }
            onError {
                onLoadCallback.onLoadPageError()
                // Existing items stay visible on error; content is hidden only when a first page
                // fails with nothing shown.
                if (page == 1 && view.adapter.itemCount == 0) view.hideContent()
                view.showNetworkError()
            }
        }
    }

    fun onSortingMenuClick() {
        view.showSortingDialog(sortIndex)
    }

    fun onApplySortingClick(index: Int) {
        // An out-of-range index or the current sort changes nothing; otherwise the list is reset
        // for the new sort.
        if (index !in SORTS.indices || index == sortIndex) return
        sortIndex = index
        view.resetPage()
    }

    fun onCardClick() {
        router.startCartScreen()
    }

    fun onOrdersClick() {
        router.startOrdersScreen()
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        if (argument == ARGUMENT_FAVORITE) {
            // switchFavorite has already updated the item, so refreshItem redraws its bookmark.
            if (interactor.switchFavorite(item)) view.showFavoriteAddedMessage()
            else view.showFavoriteRemovedMessage()
            view.refreshItem(item)
            return
        }
        // Any other click opens the gift's details, passing its title to show while loading; items
        // without an id are ignored.
        val id = item.get(IdComponent::class.java)?.id ?: return
        router.startDetailsScreen(item.get(TitleComponent::class.java)?.title, id)
    }

    override fun destroy() {
        pageJob?.cancel()
        super.destroy()
    }

    private fun addJob(job: Job) {
        addDisposable(io.reactivex.disposables.Disposables.fromAction { job.cancel() })
    }

    private fun showUserState() {
        val storage = interactor.userStorage
        view.setUserPoints(storage.points)
        view.setCartCount(storage.cartCount)
        if (storage.hasNewOrders) view.showNewOrderBadge() else view.hideNewOrderBadge()
    }

    companion object {
        const val LIMIT = 20
        const val ARGUMENT_FAVORITE = "favorite"
        val SORTS = listOf(
            GiftStoreApiService.SORT_DEFAULT,
            GiftStoreApiService.SORT_CHEAP,
            GiftStoreApiService.SORT_EXPENSIVE,
            GiftStoreApiService.SORT_NEW,
            GiftStoreApiService.SORT_OLD
        )
    }
}
