/*
 * Holds an email code check outcome: optional ticket, nullable error.
 */
package com.bytedance.ttgame.sdk.module.account.login

import com.bytedance.ttgame.base.GSDKError

data class EmailCheckCodeResult(
    val ticket:String?=null,
    val gsdkError: GSDKError?
)
