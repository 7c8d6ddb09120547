/*
 * Builds and shows bottom-sheet dialogs for download actions on materials, such as picking a
 * quality, pausing, resuming, deleting and running out of space. Each public show method picks a
 * private builder that returns a list of ComponentData items. buildAndShowDialog then hands that
 * list to a CommonDialogAdapter inside a BottomSheetDialog. The first item of each list carries
 * TypeIdComponent(0) with a title and usually a description. Later items carry TypeIdComponent(1),
 * a button label, an indicator string and mostly a BTN_ tag from the companion object. Free space
 * is always the first value of the memory service's storageInfo minus the caller's reservedSpace.
 */
package com.elberex.core.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ButtonComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IndicatorComponent
import com.elberex.core.data.IsDialogComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.dp
import com.elberex.core.providers.MemoryService
import com.elberex.core.providers.StringProvider
import com.elberex.core.services.CommonAnalyticService
import com.elberex.core.services.QualityDownloadable
import com.elberex.core.utils.FileSizeUtils
import com.elberex.downloadable.Downloadable
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import javax.inject.Inject

/**
 * The injected isTablet flag is read only in buildAndShowDialog, where it decides whether the
 * dialog window gets the tablet width.
 */
class MaterialDownloadDialogProvider @Inject constructor(@IsTablet private val isTablet: Boolean) {
    /**
     * Resolved from the application's assembly on first access, not at construction, so the
     * application must already be set up before the first dialog that checks space. Only
     * storageInfo.first is read from it.
     */
    private val memoryInfo by lazy { BaseApp.getApplication().assembly.getInstance(MemoryService::class.java) }
    /**
     * Also lazy; it supplies the unit list that every FileSizeUtils.readableFileSizeAdvertised
     * call in this class uses to format sizes.
     */
    private val stringProvider by lazy { BaseApp.getApplication().assembly.getInstance(StringProvider::class.java) }
    /**
     * Lazily resolved like the other services; it is internal rather than private, so code in the
     * same module can reach it through this provider.
     */
    internal val analyticService: CommonAnalyticService by lazy { BaseApp.getApplication().assembly.getInstance(CommonAnalyticService::class.java) }

    /**
     * Either calls listener directly, with no dialog, or shows a dialog. Only the one-quality path
     * with enough room reaches the listener. Every other path ends in buildAndShowDialog.
     */
    fun showQualityDialog(view: View, downloadable: QualityDownloadable, componentClickListener: OnComponentClickListener,
                          listener: (id: Int, quality: String) -> Unit, reservedSpace: Long,
                          isContainsUploading: Boolean = false) {
        // Placeholder; every branch below either assigns a list or returns.
        var data: List<ComponentData> = emptyList()
        // A null or empty quality list falls through to the not-enough-space dialog at the bottom
        // of this method.
        val qualities = downloadable.qualities
        if (!qualities.isNullOrEmpty()) {
            if (qualities.size < 2) {	//if only 1 quality - download immediately
                // The comparison is strict. With storageInfo.first = 1000, reservedSpace = 200 and
                // a size of 700, 800 > 700, so the download starts. With a size of 800 it does
                // not, and the no-space dialog is shown.
                if (memoryInfo.storageInfo.first - reservedSpace > downloadable.getSize(qualities.first()))
                    // The listener gets downloadable.id and downloadable.quality, not the list
                    // entry. Returning the listener's Unit result skips buildAndShowDialog.
                    return listener(downloadable.id, downloadable.quality)
                else
                    data = getDataForNotEnoughSpaceDialog(view.context)
            } else {
                // With two or more qualities the user chooses, and each quality row shows its own
                // space indicator instead of a single check up front.
                data = getDataForQualityDialog(view.context, downloadable, reservedSpace, isContainsUploading)
            }
        } else {
            // Reached when there are no qualities at all.
            data = getDataForNotEnoughSpaceDialog(view.context)
        }
        buildAndShowDialog(data, view, componentClickListener)
    }

