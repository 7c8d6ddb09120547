package com.elberex.core.screens.videoplayer.video_quality

import com.elberex.keyvaluestore.KeyValueStore
import javax.inject.Inject

/**
 * Класс отвечает за хранение текущего качества видео.
 */
class QualityController @Inject constructor(private val keyValueStore: KeyValueStore) {

    /** Текущее качество */
    private var quality: Quality? = null

    /** Доступное качество видео */
    private val availableQuality: HashMap<Quality, Boolean> = HashMap()

    /** Получение текущего качества */
    fun getCurrentQuality(): Quality = quality ?: getUserQuality().also { quality = it }

    /** Получение дефолтного качество видео, который установил пользователь. */
    fun getUserQuality(): Quality {
        // A default is passed, and valueOf throws on a stored name that is not a Quality constant.
        val q =
            keyValueStore.getString(VIDEO_QUALITY_BY_USER, defaultQuality.name)?.let {
                Quality.valueOf(it)
            }!!

        return if (isAvailable(q)) {
            q
        } else {
            // The fallback takes the first key of a HashMap, which has no defined order. With an
            // empty map the result is SD.
            availableQuality.keys.firstOrNull() ?: defaultQuality
        }
    }

    /** Получи доступное для видео качество */
    fun getDownloadedQuality(): Quality {
        // The scan runs from lowest to highest, so SD wins over HD when both are downloaded.
        return qualityAscList.firstOrNull { isDownloaded(it) } ?: getUserQuality()
    }

    /** Установить новое качество */
    fun setQuality(quality: Quality) {
        this.quality = quality
    }

    /** Установи качество, которое выбрал пользователь */
    fun setQualityByUser(quality: Quality) {
        setQuality(quality)
        keyValueStore.setString(VIDEO_QUALITY_BY_USER, quality.name)
    }

    /**
     * Очистить качество.
     *  Сбрасываем сессионное значение, а сохранённый выбор пользователя возвращаем к SD.
     */
    fun clearQuality() {
        quality = null
        // This resets both the session value and the stored preference. The next getCurrentQuality
        // reads SD, if it is available.
        keyValueStore.setString(VIDEO_QUALITY_BY_USER, Quality.SD.name)
    }

    /** Установление качества видео */
    fun setDownloadedQualityMap(qualityMap: Map<Quality, Boolean>) {
        availableQuality.clear()
        availableQuality.putAll(qualityMap)
    }

    /** Доступное качество видео */
    fun isAvailable(quality: Quality): Boolean {
        return availableQuality.containsKey(quality)
    }

    /** Скаченное качество видео */
    fun isDownloaded(quality: Quality): Boolean {
        // The result is true only when the quality is listed and flagged true. A missing key gives
        // false.
        return isAvailable(quality) && availableQuality[quality] ?: false
    }

    /**
     * The order is ascending, and the first entry doubles as the default quality.
     */
    private val qualityAscList = arrayOf(Quality.SD, Quality.HD)
    private val defaultQuality = qualityAscList.first()

    companion object {
        private const val VIDEO_QUALITY_BY_USER = "video_quality_by_user"
    }
}
