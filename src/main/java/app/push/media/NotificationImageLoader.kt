/*
 * Produces bitmaps for push notifications, either from one of the app's drawable resources or by
 * downloading an image URL and checking the bytes against the message's big-picture hash. The
 * message field must be set before downloadBitmap is called, because the reference hash is read
 * from it.
 */
package app.push.media

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.eltenix.push.external.DTDPushMessage
import com.eltenix.push.internal.utils.ResourceUtils
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.CRC32

internal class NotificationImageLoader(val context: Context) {

    /**
     * Must be assigned before downloadBitmap runs; if it is null, the !! throws, the catch
     * swallows the error, and the download returns null.
     */
    var message: DTDPushMessage? = null

    var builder: NotificationCompat.Builder? = null

    //чтение манифеста приложения
    fun readAppMetaData(): Bundle {
        val applicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return applicationInfo.metaData
    }

    //Загрузка иконки из ресурсов приложения
    fun loadDrawableResource(drawableName: String?): Bitmap? {
        // ResourceUtils resolves the id; decodeResource returns null when the id does not point at
        // a decodable image.
        val iconId = ResourceUtils.getApplicationResourceId(context, "drawable", drawableName)
        return BitmapFactory.decodeResource(context.resources, iconId)
    }

    //Загрузка изображения по URL
    fun downloadBitmap(urlString: String): Bitmap? {
        var connection: HttpURLConnection? = null
        try {
            connection = URL(urlString).openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()

            val input = connection.inputStream

            val refHash = message!!.getBigPictureHash()

            val crc32 = CRC32()
            // The whole body is read into memory, and use closes the stream; a very large image
            // can raise OutOfMemoryError, which is caught below.
            val byteArray = input.use { it.readBytes() }

            // An empty reference hash with a non-empty body is decoded without a check. An empty
            // body always takes the else branch, where the CRC32 of no bytes is 0, or hex "0", so
            // it fails any empty hash and returns null.
            if (refHash == "" && byteArray.isNotEmpty()) {
                return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
            } else {
                crc32.update(byteArray)
                // Long.toHexString gives lowercase hex without leading zeros, so CRC 0x0A1B2C3D
                // becomes "a1b2c3d"; the reference hash must be in that same form to match.
                val actualHash = java.lang.Long.toHexString(crc32.value)

                if (actualHash != refHash) {
                    return null
                }
                return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
            }
        } catch (e: Exception) {
            // Network, I/O and decode failures are printed, and the method falls through to return
            // null.
            e.printStackTrace()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        } finally {
            // This runs on every path, including the early returns, so any opened connection is
            // released.
            connection?.disconnect()
        }

        return null
    }
}