    /**
     * A single-size check without a quality choice. Enough room gives a continue/cancel dialog,
     * otherwise the no-space dialog. Unlike showQualityDialog, this method always shows a dialog.
     */
    fun showDownloadDialog(view: View, downloadable: QualityDownloadable, componentClickListener: OnComponentClickListener,
                           reservedSpace: Long, isContainsUploading: Boolean = false) {
        var data: List<ComponentData> = emptyList()
        // Same strict rule as the quality path, but it uses downloadable.size. Free space equal to
        // the size counts as not enough.
        if (memoryInfo.storageInfo.first - reservedSpace > downloadable.size) {
            data = getDataForDownloadDialog(view.context, reservedSpace, isContainsUploading)
        } else {
            data = getDataForNotEnoughSpaceDialog(view.context)
        }
        buildAndShowDialog(data, view, componentClickListener)
    }

    /**
     * The following show methods pass their arguments straight to the matching builder and always
     * show a dialog. None of them checks storage.
     */
    fun showNotEnoughSpaceDialog(view: View, componentClickListener: OnComponentClickListener) {
        buildAndShowDialog(getDataForNotEnoughSpaceDialog(view.context), view, componentClickListener)
    }

    fun showOnDownloadInQueueDialog(view: View, materialTitle: String, componentClickListener: OnComponentClickListener) {
        buildAndShowDialog(getDataForOnDownloadQueueDialog(view.context, materialTitle), view, componentClickListener)
    }

    fun showMaterialNeedUpdateDialog(view: View, componentClickListener: OnComponentClickListener) {
        buildAndShowDialog(getDataForMaterialNeedUpdateDialog(view.context), view, componentClickListener)
    }

    fun showMaterialInDownloadingDialog(view: View, materialTitle: String, componentClickListener: OnComponentClickListener) {
        buildAndShowDialog(getDataForMaterialInDownloadingDialog(view.context, materialTitle), view, componentClickListener)
    }

    fun showMaterialOnPauseDialog(view: View, materialTitle: String, componentClickListener: OnComponentClickListener) {
        buildAndShowDialog(getDataForMaterialOnPauseDialog(view.context, materialTitle), view, componentClickListener)
    }

    fun showDeleteMaterialDialog(view: View, materialTitle: String, downloadable: Downloadable, componentClickListener: OnComponentClickListener) {
        buildAndShowDialog(getDataForDeleteMaterialDialog(view.context, materialTitle, downloadable), view, componentClickListener)
    }

    fun showProblemsWithDownloadDialog(view: View, componentClickListener: OnComponentClickListener) {
        buildAndShowDialog(getDataForProblemsWithDownloadDialog(view.context), view, componentClickListener)
    }

    fun showDeleteTestImagesDialog(view: View, downloadable: Downloadable, componentClickListener: OnComponentClickListener) {
        buildAndShowDialog(getDataForDeleteTestsImagesDialog(view.context, downloadable), view, componentClickListener)
    }

    /**
     * sizePassed defaults to 0 and is forwarded to the builder along with sizeAll.
     */
    fun showDeleteAllMaterialsDialog(view: View, sizeAll: Long, sizePassed: Long = 0, componentClickListener: OnComponentClickListener) {
        buildAndShowDialog(getDataForDeleteAllMaterialsDialog(view.context, sizeAll, sizePassed), view, componentClickListener)
    }


