/*
 * Extension helpers read typed values from a MediaFormat, turn them into frame durations and
 * clamped microsecond offsets, find a MediaExtractor's first video track, and fill an ADTS header
 * into a byte array.
 */
@file:JvmName("MediaFormatKt")

package app.camera.size

import android.media.MediaExtractor
import android.media.MediaFormat
import android.util.Size

/**
 * The !! throws when the format has no mime string, so only formats that carry one may be passed.
 */
fun MediaFormat.getMimeType() = getString(MediaFormat.KEY_MIME)!!

fun MediaFormat.getDurationUs(): Long = getLong(MediaFormat.KEY_DURATION)

/**
 * Integer division truncates, so 2,500,000 us gives 2 seconds.
 */
fun MediaFormat.getDurationSeconds(): Int =
    (getDurationUs() / 1000000L).toInt()

fun MediaFormat.getWidth(): Int = getInteger(MediaFormat.KEY_WIDTH)

fun MediaFormat.getHeight(): Int = getInteger(MediaFormat.KEY_HEIGHT)

fun MediaFormat.getSize(): Size = Size(getWidth(), getHeight())

/**
 * getInteger throws when the key is absent, and the catch turns that into 0.
 */
fun MediaFormat.getFrameRate(): Int =
    try {
        getInteger(MediaFormat.KEY_FRAME_RATE)
    } catch (e: Exception) {
        0
    }

fun MediaFormat.getFrameDurationUs(): Long =
    1000000L / getFrameRate()

fun MediaFormat.getSampleRate(): Int =
    try {
        getInteger(MediaFormat.KEY_SAMPLE_RATE)
    } catch (e: Exception) {
        0
    }

/**
 * Divides by 1024, so a 44,100 rate gives 43, and the audio frame duration below becomes 1,000,000
 * / 43 = 23,255 us.
 */
fun MediaFormat.getSampleRateKhz(): Int =
    try {
        getSampleRate() / 1024
    } catch (e: Exception) {
        0
    }

fun MediaFormat.getAudioFrameDurationUs(): Long =
    1000000L / getSampleRateKhz()

/**
 * Clamps to 0 through the track duration; with a 5,000,000 us duration, 7.5 gives 5,000,000 and
 * 2.5 gives 2,500,000.
 */
fun MediaFormat.secondsToUs(seconds: Float): Long =
    when {
        seconds < 0 -> 0
        seconds * 1000000 > getDurationUs() -> getDurationUs()
        else -> (seconds * 1000000).toLong()
    }

fun MediaFormat.millisToUs(millis: Long): Long =
    when {
        millis < 0 -> 0
        millis * 1000 > getDurationUs() -> getDurationUs()
        else -> millis * 1000
    }

fun MediaFormat.getRotationDegrees(): Int =
    if (containsKey("rotation-degrees")) getInteger("rotation-degrees") else 0

/**
 * Scans tracks in order and returns the first whose mime starts with video/, or -1 when there are
 * no tracks or none match.
 */
fun MediaExtractor.findVideoTrackIndex(): Int {
    var videoTrackIndex = -1
    if (trackCount > 0) {
        var trackIndex = 0

        while (true) {
            if (getTrackFormat(trackIndex)
                    .getMimeType()
                    .startsWith("video/")
            ) {
                videoTrackIndex = trackIndex
                break
            }

            ++trackIndex
            if (trackIndex >= trackCount) {
                break
            }
        }
    }

    return videoTrackIndex
}

// Writes a 7-byte ADTS header for a packet of length h into the start of this array.
fun ByteArray.writeAdtsHeader(h: Int) {
    this[0] = -1 // 11111111
    this[1] = -7 // 11111001
    this[2] = 80
    this[3] = (128 + (h shr 11)).toByte()
    this[4] = ((h and 2047) shr 3).toByte()
    this[5] = (31 + ((h and 7) shl 5)).toByte()
    this[6] = -4 // FC
}
