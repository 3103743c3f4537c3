/*
 * Pairs a CMP engine with a collected flag given at construction; toString prints the engine, then
 * its logName in parentheses, then the flag.
 */
package games.my.mrgs.privacy.internal

import games.my.mrgs.privacy.MRGSPrivacyCmpEngine
import games.my.mrgs.privacy.MRGSPrivacyStatus

/** Статус CMP: движок и признак собранного согласия. */
internal class CmpStatusImpl(
    private val engine: MRGSPrivacyCmpEngine,
    private val collected: Boolean,
) : MRGSPrivacyStatus.Cmp {
    override fun isCollected(): Boolean = collected
    override fun getEngine() = engine

    override fun toString(): String = "Cmp{engine=$engine(${engine.logName}), isCollected=$collected}"
}
