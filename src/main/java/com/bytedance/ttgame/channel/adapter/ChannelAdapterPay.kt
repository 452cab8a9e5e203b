/*
 * Adapts the channel pay interface onto the PipoPayManager singleton. init reads a pay object from
 * the extra JSON into a PayConfig. initChannel then builds a PipoPayConfig from that config's
 * iapKey, a base URL chosen by getUrl, and the Toutiao event listener and pay callback. Each later
 * request is forwarded to PipoPayManager, with the caller's callback wrapped in an adapter that
 * converts Pipo results into channel or game types. The init flag and the cached URL are the only
 * state held on the instance.
 */
package com.bytedance.ttgame.channel.adapter

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.bytedance.pipo.game.PipoPayConfig
import com.bytedance.pipo.game.api.PipoPayOrderParams
import com.bytedance.pipo.game.impl.PipoPayManager
import com.bytedance.ttgame.channelapi.ChannelPayResult
import com.bytedance.ttgame.channelapi.IChannelCallback
import com.bytedance.ttgame.channelapi.IChannelPay
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.log.IGLogService
import com.bytedance.ttgame.module.pay.api.PayConfig
import com.bytedance.ttgame.rocketapi.minors.IMinorsCallback
import com.bytedance.ttgame.rocketapi.pay.IPayCallback
import com.bytedance.ttgame.rocketapi.pay.QueryGoodsParams
import com.bytedance.ttgame.rocketapi.pay.RocketGoods
import com.bytedance.ttgame.rocketapi.pay.RocketPayInfo
import com.bytedance.ttgame.rocketapi.pay.RocketPayResult
import com.bytedance.ttgame.sdk.module.utils.I18nUtils
import com.google.gson.Gson
import gsdk.impl.pay.toutiao.ToutiaoPayCallback
import gsdk.impl.pay.toutiao.ToutiaoPayEventListener
import org.json.JSONObject

class ChannelAdapterPay : IChannelPay {

    private var mIsInit = false
    /**
     * Base URL cached by getUrl; once it is set, later changes to the sandbox flag or region are
     * not picked up by this instance.
     */
    private var mUrl: String? = null

    companion object {
        val TAG: String = "ChannelAdapterPay"
    }

    override fun init(app: Context, extra: String?, callback: IChannelCallback<String>?) {
        val iGLogService: IGLogService? = ModuleManager.getService(IGLogService::class.java)

        iGLogService?.header(Log.INFO, "gsdk_pay_service", "ChannelAdapterPay::ttpay init")
        iGLogService?.d(TAG, "ChannelAdapterPay::====== init ====== ")

        // A null extra becomes an empty string, which JSONObject rejects with a JSONException, and
        // getJSONObject throws when there is no pay key; either way the exception reaches the
        // caller and callback is never invoked.
        val jsonObject: JSONObject = JSONObject(extra ?: "")
        val payJson = jsonObject.getJSONObject("pay")
        val payConfig: PayConfig? = Gson().fromJson(payJson.toString(), PayConfig::class.java)

        initChannel(app, payConfig)
        // Success is reported as code 0 with an empty message, and only after initChannel returns
        // without throwing.
        callback?.onResult(0, "")
    }

    private fun initChannel(context: Context, payConfig: PayConfig?) {
        // Throws IllegalArgumentException when the config is null or its iapKey is null or empty,
        // before any Pipo state is touched.
        require(payConfig != null && !TextUtils.isEmpty(payConfig.iapKey)) { "payConfig = null || payConfig.getIapKey() = null." }

        // Only the first successful call builds and passes the config to PipoPayManager; later
        // calls with a different iapKey are ignored.
        if (!mIsInit) {
            val url = getUrl()
            val pipoPayConfig =
                PipoPayConfig.PipoPayConfigBuilder(context as Application)
                    .setUrl(url)
                    .setIapKey(payConfig.iapKey)
                    .setEventListener(ToutiaoPayEventListener())
                    .setPayCallback(ToutiaoPayCallback())
                    .build()
            PipoPayManager.getInstance().init(pipoPayConfig)
            // Set once PipoPayManager has the config, so a throw further up leaves a retry open.
            mIsInit = true
        }
    }

