/*
 * Bridges the compliance cookie callback to the account CookieResult callback. Successes are
 * re-wrapped as they are. Failures get their code, message and extra fields mapped by
 * ComplianceErrorCodeMapping into a new error, with the same status.
 */
package com.bytedance.ttgame.module.account

import com.bytedance.ttgame.channel.utils.ComplianceErrorCodeMapping
import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.rocketapi.account.CookieResult

internal class CookieCallback(
    private val callback: ICallback<CookieResult>?
) : ICallback<com.bytedance.ttgame.module.compliance.api.cookie.CookieResult> {

    override fun onFailed(result: com.bytedance.ttgame.module.compliance.api.cookie.CookieResult?) {
        notifyFailure(result)
    }

    override fun onSuccess(result: com.bytedance.ttgame.module.compliance.api.cookie.CookieResult?) {
        notifySuccess(result)
    }

    /**
     * data!! sits inside the safe-call argument, so a null result only throws when callback is
     * non-null. The error object is forwarded unchanged.
     */
    fun notifySuccess(data: com.bytedance.ttgame.module.compliance.api.cookie.CookieResult?) {
        callback?.onSuccess(
            CookieResult(
                data!!.gsdkError,
                data.status,
            )
        )
    }

    fun notifyFailure(data: com.bytedance.ttgame.module.compliance.api.cookie.CookieResult?) {
        // Evaluated unconditionally: a missing result or missing gsdkError raises
        // NullPointerException whether or not callback exists.
        val error = data!!.gsdkError!!
        val dealErrorCode = ComplianceErrorCodeMapping.convertErrorCode(
            error.code,
            error.message,
            error.extraErrorCode,
            error.extraErrorMessage,
        )
        callback?.onFailed(
            CookieResult(dealErrorCode, data.status)
        )
    }

}
