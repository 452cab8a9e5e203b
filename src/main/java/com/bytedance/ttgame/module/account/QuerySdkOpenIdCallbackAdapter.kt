/*
 * Turns a retrofit-style network callback for the SDK open-id query into QuerySdkOpenIdCallback
 * outcomes. A response counts as success only when it carries an open id. Any other response, and
 * any transport failure, is reported through onFailed as a GSDKError.
 */
package com.bytedance.ttgame.module.account

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.SsResponse
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.channel.account.pojo.QuerySdkOpenIdResponse
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.account.api.IAccountErrorHandleService
import com.bytedance.ttgame.rocketapi.callback.QuerySdkOpenIdCallback
import com.bytedance.ttgame.sdk.module.core.internal.ServerErrorCodeMapping

class QuerySdkOpenIdCallbackAdapter(
    private val callback: QuerySdkOpenIdCallback?
) : Callback<QuerySdkOpenIdResponse> {
    override fun onResponse(
        call: Call<QuerySdkOpenIdResponse>,
        ssResponse: SsResponse<QuerySdkOpenIdResponse>
    ) {
        val body: QuerySdkOpenIdResponse = ssResponse.body()
        // All three checks are needed: for example, a body with isSuccess true but data null takes
        // the failure branch with the server's code and message.
        if (body.isSuccess && body.data != null && body.data.sdkOpenId != null) {
            // callback!! makes a non-null callback a precondition; with null, both branches throw
            // NullPointerException.
            callback!!.onSuccess(body.data.sdkOpenId)
        } else {
            // The first field is the SDK-side code from ServerErrorCodeMapping; the raw server
            // code and message are kept alongside as the extra fields.
            val error = GSDKError(
                ServerErrorCodeMapping.convertServerErrorCode(body.code),
                body.message,
                body.code,
                body.message
            )
            callback!!.onFailed(error)
        }
    }

    override fun onFailure(
        call: Call<QuerySdkOpenIdResponse>,
        t: Throwable?
    ) {
        val service = ModuleManager.getService(
            IAccountErrorHandleService::class.java
        )
        // If the error-handling service or its networkError is absent, error is null and onFailed
        // receives null.
        val error = service?.networkError?.createGSDKError(t)
        callback!!.onFailed(error)
    }
}