    private fun getUrl(): String {
        // Resolved only on the first call; the channel config is round-tripped through Gson JSON
        // so that its pay section can be read as a PayConfig.
        if (mUrl == null) {
            val gson: Gson = Gson()
            var json: String? = gson.toJson(
                ModuleManager.getService(IMainInternalService::class.java)!!.getChannelConfig()
            )
            val channelObj = JSONObject(json).optJSONObject("pay")
            // With no pay section in the channel config, pay_host is used even when the SDK is in
            // sandbox mode.
            if (channelObj == null) {
                this.mUrl = ModuleManager.getService(IMainInternalService::class.java)!!.getUrl("pay_host")
                return mUrl!!
            }

            val payConfig: PayConfig = Gson().fromJson(channelObj.toString(), PayConfig::class.java)
            var httpsBaseUrl = payConfig.httpsBaseUrl
            val httpsSandBoxUrl = payConfig.httpsSandBoxUrl
            val iMainInternalService: IMainInternalService? =
                ModuleManager.getService(IMainInternalService::class.java)
            // Counts as sandbox only when the service exists and its SDK config has mIsSandBox set
            // to true; a missing service or config means production.
            val isDebug = iMainInternalService != null && iMainInternalService.getSdkConfig()?.mIsSandBox == true

            // Choice order: the sandbox URL from config, then the configured base URL outside
            // sandbox, then pay_host_sandbox for sandbox, then pay_host_va for America, else
            // pay_host. Example: sandbox off, empty httpsBaseUrl and I18nUtils.isAmerica() true
            // gives pay_host_va; sandbox on with an empty httpsSandBoxUrl gives pay_host_sandbox
            // even if httpsBaseUrl is set.
            if (isDebug && httpsSandBoxUrl != null && httpsSandBoxUrl.isNotEmpty()) {
                httpsBaseUrl = httpsSandBoxUrl
            } else if (!isDebug && httpsBaseUrl != null && httpsBaseUrl.isNotEmpty()) {
                // the configured base url is used as it is
            } else if (isDebug) {
                httpsBaseUrl = ModuleManager.getService(IMainInternalService::class.java)!!.getUrl("pay_host_sandbox")
            } else if (I18nUtils.isAmerica()) {
                httpsBaseUrl = ModuleManager.getService(IMainInternalService::class.java)!!.getUrl("pay_host_va")
            } else {
                httpsBaseUrl = ModuleManager.getService(IMainInternalService::class.java)!!.getUrl("pay_host")
            }
            this.mUrl = httpsBaseUrl
        }
        return mUrl!!
    }

    /**
     * Product ids go straight to Pipo, and the details come back to callback as a map through
     * ProductDetailsCallbackAdapter.
     */
    override fun queryProductDetails(productIds: MutableList<String>?, callback: IChannelCallback<MutableMap<String, Any>>?) {
        PipoPayManager.getInstance()
            .queryProductDetails(productIds, ProductDetailsCallbackAdapter(callback))
    }


    /**
     * Maps the game's pay info field by field onto Pipo order params; purchase_id comes from the
     * caller rather than from rocketPayInfo, and the outcome reaches callback through
     * PayResultAdapter.
     */
    override fun pay(activity: Activity?, rocketPayInfo: RocketPayInfo, purchase_id: String, callback: IPayCallback<RocketPayResult>?) {
        val orderParams = PipoPayOrderParams()
        orderParams.setProductId(rocketPayInfo.productId)
        orderParams.setExtraInfo(rocketPayInfo.extraInfo)
        orderParams.setRoleId(rocketPayInfo.roleId)
        orderParams.setServerId(rocketPayInfo.serverId)
        orderParams.setCurrency(rocketPayInfo.currency)
        orderParams.setAmount(rocketPayInfo.amount)
        orderParams.setPurchaseId(purchase_id)
        orderParams.setGoodType(rocketPayInfo.goodType)

        PipoPayManager.getInstance().pay(
            activity,
            orderParams,
            PayResultAdapter(callback)
        )
    }

    /**
     * Extra-pay outcomes from Pipo reach the given callback as a code/message/data map built by
     * ExtraPayResultAdapter.
     */
    override fun registerExtraPayCallback(payResultICallback: IChannelCallback<MutableMap<String, Any>>?) {
        PipoPayManager.getInstance().registerExtraPayCallback(
            ExtraPayResultAdapter(payResultICallback)
        )
    }


    /**
     * Only serverId, roleId and the currency-adapt flag of params are passed on to Pipo.
     */
    override fun queryProducts(context: Context?, params: QueryGoodsParams, callback: IPayCallback<RocketGoods>?) {
        PipoPayManager.getInstance().queryProducts(
            context,
            params.serverId,
            params.roleId,
            params.isDoCurrencyAdapt,
            ProductsCallbackAdapter(callback)
        )
    }

    override fun compensate(openId: String?, roleId: String?, serverId: String?) {
        PipoPayManager.getInstance().compensate(openId, roleId, serverId)
    }

    override fun adaptGoodsForCurrency(rawGoods: RocketGoods, callback: IChannelCallback<RocketGoods>?) {

    }

    override fun isBsdkPay(): Boolean {
        return true
    }

    override fun payOnSuccess(activity: Activity, result: String?, rawPayInfo: RocketPayInfo, payResultCallback: IChannelCallback<ChannelPayResult>?) {

    }

    /**
     * Both minor-limit calls pass the country through unchanged and wrap minorsCallback in their
     * own adapter types.
     */
    override fun setMinorLimit(country: String?, content: String?, minorsCallback: IMinorsCallback?) {
        PipoPayManager.getInstance().setMinorLimit(country, content, MinorLimitCallbackAdapter(minorsCallback))
    }

    override fun getV2MinorLimit(country: String?, minorsCallback: IMinorsCallback?) {
        PipoPayManager.getInstance().getV2MinorLimit(country, V2MinorLimitCallbackAdapter(minorsCallback))
    }

}
