/*
 * Shows discover items below a row of tag buttons, with both lists joined in one ConcatAdapter
 * that shares stable ids across a single RecyclerView. Tablets get a flexbox layout with a
 * centering decorator, other devices a linear list. After a configuration change on a tablet, the
 * layout manager and adapter are rebuilt once, on the next layout pass. The empty-state observer
 * watches the tag adapter and the combined adapter, and it is moved to each rebuilt combined
 * adapter. Scroll position goes out and comes back in through ScrollScreenState, which wraps the
 * layout manager's saved state.
 */
package com.elberex.discover.screens.list

import android.content.res.Configuration
import android.os.Parcelable
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.dialogs.NetworkDialogWrapper
import com.elberex.core.dp
import com.elberex.core.services.Notifier
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.adapters.tags.TagGroupAdapter
import com.elberex.core.view.adapters.tags.withTagMore
import com.elberex.core.view.decorators.FlexCenterItemDecorator
import com.elberex.discover.R_2
import com.elberex.discover.screens.pager.ScreenStateListener
import com.elberex.screens.android.screen.list.AndroidListView
import com.elberex.screens.android.screen.list.OnEmptyListener
import com.google.android.flexbox.FlexboxLayoutManager

/**
 * Экран списка объектов.
 */
class DiscoverListView : AndroidListView<DiscoverListPresenter, RecyclerView.Adapter<*>>(),
    HorizontalScrollListener.ScrollEventListener, ScreenStateListener {

    /**
     * Wraps the layout manager's saved state, which may be null, so getScreenState and
     * setScreenState can pass it around as an opaque value.
     */
    class ScrollScreenState(val parcelable: Parcelable?)

    override fun getEmptyViewLayoutId() = R_2.layout.empty_search_result_stub

    override fun getMenuResourceId(): Int {
        return R_2.menu.menu_discover
    }

    override fun getLayoutId() = R_2.layout.screen_discover_list

    /**
     * Created on first access and then reused, so every ConcatAdapter built by createAdapter holds
     * this same tag adapter instance.
     */
    private val tagsAdapter by lazy {
        TagGroupAdapter(
            presenter.router.withTagMore(),
            presenter
        )
    }

    /**
     * Also created once and reused across rebuilds, so its items survive the tablet adapter swap.
     */
    private val itemsAdapter by lazy { DiscoverComponentAdapter(presenter) }

    override fun bindView(view: View) {
        super.bindView(view)

        // Only the flexbox (tablet) layout gets the centering decorator. The slot size is the card
        // width plus 16dp; for example, a 300px card at density 2 gives 300 + 32 = 332px.
        if (list.layoutManager is FlexboxLayoutManager) {
            val itemSize = context.resources.getDimensionPixelSize(
                R_2.dimen.card_ds_width
            ) + context.dp(
                16
            )

            // The predicate reads stable ids from the combined adapter and returns false for any
            // position whose id is 0L.
            list.addItemDecoration(
                FlexCenterItemDecorator(
                    itemSize,
                    context.dp(64)
                ) { position ->
                    adapter.getItemId(position) != 0L
                }
            )
        }
    }

    /**
     * SHARED_STABLE_IDS makes the ConcatAdapter use the child adapters' ids unchanged, so ids must
     * not repeat between tags and items, and the decorator predicate depends on them.
     */
    override fun createAdapter(): ConcatAdapter {
        return ConcatAdapter(
            ConcatAdapter.Config.Builder()
                .setStableIdMode(ConcatAdapter.Config.StableIdMode.SHARED_STABLE_IDS).build(),
            tagsAdapter,
            itemsAdapter
        )
    }

    /**
     * Reads the lazily resolved isTablet flag, so the result is the same for the whole life of
     * this view.
     */
    override fun createLayoutManager(): RecyclerView.LayoutManager = if (isTablet) FlexboxLayoutManager(
        context
    ) else LinearLayoutManager(context)

    /**
     * Передает список кнопок-тегов.
     */
    fun setTags(items: List<ComponentData>) {
        tagsAdapter.setItems(items)
    }

    /**
     * Передает список объектов.
     */
    fun setItems(items: List<ComponentData>) {
        itemsAdapter.setItems(items)
    }

    /**
     * Отображает сообщение об успешном добавлении в избранное.
     */
    fun showFavoriteAddedMessage() {
        FavoriteAddedSnackBar(root)
    }

    /**
     * Отображает сообщение об успешном удалении из избранного.
     */
    fun showFavoriteRemovedMessage() {
        FavoriteRemovedSnackBar(root)
    }

    /**
     * Обновляет указанный объект.
     */
    fun refreshItem(item: ComponentData) {
        // Delegates to the items adapter, which takes the data object itself rather than a
        // position.
        itemsAdapter.notifyItemChanged(item)
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)

        if (isTablet) {
            // The rebuild waits for the first global layout after the change, and the listener
            // removes itself so it runs only once.
            list.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    list.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    // Adapter and layout manager are detached before the new layout manager is
                    // set, so it starts without views laid out by the old one.
                    list.adapter = null
                    list.layoutManager = null
                    list.layoutManager = createLayoutManager()

                    val oldAdapter = adapter
                    (oldAdapter as? ConcatAdapter)?.let { old -> old.adapters.forEach { old.removeAdapter(it) } }
                    // The empty observer was registered on the old combined adapter; without this
                    // move it would stop receiving changes after the rebuild.
                    emptyObserver?.let { oldAdapter.unregisterAdapterDataObserver(it) }
                    adapter = createAdapter()
                    emptyObserver?.let { adapter.registerAdapterDataObserver(it) }
                    // Passing true removes and recycles the existing views instead of reusing them
                    // with the new adapter.
                    list.swapAdapter(adapter, true)
                    // This forces a full rebind and a full onChanged for observers. The replaced
                    // adapter is a new instance, so the empty-state observer is moved to it above.
                    adapter.notifyDataSetChanged()
                }
            })
        }
    }

    /**
     * Set by registerEmptyListener and null until it is called; while null, the rebuild registers
     * no observer.
     */
    private var emptyObserver: RecyclerView.AdapterDataObserver? = null

    /**
     * Регистрирует слушатель, уведомляемый о пустом и непустом списке.
     */
    override fun registerEmptyListener(listener: OnEmptyListener?) {
        // Only onChanged is overridden, so range notifications such as item inserts or removals
        // don't reach the listener.
        val observer: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                // onEmpty fires only when the sum is zero, for example 0 tags and 0 items; any
                // count above zero calls onNotEmpty.
                if (tagsAdapter.itemCount + adapter.itemCount == 0) {
                    listener?.onEmpty()
                } else {
                    listener?.onNotEmpty()
                }
            }
        }

        // The same observer goes on both adapters, and it is kept in emptyObserver so
        // onConfigurationChanged can move it.
        tagsAdapter.registerAdapterDataObserver(observer)
        adapter.registerAdapterDataObserver(observer)
        emptyObserver = observer
    }

    /**
     * Отображает ошибку отсутствия сети.
     */
    fun showNoNetworkMessage() {
        Notifier.notify(
            root,
            R_2.string.common_no_network,
            Notifier.Length.LONG
        )
    }

    /**
     * Отображает диалог-запрос на просмотр видео через мобильную сеть.
     */
    fun watchVideoOnMobileConnectionDialog(listener: () -> Unit) {
        // The callback ignores which button was pressed, so listener runs on every click the
        // wrapper reports.
        wrapper.showNetworkDialog(
            context,
            R_2.string.common_3g_charge_limit_alert_text
        ) { dialog, which -> listener.invoke() }
    }

    /**
     * Прокручивает список вверх.
     */
    fun scrollUp() {
        list.scrollToPosition(0)
    }

    override fun getScreenState(): Any {
        // Saves null state when no layout manager is attached.
        return ScrollScreenState(list.layoutManager?.onSaveInstanceState())
    }

    override fun setScreenState(state: Any) {
        if (state is ScrollScreenState) {
            // A state of any other type is ignored and leaves the scroll position unchanged.
            list.layoutManager?.onRestoreInstanceState(state.parcelable)
        }
    }

    override fun isSwipeEnabled() = true

    /**
     * Resolved on first access from the application assembly, as the Boolean instance named by
     * IsTablet.
     */
    private val isTablet by lazy {
        BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.java, IsTablet::class.java)
    }

    private val wrapper by lazy {
        BaseApp.getApplication().assembly.getInstance(
            NetworkDialogWrapper::class.java
        )
    }
}
