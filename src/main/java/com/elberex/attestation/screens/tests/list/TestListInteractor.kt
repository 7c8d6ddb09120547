/*
 * Builds the attestation test list as nested ComponentData, with one entry per test level that
 * holds that level's tests in order. Each test is decorated with its title, markers, lock state,
 * description text and a pass, fail or neutral status. getItems first emits the database snapshot,
 * then runs a background refresh on the IO dispatcher with the same listener, and only then
 * reports completion. Tests, levels and statistics come from providers resolved from the app
 * assembly, and statistics are joined to tests by id.
 */
package com.elberex.attestation.screens.tests.list

import com.elberex.attestation.data.providers.AttestationStringResourceProvider
import com.elberex.attestation.data.providers.test.TestLevelProvider
import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.data.providers.test_statistic.TestStatisticProvider
import com.elberex.attestation.screens.common.list.AttestationListInteractor
import com.elberex.attestation.sync.AttestationSynchronizationService
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ClickableComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.HasOpenQuestionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.IsLockComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.StatusComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.providers.MaterialIconProvider
import com.elberex.core.providers.StatusIconProvider
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.Source
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TestListInteractor : AttestationListInteractor() {

    private val materialIconProvider: MaterialIconProvider =
        BaseApp.getApplication().assembly.getInstance(MaterialIconProvider::class.java)
    private val statusIconProvider: StatusIconProvider =
        BaseApp.getApplication().assembly.getInstance(StatusIconProvider::class.java)

    private val testLevelProvider: TestLevelProvider =
        BaseApp.getApplication().assembly.getInstance(TestLevelProvider::class.java)
    private val testsProvider: TestProvider =
        BaseApp.getApplication().assembly.getInstance(TestProvider::class.java)
    private val testStatisticProvider: TestStatisticProvider =
        BaseApp.getApplication().assembly.getInstance(TestStatisticProvider::class.java)
    private val stringProvider: AttestationStringResourceProvider =
        BaseApp.getApplication().assembly.getInstance(AttestationStringResourceProvider::class.java)
    private val attestationSynchronizationService : AttestationSynchronizationService =
        BaseApp.getApplication().assembly.getInstance(AttestationSynchronizationService::class.java)

    /**
     * The order matters: onStart, then the local result, then the refresh, then onCompleted. This
     * lets the listener show database data before the background work finishes.
     */
    override suspend fun getItems(listener: EmitListener<List<ComponentData>>) {
        listener.onStart()
        val items = getItemsFromDatabase()
        listener.onSuccess(items, Source.DATABASE)
        withContext(Dispatchers.IO) {
            getItemsInBackground(listener)
        }
        listener.onCompleted()
    }

    fun getItemsFromDatabase(): List<ComponentData> {
        // Tests without questions are dropped here, and the rest are grouped by levelId so each
        // level can look up its own tests.
        val tests = testsProvider.getList().filter { !it.questions.isEmpty() }.groupBy { it.levelId }
        // Statistics are keyed by id and matched against test.id below. A test with no statistic
        // counts as zero score and zero turns.
        val statistics = testStatisticProvider.getList().associateBy { it.id }
        // The non-null assertion throws if the level provider returns null.
        val levels = testLevelProvider.getListOrdered()!!
        val items = ArrayList<ComponentData>()

        for (level in levels) {
            val levelTests = tests[level.id]
            // A level with no tests that have questions produces no entry at all.
            levelTests ?: continue

            val levelItem = levelTests
                .sortedBy { it.order }
                .filter { it.questions.size > 0 }
                .map { test ->
                    val statistic = statistics[test.id]
                    val currentPoint = statistic?.userScores ?: 0
                    val maxPoint = test.maxScores
                    val testSettings = test.testSettings
                    val currentTurn = statistic?.currentTurn ?: 0
                    val maxTurn = test.turnsCount
                    val percentGood = testSettings?.percentGood ?: 0
                    // This is the score as a percentage of maxScores, so 30 of 40 points gives
                    // 75.0. When maxScores is 0, the float division yields Infinity or NaN instead
                    // of throwing.
                    val percent = (100.toFloat() / maxPoint.toFloat()) * currentPoint.toFloat()
                    // A missing statistic or a null isChecking both count as not being checked.
                    val isChecking = statistic?.isChecking == true

                    ComponentData {
                        +IdComponent(test.id)
                        +TitleComponent(test.name)
                        +TypeStringComponent("test")
                        +ImageErrorComponent(
                            materialIconProvider.getIconLight(
                                "test"
                            )
                        )
                        +ClickableComponent()
                        // A checked test gets both the open-question marker and the checked
                        // marker.
                        if (test.isChecked) {
                            +HasOpenQuestionComponent
                            +IsCheckedComponent
                        }
                        if (test.isNew) {
                            +IsNewComponent
                        }

                        // The branches take precedence in order: a locked level beats a test under
                        // checking, which beats the turns and points text. A test on a locked
                        // level also loses its ClickableComponent and shows the lock string.
                        if (!level.isAvailable) {
                            +IsLockComponent
                            -ClickableComponent()
                            +DescriptionComponent(stringProvider.getLockString())
                        } else if (isChecking) {
                            +DescriptionComponent(stringProvider.getOnCheckingString())
                            +ImageErrorComponent(statusIconProvider.getOnChecking())
                        } else {
                            // The collected parts are joined with joinToString's default ", "
                            // separator, with the turns text first and the points text second.
                            val description = ArrayList<String>()

                            description.add(
                                stringProvider.getTurnsCountString(
                                    maxTurn,
                                    currentTurn
                                )
                            )

                            // Points are listed unless settings exist with resultValue 3. A test
                            // with no settings still shows its points.
                            if (testSettings == null || testSettings.resultValue != 3) {
                                description.add(
                                    stringProvider.getPointsCountString(
                                        maxPoint,
                                        currentPoint
                                    )
                                )
                            }

                            +DescriptionComponent(description.joinToString())
                        }

                        +StatusComponent(
                            if (currentTurn == 0 || isChecking) {
                                // A test with no turns taken, or one still being checked, gets a
                                // neutral status. Otherwise percent is compared with percentGood,
                                // so 75.0 against 70 gives SUCCESS. With no settings, percentGood
                                // is 0, so any non-negative percent succeeds, while NaN fails.
                                StatusMaterial.NONE
                            } else {
                                if (percent >= percentGood) {
                                    StatusMaterial.SUCCESS
                                } else {
                                    StatusMaterial.FAILURE
                                }
                            }
                        )
                    }
                }
            // Each level wraps its test items in a ListComponent, and the levels keep the order
            // returned by getListOrdered.
            items.add(
                ComponentData {
                    +IdComponent(level.id)
                    +TitleComponent(level.name)
                    +ListComponent(levelItem)
                }
            )
        }

        return items
    }
}
