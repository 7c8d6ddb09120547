package com.elberex.myteam.services.dtos.answers

import com.elberex.commonresources.data.api.Image

/** An image option. */
class ImageOption(val image: Image) : Option()
