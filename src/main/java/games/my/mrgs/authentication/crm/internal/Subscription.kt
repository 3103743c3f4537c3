/*
 * Plain value implementation of MRGSCRMSubscription. Equality and hashing come from the network
 * and the subscription time.
 */
package games.my.mrgs.authentication.crm.internal

import games.my.mrgs.authentication.crm.MRGSCRMNetwork
import games.my.mrgs.authentication.crm.MRGSCRMSubscription

internal data class Subscription(
    override val network: MRGSCRMNetwork,
    override val subscribedAt: Long
) : MRGSCRMSubscription
