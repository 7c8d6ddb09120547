package com.elberex.core.data.beans

import com.elberex.core.data.api.ProfileBean
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.util.ArrayList

/**
 * Profile data of a user kept from the last login: the chief and the answers of the profile form.
 */
@DatabaseTable(tableName = "profile_data")
class ProfileDataBean() {

    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var chief: ProfileBean.Chief? = null

    @DatabaseField(columnName = "form_answers", dataType = DataType.SERIALIZABLE)
    var formAnswers: ArrayList<ProfileBean.FormAnswer>? = null

    constructor(id: Int, chief: ProfileBean.Chief?, formAnswers: List<ProfileBean.FormAnswer>?) : this() {
        this.id = id
        this.chief = chief
        this.formAnswers = formAnswers?.let { ArrayList(it) }
    }
}
