/*
 * Wraps one IPayCallback and converts Pipo's pay outcome into a RocketPayResult carrying the order
 * id, product id and outside order id. On success it attaches GSDKError code 0 and calls
 * onSuccess. On failure it copies the Pipo result's codes and messages into the GSDKError and
 * calls onFailed. A null callback means the outcome is only logged.
 */
package com.bytedance.ttgame.channel.adapter

import com.bytedance.pipo.game.PipoPayResultCallback
import com.bytedance.pipo.game.impl.model.PipoPayOrder
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.log.IGLogService
import com.bytedance.ttgame.rocketapi.pay.IPayCallback
import com.bytedance.ttgame.rocketapi.pay.RocketPayResult

internal class PayResultAdapter(private val payCallback: IPayCallback<RocketPayResult>?) : PipoPayResultCallback {

    override fun onPaySuccess(order: PipoPayOrder?) {
        ModuleManager.getService(IGLogService::class.java)?.d(ChannelAdapterPay.TAG, "onPaySuccess Northwind $order")

        val payResult = RocketPayResult()
        payResult.gameOrderId = order?.orderId
        payResult.gameProductId = order?.productId
        payResult.outSideOrderId = order?.outsideOrderId

        if (payCallback != null) {
            payResult.gsdkError = GSDKError(0, "pay success.")
            payCallback.onSuccess(payResult)
        }
    }

    override fun onPayFailed(order: PipoPayOrder?) {
        ModuleManager.getService(IGLogService::class.java)?.d(ChannelAdapterPay.TAG, "onPayFailed Northwind $order")
        val payResult = RocketPayResult()
        payResult.gameOrderId = order?.orderId
        payResult.gameProductId = order?.productId
        payResult.outSideOrderId = order?.outsideOrderId
        if (payCallback != null) {
            // Missing order or result fields fall back to -1 for both codes and null for the
            // texts; a null order therefore gives GSDKError(-1, null, -1, null, null).
            payResult.gsdkError = GSDKError(
                order?.result?.code ?: -1,
                order?.result?.message,
                order?.result?.detailCode ?: -1,
                order?.result?.detailMessage,
                order?.result?.extraMessage
            )
            payCallback.onFailed(payResult)
        }

    }

}
