package com.elberex.tasks.screens.process

import com.elberex.core.dialogs.SelectFileDialog
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.tasks.data.model.FieldModel
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Checks a requirement of the file picker for the file field [model]: a location fix
 * ([SelectFileDialog.TypeTakePhoto], when the field records where a photo is taken) or free space
 * for a video ([SelectFileDialog.TypeTakeVideo], [availableSpace] being the free space in bytes);
 * [callback] goes on to the picker. Without the space the field shows the error and [ref]'s action
 * runs instead, and false is returned.
 */
internal fun TaskProcessScreen.onFileFieldResult(
    file: FieldModel.Type.File,
    screen: TaskProcessScreen,
    availableSpace: Long,
    model: FieldModel,
    ref: Ref.ObjectRef<out (() -> Unit)?>,
    type: Int,
    callback: () -> Unit
): Boolean {
    when {
        type == SelectFileDialog.TypeTakePhoto && file.geolocation -> screen.lifeCycleScope.launch {
            screen.viewModel.requestLocation()
            callback()
        }
        type == SelectFileDialog.TypeTakeVideo && availableSpace < TaskProcessScreen.TakeVideoRequiredSpace -> {
            screen.viewModel.onFieldChanged(model, null, TaskDetailsUiModel.Field.Error.FileNoSpaceAvailable())
            ref.element?.invoke()
            return false
        }
        else -> callback()
    }
    return true
}
