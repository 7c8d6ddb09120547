package com.elberex.core.data

import com.elberex.commonresources.data.api.Image

class ImageWideErrorResourceComponent(val imageWide: Image?, val errorResource: Int, val forTest: Boolean = false) : Component
