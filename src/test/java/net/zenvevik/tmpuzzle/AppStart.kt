package net.zenvevik.tmpuzzle

import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import org.robolectric.RuntimeEnvironment
import com.tme.puzzle.game.rudeemojipuzzlegame.R
import net.zenvevik.tmpuzzle.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: `mvn test -Dtest=AppStart`. The Android host (Robolectric) creates App, launches
 * MainActivity with the launcher intent, waits for the settings and the tiles' images and writes
 * a screenshot to target/screens/main.png. Surefire does not pick this class up by itself.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil("the tiles' images") {
            list.childCount > 0 && (0 until list.childCount).all {
                list.getChildAt(it).findViewById<ImageView>(R.id.iv_image)?.drawable != null ||
                        list.getChildAt(it).findViewById<ImageView>(R.id.iv_image) == null
            }
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/main.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot written to ${file.absolutePath}")
    }
}
