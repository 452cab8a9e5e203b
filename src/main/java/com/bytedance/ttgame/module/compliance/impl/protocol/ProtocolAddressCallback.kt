/*
 * Receives the cloud-config load result and logs it. It then converts the account-module
 * ProtocolAddressData into the compliance API's ProtocolAddressData and passes it to the caller's
 * ICallback on the activity's UI thread. ProtocolService hands an instance to loadCloudInfo when
 * cloud data has not loaded yet.
 */
package com.bytedance.ttgame.module.compliance.impl.protocol

import android.app.Activity

import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.module.cloud.api.ICloudServiceCallback
import com.bytedance.ttgame.module.compliance.api.protocol.pojo.ProtocolAddressData

import gsdk.impl.compliance.protocol.ProtocolLogger

internal class ProtocolAddressCallback(
    private val activity: Activity?,
    private val callback: ICallback<ProtocolAddressData>?
) : ICloudServiceCallback {
    override fun onSuccess(data: Any?) {
        // The untyped payload is cast to the account-module pojo, so a payload of any other type
        // throws ClassCastException here.
        dispatchSuccess(data as com.bytedance.ttgame.sdk.module.account.pojo.ProtocolAddressData?)
    }

    override fun onFailed(t: Any?) {
        dispatchFailure(t as com.bytedance.ttgame.sdk.module.account.pojo.ProtocolAddressData?)
    }

    fun dispatchSuccess(data: com.bytedance.ttgame.sdk.module.account.pojo.ProtocolAddressData?) {
        ProtocolLogger.log("ProtocolService", "protocol: $data")
        // runOnUiThread moves the caller's callback onto the main thread, whatever thread the
        // cloud service reports on.
        activity!!.runOnUiThread { deliverSuccess(callback, data) }
    }

    private fun deliverSuccess(
        callback: ICallback<ProtocolAddressData>?,
        data: com.bytedance.ttgame.sdk.module.account.pojo.ProtocolAddressData?
    ) {
        // privacyPolicy goes into the constructor first and userAgreementUrl second; this is the
        // same pair that protocolAddress fills in directly when cloud data is already loaded.
        callback!!.onSuccess(ProtocolAddressData(data!!.privacyPolicy, data.userAgreementUrl))
    }

    fun dispatchFailure(data: com.bytedance.ttgame.sdk.module.account.pojo.ProtocolAddressData?) {
        ProtocolLogger.log("ProtocolService", "protocol: $data")
        activity!!.runOnUiThread { deliverFailure(callback, data) }
    }

    // 失败时同样以云控返回的地址回调成功
    private fun deliverFailure(
        callback: ICallback<ProtocolAddressData>?,
        data: com.bytedance.ttgame.sdk.module.account.pojo.ProtocolAddressData?
    ) {
        callback!!.onSuccess(ProtocolAddressData(data!!.privacyPolicy, data.userAgreementUrl))
    }
}
