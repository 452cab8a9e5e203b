/*
 * Declares the compliance protocol module API. Panel-opening calls take an Activity. Version and
 * update-type checks answer synchronously, while the update guide and address lookup report back
 * through ICallback. The companion holds shared string keys and the integer codes stored under
 * OPT_TYPE.
 */
package com.bytedance.ttgame.module.compliance.api.protocol

import android.app.Activity

import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.framework.module.spi.IModuleApi
import com.bytedance.ttgame.library.api_common.annotations.InternalApi
import com.bytedance.ttgame.module.compliance.api.protocol.pojo.ProtocolAddressData

/**
 * 合规-协议模块，相关功能
 */
interface IProtocolService : IModuleApi {

    /**
     * 拉起用户协议弹窗。
     *
     * @param activity Activity
     */
    @Deprecated("this method is conflict with openProtocolPanel(activity, IProtocolPanelCallback)")
    fun openProtocolPanel(activity: Activity)

    /**
     * 拉起用户协议弹窗。
     *
     * @param activity Activity
     * @param panelCallback IProtocolPanelCallback
     */
    fun openProtocolPanel(activity: Activity, panelCallback: IProtocolPanelCallback)

    /**
     * 拉起隐私协议弹窗。
     *
     * @param activity Activity
     * @param panelCallback IProtocolPanelCallback
     */
    fun openPrivacyPanel(activity: Activity, panelCallback: IProtocolPanelCallback)

    fun checkProtocolVersion(): Boolean

    /**
     * Returns a LicenseUpdateType rather than a Boolean, so callers can tell kinds of update apart
     * instead of only whether one exists.
     */
    fun checkProtocolUpdateType(): LicenseUpdateType

    /**
     * The Boolean outcome arrives asynchronously through iCallback, not as a return value.
     */
    fun showLicenseUpdateGuide(activity: Activity, iCallback: ICallback<Boolean>)

    fun setUserHasAgreedProtocolsUpdate()

    /**
     * The address data is delivered through callback and requires an Activity.
     */
    fun protocolAddress(activity: Activity, callback: ICallback<ProtocolAddressData>)

    /**
     * Marked InternalApi, so it is flagged as not part of the public surface.
     */
    @InternalApi
    fun setOpenPrivacyPanel(openPrivacyPanel: Boolean)

    companion object {
        const val IS_NEED_BACK = "is_need_back"
        const val IS_NEED_CLOSE_EVENT = "is_need_close_event"

        // Key whose value is one of the OPT_ codes below; the codes run 1 to 7 with no gaps, so a
        // new option needs a fresh value.
        const val OPT_TYPE = "opt_type"
        const val OPT_PROTOCOL = 1 // 只显示协议
        const val OPT_PRIVACY = 2 // 只显示隐私
        const val OPT_PROTOCOL_PRIVACY = 3 // 协议和隐私都显示
        const val OPT_NET_MOBILE = 4 // 显示中国移动须知
        const val OPT_NET_TELECOM = 5 // 显示中国电信协议
        const val OPT_NET_UNICOM = 6 // 显示中国联通协议
        // The only code without an inline description; its value 7 must stay distinct from the
        // others.
        const val OPT_PROTOCOL_PRIVACY_WITH_BTN = 7
    }
}
