package games.my.support.internal

import java.nio.charset.Charset

/**
 * Encodes text as a UTF-8 request body. The count is bytes, not characters, so "é" gives 2.
 */
object TextRequestBodies {
    fun create(content: String): MediaPayload {
        val bytes = content.toByteArray(charset = Charset.forName("utf-8"))
        val byteCount = bytes.size
        val offset = 0L
        // Range check of offset and byte count against the encoded body
        if ((offset or byteCount.toLong()) < 0L || offset > bytes.size || bytes.size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException()
        }
        return MediaPayload(byteCount, bytes)
    }
}
