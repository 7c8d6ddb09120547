package com.elberex.results.screens.certificate_list.adapter

import com.elberex.core.data.Certificate

/** A certificate of the list was tapped. */
interface OnItemClickListener {
    fun onItemClick(certificate: Certificate)
}
