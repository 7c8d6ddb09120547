package com.elberex.core

import androidx.recyclerview.widget.RecyclerView

/** A string of the holder's context, for holders that are not screen holders. */
fun RecyclerView.ViewHolder.string(stringRes: Int): String = itemView.context.getString(stringRes)
