package com.elberex.viewdsl

import android.app.Application
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.elberex.commonresources.views.DownloadProgressView
import com.elberex.commonresources.views.ElberexImageComponentView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewDslTest {

    private val parent = FrameLayout(RuntimeEnvironment.getApplication())

    @Test
    fun `a row built with the dsl holds the views its holder looks up`() {
        val row = parent.frame {
            linearLayout(orientation = LinearLayout.VERTICAL) {
                materialIconSquare()
                titleHigh("Title")
                statusText("Status", maxLines = 3)
                downloadView()
            }
            iconBadge { width(112) }
        }
        assertNull(row.parent)
        assertEquals(0, parent.childCount)
        assertEquals("Title", row.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(3, row.findViewById<TextView>(R.id.description).maxLines)
        assertTrue(row.findViewById<View>(R.id.download_progress) is DownloadProgressView)
        assertTrue(row.findViewById<View>(R.id.image) is ElberexImageComponentView)
        assertEquals(112, row.findViewById<TextView>(R.id.is_new).layoutParams.width)
        assertEquals(LinearLayout.VERTICAL, (row.getChildAt(0) as LinearLayout).orientation)
    }

    @Test
    fun `children of a scroll go into one frame inside the scroll view`() {
        val screen = parent.frame {
            expand()
            scroll {
                padding(16)
                text("one")
                text("two")
            }
        }
        val scroll = screen.getChildAt(0) as NestedScrollView
        val inner = scroll.getChildAt(0) as FrameLayout
        assertEquals(listOf(1, 2, 16), listOf(scroll.childCount, inner.childCount, inner.paddingLeft))
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, screen.layoutParams.height)
    }
}
