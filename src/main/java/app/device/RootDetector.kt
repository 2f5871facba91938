package app.device

import android.os.Build

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

internal class RootDetector {
    /**
     * Returns true on the first root sign found: test-keys in the build tags, an su binary at one
     * of the listed paths, or an su that the which command finds.
     */
    fun isDeviceRooted(): Boolean {
        val buildTags = Build.TAGS
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true
        }

        try {
            val paths = arrayOf(
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su"
            )
            // Stops at the first path that exists, so the remaining paths are not checked.
            for (path in paths) {
                if (File(path).exists()) return true
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val lines = mutableListOf<String>()
        // If which cannot be started, the result is false, since the tag and path checks above
        // found nothing.
        val process = try {
            Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
        } catch (e: IOException) {
            return false
        }
        val reader = BufferedReader(InputStreamReader(process.inputStream))
        try {
            var line = reader.readLine()
            while (line != null) {
                lines.add(line)
                line = reader.readLine()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            reader.close()
            process.destroy()
        }
        // An su that "which su" prints a path for counts as a root sign
        return lines.isNotEmpty()
    }
}
