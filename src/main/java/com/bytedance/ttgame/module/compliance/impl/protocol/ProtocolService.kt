/*
 * Implements the compliance protocol API. It opens the user-agreement and privacy panels, reports
 * whether a license update is pending, drives the license-update guide and resolves the agreement
 * and policy URLs from cloud config. Panel and guide results arrive later as ProtocolManageEvent
 * on the default EventBus, so the open methods register this instance and store the caller's
 * callback in a field that onEvent consumes and clears. Pending-update state is the
 * shared-preferences int "updateType", where nonzero means pending;
 * setUserHasAgreedProtocolsUpdate resets it to 0. Each public method brackets its work with
 * moduleApiMonitor enter and exit calls.
 */
package com.bytedance.ttgame.module.compliance.impl.protocol

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.framework.module.util.SpUtil
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.cloud.api.ICloudService
import com.bytedance.ttgame.module.compliance.api.protocol.IProtocolPanelCallback
import com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService
import com.bytedance.ttgame.module.compliance.api.protocol.LicenseUpdateType
import com.bytedance.ttgame.module.compliance.api.protocol.pojo.ProtocolAddressData
import com.bytedance.ttgame.module.compliance.api.protocol.pojo.ProtocolInfo
import com.bytedance.ttgame.module.compliance.impl.protocol.ui.LicenseUpdateActivity

