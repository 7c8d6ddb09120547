/*
 * Defines a badge node that inflates a fixed counter layout resource.
 */
package com.elberex.viewdsl

import com.elberex.viewdsl.layouts.InflatebleViewDsl

class CountBadgeViewDsl : InflatebleViewDsl(R.layout.dsl_counter_badge)
