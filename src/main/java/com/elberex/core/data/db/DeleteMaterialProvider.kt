package com.elberex.core.data.db

import com.elberex.core.data.beans.DeletedMaterial
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Files of removed materials waiting to be deleted from storage.
 */
@Singleton
class DeleteMaterialProvider @Inject constructor(daoProvider: CoreDaoProvider) :
    DaoExtender<Int, DeletedMaterial>(daoProvider, DeletedMaterial::class.java) {

    fun dropData() {
        deleteAll()
    }
}
