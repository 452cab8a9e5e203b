/*
 * Translates a compliance-module cookie result into the account-level CookieResult and hands it to
 * an optional callback. Both outcomes keep the original status. Failures also pass the error
 * through ComplianceErrorCodeMapping first.
 */
package com.bytedance.ttgame.module.account

import com.bytedance.ttgame.channel.utils.ComplianceErrorCodeMapping
import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.rocketapi.account.CookieResult

internal class ComplianceCookieCallback constructor(
    private val callback: ICallback<CookieResult>?
) : ICallback<com.bytedance.ttgame.module.compliance.api.cookie.CookieResult> {

    override fun onFailed(result: com.bytedance.ttgame.module.compliance.api.cookie.CookieResult?) {
        notifyFailure(result)
    }

    override fun onSuccess(result: com.bytedance.ttgame.module.compliance.api.cookie.CookieResult?) {
        notifySuccess(result)
    }

    fun notifySuccess(data: com.bytedance.ttgame.module.compliance.api.cookie.CookieResult?) {
        // The safe call skips the whole argument when callback is null, so data!! is only
        // evaluated, and can only throw, when there is a receiver. gsdkError passes through
        // unmapped.
        callback?.onSuccess(
            CookieResult(
                data!!.gsdkError,
                data.status,
            )
        )
    }

    fun notifyFailure(data: com.bytedance.ttgame.module.compliance.api.cookie.CookieResult?) {
        // Unlike the success path, this runs before the null check on callback, so a null result
        // or a null gsdkError throws NullPointerException even with no receiver.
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
