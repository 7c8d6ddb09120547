/*
 * Routes navigation inside the info module on top of BaseRouter. start turns an optional deeplink
 * into a buffered stack of screens, and the public start and replace helpers each open a single
 * screen. navigate maps the two LegacyNavigation types declared in the companion object to screens
 * and otherwise falls back to the base class. Materials, details and search screens all receive
 * MaterialsArguments, so categoryId, materialId, source data and offset travel together.
 */
package com.elberex.info

import com.elberex.common_utils.navigation.LegacyNavigation
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.parser.Deeplink
import com.elberex.core.screens.BaseRouter
import com.elberex.info.deeplinks.InfoParser
import com.elberex.info.screens.details.InfoMaterialDetailsAndroidScreen
import com.elberex.info.screens.images.ImageAndroidScreen
import com.elberex.info.screens.images.ImageArguments
import com.elberex.info.screens.interactive.InteractiveCatalogAndroidScreen
import com.elberex.info.screens.interactive.InteractiveCatalogArguments
import com.elberex.info.screens.main.InfoCategoriesAndroidScreen
import com.elberex.info.screens.materials.MaterialsAndroidScreen
import com.elberex.info.screens.materials.MaterialsArguments
import com.elberex.info.screens.search.SearchAndroidScreen
import com.elberex.info.screens.search.SearchScreen
import com.elberex.modules.ModuleArguments
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.android.screen.dualpane.DualPaneScreen
import com.elberex.screens.routing.ScreenRouterState
import javax.inject.Inject

class InfoAndroidRouter @Inject constructor(
    router: Router<Screen<*, *, *, *, *>>
) : BaseRouter(router) {

    private val parser = InfoParser()

    override fun handleArguments(arguments: ModuleArguments?) {
        // Looks up InfoFeatureApi from the application assembly before the base class handles the
        // arguments; the returned instance is not kept here.
        BaseApp.getApplication().assembly
            .getInstance(InfoFeatureApi::class.java)
        super.handleArguments(arguments)
    }

    // Builds the screen stack described by the deeplink, or just the root screen without one
    override fun start(deeplink: Deeplink?) {
        if (deeplink != null) {
            // Each addScreenToBuffer call stacks one more screen, in order. Example: categoryId 3
            // and materialId 7 with no htmlId gives the categories root, the materials list for 3,
            // then details for 3 and 7. A materialId without a categoryId is ignored, while an
            // htmlId adds the interactive catalog on top whether or not a category was found.
            val data = parser.parse(deeplink)
            addScreenToBuffer {
                setRoot(InfoCategoriesAndroidScreen::class.java)
            }

            data.categoryId?.let { categoryId ->
                addScreenToBuffer {
                    forward(MaterialsAndroidScreen::class.java, MaterialsArguments(categoryId))
                }

                data.materialId?.let { materialId ->
                    addScreenToBuffer {
                        forward(
                            InfoMaterialDetailsAndroidScreen::class.java,
                            MaterialsArguments(categoryId, materialId, null, 0)
                        )
                    }
                }
            }

            data.htmlId?.let { htmlId ->
                addScreenToBuffer {
                    forward(
                        InteractiveCatalogAndroidScreen::class.java,
                        InteractiveCatalogArguments(htmlId)
                    )
                }
            }
        }

        // Without a deeplink only the categories root is buffered.
        if (deeplink == null) {
            addScreenToBuffer {
                setRoot(InfoCategoriesAndroidScreen::class.java)
            }
        }
    }

    public var materialsExpandedItems: List<ComponentData> = emptyList()

    fun replaceInteractiveCatalogScreen(id: Int) {
        replace(InteractiveCatalogAndroidScreen::class.java, InteractiveCatalogArguments(id))
    }

    fun replaceMaterialsScreen(id: Int) {
        replace(MaterialsAndroidScreen::class.java, MaterialsArguments(id))
    }

    fun startInteractiveCatalogScreen(id: Int) {
        forward(InteractiveCatalogAndroidScreen::class.java, InteractiveCatalogArguments(id))
    }

    fun startSearchScreen(categoryId: Int) {
        // Delegates with materialId -1, no source data and offset 0.
        startSearchScreen(categoryId, -1, emptyMap(), 0)
    }

    fun startSearchScreen(
        categoryId: Int,
        materialId: Int,
        sourceData: Map<ComponentData, List<ComponentData>>,
        offset: Int
    ) {
        forward(
            SearchAndroidScreen::class.java,
            MaterialsArguments(
                categoryId,
                materialId,
                sourceData,
                offset
            )
        )
    }

    fun startImageScreen(path: String) {
        forward(ImageAndroidScreen::class.java, ImageArguments(path))
    }

    /**
     * Precondition: the current screen must be a DualPaneScreen, otherwise the cast throws; the
     * arguments go to its right pane.
     */
    private fun setDetailsAndMaterialsTabletRightArgs(args: MaterialsArguments) {
        (currentScreen as DualPaneScreen<*, *, *, *, *>).setArgumentsToRight(args)
    }

    /**
     * Same argument shape as the search screen, but sourceData may be null here.
     */
    fun startMaterialDetailsScreen(
        categoryId: Int,
        materialId: Int,
        sourceData: Map<ComponentData, List<ComponentData>>?,
        offset: Int
    ) {
        forward(
            InfoMaterialDetailsAndroidScreen::class.java,
            MaterialsArguments(
                categoryId,
                materialId,
                sourceData,
                offset
            )
        )
    }

    fun startMaterialsListScreen(id: Int) {
        forward(MaterialsAndroidScreen::class.java, MaterialsArguments(id))
    }

    override fun navigate(navigation: Navigation) {
        // ToSearchScreen opens SearchScreen with its own SearchScreenArguments, unlike
        // startSearchScreen, which opens SearchAndroidScreen with MaterialsArguments.
        // ToMaterialScreen opens details with no source data and offset 0, matching the deeplink
        // path.
        if (navigation is ToSearchScreen) {
            forward(
                SearchScreen::class.java,
                SearchScreen.SearchScreenArguments(
                    navigation.categoryId
                )
            )
        } else if (navigation is ToMaterialScreen) {
            forward(
                InfoMaterialDetailsAndroidScreen::class.java,
                MaterialsArguments(
                    navigation.categoryId,
                    navigation.materialId,
                    null,
                    0
                )
            )
        } else {
            super.navigate(navigation)
        }
    }

    companion object {
        class ToMaterialScreen(val categoryId: Int, val materialId: Int) : LegacyNavigation()

        class ToSearchScreen(val categoryId: Int?) : LegacyNavigation()

        /**
         * Factories for the navigation objects handled by navigate; a null categoryId is passed
         * through to the search arguments as is.
         */
        fun toSearchScreen(
            categoryId: Int? = null
        ) = ToSearchScreen(
            categoryId = categoryId
        )

        fun toMaterialScreen(categoryId: Int, materialId: Int) = ToMaterialScreen(
            categoryId = categoryId,
            materialId = materialId
        )
    }

    /**
     * Returns null, so this router contributes no ScreenRouterState.
     */
    override fun createState(): ScreenRouterState? = null
}
