/*
 * Callback told which image writer released an image.
 */
package camera2

import android.media.ImageWriter

interface ImageReleaseListener {
    fun onImageReleased(writer: ImageWriter)
}
