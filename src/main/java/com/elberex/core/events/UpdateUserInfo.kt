package com.elberex.core.events

/**
 * The shown user's data changed and screens showing it should reload.
 */
class UpdateUserInfo : AppEvent
