/*
 * Holds an optional image together with an error resource id for one item.
 */
package com.elberex.core.data

import com.elberex.commonresources.data.api.Image

class ImageErrorResourceComponent(val image: Image?, val errorDescResource: Int) : Component
