package com.elberex.core.data.common

import com.elberex.commonresources.data.api.Image

/**
 * An image given as the answer to a question, in the sizes the server has.
 */
class QuestionImage : Image()
