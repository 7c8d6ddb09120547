package com.elberex.update_common.viewmodel

import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.update_common.data.UpdateState
import kotlinx.coroutines.flow.StateFlow

/**
 * The update screen's view model: the state to show, the link to open once the user taps update,
 * and the last error of the build lookup.
 */
abstract class UpdateViewModel : ElberexViewModel() {

    abstract val updateState: StateFlow<UpdateState>
    abstract val openLink: StateFlow<String?>
    abstract val error: StateFlow<Throwable?>

    /** Asks the server for the newest build. */
    abstract fun request()

    abstract fun onUpdateClick()
}
