/*
 * Reports the usable screen size in pixels and whether READ_PHONE_STATE is granted, keeping no
 * state between calls. getScreenSize picks a measuring path by API level, so the size means
 * different things: from Android R it is the window minus system insets, from Jelly Bean MR1 the
 * full physical display, and below that the display metrics.
 */
package app.device

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowInsets
import android.view.WindowManager
import android.view.WindowMetrics

import androidx.core.content.ContextCompat

internal class DeviceEnvironment(
    private val context: Context
) {
    fun getScreenSize(): Size {
        val point = Point()
        // A missing window service yields a 1 by 1 Size instead of null.
        val windowManager = context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager? ?: return Size(1, 1)

        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                val windowMetrics: WindowMetrics = windowManager.currentWindowMetrics
                val windowInsets = windowMetrics.windowInsets
                // OR-ing the inset types gives one mask, so getInsets returns a single Insets
                // covering all of them; bounds 1080 by 2400 with top 63 and bottom 126 give
                // Size(1080, 2211).
                val type = WindowInsets.Type.captionBar() or
                        WindowInsets.Type.displayCutout() or
                        WindowInsets.Type.ime() or
                        WindowInsets.Type.mandatorySystemGestures() or
                        WindowInsets.Type.navigationBars() or
                        WindowInsets.Type.statusBars() or
                        WindowInsets.Type.systemBars() or
                        WindowInsets.Type.systemGestures() or
                        WindowInsets.Type.tappableElement()
                val insets = windowInsets.getInsets(type)

                val insetsWidth = insets.right + insets.left
                val insetsHeight = insets.top + insets.bottom

                val bounds: Rect = windowMetrics.bounds
                Size(bounds.width() - insetsWidth, bounds.height() - insetsHeight)
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 -> {
                val defaultDisplay: Display = windowManager.defaultDisplay
                // getRealSize counts the areas under system bars, so nothing is subtracted here.
                defaultDisplay.getRealSize(point)
                Size(point.x, point.y)
            }
            else -> {
                val display = windowManager.defaultDisplay
                val displayMetrics = DisplayMetrics()
                // getRealSize needs Jelly Bean MR1, so older versions read DisplayMetrics, and
                // point only carries the two values.
                display.getMetrics(displayMetrics)
                point.x = displayMetrics.widthPixels
                point.y = displayMetrics.heightPixels
                Size(point.x, point.y)
            }
        }
    }

    /**
     * Any result other than PERMISSION_GRANTED gives false.
     */
    fun hasPhoneStatePermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            context, Manifest.permission.READ_PHONE_STATE
        ) == PackageManager.PERMISSION_GRANTED
    }
}
