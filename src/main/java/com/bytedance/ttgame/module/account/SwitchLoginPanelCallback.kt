/*
 * Continues a login switch once device-id initialization with UI reports back. Closing the panel
 * is forwarded to the optional panel callback. Success logs a login-call event and then hands the
 * activity and both callbacks to the service's login delegate.
 */
package com.bytedance.ttgame.module.account

import android.app.Activity

import com.bytedance.ttgame.channel.LoginDelegate
import com.bytedance.ttgame.channel.event.AppLogEventUtils
import com.bytedance.ttgame.module.account.api.IInitDeviceIdCallbackWithUI
import com.bytedance.ttgame.rocketapi.account.IPanelCallback
import com.bytedance.ttgame.rocketapi.account.ISwitchCallback
import com.bytedance.ttgame.rocketapi.account.UserInfoResult

internal class SwitchLoginPanelCallback(
    private val panelCallback: IPanelCallback?,
    private val service: AccountService,
    private val activity: Activity,
    private val switchCallback: ISwitchCallback<UserInfoResult>
) : IInitDeviceIdCallbackWithUI {

    override fun onPanelClosedByUser() {
        panelCallback?.OnPanelClosedByUser()
    }

    override fun onSuccess() {
        // The event is chosen by service.isBsdkChannel and is sent even when no login delegate
        // exists.
        if (service.isBsdkChannel) {
            AppLogEventUtils.sendBsdkLoginCall()
        } else {
            AppLogEventUtils.sendChannelLoginCall()
        }

        val loginDelegate: LoginDelegate? = service.loginDelegate
        // With a null delegate the switch silently stops here, and switchCallback is never
        // invoked.
        loginDelegate?.switchLogin(activity, switchCallback, panelCallback)
    }
}
