/*
 * Engine-side callback that receives the SDK's init outcome as an InitResultDto.
 */
package com.drabenex.android.xmediator.unityproxy.initialize

import com.drabenex.android.xmediator.unityproxy.dto.InitResultDto

/** The engine's init callback. */
interface UnityInitCallback {
    fun onInitCompleted(result: InitResultDto)
}
