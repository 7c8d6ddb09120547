/*
 * Binds a file field's type, model, available space and shared callback ref to the screen; each
 * invoke forwards its int type and callback to onFileFieldResult and returns that result.
 */
package com.elberex.tasks.screens.process

import com.elberex.tasks.data.model.FieldModel

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Ref

internal class TaskFileFieldCallback(
    val file: FieldModel.Type.File,
    val screen: TaskProcessScreen,
    val availableSpace: Long,
    val model: FieldModel,
    val ref: Ref.ObjectRef<out (() -> Unit)?>
) : Function2<Int, () -> Unit, Boolean> {
    override fun invoke(type: Int, callback: () -> Unit): Boolean {
        return screen.onFileFieldResult(file, screen, availableSpace, model, ref, type, callback)
    }
}