    /**
     * The list is one header item followed by one item per quality. The header text states the
     * free space after the reservation.
     */
    private fun getDataForQualityDialog(context: Context, qualityDownloadable: QualityDownloadable, reservedSpace: Long,
                                        isContainsUploading: Boolean = false): List<ComponentData> {
        val components: MutableList<ComponentData> = mutableListOf()
        // Computed once and shared by the header text and every quality indicator, so storage is
        // read a single time per dialog.
        val freeSpace = memoryInfo.storageInfo.first - reservedSpace
        components.add(ComponentData {
            +TypeIdComponent(0)
            +TitleComponent(context.getString(R.string.common_video_load_select_qlity_alert_text))
            // When isContainsUploading is true, the program hint comes first, followed by a blank
            // line, then the added-to-downloads text formatted with the readable free space.
            // Otherwise only the second part appears.
            val description = StringBuilder()
                    .append(if (isContainsUploading) context.getString(com.elberex.core.R.string.common_load_program_alert_hint) + "\n\n" else "")
                    .append(context.getString(com.elberex.core.R.string.common_downloads_added_to_downloads_alert, FileSizeUtils.readableFileSizeAdvertised(freeSpace, stringProvider.getSizeUnitList())))
            +DescriptionComponent(description.toString())
        })
        // Largest size first. With hd = 500 and sd = 200, the hd row is listed above the sd row.
        qualityDownloadable.qualities.sortedByDescending { qualityDownloadable.getSize(it) }.forEach {
            // Every quality gets an item with TypeIdComponent(1) and an indicator. Only "hd" and
            // "sd" also get a button label, a BTN_ tag and IsDialogComponent, so any other quality
            // string yields an item without a button.
            components.add(ComponentData {
                +TypeIdComponent(1)
                // The label is a format string filled with the readable getSize of that quality.
                // The tag, BTN_HD or BTN_SD, is what lets click handling tell the rows apart.
                if (it == "hd") {
                    +ButtonComponent(String.format(context.getString(R.string.common_video_load_select_qlity_hd_button), FileSizeUtils.readableFileSizeAdvertised(qualityDownloadable.getSize(it), stringProvider.getSizeUnitList())))
                    +TypeStringComponent(BTN_HD)
                    +IsDialogComponent
                } else if (it == "sd") {
                    +ButtonComponent(String.format(context.getString(R.string.common_video_load_select_qlity_sd_button), FileSizeUtils.readableFileSizeAdvertised(qualityDownloadable.getSize(it), stringProvider.getSizeUnitList())))
                    +TypeStringComponent(BTN_SD)
                    +IsDialogComponent
                }
                +IndicatorComponent(
                        if (freeSpace > qualityDownloadable.getQualityContent(it)?.size
                                        ?: 0L) "positive" else "locked"
                )
            })
        }
        // The indicator uses getQualityContent(it)?.size, not getSize. A null content counts as 0,
        // so that row is "positive" whenever free space is above zero. Otherwise it is "locked"
        // when free space is at or below that size.
        return components
    }

