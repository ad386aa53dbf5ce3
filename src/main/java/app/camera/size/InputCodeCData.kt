/*
 * Bundles an integer id with a nullable ByteBuffer as one immutable value.
 */
package app.camera.size

import java.nio.ByteBuffer

data class InputCodeCData(val id: Int, val inputBuffer: ByteBuffer?)
