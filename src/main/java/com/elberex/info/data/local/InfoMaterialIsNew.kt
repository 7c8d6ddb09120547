package com.elberex.info.data.local

/** A material whose new mark the user cleared (to be sent to the server). */
class InfoMaterialIsNew(val id: Int)