    /**
     * Called only after showDownloadDialog has confirmed there is room, so both buttons are always
     * offered here.
     */
    private fun getDataForDownloadDialog(context: Context, reservedSpace: Long, isContainsUploading: Boolean = false): List<ComponentData> {
        val components: MutableList<ComponentData> = mutableListOf()
        // Recomputed here rather than passed in. It is used only for the text shown in the header.
        val freeSpace = memoryInfo.storageInfo.first - reservedSpace
        components.add(ComponentData {
            +TypeIdComponent(0)
            +TitleComponent(context.getString(R.string.lj_journey_downloading_title_text))
            // Built the same way as the quality dialog's header: an optional hint plus a blank
            // line, then the free-space text.
            val description = StringBuilder()
                    .append(if (isContainsUploading) context.getString(com.elberex.core.R.string.common_load_program_alert_hint) + "\n\n" else "")
                    .append(context.getString(com.elberex.core.R.string.common_downloads_added_to_downloads_alert, FileSizeUtils.readableFileSizeAdvertised(freeSpace, stringProvider.getSizeUnitList())))
            +DescriptionComponent(description.toString())
        })
        // Continue is tagged BTN_CONTINUE, the same tag the pause dialog's resume button uses, so
        // a handler cannot tell the two apart by tag alone.
        components.add(ComponentData {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(R.string.common_continue_downloading_button_text))
            +TypeStringComponent(BTN_CONTINUE)
            +IsDialogComponent
            +IndicatorComponent("positive")
        })
        // This cancel item has no TypeStringComponent, unlike every other button in this class. It
        // still carries IsDialogComponent.
        components.add(ComponentData {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(R.string.common_cancel_button))
            +IsDialogComponent
            +IndicatorComponent("negative")
        })
        return components
    }

    /**
     * Shared by three paths: too little space with one quality, an empty or null quality list, and
     * showDownloadDialog without room. It is also shown directly by showNotEnoughSpaceDialog.
     */
    private fun getDataForNotEnoughSpaceDialog(context: Context): List<ComponentData> {
        val components: MutableList<ComponentData> = mutableListOf()

        components.add(ComponentData {
            +TypeIdComponent(0)
            +TitleComponent(context.getString(com.elberex.core.R.string.common_downloads_no_free_space_on_device_title))
            +DescriptionComponent(context.getString(com.elberex.core.R.string.common_downloads_no_free_space_on_device_hint))
        })
        // Both buttons are "positive" and lead elsewhere, to storage or to downloads. This dialog
        // has no delete or cancel item.
        components.add(ComponentData {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(com.elberex.core.R.string.common_downloads_go_to_storage_button))
            +IndicatorComponent("positive")
            +TypeStringComponent(BTN_TO_STORAGE)
            +IsDialogComponent
        })
        components.add(ComponentData {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(com.elberex.core.R.string.common_in_downloading_button_text))
            +IndicatorComponent("positive")
            +TypeStringComponent(BTN_TO_DOWNLOADS)
            +IsDialogComponent
        })

        return components
    }

    /**
     * The material title is the header, and the description states that it is queued.
     */
    private fun getDataForOnDownloadQueueDialog(context: Context, materialTitle: String): List<ComponentData> {
        val components: MutableList<ComponentData> = mutableListOf()

        components.add(ComponentData {
            +TypeIdComponent(0)
            +TitleComponent(materialTitle)
            +DescriptionComponent(context.getString(com.elberex.core.R.string.common_downloads_in_download_queue_now_text))
        })
        // BTN_DOWNLOAD_FIRST lets the handler move this item ahead in the queue. The second button
        // reuses BTN_DELETE.
        components.add(ComponentData {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(com.elberex.core.R.string.common_download_this_first_button))
            +IndicatorComponent("positive")
            +TypeStringComponent(BTN_DOWNLOAD_FIRST)
            +IsDialogComponent
        })
        components.add(ComponentData {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(com.elberex.core.R.string.common_downloads_remove_from_downloads_button))
            +IndicatorComponent("negative")
            +TypeStringComponent(BTN_DELETE)
            +IsDialogComponent
        })

        return components
    }
    /**
     * Has no title argument; the header text is fixed.
     */
    private fun getDataForMaterialNeedUpdateDialog(context: Context): List<ComponentData> {
        val components: MutableList<ComponentData> = mutableListOf()

        components.add(ComponentData {
            +TypeIdComponent(0)
            +TitleComponent(context.getString(com.elberex.core.R.string.common_downloads_material_was_updated_title))
            +DescriptionComponent(context.getString(com.elberex.core.R.string.common_downloads_material_was_updated_text))
        })
        // BTN_UPDATE is used only by this dialog.
        components.add(ComponentData {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(com.elberex.core.R.string.common_update_button))
            +IndicatorComponent("positive")
            +TypeStringComponent(BTN_UPDATE)
            +IsDialogComponent
        })
        components.add(ComponentData {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(com.elberex.core.R.string.common_downloads_remove_from_downloads_button))
            +IndicatorComponent("negative")
            +TypeStringComponent(BTN_DELETE)
            +IsDialogComponent
        })

        return components
    }

    /**
     * Shown for a material that is downloading now. Pause is the positive action, removal the
     * negative one.
     */
    private fun getDataForMaterialInDownloadingDialog(context: Context, materialTitle: String): List<ComponentData> {
        val components: MutableList<ComponentData> = mutableListOf()

        components.add(ComponentData {
            +TypeIdComponent(0)
            +TitleComponent(materialTitle)
            +DescriptionComponent(context.getString(com.elberex.core.R.string.common_downloads_downloading_alert_text))
        })
        // BTN_PAUSE appears only in this builder, so a pause tap always comes from an active
        // download.
        components.add(ComponentData {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(com.elberex.core.R.string.common_downloads_pause_button))
            +IndicatorComponent("positive")
            +TypeStringComponent(BTN_PAUSE)
            +IsDialogComponent
        })
        components.add(ComponentData {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(com.elberex.core.R.string.common_downloads_remove_from_downloads_button))
            +IndicatorComponent("negative")
            +TypeStringComponent(BTN_DELETE)
            +IsDialogComponent
        })

        return components
    }

    /**
     * Mirrors the downloading dialog, but offers resume, tagged BTN_CONTINUE, in place of pause.
     */
    private fun getDataForMaterialOnPauseDialog(context: Context, materialTitle: String): List<ComponentData> {
        val components: MutableList<ComponentData> = mutableListOf()

        components.add(ComponentData {
            +TypeIdComponent(0)
            +TitleComponent(materialTitle)
            +DescriptionComponent(context.getString(com.elberex.core.R.string.common_downloads_pause_alert_text))
        })
        components.add(ComponentData {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(com.elberex.core.R.string.common_downloads_resume_button))
            +IndicatorComponent("positive")
            +TypeStringComponent(BTN_CONTINUE)
            +IsDialogComponent
        })
        components.add(ComponentData {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(com.elberex.core.R.string.common_downloads_remove_from_downloads_button))
            +IndicatorComponent("negative")
            +TypeStringComponent(BTN_DELETE)
            +IsDialogComponent
        })

        return components
    }

    /**
     * Unlike the other dialogs, the fixed text is the title and the material title is the
     * description.
     */
    private fun getDataForDeleteMaterialDialog(context: Context, materialTitle: String, downloadable: Downloadable): List<ComponentData> {
        val components: MutableList<ComponentData> = mutableListOf()

        components.add(ComponentData {
            +TypeIdComponent(0)
            +TitleComponent(context.getString(com.elberex.core.R.string.common_dialog_delete_material_title))
            +DescriptionComponent(materialTitle)
        })
        // The only button shows the readable downloadable.size inside the formatted label. There
        // is no cancel item, so dismissing the sheet is the only way out without deleting.
        components.add(ComponentData {
            +TypeIdComponent(1)
            +ButtonComponent(String.format(context.getString(com.elberex.core.R.string.common_delete_s_button),FileSizeUtils.readableFileSizeAdvertised(downloadable.size, stringProvider.getSizeUnitList())))
            +IndicatorComponent("negative")
            +TypeStringComponent(BTN_DELETE)
            +IsDialogComponent
        })

        return components
    }

    /**
     * Only sizeAll is shown. It goes into the single delete-all button, and the header has a title
     * but no description.
     */
    private fun getDataForDeleteAllMaterialsDialog(context: Context, sizeAll: Long, sizePassed: Long = 0): List<ComponentData> {
        val components: MutableList<ComponentData> = mutableListOf()

        components.add(ComponentData {
            +TypeIdComponent(0)
            +TitleComponent(context.getString(com.elberex.core.R.string.common_downloads_delete_downloaded_title))
        })
        // The label is joined as text, a space, then the size in parentheses, for example "<delete
        // all text> (1.2 GB)", rather than through a format string.
        val deleteAllText = context.getString(com.elberex.core.R.string.common_delete_all_button)
        val sizeAllText = FileSizeUtils.readableFileSizeAdvertised(sizeAll, stringProvider.getSizeUnitList())
        components.add(ComponentData {
            +TypeIdComponent(1)
            +ButtonComponent(deleteAllText + " (${sizeAllText})")
            +IndicatorComponent("negative")
            +TypeStringComponent(BTN_DELETE_ALL)
            +IsDialogComponent
        })

        return components
    }

    /**
     * Same shape as the delete-material dialog: one negative button with the readable size and tag
     * BTN_DELETE. The header uses the two parts of the tests alert text.
     */
    private fun getDataForDeleteTestsImagesDialog(context: Context, downloadable: Downloadable): List<ComponentData> {
        val components: MutableList<ComponentData> = mutableListOf()

        components.add(ComponentData {
            +TypeIdComponent(0)
            +TitleComponent(context.getString(R.string.tests_test_del_fr_device_alert_text_part1))
            +DescriptionComponent(context.getString(R.string.tests_test_del_fr_device_alert_text_part2))
        })
        components.add(ComponentData {
            +TypeIdComponent(1)
            +ButtonComponent(String.format(context.getString(com.elberex.core.R.string.common_delete_s_button),FileSizeUtils.readableFileSizeAdvertised(downloadable.size, stringProvider.getSizeUnitList())))
            +IndicatorComponent("negative")
            +TypeStringComponent(BTN_DELETE)
            +IsDialogComponent
        })

        return components
    }

    /**
     * The only builder with three buttons: retry and support, both positive, and removal, which is
     * negative.
     */
    private fun getDataForProblemsWithDownloadDialog(context: Context): List<ComponentData> {
        val components: MutableList<ComponentData> = mutableListOf()
        //Problems with download
        components.add(ComponentData {
            +TypeIdComponent(0)
            +TitleComponent(context.getString(R.string.common_downloads_problem_with_download_error))
            +DescriptionComponent(context.getString(com.elberex.core.R.string.common_downloads_error_downloading_try_again_hint))
        })
        //Try again
        components.add(ComponentData {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(com.elberex.core.R.string.auth_alert_msg_try_again))
            +IndicatorComponent("positive")
            +TypeStringComponent(BTN_TRY_AGAIN)
            +IsDialogComponent
        })
        //Call support
        components.add(ComponentData {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(com.elberex.core.R.string.common_contact_support_button))
            +IndicatorComponent("positive")
            +TypeStringComponent(BTN_SUPPORT)
            +IsDialogComponent
        })
        //Delete from downloads
        components.add(ComponentData {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(com.elberex.core.R.string.common_downloads_remove_from_downloads_button))
            +IndicatorComponent("negative")
            +TypeStringComponent(BTN_DELETE)
            +IsDialogComponent
        })

        return components
    }

    /**
     * The title is a format string filled with the readable download size. Settings and
     * download-via-cellular are positive, removal is negative.
     */
    private fun getDataForCellularDownloadingDialog(context: Context, downloadable: Downloadable): List<ComponentData> {
        val components: MutableList<ComponentData> = mutableListOf()

        components.add(ComponentData {
            +TypeIdComponent(0)
            +TitleComponent(String.format(context.getString(R.string.common_downloads_to_download_d_better_use_wifi_title), FileSizeUtils.readableFileSizeAdvertised(downloadable.size, stringProvider.getSizeUnitList())))
            +DescriptionComponent(context.getString(R.string.common_downloads_to_download_d_better_use_wifi_hint))
        })
        //Go to settings
        components.add(ComponentData {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(R.string.common_go_to_settings_button) )
            +IndicatorComponent("positive")
            +TypeStringComponent(BTN_SETTINGS)
            +IsDialogComponent
        })
        //Download via cellular
        components.add(ComponentData {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(R.string.common_download_via_cellular_button) )
            +IndicatorComponent("positive")
            +TypeStringComponent(BTN_DOWNLOAD_BY_CELLULAR)
            +IsDialogComponent
        })


        //Delete from downloads
        components.add(ComponentData {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(com.elberex.core.R.string.common_downloads_remove_from_downloads_button))
            +IndicatorComponent("negative")
            +TypeStringComponent(BTN_DELETE)
            +IsDialogComponent
        })

        return components
    }

    /**
     * The same header and storage button as getDataForNotEnoughSpaceDialog. The second button
     * removes the item (BTN_DELETE) instead of going to downloads.
     */
    private fun getDataForNotEnoughSpaceInDownloadingDialog(context: Context): List<ComponentData> {
        val components: MutableList<ComponentData> = mutableListOf()

        components.add(ComponentData {
            +TypeIdComponent(0)
            +TitleComponent(context.getString(com.elberex.core.R.string.common_downloads_no_free_space_on_device_title))
            +DescriptionComponent(context.getString(com.elberex.core.R.string.common_downloads_no_free_space_on_device_hint))
        })
        components.add(ComponentData {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(com.elberex.core.R.string.common_downloads_go_to_storage_button))
            +IndicatorComponent("positive")
            +TypeStringComponent(BTN_TO_STORAGE)
            +IsDialogComponent
        })
        components.add(ComponentData {
            +TypeIdComponent(1)
            +ButtonComponent(context.getString(com.elberex.core.R.string.common_downloads_remove_from_downloads_button))
            +IndicatorComponent("negative")
            +TypeStringComponent(BTN_DELETE)
            +IsDialogComponent
        })

        return components
    }

    /**
     * Order matters here. setContentView must come before BottomSheetBehavior.from, because the
     * inflated view only gets its parent container there. show must come before the window layout
     * on tablets, and the items are set last.
     */
    private fun buildAndShowDialog(data: List<ComponentData>, view: View, componentClickListener: OnComponentClickListener) {
        // The round bottom-sheet style is applied to every dialog from this class.
        val dialog = BottomSheetDialog(view.context, R.style.BottomSheetDialogRound)

        // The view passed in must be a ViewGroup, or the cast throws. It is used as the parent
        // only to resolve layout params, because attachToRoot is false.
        val dialogView = LayoutInflater.from(view.context).inflate(R.layout.dialog_quality_chooser, view as ViewGroup, false)
        // The layout must contain a RecyclerView with id list, and the adapter below fills it.
        val recyclerView = dialogView.findViewById <RecyclerView>(R.id.list)

        // The click listener gets the caller's listener, this provider and the dialog itself, so a
        // tap can reach both the caller and the open dialog.
        val adapter = CommonDialogAdapter(DialogAdapterListener(componentClickListener, this, dialog))
        recyclerView.adapter = adapter

        dialog.setContentView(dialogView)

        // dialogView.parent is the bottom-sheet container created by setContentView.
        val mBehavior = BottomSheetBehavior.from(dialogView.parent as View)
        // The peek height is set when the dialog is shown, because the view's height is only known
        // once it has been laid out.
        dialog.setOnShowListener {
            // Setting the peek height to the content's own height makes the sheet open at full
            // content height instead of partly collapsed.
            mBehavior.peekHeight = dialogView.height
        }

        dialog.show()

        // On tablets the width comes from the tablet dimen, already in pixels, and the height is
        // MATCH_PARENT. This runs after show(), and a null window is skipped.
        if(isTablet)
            dialog.window?.setLayout(view.context.resources.getDimensionPixelSize(R.dimen.tablet_dialog_width), ViewGroup.LayoutParams.MATCH_PARENT)

        // Items are set after show, and the adapter receives the list exactly as the builder
        // ordered it: header first, then buttons.
        adapter.setItems(data)
    }


    /**
     * The BTN_ values are the tags placed in TypeStringComponent, so click handling can tell which
     * button was tapped. Several dialogs share BTN_DELETE and BTN_CONTINUE, so a tag alone does
     * not identify the dialog.
     */
    companion object {
        const val BTN_HD = "hd"
        /**
         * This value is the tag of the sd quality button in getDataForQualityDialog. It is not
         * compared with the quality string "sd".
         */
        const val BTN_SD = "cd"
        const val BTN_CONTINUE = "continue"
        const val BTN_DELETE = "delete"
        const val BTN_DELETE_ALL = "delete_all"
        /**
         * This constant is not set on any button built in this class.
         */
        const val BTN_DELETE_PASSED = "delete_passed"
        const val BTN_UPDATE = "update"
        const val BTN_TO_STORAGE = "to_storage"
        const val BTN_DOWNLOAD_BY_CELLULAR = "download_by_cellular"
        const val BTN_TO_DOWNLOADS = "to_downloads"
        const val BTN_PAUSE = "pause"
        const val BTN_DOWNLOAD_FIRST = "download_first"
        const val BTN_TRY_AGAIN = "try_again"
        const val BTN_SUPPORT = "support"
        const val BTN_SETTINGS = "settings"
        /**
         * This constant is not placed in any component built in this class.
         */
        const val ACTION_DOWNLOAD_DIALOG = "action_download_dialog"

    }
}
