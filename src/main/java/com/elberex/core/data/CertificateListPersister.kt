/*
 * A JSON column persister for lists of certificate items, with one shared lazy instance.
 */
package com.elberex.core.data

import com.elberex.core.data.db.JsonTypePersister
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Stores a list of [CertificateItem] column as JSON.
 */
class CertificateListPersister : JsonTypePersister<ArrayList<CertificateItem>>() {

    /**
     * The full parameterized type keeps CertificateItem as the element type, not just a bare
     * ArrayList.
     */
    override fun getType(): Type =
        TypeToken.getParameterized(ArrayList::class.java, CertificateItem::class.java).type

    companion object {
        @JvmStatic
        val singleton by lazy { CertificateListPersister() }
    }
}
