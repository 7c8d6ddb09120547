package com.elberex.myteam.data.models

/**
 * One status of a material with its employees and attempts count (checking, rejected, completed,
 * failed, not_started).
 */
class MaterialStatusModel(
    val id: Int,
    val contentType: String,
    val name: String,
    val usersCount: Int,
    val attemptsCount: Int,
    val status: String,
)