import gsdk.impl.compliance.protocol.ProtocolEventReporter
import gsdk.impl.compliance.protocol.ProtocolLogger
import gsdk.impl.compliance.protocol.ProtocolPanelLauncher

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ProtocolService : IProtocolService {

    /**
     * Fallback for the intent's protocol_from extra, so a missing extra reads as 0 and never
     * equals UPDATE.
     */
    private var DEFAULT = 0
    /**
     * Set by both panel-open methods and cleared when a close event is handled. Only one callback
     * is held, so a second open before the close event replaces the first.
     */
    private var closeOpenPanelCallback: IProtocolPanelCallback? = null
    /**
     * Holds the LicenseUpdateCallback wrapper while the update guide is showing; event 6 or the
     * no-update branch of showLicenseUpdateGuide answers it and sets it back to null.
     */
    private var iLicenseUpdateCallback: ICallback<Boolean>? = null

    /**
     * 隐私政策弹窗开关
     */
    @Volatile
    private var openPrivacyPanel = false

    /**
     * Receives onApiEnter and onApiExit for each public method; every explicit return and throw
     * path in this class calls onApiExit, so enter and exit stay paired.
     */
    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()
    private val GAME = 1
    private val USERCENTER = 2
    /**
     * Compared against the intent's protocol_from extra in openProtocolPanel.
     */
    private val UPDATE = 3

    @Subscribe
    fun onEvent(event: ProtocolManageEvent?) {
        if (event == null) {
            return
        }
        when (event.eventType) {
            // 协议面板关闭
            4 -> {
                // A close event that arrives with no stored callback is dropped, and EventBus
                // registration is left unchanged.
                if (closeOpenPanelCallback == null) {
                    return
                }

                ProtocolLogger.log("protocol", "onEvent: ${event.result.state} ")

                // 用户点击关闭
                if (event.result.state == 19) {
                    closeOpenPanelCallback?.OnPanelClosedByUser()
                }
                // Cleared for every close state, so a close whose state is not 19 uses up the
                // callback without calling it; this path does not unregister from EventBus.
                closeOpenPanelCallback = null
            }
            // 协议更新检查结束
            6 -> {
                // Without a pending guide callback the event is ignored and the subscription stays
                // in place.
                if (iLicenseUpdateCallback == null) {
                    return
                }
                openPrivacyPanel = false
                // The user's choice travels through event.hasAgreed. After the callback is cleared
                // and this instance unregistered, no subscription remains until the next open
                // call.
                iLicenseUpdateCallback!!.onSuccess(event.hasAgreed)
                iLicenseUpdateCallback = null
                EventBus.getDefault().unregister(this)
            }
            else -> {
            }
        }
    }

    override fun openProtocolPanel(activity: Activity?, closeOpenPanelCallback: IProtocolPanelCallback?) {
        moduleApiMonitor.onApiEnter("compliance:impl:protocol",
            "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
            "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService", "openProtocolPanel",
            arrayOf("android.app.Activity",
                "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolPanelCallback"), "void")

        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        this.closeOpenPanelCallback = closeOpenPanelCallback
        // A null activity gives a null intent, so the intent-derived extras below are skipped and
        // the protocolData branch is taken.
        val intent: Intent? = activity?.intent

        val bundle = Bundle()

        // OPT_TYPE falls back to OPT_PROTOCOL and is_need_back to false when the launching intent
        // lacks them.
        if (intent != null) {
            // 如果跳转有opt_type和is_need_back的值，传递进去
            bundle.putInt(IProtocolService.OPT_TYPE, intent.getIntExtra(IProtocolService.OPT_TYPE, IProtocolService.OPT_PROTOCOL))
            bundle.putBoolean("is_need_back", intent.getBooleanExtra("is_need_back", false))
        }

        if (intent?.getSerializableExtra("protocol_info") != null) {

            //如果当前Intent中有protocol_info字段，则优先展示原字段
            bundle.putSerializable("protocol_info", intent.getSerializableExtra("protocol_info"))
            // protocol_from_game is false when the intent's own list is shown and true when the
            // list comes from protocolData.
            bundle.putBoolean("protocol_from_game", false)
        } else {

            //默认走SDK侧解决方案，拉取云控
            bundle.putSerializable("protocol_info", this.protocolData)
            // protocolData can be null when the app context or its resources are missing, and that
            // null is stored under protocol_info.
            bundle.putBoolean("protocol_from_game", true)
        }

        // Example: protocol_from = 3 equals UPDATE and adds protocol_from_update. A missing extra
        // yields DEFAULT 0, and a null intent yields null, so neither matches 3.
        if (intent?.getIntExtra("protocol_from", DEFAULT) == UPDATE) {

            if (intent?.getSerializableExtra("protocol_info") != null) {
                //如果当前Intent中有protocol_info字段，则优先展示原字段
                bundle.putSerializable("protocol_info", intent.getSerializableExtra("protocol_info"))
            }
            bundle.putBoolean("is_open_protocol_panel", true)
            bundle.putBoolean("protocol_from_update", true)
            ProtocolLogger.log("ProtocolService", "openProtocolPanel: PROTOCOL_FROM_GAME")
        }

        // 标记是否来自个人中心
        if (intent?.getBooleanExtra("protocol_from_usercenter", false) == true) {
            bundle.putBoolean("protocol_from_usercenter", true)
        }

        // Written on every call, so this key is true whichever branch ran above.
        bundle.putBoolean("is_open_protocol_panel", true)
        // Passes along whether a close callback was supplied, matching what was stored in
        // closeOpenPanelCallback.
        bundle.putBoolean("is_need_close_event", closeOpenPanelCallback != null)

        ProtocolLogger.log("ProtocolService", "openProtocolPanel: PROTOCOL_DEFAULT")
        // Returns right after launching; the stored callback is only ever invoked later from
        // onEvent.
        ProtocolPanelLauncher.Companion.open(activity, bundle)

        moduleApiMonitor.onApiExit("compliance:impl:protocol",
            "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
            "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService", "openProtocolPanel",
            arrayOf("android.app.Activity",
                "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolPanelCallback"), "void")
    }

    override fun openPrivacyPanel(activity: Activity?, closeOpenPanelCallback: IProtocolPanelCallback?) {
        moduleApiMonitor.onApiEnter("compliance:impl:protocol",
            "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
            "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService", "openPrivacyPanel",
            arrayOf("android.app.Activity",
                "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolPanelCallback"), "void")

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        this.closeOpenPanelCallback = closeOpenPanelCallback
        val intent: Intent? = activity?.intent
        // Unlike openProtocolPanel, the list always comes from privateData and OPT_TYPE is always
        // OPT_PRIVACY. Only is_need_back is read from the intent, and it defaults to false for a
        // null activity or a missing extra.
        val bundle = Bundle()

        //默认隐私政策由SDK保证
        bundle.putSerializable("protocol_info", this.privateData)
        bundle.putBoolean("is_open_protocol_panel", true)
        bundle.putBoolean("protocol_from_game", true)
        bundle.putInt(IProtocolService.OPT_TYPE, IProtocolService.OPT_PRIVACY)
        bundle.putBoolean("is_need_back", intent?.getBooleanExtra("is_need_back", false) ?: false)
        ProtocolLogger.log("ProtocolService", "openProtocolPanel: PROTOCOL_DEFAULT")
        bundle.putBoolean("is_need_close_event", closeOpenPanelCallback != null)
        ProtocolPanelLauncher.Companion.open(activity, bundle)

        moduleApiMonitor.onApiExit("compliance:impl:protocol",
            "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
            "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService", "openPrivacyPanel",
            arrayOf("android.app.Activity",
                "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolPanelCallback"), "void")
    }

    override fun openProtocolPanel(activity: Activity?) {
        moduleApiMonitor.onApiEnter("compliance:impl:protocol",
            "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
            "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService", "openProtocolPanel",
            arrayOf("android.app.Activity"), "void")
        // Delegates with a null callback, so is_need_close_event is false and a later close event
        // finds nothing to call. The monitor sees this overload's enter and exit wrapped around
        // the inner pair.
        this.openProtocolPanel(activity, null)
        moduleApiMonitor.onApiExit("compliance:impl:protocol",
            "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
            "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService", "openProtocolPanel",
            arrayOf("android.app.Activity"), "void")
    }

    override fun checkProtocolVersion(): Boolean {
        moduleApiMonitor.onApiEnter("compliance:impl:protocol",
            "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
            "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService", "checkProtocolVersion",
            arrayOf<String>(), "boolean")
        val iMainInternalService = ModuleManager.getService(IMainInternalService::class.java)
        // Defaults to 0 when never written. 0 means no update is pending, and any other stored
        // value means one is.
        val updateType = SpUtil.getSharedPreferences("updateType", iMainInternalService!!.appContext, 0)
        val result: Boolean = updateType != 0

        ProtocolLogger.log("ProtocolService", "checkProtocolVersion: $result")
        moduleApiMonitor.onApiExit("compliance:impl:protocol",
            "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
            "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService", "checkProtocolVersion",
            arrayOf<String>(), "boolean")
        return result
    }

    override fun checkProtocolUpdateType(): LicenseUpdateType {
        moduleApiMonitor.onApiEnter("compliance:impl:protocol",
            "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
            "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService", "checkProtocolUpdateType",
            arrayOf<String>(), "com.bytedance.ttgame.module.compliance.api.protocol.LicenseUpdateType")
        val iMainInternalService = ModuleManager.getService(IMainInternalService::class.java)
        val updateType = SpUtil.getSharedPreferences("updateType", iMainInternalService!!.appContext, 0)

        // The stored int is used directly as the LicenseUpdateType ordinal, so 0 maps to the first
        // constant; it must be below values().size or the lookup throws.
        ProtocolLogger.log("ProtocolService", "checkProtocolUpdateType: ${LicenseUpdateType.values()[updateType]}")
        val type = LicenseUpdateType.values()[updateType]
        moduleApiMonitor.onApiExit("compliance:impl:protocol",
            "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
            "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService", "checkProtocolUpdateType",
            arrayOf<String>(), "com.bytedance.ttgame.module.compliance.api.protocol.LicenseUpdateType")
        return type
    }

    override fun setUserHasAgreedProtocolsUpdate() {
        moduleApiMonitor.onApiEnter("compliance:impl:protocol",
            "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
            "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService",
            "setUserHasAgreedProtocolsUpdate", arrayOf<String>(), "void")
        val iMainInternalService = ModuleManager.getService(IMainInternalService::class.java)
        // After 0 is written, checkProtocolVersion returns false, checkProtocolUpdateType returns
        // the first constant and showLicenseUpdateGuide answers at once.
        SpUtil.setSharedPreferences("updateType", 0, iMainInternalService!!.appContext)

        moduleApiMonitor.onApiExit("compliance:impl:protocol",
            "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
            "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService",
            "setUserHasAgreedProtocolsUpdate", arrayOf<String>(), "void")
    }

    override fun showLicenseUpdateGuide(activity: Activity?, iCallback: ICallback<Boolean>) {
        moduleApiMonitor.onApiEnter("compliance:impl:protocol",
            "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
            "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService", "showLicenseUpdateGuide",
            arrayOf("android.app.Activity", "com.bytedance.ttgame.framework.module.callback.ICallback"),
            "void")

        // With no activity nothing can be launched, so the caller gets true immediately and
        // EventBus is never registered.
        if (activity == null) {
            iCallback.onSuccess(true)
            moduleApiMonitor.onApiExit("compliance:impl:protocol",
                "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
                "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService", "showLicenseUpdateGuide",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.framework.module.callback.ICallback"),
                "void")
            return
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Stored before the branch below so that event 6 can answer it once LicenseUpdateActivity
        // is done; a second call before then replaces the stored wrapper.
        iLicenseUpdateCallback = LicenseUpdateCallback(iCallback)

        val iMainInternalService = ModuleManager.getService(IMainInternalService::class.java)
        val updateType = SpUtil.getSharedPreferences("updateType", iMainInternalService!!.appContext, 0)
        val openPanel = updateType != 0

        // compareTo(false) turns the flag into an int: true gives 1 and false gives 0.
        ProtocolEventReporter.report(true, openPanel.compareTo(false))
        // With an update pending, the Login preference key_cb_agree_protocol is reset to false
        // before LicenseUpdateActivity starts, and the caller waits for event 6.
        if (openPanel) {
            // Switch to LicenseUpdateActivity
            activity.applicationContext.getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
                .putBoolean("key_cb_agree_protocol", false)
                .apply()
            val intent = Intent(activity, LicenseUpdateActivity::class.java)
            intent.putExtras(Bundle())
            activity.startActivity(intent)
        } else if (iLicenseUpdateCallback != null) {
            // With no update pending, the caller is answered synchronously with true, and this
            // branch repeats the reset steps of event 6.
            openPrivacyPanel = false
            iLicenseUpdateCallback!!.onSuccess(true)
            iLicenseUpdateCallback = null
            EventBus.getDefault().unregister(this)
        }

        moduleApiMonitor.onApiExit("compliance:impl:protocol",
            "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
            "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService", "showLicenseUpdateGuide",
            arrayOf("android.app.Activity", "com.bytedance.ttgame.framework.module.callback.ICallback"),
            "void")
    }

    override fun setOpenPrivacyPanel(openPrivacyPanel: Boolean) {
        moduleApiMonitor.onApiEnter("compliance:impl:protocol",
            "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
            "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService", "setOpenPrivacyPanel",
            arrayOf("boolean"), "void")
        ProtocolLogger.log("openPrivacyPanel", "setOpenPrivacyPanel:$openPrivacyPanel")
        // Stored only; the field is also reset to false whenever a license-update callback is
        // answered.
        this.openPrivacyPanel = openPrivacyPanel

        moduleApiMonitor.onApiExit("compliance:impl:protocol",
            "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
            "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService", "setOpenPrivacyPanel",
            arrayOf("boolean"), "void")
    }

    override fun protocolAddress(activity: Activity?, callback: ICallback<ProtocolAddressData>?) {
        moduleApiMonitor.onApiEnter("compliance:impl:protocol",
            "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
            "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService", "protocolAddress",
            arrayOf("android.app.Activity", "com.bytedance.ttgame.framework.module.callback.ICallback"),
            "void")

        val iCloudService = ModuleManager.getService(ICloudService::class.java)
        // When cloud config has already loaded, both URLs are read synchronously. Otherwise
        // loadCloudInfo fetches them, and ProtocolAddressCallback converts and delivers the
        // result.
        if (iCloudService!!.isRequestSuccess) {
            val data = ProtocolAddressData()
            val protocolUrl = iCloudService.fetchValue("protocol_url")
            if (protocolUrl == null) {
                // A missing protocol_url records the API exit before throwing, so the monitor
                // still sees a matching exit.
                val e = NullPointerException("null cannot be cast to non-null type kotlin.String")
                moduleApiMonitor.onApiExit("compliance:impl:protocol",
                    "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
                    "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService", "protocolAddress",
                    arrayOf("android.app.Activity", "com.bytedance.ttgame.framework.module.callback.ICallback"),
                    "void")
                throw e
            }
            data.userAgreementUrl = protocolUrl as String
            val policyUrl = iCloudService.fetchValue("policy_url")
            if (policyUrl == null) {
                // policy_url gets the same handling; protocol_url has already been copied into
                // data by this point.
                val e = NullPointerException("null cannot be cast to non-null type kotlin.String")
                moduleApiMonitor.onApiExit("compliance:impl:protocol",
                    "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
                    "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService", "protocolAddress",
                    arrayOf("android.app.Activity", "com.bytedance.ttgame.framework.module.callback.ICallback"),
                    "void")
                throw e
            }
            data.privacyPolicy = policyUrl as String

            ProtocolLogger.log("ProtocolService", "protocolAddress: $data")
            // Posted to the UI thread, so the caller is called back on the main thread on both the
            // direct path and the ProtocolAddressCallback path.
            activity!!.runOnUiThread { callback!!.onSuccess(data) }
        } else {
            // The activity and callback go into the wrapper unchanged, and it dereferences both
            // when the result arrives.
            iCloudService.loadCloudInfo(ProtocolAddressCallback(activity, callback))
        }

        moduleApiMonitor.onApiExit("compliance:impl:protocol",
            "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
            "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService", "protocolAddress",
            arrayOf("android.app.Activity", "com.bytedance.ttgame.framework.module.callback.ICallback"),
            "void")
    }

    /**
     * 用户协议列表，应用上下文或资源不可用时为 null.
     */
    val protocolData: ArrayList<ProtocolInfo>?
        get() {
            // Builds a one-element list whose title is the localized user-agreement string and
            // whose URL comes from the cloud service; openProtocolPanel uses it when the intent
            // carries no protocol_info.
            val iCloudService = ModuleManager.getService(ICloudService::class.java)
            val iMainInternalService = ModuleManager.getService(IMainInternalService::class.java)!!
            iMainInternalService.let {
                // If appContext or its resources are null, the code logs and returns null instead
                // of building the list.
                if (it.appContext != null && it.appContext.resources != null) {
                    val ui = ProtocolInfo()
                    ui.protocolTitle = it.appContext.resources.getString(R.string.gsdk_account_user_agree)
                    ui.protocolUrl = iCloudService!!.userProtocolUrl()
                    val uis = ArrayList<ProtocolInfo>()
                    uis.add(ui)

                    return uis
                }
            }
            ProtocolLogger.log("ProtocolService", "getProtocolData : null")

            return null
        }

    /**
     * 隐私政策列表，应用上下文或资源不可用时为 null.
     */
    val privateData: ArrayList<ProtocolInfo>?
        get() {
            // Same shape as protocolData, but with the privacy-policy title and URL;
            // openPrivacyPanel always uses this list.
            val iCloudService = ModuleManager.getService(ICloudService::class.java)
            val iMainInternalService = ModuleManager.getService(IMainInternalService::class.java)!!
            iMainInternalService.let {
                if (it.appContext != null && it.appContext.resources != null) {
                    val ui = ProtocolInfo()
                    ui.protocolTitle = it.appContext.resources.getString(R.string.gsdk_account_privacy_policy)
                    ui.protocolUrl = iCloudService!!.privatePolicyUrl()
                    val uis = ArrayList<ProtocolInfo>()
                    uis.add(ui)
                    return uis
                }
            }
            ProtocolLogger.log("ProtocolService", "getProtocolData : null")

            return null
        }
}
