/*
 * Supplies placeholder descriptors and drawable ids shown in place of missing images, plus a
 * survey placeholder colored by status. The Context is lazy, but attestationStubColor is
 * initialised during construction and reads it then. So the application's assembly must already
 * provide a Context when this class is instantiated.
 */
package com.elberex.core.providers

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.data.MaterialStatus
import com.elberex.core.view.image.ErrorDesc
import javax.inject.Singleton

@Singleton
class ErrorDescProvider {
    private val context: Context by lazy {
        val app = BaseApp.getApplication()
        app.assembly.getInstance(Context::class.java)
    }

    val materialStub = ErrorDesc(
        colorRes = R.color.stub,
        iconRes = R.drawable.ic_material_stub
    )

    val lockStubResource = R.drawable.ic_stub_lock_material_component
    val checkingStubResource = R.drawable.ic_stub_checking_material_component
    val materialStubResource = R.drawable.ic_stub_material_component
    val materialWideStubResource = R.drawable.ic_stub_wide_material_component
    /**
     * As in ColorProvider, the Value-suffixed JVM getter names keep these property getters from
     * clashing with the explicit get methods beside them.
     */
    @get:JvmName("avatarStubResourceValue") val avatarStubResource = R.drawable.ic_avatar_stub
    fun getAvatarStubResource(): Int = avatarStubResource
    @get:JvmName("avatarStubDarkResourceValue") val avatarStubDarkResource = R.drawable.ic_avatar_dark
    fun getAvatarStubDarkResource(): Int = avatarStubDarkResource
    val avatarStub = ErrorDesc(R.drawable.ic_avatar_stub)
    @get:JvmName("avatarStubDarkValue") val avatarStubDark = ErrorDesc(R.drawable.ic_avatar_dark)
    fun getAvatarStubDark(): ErrorDesc = avatarStubDark
    val programStubResource = R.drawable.ic_stub_wide_program_component
    /**
     * An alpha of 102 out of 255 is 40% opacity applied to the secondary color.
     */
    val attestationStubColor = ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.secondary), 102)

    fun getSurveyErrorDesc(status: MaterialStatus): ErrorDesc {
        // The when has no else branch, so every MaterialStatus value must map to a color here, and
        // a new status needs its own branch.
        val statusColors = when (status) {
            MaterialStatus.PASSED -> R.color.correct
            MaterialStatus.FAILED -> R.color.wrong
            MaterialStatus.NOT_PASSED_YET -> R.color.secondary
        }

        // Only the color varies with status; the icon is always the padded survey drawable.
        return ErrorDesc(
            colorRes = statusColors,
            iconRes = R.drawable.ic_survey_with_padding,
        )
    }
}
