package com.elberex.data

/**
 * A reminder registered with the reminder manager: after how many seconds it fires and the text
 * it shows.
 */
class Reminder(val periodInSeconds: Long, val message: String?)
