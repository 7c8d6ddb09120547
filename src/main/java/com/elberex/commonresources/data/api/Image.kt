/*
 * Models an image that comes in several sizes, each an ApiFile mapped from JSON by Gson. It
 * exposes the image as a Downloadable whose inner content is one ApiFileDownloadable per present
 * size. Size lookups go through sizeMap, and getAnySizeUrl walks the Size chain to the nearest
 * existing file when the requested one is missing. Ratio and WideRatio turn a wanted width and
 * height into the smallest Size whose preset box covers it.
 */
package com.elberex.commonresources.data.api

import com.elberex.commonresources.downloadables.ApiFileDownloadable
import com.elberex.downloadable.Downloadable
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Random

open class Image() : Serializable, Downloadable {

    /**
     * Entries run from largest to smallest, so each constructor argument names an entry already
     * created. nextSize points one step larger and is null only for ORIGIN.
     */
    enum class Size(val nextSize: com.elberex.commonresources.data.api.Image.Size?) {
        ORIGIN(null),
        LARGE(ORIGIN),
        MEDIUM(LARGE),
        SMALL(MEDIUM)

    }

    constructor(origin: ApiFile?): this(){
        this.origin = origin
    }

    constructor(origin: String): this(){
        this.origin = ApiFile(
            url = origin,
            size = -1
        )
    }

    @SerializedName("xlg")
    var xlarge: ApiFile? = null

    @SerializedName("lg")
    var large: ApiFile? = null

    @SerializedName("md")
    var medium: ApiFile? = null

    @SerializedName("sm")
    var small: ApiFile? = null

    @SerializedName("origin")
    var origin: ApiFile? = null

    /**
     * Hashes the first present file in the order medium, small, large, origin; when none is set, a
     * new random number is drawn on every read.
     */
    override val id: Int
        get() = (medium?.hashCode() ?: small?.hashCode() ?: large?.hashCode() ?: origin?.hashCode() ?: Random().nextInt())

    private fun existsApiFile(image: ApiFile?): Boolean {
        return image != null && !image.url.isNullOrEmpty()
    }

    fun hasAnySize(): Boolean {
        return sizeMap.filter { existsApiFile(it.value) }.isNotEmpty()
    }

    fun hasSize(size: Size): Boolean {
        return existsApiFile(sizeMap[size])
    }

    fun hasOrigin(): Boolean{
        // Unlike hasSize(Size.ORIGIN), this reads the field directly and also counts an empty URL.
        return origin?.url != null
    }

    fun getApiFile(size: Size): ApiFile? {
        return sizeMap[size]
    }

    override fun hashCode(): Int {
        var result = small?.hashCode() ?: 0
        result = 31 * result + (medium?.hashCode() ?: 0)
        result = 31 * result + (origin?.hashCode() ?: 0)
        result = 31 * result + (large?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        return other is Image &&
                other.small == small &&
                other.medium == medium &&
                other.origin == origin &&
                other.large == large
    }

    /**
     * A request for ORIGIN walks down through getPrevSize, and any other size walks up through
     * nextSize; null is returned once the chain runs out. Example: asking for MEDIUM with only
     * small and origin set tries MEDIUM, then LARGE, then returns the origin URL.
     */
    fun getAnySizeUrl(size: Size): String? {
        var currentSize = size
        val fromTopToBottom = currentSize == Size.ORIGIN
        while (!existsApiFile((sizeMap[currentSize]))) {
            currentSize =
                (if (fromTopToBottom) getPrevSize(currentSize) else currentSize.nextSize)
                    ?: return null
        }
        return sizeMap[currentSize]?.url
    }

    override val type: String
        get() = this::class.java.name

    override val size: Long
        get() = -1

    override val url: String?
        get() = null

    override val innerContent: List<Downloadable>
        get() =  listOfNotNull(
            small, medium, large, origin
        ).map {
            ApiFileDownloadable(it)
        }

    override fun neededForSizeCalculation(): Boolean {
        return false
    }

    companion object {
        /**
         * Pins the Java serialization stream identifier, so it must stay the same while stored
         * instances still need reading.
         */
        private const val serialVersionUID = -446847679659039778L
    }

    enum class Ratio private constructor(
        val width: Int,
        val height: Int,
        val size: Size
    ) {
        SMALL(40, 40, Size.SMALL),
        MEDIUM(90, 90, Size.MEDIUM),
        LARGE(136, 136, Size.LARGE),
        ORIGIN(0, 0, Size.ORIGIN);

        companion object {

            /**
             * Returns the first preset that covers the request on both width and height. For
             * example, 50x30 fails SMALL on width and gets MEDIUM, and anything over 136 on either
             * side falls through to ORIGIN.
             */
            fun autosize(width: Int, height: Int): Size {
                return when {
                    SMALL.width >= width && SMALL.height >= height -> SMALL.size
                    MEDIUM.width >= width && MEDIUM.height >= height -> MEDIUM.size
                    LARGE.width >= width && LARGE.height >= height -> LARGE.size
                    else -> ORIGIN.size
                }
            }
        }
    }

    enum class WideRatio private constructor(
        val width: Int,
        val height: Int,
        val size: Size
    ) {
        SMALL(160, 90, Size.SMALL),
        MEDIUM(320, 180, Size.MEDIUM),
        LARGE(640, 360, Size.LARGE),
        ORIGIN(0, 0, Size.ORIGIN);

        companion object {

            /**
             * Uses the same rule with 16:9 boxes: 300x200 fits MEDIUM's width but not its height
             * of 180, so it gets LARGE.
             */
            fun autosize(width: Int, height: Int): Size {
                return when {
                    SMALL.width >= width && SMALL.height >= height -> SMALL.size
                    MEDIUM.width >= width && MEDIUM.height >= height -> MEDIUM.size
                    LARGE.width >= width && LARGE.height >= height -> LARGE.size
                    else -> ORIGIN.size
                }
            }
        }
    }

    private fun getPrevSize(prevSize: Size): Size? {
        return when(prevSize){
            Size.ORIGIN -> Size.LARGE
            Size.LARGE -> Size.MEDIUM
            Size.MEDIUM -> Size.SMALL
            Size.SMALL -> null
        }
    }

    /**
     * Built on first access from the fields' values at that moment, so assigning origin, large,
     * medium or small afterwards is not seen by any lookup that uses this map.
     */
    val sizeMap: Map<Size, ApiFile?> by lazy {
        mapOf(Size.ORIGIN to origin, Size.LARGE to large, Size.MEDIUM to medium, Size.SMALL to small)
    }

}
