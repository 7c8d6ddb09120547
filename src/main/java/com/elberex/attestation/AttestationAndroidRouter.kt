/*
 * Drives navigation for the attestation section: it builds the first back stack from an optional
 * deeplink, then offers one method per screen that pushes that screen with its argument object.
 * Test and competency details screens get the same mark, so later steps can pop back to whichever
 * details screen is open, or fall back to the common home when none is found. Errors show a
 * blocking dialog that either reloads the current screen or leaves it. Each category maps to a
 * screen, arguments and tab name through three parallel `when` expressions.
 */
package com.elberex.attestation

import com.elberex.attestation.deeplinks.AttestationCategory
import com.elberex.attestation.deeplinks.AttestationParser
import com.elberex.attestation.screens.attestation.AttestationHomeScreen
import com.elberex.attestation.screens.attestation.AttestationTabArguments
import com.elberex.attestation.screens.common.competency.CompetenciesArguments
import com.elberex.attestation.screens.competencies.competencies_answers.CompetenciesAnswersArguments
import com.elberex.attestation.screens.competencies.competencies_answers.CompetenciesAnswersScreen
import com.elberex.attestation.screens.competencies.competencies_answers_grid.CompetenciesAnswersGridArguments
import com.elberex.attestation.screens.competencies.competencies_answers_grid.CompetenciesAnswersGridScreen
import com.elberex.attestation.screens.competencies.competencies_result.CompetenciesResultScreen
import com.elberex.attestation.screens.competencies.competencies_result_details.CompetenciesResultDetailsArguments
import com.elberex.attestation.screens.competencies.competencies_result_details.CompetenciesResultDetailsScreen
import com.elberex.attestation.screens.competencies.competencies_result_details.CompetencyFilter
import com.elberex.attestation.screens.competencies.competency_process.CompetencyProcessArg
import com.elberex.attestation.screens.competencies.competency_process.CompetencyProcessScreen
import com.elberex.attestation.screens.competencies.competenies_details.CompetenciesDetailsWrapperScreen
import com.elberex.attestation.screens.competencies.process_alert.CompetencyProcessAlertAndroidScreen
import com.elberex.attestation.screens.interviews.details.InterviewDetailsAndroidScreen
import com.elberex.attestation.screens.interviews.details.InterviewDetailsArguments
import com.elberex.attestation.screens.interviews.process.ErrorStateType
import com.elberex.attestation.screens.interviews.process.InterviewProcessScreen
import com.elberex.attestation.screens.interviews.result.InterviewResultAndroidScreen
import com.elberex.attestation.screens.interviews.result.InterviewResultArguments
import com.elberex.attestation.screens.tests.answers.TestAnswersAndroidScreen
import com.elberex.attestation.screens.tests.answers.TestAnswersArguments
import com.elberex.attestation.screens.tests.details.TestDetailsAndroidScreen
import com.elberex.attestation.screens.tests.details.TestDetailsArguments
import com.elberex.attestation.screens.tests.grid_answers.TestAnswersGridAndroidScreen
import com.elberex.attestation.screens.tests.grid_answers.TestAnswersGridArguments
import com.elberex.attestation.screens.tests.process.AttestationAndroidScreen
import com.elberex.attestation.screens.tests.process_alert.TestProcessAlertAndroidScreen
import com.elberex.attestation.screens.tests.process_alert.TestProcessAlertArguments
import com.elberex.attestation.screens.tests.results.TestResultAndroidScreen
import com.elberex.attestation.screens.tests.results.TestResultArguments
import com.elberex.core.parser.Deeplink
import com.elberex.finaltest.routing.CommonTestRouter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.elberex.finaltest.screens.common_test.TestArguments
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.routing.ScreenRouterState

import javax.inject.Inject

