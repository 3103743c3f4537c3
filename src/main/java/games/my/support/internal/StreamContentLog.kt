/*
 * Logs the stream's current bytes, decoded with the platform's default charset.
 */
package games.my.support.internal

import java.io.ByteArrayOutputStream

internal class StreamContentLog(private val stream: ByteArrayOutputStream) : Function0<String> {
    override fun invoke(): String {
        return stream.toString()
    }
}
