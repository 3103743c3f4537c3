package games.my.mrgs.billing

/** Region request parameters: the store country to ask for (null = the one the SDK knows). */
class MRGSMyGamesBillingRequestRegionParams(val storeCountryCode: String?)
