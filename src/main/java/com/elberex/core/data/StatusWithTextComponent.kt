package com.elberex.core.data

import com.elberex.commonresources.data.StatusMaterial

class StatusWithTextComponent(val status: StatusMaterial, val statusText: String, val text: CharSequence = statusText) : Component
