/*
 * Small helpers for Size geometry, a direct FloatBuffer built from an array, picking the nearer of
 * two Long values, and a synchronized list.
 */
@file:JvmName("SizeKt")

package app.camera.size

import android.util.Size
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.Collections

fun Size.aspectRatio(): Float {
    // Always at least 1 whatever the orientation: 1920x1080 and 1080x1920 both give 1.777.
    return if (width > height) width.toFloat() / height.toFloat() else height.toFloat() / width.toFloat()
}

fun createFloatBuffer(array: FloatArray): FloatBuffer {
    // Four bytes per float, in a direct buffer with native byte order.
    val buffer = ByteBuffer.allocateDirect(array.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
    // put advances the position, so it is reset to 0 for reads to start at the first value.
    buffer.put(array).position(0)
    return buffer
}

fun Size.maxSize(other: Size): Size {
    // Takes each dimension separately: 640x480 and 480x640 give 640x640.
    return Size(Math.max(width, other.width), Math.max(height, other.height))
}

// Returns whichever of left and right is nearer to now; ties go to the smaller value.
fun closestTo(now: Long, left: Long, right: Long): Long {
    if (left == right) {
        return left
    }
    val leftDistance = Math.abs(left - now)
    val rightDistance = Math.abs(right - now)
    return when {
        // For now 10, left 8 and right 12 both lie 2 away, so 8 is returned.
        leftDistance == rightDistance -> Math.min(left, right)
        leftDistance < rightDistance -> left
        else -> right
    }
}

fun <D> createSynchronizedList(): List<D> {
    return Collections.synchronizedList(ArrayList<D>())
}

fun Size.swapDimensions(): Size {
    return Size(height, width)
}
