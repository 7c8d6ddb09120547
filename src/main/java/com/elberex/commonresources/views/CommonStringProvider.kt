package com.elberex.commonresources.views

/** The texts a StatusTextView shows for its status; isFemale picks the feminine form. */
interface CommonStringProvider {
    fun getSuccess(isFemale: Boolean): String
    fun getFailed(isFemale: Boolean): String
    fun getChecked(isFemale: Boolean): String
    fun getNew(isFemale: Boolean): String
    fun getInProgress(isFemale: Boolean): String
    fun getOnChecking(isFemale: Boolean): String
    fun getAssigned(isFemale: Boolean): String
}
