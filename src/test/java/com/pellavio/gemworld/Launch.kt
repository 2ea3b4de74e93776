package com.pellavio.gemworld

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.squareup.picasso.PicassoProvider

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The start, run by the README's start command: prints what MainActivity shows. */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() = println(shown(launch().window.decorView))
}

fun launch(): MainActivity {
    // The host's part: Android makes this provider from the manifest
    Robolectric.setupContentProvider(PicassoProvider::class.java, "com.pellavio.gemworld.com.squareup.picasso")
    return Robolectric.setupActivity(MainActivity::class.java)
}

/** The text of each shown view under [view], a line each */
fun shown(view: View): String = when {
    // Hidden views and empty texts add nothing.
    view is TextView && view.isShown && view.text.isNotEmpty() -> "${view.text}\n"
    // Children depth first in child order, so lines follow the layout's order.
    view is ViewGroup -> (0 until view.childCount).joinToString("") { shown(view.getChildAt(it)) }
    else -> ""
}
