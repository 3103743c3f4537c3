package com.ironsource.adapters.bidmachine

import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import io.bidmachine.utils.BMError

/** The BidMachine network under ironSource (created by the SDK by class name). */
class BidMachineAdapter : BaseAdapter() {
    companion object {
        fun getLoadErrorType(error: BMError): AdapterErrorType =
            if (error.code == BMError.NO_FILL) AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL else AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
    }
}
