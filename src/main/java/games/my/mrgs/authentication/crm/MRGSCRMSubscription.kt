package games.my.mrgs.authentication.crm

/** A subscription of the user on one network; subscribedAt is in unix seconds. */
interface MRGSCRMSubscription {
    val network: MRGSCRMNetwork
    val subscribedAt: Long
}
