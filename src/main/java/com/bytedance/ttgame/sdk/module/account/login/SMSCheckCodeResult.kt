/*
 * Holds an SMS code check outcome; here gsdkError is non-null.
 */
package com.bytedance.ttgame.sdk.module.account.login

import com.bytedance.ttgame.base.GSDKError

data class SMSCheckCodeResult(
        val ticket:String?=null,
        val gsdkError: GSDKError
)
