package com.elberex.core.data

import com.elberex.commonresources.data.api.Image

class QuestionImageComponent(val image: Image, val cornerRadius: Int = 0, val errorResource: Int = 0) : Component
