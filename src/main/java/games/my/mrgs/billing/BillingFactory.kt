/*
 * Chooses a billing implementation from the platform set in MRGServiceParams. Each listed platform
 * gets its own class, and any other platform falls back to DefaultBilling.
 */
package games.my.mrgs.billing

import android.content.Context
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.billing.internal.AndroidBilling

object BillingFactory {
  @JvmStatic
  fun create(context: Context, params: MRGServiceParams, samsungParams: MRGSSamsungBillingParams?): MRGSBilling {
    return when (params.platform) {
      MRGSPlatform.ANDROID -> AndroidBilling(context)
      MRGSPlatform.AMAZON -> AmazonBilling.newInstance()
      MRGSPlatform.FACEBOOK_CLOUD -> FacebookCloudBilling.newInstance()
      MRGSPlatform.HUAWEI -> HuaweiBilling.newInstance()
      MRGSPlatform.SAMSUNG -> SamsungBilling.newInstance(samsungParams)
      MRGSPlatform.ONESTORE -> OneStoreBillingProvider.Companion.getInstance()
      else -> DefaultBilling.newInstance()
    }
  }
}
