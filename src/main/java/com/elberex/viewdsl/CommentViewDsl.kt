/*
 * Inflates the dsl_comment layout as a comment view.
 */
package com.elberex.viewdsl

import com.elberex.viewdsl.layouts.InflatebleViewDsl

class CommentViewDsl : InflatebleViewDsl(R.layout.dsl_comment)
