/*
 * Orders tests by their order value, smallest first.
 */
package com.elberex.profile.screens.profile

import com.elberex.attestation.data.db.tests.Test

class TestOrderComparator : Comparator<Test> {
    override fun compare(a: Test, b: Test): Int =
        compareValues(a.order, b.order)
}
