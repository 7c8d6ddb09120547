package com.elberex.info.data.local

/** The first view of a material, time in seconds (to be sent to the server). */
class InfoMaterialViewDate(val id: Int, val viewDate: Int)