class AttestationAndroidRouter @Inject constructor(
    router: Router<Screen<*, *, *, *, *>>
) : CommonTestRouter(router) {

    private val parser = AttestationParser()

    /**
     * With a deeplink, a home screen and possibly a details screen are queued through
     * `addScreenToBuffer`; without one, only a plain home screen is queued.
     */
    override fun start(deeplink: Deeplink?) {
        if (deeplink != null) {
            val data = parser.parse(deeplink)
            addScreenToBuffer {
                forward(AttestationHomeScreen::class.java)
                (getCurrentScreen() as Screen<*, *, *, *, ScreenArguments>).arguments =
                    AttestationTabArguments(getCategoryString(data.category))
            }
            // -1 means the deeplink names no single material. For example, category TESTS with
            // materialId 42 queues home on the "tests" tab, then `TestDetailsAndroidScreen` with
            // `TestDetailsArguments(42)`.
            if (data.materialId != -1) {
                addScreenToBuffer {
                    forward(
                        getScreenDetailsClassByCategory(data.category),
                        getArgumentsScreenDetails(data.category, data.materialId)
                    )
                }
            }
        }
        // Runs only when the deeplink is null, so it never adds a second home screen after the
        // branch above.
        deeplink
            ?: addScreenToBuffer {
                forward(AttestationHomeScreen::class.java)
            }
    }

    /**
     * The `when` is used as a value, so the compiler requires every category to be covered; a new
     * category must also be added to the two mappings below.
     */
    private fun getScreenDetailsClassByCategory(category: AttestationCategory) =
        when (category) {
            AttestationCategory.INTERVIEWS -> InterviewDetailsAndroidScreen::class.java
            AttestationCategory.TESTS -> TestDetailsAndroidScreen::class.java
            AttestationCategory.COMPETENCIES -> CompetenciesDetailsWrapperScreen::class.java
        }

    private fun getArgumentsScreenDetails(category: AttestationCategory, materialId: Int) =
        when (category) {
            AttestationCategory.INTERVIEWS -> InterviewDetailsArguments(materialId)
            AttestationCategory.TESTS -> TestDetailsArguments(materialId)
            AttestationCategory.COMPETENCIES -> CompetenciesArguments(materialId)
        }

    /**
     * These strings go into `AttestationTabArguments` and pick the home tab to show.
     */
    private fun getCategoryString(category: AttestationCategory) = when (category) {
        AttestationCategory.INTERVIEWS -> "interviews"
        AttestationCategory.TESTS -> "tests"
        AttestationCategory.COMPETENCIES -> "competencies"
    }

    /**
     * Resets the stack to the home screen and marks it so that `back(HOME_SCREEN)` can find it.
     */
    private fun handleArgumentsLocal() {
        setRoot(AttestationHomeScreen::class.java)
        addMarkToCurrentScreen(HOME_SCREEN)
    }

    fun startTestDetailsScreen(id: Int) {
        forward(TestDetailsAndroidScreen::class.java, TestDetailsArguments(id))
        // The mark lets `goBackToTestDetails` and `startCompetencyProcessScreen` pop back to this
        // screen later.
        addMarkToCurrentScreen(TESTS_DETAILS_SCREEN)
    }

    fun startTestFinalDetailsScreen(id: Int, best: Boolean) {
        forward(TestAnswersGridAndroidScreen::class.java, TestAnswersGridArguments(id, best))
    }

    /**
     * Shares one alert screen with `startCompetencyProcessAlertScreen`; only the "test" /
     * "competency" string tells them apart.
     */
    fun startTestProcessAlertScreen(id: Int) {
        forward(
            TestProcessAlertAndroidScreen::class.java,
            TestProcessAlertArguments(id, "test")
        )
    }

    fun startCompetencyProcessAlertScreen(id: Int) {
        forward(
            TestProcessAlertAndroidScreen::class.java,
            TestProcessAlertArguments(id, "competency")
        )
    }

    fun startTestProcessScreen(id: Int) {
        forward(AttestationAndroidScreen::class.java, TestArguments(id))
    }

    fun startInterviewDetailsScreen(id: Int) {
        forward(InterviewDetailsAndroidScreen::class.java, InterviewDetailsArguments(id))
    }

    fun startInterviewProcessScreen(id: Int) {
        forward(InterviewProcessScreen::class.java, TestArguments(id))
    }

    /**
     * `TestAnswersArguments` takes position before showBest, which is the reverse of this method's
     * parameter order.
     */
    fun startTestFinalDetailsAnswer(id: Int, showBest: Boolean, position: Int) {
        forward(
            TestAnswersAndroidScreen::class.java,
            TestAnswersArguments(id, position, showBest)
        )
    }

    fun startInterviewResultScreen(name: String) {
        forward(InterviewResultAndroidScreen::class.java, InterviewResultArguments(name))
    }

    @Deprecated("", ReplaceWith("goBackToCommonHome()"))
    fun goBackToHome() {
        back(HOME_SCREEN)
    }

    override fun goBackToRootTests() {
        goBackToCommonHome()
    }

    override fun startTestResultScreen(id: Int, isTimeOver: Boolean) {
        forward(TestResultAndroidScreen::class.java, TestResultArguments(id, isTimeOver))
    }

    /**
     * A result reached without a time limit running out; this is the same as passing isTimeOver =
     * false.
     */
    override fun startTestResultScreen(id: Int) {
        startTestResultScreen(id, false)
    }

    fun goBackToTestDetails() {
        // Pops to the nearest screen marked as details; afterwards the top node shows whether one
        // was found.
        back(TESTS_DETAILS_SCREEN)
        val entry = router.getCurrentItemNode()?.data
        // If the top entry is missing or has another mark, no details screen was on the stack, so
        // the user is sent to the common home instead.
        entry?.mark?.takeIf { it == TESTS_DETAILS_SCREEN } ?: goBackToRootTests()
    }

    override fun createState(): ScreenRouterState? = null

    fun startCompetencyDetailsScreen(id: Int) {
        forward(CompetenciesDetailsWrapperScreen::class.java, CompetenciesArguments(id))
        // Uses the same mark as the test details screen, so the back-to-details methods work for
        // competencies too.
        addMarkToCurrentScreen(TESTS_DETAILS_SCREEN)
    }

    fun startCompetencyResultScreen(id: Int) {
        forward(CompetenciesResultScreen::class.java, CompetenciesArguments(id))
    }

    /**
     * Shows the best attempt unless another filter is given.
     */
    fun startCompetencyResultDetailsScreen(id: Int, filter: CompetencyFilter = CompetencyFilter.Best) {
        forward(CompetenciesResultDetailsScreen::class.java, CompetenciesResultDetailsArguments(id, filter))
    }

    fun startCompetencyAnswersGridScreen(id: Int) {
        forward(CompetenciesAnswersGridScreen::class.java, CompetenciesAnswersGridArguments(id))
    }

    fun startCompetencyAnswersScreen(id: Int, position: Int) {
        forward(CompetenciesAnswersScreen::class.java, CompetenciesAnswersArguments(id, position))
    }

    fun startCompetencyProcessScreen(id: Int) {
        // Pops everything above the marked details screen first, so the process screen sits
        // directly on top of it.
        back(TESTS_DETAILS_SCREEN)
        forward(CompetencyProcessScreen::class.java, CompetencyProcessArg(id))
    }

    /**
     * Opens a separate competency alert screen, unlike `startCompetencyProcessAlertScreen`, which
     * reuses the test alert screen.
     */
    fun startCompetencyProccesAlertScreen(id: Int) {
        forward(CompetencyProcessAlertAndroidScreen::class.java, CompetenciesArguments(id))
    }

    /**
     * The current page could not be loaded: a dialog with [title] whose [updateText] button opens
     * the page again and whose [backText] button leaves it.
     */
    fun showErrorStateScreen(title: String, updateText: String?, type: ErrorStateType, backText: String?) {
        // Does nothing if there is no current screen or no activity to host the dialog.
        val screen = getCurrentScreen() ?: return
        val activity = getActivity() ?: return
        // The screen and its arguments are taken before the dialog opens, so the reload recreates
        // the page that failed. A safe cast gives null when the arguments are not
        // `ScreenArguments`.
        val arguments = screen.arguments as? ScreenArguments
        MaterialAlertDialogBuilder(activity)
            .setTitle(title)
            .setCancelable(false)
            .setPositiveButton(updateText) { _, _ ->
                back()
                // Pops the failed screen and pushes the same screen class again with the arguments
                // captured above. The dialog cannot be cancelled, so one of its two buttons must
                // be chosen.
                forward(screen.javaClass, arguments)
            }
            .setNegativeButton(backText) { _, _ -> back() }
            .show()
    }

    companion object {
        /**
         * Marks stored on stack entries and matched by `back(mark)`.
         */
        const val HOME_SCREEN = "home"
        const val TESTS_DETAILS_SCREEN = "tests_details"
    }
}
