/*
 * Wraps an optional IAccountCallback and forwards each user-info result to it unchanged. When the
 * wrapped callback is null, results are dropped.
 */
package com.bytedance.ttgame.module.account

import com.bytedance.ttgame.rocketapi.account.IAccountCallback
import com.bytedance.ttgame.rocketapi.account.UserInfoResult

internal class UserInfoCallback(
    private val callback: IAccountCallback<UserInfoResult>?
) : IAccountCallback<UserInfoResult> {

    override fun onFailed(result: UserInfoResult?) {
        notifyFailure(result)
    }

    override fun onSuccess(result: UserInfoResult?) {
        notifySuccess(result)
    }

    fun notifySuccess(data: UserInfoResult?) {
        callback?.onSuccess(
            data
        )
    }

    fun notifyFailure(data: UserInfoResult?) {
        callback?.onFailed(
            data
        )
    }

}
