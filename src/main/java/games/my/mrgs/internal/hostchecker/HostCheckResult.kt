/*
 * Holds the fixed result of one host check: the reachable hosts in the order given and the
 * unreachable hosts with their errors.
 */
package games.my.mrgs.internal.hostchecker

import games.my.mrgs.MRGSHostChecker

public class HostCheckResult(
    hosts: List<MRGSHostChecker.HostInfo>,
    unreachableHosts: List<MRGSHostChecker.UnreachableHostInfo>,
) : MRGSHostChecker.HostCheckResult {

    /**
     * Both lists are copied with toList, so later changes to the caller's lists don't show up in
     * the result.
     */
    private val hosts: List<MRGSHostChecker.HostInfo> = hosts.toList()
    private val unreachableHosts: List<MRGSHostChecker.UnreachableHostInfo> = unreachableHosts.toList()

    /**
     * Takes the first reachable entry. This is the fastest host only because HostChecker sorts the
     * list by response time. Returns null when no host responded.
     */
    override fun getBestHost(): MRGSHostChecker.HostInfo? = hosts.firstOrNull()

    override fun getHosts(): List<MRGSHostChecker.HostInfo> = hosts

    override fun getUnreachableHosts(): List<MRGSHostChecker.UnreachableHostInfo> = unreachableHosts
}
