/*
 * Presenter for a list of component-based items plus a row of tag filters. Clicks arrive through
 * onComponentClick and are routed by their argument string to the open, like, favorite and
 * comments handlers; any other argument goes to an external listener. The like and favorite
 * handlers change the item and redraw it first, then send the change to the interactor in a
 * coroutine. applyFilter runs the same filter lambdas over the argument items and over the tags.
 * The tags are derived lazily from those items.
 */
package com.elberex.discover.screens.list

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsFavoriteComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.LikeComponent
import com.elberex.core.data.OrderComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.TimeComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.repository.runCoroutine
import com.elberex.core.toBoolean
import com.elberex.core.toInt
import com.elberex.core.toggle
import com.elberex.discover.DiscoverRouter
import com.elberex.discover.screens.pager.ComponentClickListenerDelegate
import com.elberex.discover.screens.pager.ComponentDataFilter
import com.elberex.discover.services.DiscoverAnalyticService
import com.elberex.screens.android.screen.list.ListPresenter

class DiscoverListPresenter : ListPresenter<DiscoverRouter, DiscoverListView, DiscoverListInteractor, DiscoverListArguments>(),
		OnComponentClickListener, ComponentDataFilter, ComponentClickListenerDelegate {

	/**
	 * Receives clicks whose argument matches none of the constants below; while it is null, such
	 * clicks are dropped.
	 */
	private var onComponentClickListener: OnComponentClickListener? = null
	private val analyticService = BaseApp.getApplication().assembly.getInstance(DiscoverAnalyticService::class.java)

	/**
	 * Argument strings that onComponentClick matches against.
	 */
	companion object {
		const val OnItemClick = "on_item_click"
		const val OnLikeClick = "on_like_click"
		const val OnFavoriteClick = "on_favorite_click"
		const val OnCommentsClick = "on_comments_click"
	}

	override fun viewCreated() {
		super.viewCreated()
		// Reading tags here triggers the lazy load; only the first tag whose title equals
		// arguments.tag gets marked as selected.
		val tag = tags.firstOrNull { (it.data[TitleComponent::class.java] as? TitleComponent)?.title == arguments.tag }
		tag?.plusAssign(IsSelectedComponent)
		view.setTitle(arguments.title)
	}

	override fun onComponentClick(item: ComponentData, argument: String?) {
		when (argument) {
			OnItemClick -> onItemClick(item)
			OnLikeClick -> onLikeClick(item)
			OnFavoriteClick -> onFavoriteClick(item)
			OnCommentsClick -> onCommentClick(item)
			else -> onComponentClickListener?.onComponentClick(item, argument)
		}
	}

	/**
	 * Needs both an IdComponent and a ParentIdComponent, otherwise nothing happens. Items that
	 * carry a TimeComponent show the mobile-connection dialog, and navigation runs only through
	 * its callback.
	 */
	private fun onItemClick(item: ComponentData) {
		if (!interactor.isOnline()) {
			view.showNoNetworkMessage()
			return
		}

		val id = (item.data[IdComponent::class.java] as? IdComponent)?.id
		val parentSectionId = (item.data[ParentIdComponent::class.java] as? ParentIdComponent)?.id
		if (id != null && parentSectionId != null) {
			analyticService.sendDiscoverOpenEvent()
			val watchAction = { router.startMaterialDetailsScreen(id, parentSectionId) }
			if (item.data[TimeComponent::class.java] is TimeComponent) {
				view.watchVideoOnMobileConnectionDialog(watchAction)
			} else {
				watchAction.invoke()
			}
		}
	}

	/**
	 * Opens comments only when an IdComponent is present and the device is online.
	 */
	private fun onCommentClick(item: ComponentData) {
		if (!interactor.isOnline()) {
			view.showNoNetworkMessage()
			return
		}

		val id = (item.data[IdComponent::class.java] as? IdComponent)?.id
		if (id != null) {
			analyticService.sendSeeCommentsEvent()
			router.startCommentsScreen(id)
		}
	}

	/**
	 * Example: liked 0 with 5 likes becomes liked 1 with 6 likes, and unliking reverses this. The
	 * view shows the new state before the interactor call finishes.
	 */
	private fun onLikeClick(item: ComponentData) {
		if (!interactor.isOnline()) {
			view.showNoNetworkMessage()
			return
		}

		val id = (item.data[IdComponent::class.java] as? IdComponent)?.id
		if (id != null) {
			val like = item.data[LikeComponent::class.java] as? LikeComponent ?: return
			val liked = !like.liked.toBoolean()
			item.plusAssign(LikeComponent(liked.toInt(), like.likes + if (liked) 1 else -1))
			view.refreshItem(item)
			runCoroutine { execute { interactor.setIsLiked(id, liked) } }
			analyticService.sendVideolLikeEvent()
		}
	}

	/**
	 * Unlike the other handlers, the change is made even when offline. A missing title is sent as
	 * "" and a missing parent id as 0.
	 */
	private fun onFavoriteClick(item: ComponentData) {
		item.toggle(IsFavoriteComponent)
		val isFavorite = item.contains(IsFavoriteComponent)

		if (isFavorite)
		{
			view.showFavoriteAddedMessage()
			analyticService.sendAddToFavoriteEvent()
		}
		else
		{
			view.showFavoriteRemovedMessage()
		}

		view.refreshItem(item)

		val id = (item.data[IdComponent::class.java] as? IdComponent)?.id
		if (id != null) {
			val title = (item.data[TitleComponent::class.java] as? TitleComponent)?.title ?: ""
			val image = (item.data[ImageComponent::class.java] as? ImageComponent)?.image
			val parentId = (item.data[ParentIdComponent::class.java] as? ParentIdComponent)?.id ?: 0
			runCoroutine { execute { interactor.setIsFavorite(id, title, image, parentId, isFavorite) } }
		}
	}

	override fun applyFilter(vararg filters: (List<ComponentData>) -> (List<ComponentData>)) {
		var list = arguments.items
		filters.forEach {
			list = it.invoke(list)
		}
		view.setItems(list)

		var tagsList : List<ComponentData> = tags
		filters.forEach {
			tagsList = it.invoke(tagsList)
		}
		// sortedByDescending is stable, so tags are ordered by descending order value, and equal
		// orders keep alphabetical title order.
		view.setTags(tagsList
				.sortedBy { (it.data[TitleComponent::class.java] as? TitleComponent)?.title }
				.sortedByDescending { (it.data[OrderComponent::class.java] as? OrderComponent)?.order })
	}

	/**
	 * Removes the selection from the cached tag objects in place; the item list is not re-filtered
	 * here.
	 */
	override fun clearFilter() {
		tags.forEach { it.minusAssign(IsSelectedComponent) }
		view.setTags(tags)
	}

	override fun onFilterChanged() {
		view.scrollUp()
	}

	override fun setListener(onComponentClickListener: OnComponentClickListener) {
		this.onComponentClickListener = onComponentClickListener
	}

	/**
	 * Computed once from arguments.items and then shared, so selection changes persist across
	 * filter passes.
	 */
	private val tags: List<ComponentData> by lazy { interactor.getTags(arguments.items) }
}
