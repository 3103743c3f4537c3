/*
 * Holds the non-null country, region and city strings of a status region and prints them in a
 * Region{...} form for logs.
 */
package games.my.mrgs.privacy.internal

import games.my.mrgs.privacy.MRGSPrivacyStatus

internal class RegionImpl(
    private val country: String,
    private val region: String,
    private val city: String,
) : MRGSPrivacyStatus.Region {

    override fun getCountry(): String = country

    override fun getRegion(): String = region

    override fun getCity(): String = city

    override fun toString(): String =
        "Region{country=$country, region=$region, city=$city}"
}
