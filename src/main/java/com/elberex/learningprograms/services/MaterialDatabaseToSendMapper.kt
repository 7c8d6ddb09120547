/*
 * Turns stored material statistics into the payload to send. Test attempts and interaction records
 * are first grouped by id. Each material statistic is then expanded so that extra test attempts
 * and a last SCORM attempt become separate statistic entries. Every entry is then serialized into
 * a JSON object whose fields depend on its type. The grouping must come first because both the
 * expansion and the video serialization look records up in these maps.
 */
package com.elberex.learningprograms.services

import com.elberex.core.services.repository.Mapper
import com.elberex.core.utils.json
import com.elberex.core.utils.jsonArrayOf
import com.elberex.learningprograms.data.db.tables.InteractionOfflineStatistic
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterialStatistic
import com.elberex.learningprograms.data.db.tables.LearningProgramTestAttempt
import com.elberex.learningprograms.data.db.tables.ProgramMaterialOfflineStatistic

class MaterialDatabaseToSendMapper : Mapper<MaterialDatabaseModel, MaterialSendModel> {
    override fun map(from: MaterialDatabaseModel): MaterialSendModel {
        // Interaction records keyed by the material they belong to; several records for one
        // material share a list, and records without a material id collect under the null key.
        val interactionStatistics = HashMap<Int?, ArrayList<InteractionOfflineStatistic>>()
        from.interactionsStatistic.forEach {
            interactionStatistics.getOrPut(it.materialId){ ArrayList() }.add(it)
        }
        // Test attempts keyed by their own id, which is later looked up with a material's id;
        // attempts with the same id keep their input order, so index 0 is treated as the first
        // attempt.
        val testStatistics = HashMap<Int?, ArrayList<LearningProgramTestAttempt>>()
        from.testsStatistic.forEach {
            testStatistics.getOrPut(it.id){ ArrayList() }.add(it)
        }

        val materials = ArrayList<LearningProgramMaterialStatistic>()
        // The original statistics go in first and are the same objects changed in the map below,
        // so results assigned there show up in these entries.
        materials.addAll(from.materialsStatistic)
        // добавляем попытки прохождения теста по отдельности каждую попытку, первая попытка, это
        // текущии статистика, если попыток больше то добавлем во вновь создаваемые статистики.
        materials.addAll(from.materialsStatistic.map {
            // Every material with a matching attempt, whatever its type, gets the first attempt's
            // results written onto the original statistic.
            testStatistics[it.id]?.firstOrNull()?.let { attempt -> it.results = attempt.results }
            // Example: a test with 3 attempts adds two copies carrying attempts 2 and 3, while a
            // test with a single attempt adds none; a scorm material with a last attempt adds one
            // copy holding that data beside the original; other types add nothing, and the nulls
            // are dropped before flattening.
            when (it.type) {
                "test" -> testStatistics[it.id]?.takeIf { it.size > 1 }?.let { attempts -> attempts.subList(1, attempts.size) }?.map { attempt ->
                    ProgramMaterialOfflineStatistic(it).apply {
                        results = attempt.results
                    }
                }
                "scorm" -> it.lastScormAttempt?.let { scorm ->
                    listOf(ProgramMaterialOfflineStatistic(it).apply {
                        data = scorm
                    })
                }
                else -> null
            }
        }.filterNotNull().flatten())
        val changes = materials.map {
            json(true) {
                to("id", it.id)
                to("type", it.type)
                to("start_time", it.startTime)
                // An end time of zero or below is left out rather than sent.
                if (it.endTime > 0) to("end_time", it.endTime)
                when (it.type) {
                    "test" -> {
                        to("uid", it.id)
                        to("user_results", it.results.map {
                            json {
                                to("id", it.id)
                                if (it.answer != null) {
                                    to("answer", it.answer)
                                }

                                // Precedence for user_answers is plain answers joined with files,
                                // then accordance pairs, then gap answers, then an empty array, so
                                // each result carries the key exactly once.
                                val allAnswers = it.userAnswers.plus(it.userFiles)
                                if (allAnswers.isNotEmpty()) {
                                    to("user_answers", allAnswers)
                                } else {
                                    if (it.userAccordanceAnswers.isNotEmpty()) {
                                        to("user_answers",
                                                it.userAccordanceAnswers.map {
                                                    json {
                                                        to("value_id", it.key)
                                                        to("accordance_id", it.value)
                                                    }
                                                }
                                        )
                                    } else if(it.userGapAnswers.isNotEmpty()) {
                                        to("user_answers",
                                                it.userGapAnswers.map {
                                                    json {
                                                        to("blank_id", it.key)
                                                        to("value_id", it.value.id)
                                                        // The typed text is sent only for gaps that have
                                                        // one, while value_id is always sent.
                                                        if (it.value.input != null) {
                                                            to("answer", it.value.input)
                                                        }
                                                    }
                                                }
                                        )
                                    } else {
                                        to("user_answers", jsonArrayOf())
                                    }
                                }
                            }
                        })
                    }
                    "scorm" -> {
                        to("data", it.data)
                    }
                    "longread" -> {
                        to("duration", it.duration)
                        to("updated_pages", it.longreadPages.map {
                            json {
                                to("uuid", it.uuid)
                                to("percent", it.percent)
                            }
                        })
                    }
                    "video" -> {
                        to("duration", it.duration)
                        // Materials with no grouped interactions pass null here instead of a list.
                        to("interactions", interactionStatistics[it.id]?.map {
                            json {
                                to("id", it.id)
                                // Interaction types not listed below get only their id.
                                when (it.type) {
                                    "mcq", "select_image" -> {
                                        // Only options whose correct flag equals "1" are reported,
                                        // and only by their ids.
                                        to("user_answers", it.answers.filter { it.correct == "1" }.map { it.id })
                                    }
                                    "video" -> {
                                        to("duration", it.duration)
                                    }
                                    "dnd" -> {
                                        to("user_answers", it.answers)
                                    }
                                    "select_sequence" -> {
                                        to("user_answers", it.answers.map { it.id })
                                    }
                                    else -> {

                                    }
                                }
                            }
                        })
                    }
                }
            }
        }

        // Longread page statistics are not part of the change objects and are handed on as they
        // are.
        return MaterialSendModel(changes, from.longreadPageStatistic)
    }

}
