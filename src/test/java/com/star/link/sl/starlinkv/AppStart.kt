package com.star.link.sl.starlinkv

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The start: runs the app from its launcher like a user would, printing each screen it reaches
 * and tapping the views named in -Dtaps (comma separated id names, none by default).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val host = AppHost().launch()
        println("api stand-in at ${host.api.url()}")
        var last = ""
        fun show() {
            val now = host.screen()
            if (now != last) println("screen: $now")
            last = now
        }
        host.run(20000)
        show()
        for (id in System.getProperty("taps", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("tap: $id")
            host.tap(id)
            host.run(15000)
            show()
        }
        val shot = System.getProperty("shot") ?: return
        // Needs Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE, x86 only).
        val root = host.top!!.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(shot).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $shot")
    }
}
