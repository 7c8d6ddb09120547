package com.elberex.core.data

class StatusBadgeWithTextComponent(val status: String, val text: String) : Component
