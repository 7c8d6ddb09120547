/*
 * Builds, for a list of test ids, the tests whose questions carry images that have a size. Each
 * such test gets an AttestationDownloadable that bundles those images under the evaluations module
 * id. The providers are taken from the application assembly when the object is built. Tests
 * without such images are left out, so the result can be shorter than the input, with input order
 * kept.
 */
package com.elberex.attestation.screens.tests

import com.elberex.attestation.data.beans.downloadable.AttestationDownloadable
import com.elberex.attestation.data.db.tests.Test
import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.data.providers.test.TestQuestionProvider
import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.ImageAnswerDownloadable
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.downloadable.Downloadable

class TestDownloadableCalculator {
    private val testsProvider = BaseApp.getApplication().assembly.getInstance(TestProvider::class.java)
    private val testQuestionProvider = BaseApp.getApplication().assembly.getInstance(TestQuestionProvider::class.java)

    /**
     * Looked up lazily, so the configuration is only read once some test has images.
     */
    private val manager: ConfigurationManager by lazy {
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    }

    fun calculateByIds(ids: List<Int>): List<Test> {
        return mutableListOf<Test>().apply {
            ids.forEach { testId ->
                val item = testsProvider.getObject(testId)
                val downloadables = mutableListOf<Downloadable>()
                // A null question list counts as no questions.
                testQuestionProvider.getQuestionsByTestID(testId)?.forEach {
                    it.image?.let { image ->
                        if (image.hasAnySize()) {
                            downloadables.add(image)
                        }
                    }
                    it.options?.forEach { option ->
                        option.imageAnswer?.let { image ->
                            if (image.hasAnySize()) {
                                downloadables.add(ImageAnswerDownloadable(image))
                            }
                        }
                    }
                }
                // For example, ids [1, 2] where only test 2 has a sized image return just [test
                // 2].
                val test = if (downloadables.isEmpty()) {
                    null
                } else {
                    val evaluationConfig = manager.getSupportModuleConfiguration("evaluations")
                    // Falls back to module id 0 when there is no evaluations configuration.
                    val moduleId = evaluationConfig?.id ?: 0
                    item.also {
                        // Sets downloadable on the object returned by the provider, and fetches
                        // that object again for the name.
                        it.downloadable = AttestationDownloadable(moduleId, testId, "tests", testsProvider.getObject(testId).name, downloadables)
                    }
                }
                test?.let { add(it) }
            }
        }
    }
}
