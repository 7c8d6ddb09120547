package com.elberex.core.services

import com.elberex.commonresources.data.api.Image

/**
 * What changed in the new version of the app: a text and an optional picture.
 */
class WhatsNewMessage(val image: Image?, val text: String)
