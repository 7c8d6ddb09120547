package com.elberex.core.utils

import com.elberex.common_utils.notification.Message
import com.elberex.core.R_2

/**
 * Shown when the support chat could not be opened.
 */
class InitChatErrorMessage : Message.Resource(R_2.string.core_chat_init_error_text)
