package games.my.mrgs.billing

/** The MyGames web billing region and whether web purchases are available there. */
class MRGSMyGamesBillingRequestRegionResult(val region: String, val isAvailable: Boolean) {
    override fun toString(): String = "MRGSMyGamesBillingRequestRegionResult(region=$region, isAvailable=$isAvailable)"
}
