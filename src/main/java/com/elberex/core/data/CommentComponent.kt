/*
 * A component holding the text of a single comment.
 */
package com.elberex.core.data

class CommentComponent(val comment: String) : Component
