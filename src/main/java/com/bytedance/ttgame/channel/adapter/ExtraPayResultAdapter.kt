/*
 * Turns extra-pay outcomes from PipoExtraPayCallback into a map with code, message and data keys
 * for the channel callback, with a RocketPayResult under data. Success is sent as result code 0
 * and map code 0. Failure is sent as result code 1, with Pipo's own code in the map. With a null
 * callback the outcome is only logged.
 */
package com.bytedance.ttgame.channel.adapter

import com.bytedance.pipo.game.PipoExtraPayCallback
import com.bytedance.pipo.game.impl.model.PipoPayOrder
import com.bytedance.ttgame.channelapi.IChannelCallback
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.log.IGLogService
import com.bytedance.ttgame.rocketapi.pay.RocketPayResult

internal class ExtraPayResultAdapter(private val channelCallback: IChannelCallback<MutableMap<String, Any>>?) : PipoExtraPayCallback {

    override fun onExtraPaySuccess(order: PipoPayOrder?) {
        ModuleManager.getService(IGLogService::class.java)?.d(ChannelAdapterPay.TAG, "registerExtraPayCallback success")

        val payResult = RocketPayResult.newSuccessPayResult()
        // A null order leaves all three order ids null in the success result.
        payResult.gameOrderId = order?.orderId
        payResult.gameProductId = order?.productId
        payResult.outSideOrderId = order?.outsideOrderId
        channelCallback?.onResult(
                0,
                mutableMapOf(
                        "code" to 0,
                        "message" to "success",
                        "data" to payResult))
    }

    override fun onExtraPayFailed(code: Int, message: String?) {
        ModuleManager.getService(IGLogService::class.java)?.d(ChannelAdapterPay.TAG, "registerExtraPayCallback fail")
        // A null message becomes an empty string in the map, while the RocketPayResult receives
        // the message as given.
        val payResult = RocketPayResult.newRocketErrorPayResult(code, message)
        channelCallback?.onResult(
                1,
                mutableMapOf(
                        "code" to code,
                        "message" to (message ?: ""),
                        "data" to payResult))
    }
}
