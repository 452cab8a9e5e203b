/*
 * Wraps an ICallback<Boolean> and forwards each success or failure to it with the value unchanged;
 * ProtocolService holds one as its pending license-update callback.
 */
package com.bytedance.ttgame.module.compliance.impl.protocol

import com.bytedance.ttgame.framework.module.callback.ICallback

internal class LicenseUpdateCallback(
    private val callback: ICallback<Boolean>
) : ICallback<Boolean> {
    override fun onSuccess(t: Boolean?) {
        forwardSuccess(t)
    }

    override fun onFailed(t: Boolean?) {
        forwardFailure(t)
    }

    fun forwardSuccess(data: Boolean?) {
        callback.onSuccess(data)
    }

    fun forwardFailure(data: Boolean?) {
        callback.onFailed(data)
    }
}
