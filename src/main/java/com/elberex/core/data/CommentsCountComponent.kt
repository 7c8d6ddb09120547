package com.elberex.core.data

/**
 * How many comments an item has, and how many of them are new to the user.
 */
class CommentsCountComponent(val commentCount: Int, val newCommentsCount: Int) : Component
