/*
 * Static entry point for a crash-monitoring runtime. The synchronized init resolves an Application
 * and Context, installs Java crash disposers and loads the native library, and may start native
 * crash monitoring. It then posts initAsync to the default handler thread, which starts the
 * remaining subsystems (native callback thread, ANR monitoring, upload queue, service and callback
 * registrations) and ends by uploading the start event. Static flags record whether init ran and
 * which monitors are on. Each open and stop method checks `initialized`, so none does anything
 * before init. The remaining methods forward registration, reporting and configuration calls to
 * CrashCallCenter, NativeImpl, NativeTools, UploadRequestHub and two replaceable hook objects.
 */
package com.bytedance.crash;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.crash.alog.AlogInfoProvider;
import com.bytedance.crash.alog.AlogManager;
import com.bytedance.crash.alog.AlogUploadCallback;
import com.bytedance.crash.anr.AnrCrashHandler;
import com.bytedance.crash.anr.AnrInfoObserver;
import com.bytedance.crash.anr.AnrMonitor;
import com.bytedance.crash.anr.AnrStatus;
import com.bytedance.crash.dart.DartErrorReporter;
import com.bytedance.crash.entity.JsonEntity;
import com.bytedance.crash.java.CrashDisposer;
import com.bytedance.crash.java.JavaCrashMonitor;
import com.bytedance.crash.logcat.LogcatInitializer;
import com.bytedance.crash.mira.MiraInitializer;
import com.bytedance.crash.mira.MiraManager;
import com.bytedance.crash.nativecrash.NativeCrashMonitor;
import com.bytedance.crash.nativecrash.NativeImpl;
import com.bytedance.crash.runtime.CrashCallCenter;
import com.bytedance.crash.runtime.EventRecorder;
import com.bytedance.crash.runtime.KeyEventRecorder;
import com.bytedance.crash.runtime.LogcatCallback;
import com.bytedance.crash.runtime.LogcatManager;
import com.bytedance.crash.runtime.NpthHandlers;
import com.bytedance.crash.runtime.StartStepRecorder;
import com.bytedance.crash.runtime.StartUpChecker;
import com.bytedance.crash.runtime.assembly.AssemblyDispatcher;
import com.bytedance.crash.runtime.assembly.AssemblyRegistry;
import com.bytedance.crash.runtime.task.TaskUpdater;
import com.bytedance.crash.upload.EventUploadQueue;
import com.bytedance.crash.upload.LaunchScanner;
import com.bytedance.crash.upload.NetworkDisasterManager;
import com.bytedance.crash.upload.RequestInterceptor;
import com.bytedance.crash.upload.UploadConfigUpdater;
import com.bytedance.crash.upload.UploadListener;
import com.bytedance.crash.upload.UploadRequestHub;
import com.bytedance.crash.util.BuildInfo;
import com.bytedance.crash.util.FileUtils;
import com.bytedance.crash.util.NativeTools;
import com.bytedance.crash.util.NpthLog;
import com.bytedance.crash.util.ProcessUtils;
import com.bytedance.crash.util.ThreadStarter;
import com.bytedance.news.common.service.manager.ServiceManager;
import com.bytedance.services.apm.api.IFdCheck;
import com.example.npth_morpheus.MorpheusInitializer;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NpthCore {
    /**
     * One shared callback registry for the process; every register and unregister method below
     * goes through getCallCenter to reach it.
     */
    private static final CrashCallCenter callCenter = new CrashCallCenter();
    public static CrashCallCenter getCallCenter() {
        return callCenter;
    }

    /**
     * These flags are plain statics. anrEnabled is written from initAsync on the default handler
     * thread, so right after init returns with ANR requested it can still read false until that
     * runnable has run.
     */
    private static boolean javaCrashEnabled = false;
    private static boolean anrEnabled = false;
    private static boolean nativeCrashEnabled = false;
    /**
     * Set when startMonitorNativeCrash returns false, in init or in openNativeCrashMonitor.
     * Nothing here clears it, even if a later retry succeeds. initAsync reads it to decide which
     * failure message to report.
     */
    private static boolean nativeLoadFailed = false;
    /**
     * Set at the top of init, before the null argument check. An init that throws therefore still
     * leaves it true, and every later init call returns at once.
     */
    private static boolean initialized = false;
    public static boolean isJavaCrashEnable() {
        return javaCrashEnabled;
    }

    public static boolean isANREnable() {
        return anrEnabled;
    }

    public static boolean isNativeCrashEnable() {
        return nativeCrashEnabled;
    }

    public static boolean isInit() {
        return initialized;
    }

    /**
     * Installs both the launch and the normal Java crash disposer, whatever flags init received.
     * It does nothing before init or once javaCrashEnabled is true. Example: init with
     * enableLaunchCrash=true and enableJavaCrash=false sets the flag, so this call returns without
     * ever adding the normal disposer.
     */
    public static void openJavaCrashMonitor() {
        if (!initialized || javaCrashEnabled) {
            return;
        }
        Context context = NpthBus.getApplicationContext();
        JavaCrashMonitor monitor = JavaCrashMonitor.getInstance();
        monitor.setLaunchCrashDisposer(new CrashDisposer(context, true));
        monitor.setJavaCrashDisposer(new CrashDisposer(context,  false));
        javaCrashEnabled = true;
    }

    /**
     * Not guarded by anrEnabled, so every call after init reaches startAnrMonitor again.
     */
    public static void openANRMonitor() {
        if (initialized) {
            AnrMonitor.getInstance(NpthBus.getApplicationContext()).startAnrMonitor();
            anrEnabled = true;
        }
    }

    /**
     * Returns the resulting state. Before init this is false, and once native monitoring is on,
     * later calls return true without restarting it. After a failed start the flag stays false, so
     * a later call tries startMonitorNativeCrash again.
     */
    public static boolean openNativeCrashMonitor() {
        if (!initialized || nativeCrashEnabled) {
            return nativeCrashEnabled;
        }
        nativeCrashEnabled = NativeImpl.startMonitorNativeCrash(NpthBus.getApplicationContext());
        if(!nativeCrashEnabled){
            nativeLoadFailed = true;
        }
        return nativeCrashEnabled;
    }

    public static void setCurProcessName(String curProcessName) {
        ProcessUtils.setCurProcessName(curProcessName);
    }

    /**
     * Resolves the Application before delegating to the full init. This overload is synchronized
     * like the one it calls.
     */
    public synchronized static void init(Context context, boolean enableJavaCrash, boolean enableLaunchCrash,
        boolean enableNativeCrash, boolean enableANRCrash, long delayInitNative) {
        //判断有没有设置 setApplication
        Application application;
        // An Application registered through setApplication wins, and in that case the given
        // context is passed on unchanged.
        if (NpthBus.getApplication() != null) {
            application = NpthBus.getApplication();
        } else if(context instanceof Application) {
            application = (Application) context;
            // An Application whose base context is still null has not been attached yet, so init
            // from it is rejected with IllegalArgumentException.
            if(application.getBaseContext() == null) {
                throw new IllegalArgumentException("Please slardar oncall. Application not be attached, please init use the" +
                        " param from attachBaseContext, and invoke Npth.setApplication(Application) before init.");
            }
        }else {
            // If getApplicationContext returns something that is not an Application, the cast
            // throws ClassCastException, which becomes IllegalArgumentException here. A null
            // result is rejected just below.
            try {
                application = (Application) context.getApplicationContext();
            } catch (Throwable e) {
                throw new IllegalArgumentException("Please slardar oncall. " +
                        "Please invoke Npth.setApplication(Application) before init.");
            }
            //如果拿不到application
            if(application == null) {
                throw new IllegalArgumentException("Please slardar oncall. " +
                        "Please invoke Npth.setApplication(Application) before init.");
            }
            // In this branch only, the context passed on becomes the application's base context
            // whenever one exists.
            if(application.getBaseContext() != null) {
                context = application.getBaseContext();
            }
        }
        init(application, context, enableJavaCrash, enableLaunchCrash,
                enableNativeCrash, enableANRCrash, delayInitNative);
    }

    public static void setApplication(Application application) {
        NpthBus.setApplication(application);
    }

    /**
     * Only the first call does any work. NpthBus.initGlobal must come before the other steps
     * because later code, including initAsync, reads the context back through
     * NpthBus.getApplicationContext. Each onStartStep marks a finished phase, and onStartEnd
     * closes the sequence after the async work has been queued.
     */
    public synchronized static void init(Application application, Context context, boolean enableJavaCrash,
        boolean enableLaunchCrash, boolean enableNativeCrash, boolean enableANRCrash, long delayInitNative) {
        //入口
        if (initialized) {
            return;
        }
        initialized = true;
        StartStepRecorder.onStartStep("start");
        if (context == null || application == null) {
            throw new IllegalArgumentException("context or Application must be not null.");
        }
        NpthBus.initGlobal(application, context);
        StartStepRecorder.onStartStep("NpthBus_initGlobal");
        // javaCrashEnabled becomes true when either kind is requested, even if only one disposer
        // is installed.
        if (enableJavaCrash || enableLaunchCrash) {
            JavaCrashMonitor monitor = JavaCrashMonitor.getInstance();
            if (enableLaunchCrash) {
                monitor.setLaunchCrashDisposer(new CrashDisposer(context, true));
            }
            if (enableJavaCrash) {
                monitor.setJavaCrashDisposer(new CrashDisposer(context,  false));
            }
            javaCrashEnabled = true;
        }
        StartStepRecorder.onStartStep("javaCrashInit");
        // The library is loaded even when enableNativeCrash is false, because initAsync calls into
        // NativeImpl and NativeTools either way.
        NativeImpl.loadLibrary();
        StartStepRecorder.onStartStep("NativeImpl_loadLibrary");
        if (enableNativeCrash) {
            nativeCrashEnabled = NativeImpl.startMonitorNativeCrash(context);
            StartStepRecorder.onStartStep("NativeImpl_startMonitorNativeCrash");
            if (!nativeCrashEnabled) {
                nativeLoadFailed = true;
            }
        }
        //实例化AssemblyRegistry
        AssemblyRegistry.getInstance();
        //在默认线程中异步初始化
        scheduleAsyncInit(enableANRCrash);
        StartStepRecorder.onStartStep("startNpthDefaultThread");
        StartStepRecorder.onStartEnd();
    }

    /**
     * Read once in initAsync. enableUnityResignal only takes effect if it is called before that
     * runnable runs.
     */
    private static boolean isUnityReSignalEnabled = false;

    /**
     * The registration runs on the default handler thread, and only in the main process. Because
     * that handler runs posts in order, a call made after init runs after initAsync.
     */
    public static void setAnrInfoFileObserver(final String dir, final IFileContentGetter getter) {
        // 将这部分的代码放到Handler后执行
        NpthHandlers.getDefaultHandler().post(new Runnable() {
            @Override
            public void run() {
                if (ProcessUtils.isMainProcess(NpthBus.getApplicationContext())) {
                    AnrInfoObserver.registerObserverAnrInfo(dir, getter);
                }
            }
        });
    }

    public static void setLogcatImpl(LogcatCallback callback) {
        LogcatManager.setLogcatImpl(callback);
    }

    /**
     * A zero delay still queues the work behind whatever is already on the default handler. The
     * flag is captured for the runnable.
     */
    private static void scheduleAsyncInit(boolean enableANRCrash) {
        //在默认Handler线程上执行异步初始化
        NpthHandlers.getDefaultHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initAsync(enableANRCrash);
            }
        }, 0L);
    }

    public static boolean isRunning() {
        return AnrStatus.isRunning();
    }

    public static void enableUnityResignal() {
        isUnityReSignalEnabled = true;
    }

    /**
     * Both are one-way switches: stopEnsure and stopUpload set them, and nothing in this class
     * resets them.
     */
    private static boolean ensureStopped = false;
    private static boolean uploadStopped = false;
    /**
     * Runs on the default handler thread. It finishes setup in a fixed order, then registers
     * services and callbacks, and last records afterNpthInit and uploads the start event, either
     * at once or after the configured delay.
     */
    private static void initAsync(boolean enableANRCrash) {
        NativeTools.prepare();
        //做更新，初始化的时候
        UploadConfigUpdater.updateWhenInit();
        Context context = NpthBus.getApplicationContext();
        AssemblyDispatcher.getInstance();
        //开启Unity信号重新注册时执行 doStartReRegisterNative
        if (isUnityReSignalEnabled) {
            NativeImpl.doStartReRegisterNative();
        }
        StartUpChecker.getInstance().checkIsUpdateStartUp();
        // Each optional initializer has its own try block, so one that throws skips neither the
        // others nor the rest of initAsync.
        try {
            NpthApm.init();
        } catch (Throwable ignored) { }
        try {
            NpthAlog.init();//初始化log
        } catch (Throwable ignored) { }
        try {
            MorpheusInitializer.init();
        } catch (Throwable ignored) { }
        try {
            MiraInitializer.init();
        } catch (Throwable ignored) { }
        try {
            LogcatInitializer.init();
        } catch (Throwable ignored) { }
        // 初始化callback
        NpthTraceUtil.beginSection("Npth.initAsync-createCallbackThread");
        // Zero means success. When the native library had failed to load, that failure is reported
        // with the code whatever its value. Otherwise only a nonzero code is reported, for example
        // 3 produces "createCallbackThread faild 3".
        int errorCode = NativeImpl.createCallbackThread();//callback回调的thread创建
        NpthTraceUtil.endSection();
        if(nativeLoadFailed) {
            Ensure.getInstance().ensureNotReachHere("NativeLibraryLoad faild " + errorCode);
        } else if (errorCode != 0) {
            Ensure.getInstance().ensureNotReachHere("createCallbackThread faild " + errorCode);
        }
        NativeImpl.setAlogLogFilePathToNative();//设置C++里面的log
        NativeCrashMonitor.startMonitor(context);//native crash的情况
        NpthTraceUtil.beginSection("Npth.initAsync-NpthDataManager");
        NpthTraceUtil.endSection();
        Ensure.getInstance();
        NpthTraceUtil.beginSection("Npth.initAsync-KeyEventRecorder");
        KeyEventRecorder.start();
        NpthTraceUtil.endSection();
        NpthTraceUtil.beginSection("Npth.initAsync-NetworkDisasterManager");
        NetworkDisasterManager.start();
        NpthTraceUtil.endSection();
        NpthTraceUtil.beginSection("Npth.initAsync-LaunchScanner");
        //闪退监控
        LaunchScanner.start(context);
        NpthTraceUtil.endSection();
        // ANR setup has three parts: the Java-side AnrMonitor, a dedicated thread that blocks in
        // the native monitor looper, and native initialization posted to the main looper.
        // anrEnabled is set only after all three have been started or queued.
        if (enableANRCrash) {
            // anr 监控的启动
            NpthTraceUtil.beginSection("Npth.initAsync-CrashANRHandler");
            // AnrCrashHandler is added only when the bus configuration allows it, while the
            // monitor below always starts.
            if (NpthBus.isAnrCrashHandlerEnabled()) {
                AnrCrashHandler.init();
            }
            AnrMonitor.getInstance(context).startAnrMonitor();//注册监听
            //开启 anr 的 c线程
            ThreadStarter.start(new Runnable() {
                @Override
                public void run() {
                    // The looper call blocks this thread. The nested try keeps a failure while
                    // reporting inside Ensure from escaping the thread.
                    try {
                        NativeTools.get().enterAnrMonitorLooper();
                    } catch (Throwable e) {
                        try {
                            Ensure.ensureNotReachHere(e, "NPTH_ANR_MONITOR_ERROR");
                        } catch (Throwable ignored) { }
                    }
                }
            }, "NPTH-AnrMonitor");//thread name
            // 在主线程初始化 native 层的 anr 监控
            // 具体看下 NativeTools 中的 initAnrMonitor方法
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    NativeTools.get().initAnrMonitor();
                }
            });
            NpthTraceUtil.endSection();
            anrEnabled = enableANRCrash;
        }
        //开启上报的queue
        NpthTraceUtil.beginSection("Npth.initAsync-EventUploadQueue");
        EventUploadQueue.getInstance().start();
        NpthTraceUtil.endSection();
        NpthTraceUtil.beginSection("Npth.initAsync-BlockMonitor");
        NpthTraceUtil.endSection();
        NpthTraceUtil.endSection();
        NpthTraceUtil.endSection();
        //注册 fd 列表服务
        try {
            // The fd-list provider hands APM a list taken from the native layer. A registration
            // failure is ignored so that initAsync goes on.
            ServiceManager.registerService(IFdCheck.class, new IFdCheck() {
                @Override//返回native层的fd list
                public List<String> getFdList() {
                    return NativeTools.get().getFdListForAPM();
                }
            });
        } catch (Throwable ignored) {}
        try {
            // getExternalFilesDir returns null when external storage is unavailable, so the
            // observer is registered only in the main process when the directory exists.
            File file = context.getExternalFilesDir("fastbot");
            if (ProcessUtils.isMainProcess(NpthBus.getApplicationContext()) && file != null && file.exists()) {
                AnrInfoObserver.registerObserverAnrInfo(file.getAbsolutePath(), new IFileContentGetter() {
                    @Override
                    public String get(String dirPath, String fileName) {
                        try {
                            // Only files whose names start with "anr" are read, with lines joined
                            // by "\n". Other names and read errors give null.
                            if (fileName.startsWith("anr")) {
                                return FileUtils.readFile(dirPath + "/" + fileName, "\n");
                            }
                        } catch (Throwable ignored) {}
                        return null;
                    }
                });
            }
        } catch (Throwable ignored) {}
        configureMallocInfo();
        NativeTools.get().CheckCompatibility();//检查so有没有问题
        // release_build is added only when it is longer than 16 characters. For example, a
        // 10-character build string is left out while a 20-character one is kept. Plugin info
        // always comes from the current common params at the time getData is called.
        NpthApi.setRetraceData(new NpthApi.RetraceDataCallback() {
            @Override
            public JSONObject getData() {
                JsonEntity jsonEntity = new JsonEntity();
                String releaseBuild = BuildInfo.getReleaseBuild();
                if (releaseBuild != null && releaseBuild.length() > 16) {
                    jsonEntity.put("release_build", releaseBuild);
                }
                jsonEntity.setPluginInfo(NpthBus.getCommonParams().getCommonParams());
                return jsonEntity.getJson();
            }
        });

        // Each plugin install result, whether success or failure, and each plugin load triggers a
        // task update after the superclass handler has run.
        MiraManager.registerMiraCallback(new MiraManager.MiraCallback() {
            @Override
            public void onPluginInstallResult(String pluginName, boolean succeed) {
                super.onPluginInstallResult(pluginName, succeed);
                TaskUpdater.updateWhenChange();
            }

            @Override
            public void onPluginLoaded(String pluginName) {
                super.onPluginLoaded(pluginName);
                TaskUpdater.updateWhenChange();
            }
        });

        //记录一个初始化完成的事件
        EventRecorder.addEvent("afterNpthInit", "noValue");
        // A positive delay in milliseconds posts the start-event upload to the default handler, so
        // 3000 uploads about three seconds later. Zero or a negative value uploads immediately on
        // this thread.
        long startUpDelayTime = NpthBus.getStartDelay();
        NpthLog.i("afterNpthInit delay:" + startUpDelayTime);
        if(startUpDelayTime > 0) {
            NpthHandlers.getDefaultHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NpthLog.i("afterNpthInit delay timeout");
                    StartStepRecorder.uploadStartEvent();
                }
            },startUpDelayTime);
        } else {
            StartStepRecorder.uploadStartEvent();
        }
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so such info is dropped without reporting.
     */
    public static void reportDartError(String info) {
        if (!TextUtils.isEmpty(info)) {
            DartErrorReporter.reportError(info);
        }
    }
    /**
     * The native call looks up malloc_info in libc.so. An address of 0 means it was not found, and
     * then nothing is set.
     */
    private static void configureMallocInfo() {
        long addr = NativeTools.get().getSymbolAddress("libc.so", "malloc_info", true);
        if (addr != 0) {
            NativeTools.get().setMallocInfoFunc(addr);
        }
    }

    /***
     * dart语言报错信息上报
     */
    public static void reportDartError(String info, Map<? extends String, ? extends String> dart,
                                       Map<String, String> customFilters, IUploadCallback callback) {
        if (!TextUtils.isEmpty(info)) {
            DartErrorReporter.reportError(info, dart, customFilters, callback);
        }
    }

    /**
     * 上报一个throwable
     */
    @Deprecated
    public static void reportError(Throwable throwable) {
        // When the config disables error reporting, the throwable is dropped without any report.
        if (!NpthBus.getConfigManager().isReportErrorEnable()) {
            return;
        }
        JavaCrashMonitor.reportError(throwable);
    }

    @Deprecated
    public static void reportError(String message) {
        if (!NpthBus.getConfigManager().isReportErrorEnable()) {
            return;
        }
        JavaCrashMonitor.reportError(message);
    }

    /**
     * 按crash类型注册回调
     */
    public static void registerCrashCallback(ICrashCallback callback, CrashType crashType) {
        // Callbacks are keyed by crash type, and the same callback can be registered for several
        // types.
        getCallCenter().addCrashCallback(callback, crashType);
    }

    public static void registerCrashInfoCallback(CrashInfoCallback callback, CrashType crashType) {
        getCallCenter().addCrashInfoCallback(callback, crashType);
    }

    public static void unregisterCrashCallbackEx(CrashCallbackEx callback, CrashType crashType) {
        getCallCenter().removeCrashCallbackEx(callback, crashType);
    }

    public static void registerCrashCallbackEx(CrashCallbackEx callback, CrashType crashType) {
        getCallCenter().addCrashCallbackEx(callback, crashType);
    }

    public static void registerOOMCallback(IOOMCallback callback) {
        getCallCenter().addOOMCallback(callback);
    }

    /**
     * hprof监控
     */
    public static void registerHprofCallback(IOOMCallback callback) {
        getCallCenter().addHprofCallback(callback);
    }

    public static void removeHprofCallback(IOOMCallback callback) {
        getCallCenter().removeHprofCallback(callback);
    }

    public static void unregisterCrashCallback(ICrashCallback callback, CrashType crashType) {
        getCallCenter().removeCrashCallback(callback, crashType);
    }

    /**
     * crashType is ignored: the callback is removed from the single OOM list.
     */
    public static void unregisterOOMCallback(IOOMCallback callback, CrashType crashType) {
        getCallCenter().removeOOMCallback(callback);
    }


    /**
     * Before init this does nothing. Otherwise it stops the Java-side monitor and clears the flag,
     * but it does not stop the native looper thread started in initAsync.
     */
    public static void stopAnr() {
        if (initialized) {
            AnrMonitor.getInstance(NpthBus.getApplicationContext()).stopMonitorANR();
            anrEnabled = false;
        }
    }
    /**
     * 设置请求拦截。
     */
    public static void setRequestIntercept(RequestInterceptor requestInterceptor) {
        UploadRequestHub.setRequestIntercept(requestInterceptor);
    }

    /**
     * 上报监听
     */
    public static void setUploadCallback(UploadListener uploadListener) {
        UploadRequestHub.setUploadListener(uploadListener);
    }

    /**
     * 开启alog收集
     */
    public static void enableALogCollector(String logPath, AlogInfoProvider alogInfoProvider,
            AlogUploadCallback alogUploadCallback) {
        // The path must be non-empty and exist when this is called. Otherwise the request is
        // ignored without any error.
        if (!TextUtils.isEmpty(logPath) && new File(logPath).exists()) {
            AlogManager.getInstance().setUploadContextInfo(logPath, alogInfoProvider, alogUploadCallback);
        }
    }

    public static void setAlogFlushAddr(long addr) {
        NativeImpl.setAlogFlushAddr(addr);
    }
    public static void setAlogFlushV2Addr(long addr) {
        NativeImpl.setAlogFlushV2Addr(addr);
    }
    public static void setAlogLogDirAddr(long addr) {
        NativeImpl.setAlogLogDirAddr(addr);
    }
    public static void setAlogWriteAddr(long addr) {
    }
    /**
     * True if a Java crash has been recorded or a native crash is being handled.
     */
    public static boolean hasCrash() {
        return JavaCrashMonitor.hasCrash() || NativeImpl.duringNativeCrash();
    }

    /**
     * Same as hasCrash except that the Java side is checked with hasCrashBefore.
     */
    public static boolean hasCrashWhenJavaCrash() {
        return JavaCrashMonitor.hasCrashBefore() || NativeImpl.duringNativeCrash();
    }

    /**
     * Checks only the Java side, leaving out the native in-progress check.
     */
    public static boolean hasCrashWhenNativeCrash() {
        return JavaCrashMonitor.hasCrash();
    }

    public static void dumpHprof(String path) {
        NativeTools.get().dumpHprof(path);
    }

    public static void setEncryptImpl(IEncrypt encryptImpl) {
        NpthBus.getConfigManager().setEncryptImpl(encryptImpl);
    }

    /**
     * 判断是否停止上报
     */
    public static boolean isStopUpload() {
        return uploadStopped;
    }

    public static void stopUpload() {
        uploadStopped = true;
    }

    public static void stopEnsure() {
        ensureStopped = true;
    }

    public static boolean isStopEnsure() {
        return ensureStopped;
    }

    /**
     * Hook installed through setNativeHeapTrackImpl. The upload methods copy it to a local first,
     * so a concurrent reset to null between the check and the call cannot throw.
     */
    private static NativeHeapTrackerImpl nativeHeapTracker;
    public static void nativeHeapUpload(JSONArray array) {
        NativeHeapTrackerImpl tracker = nativeHeapTracker;
        if (tracker != null) {
            tracker.uploadRecords(array);
        }
    }

    public static void nativeHeapUploadAll(){
        NativeHeapTrackerImpl tracker = nativeHeapTracker;
        if (tracker != null) {
            tracker.uploadAllRecords();
        }
    }

    public static void setNativeHeapTrackImpl(NativeHeapTrackerImpl nativeHeapTrackerImpl) {
        nativeHeapTracker = nativeHeapTrackerImpl;
    }

    /**
     * The default methods do nothing. Because they are package-private, only a subclass in this
     * package can override them.
     */
    public static class NativeHeapTrackerImpl {
        void uploadRecords(JSONArray array) {

        }
        void uploadAllRecords() {

        }

    }

    private static GwpAsanImpl gwpAsanImpl;

    /**
     * keepRunning is passed straight to setStarted. Without an installed hook, the call does
     * nothing.
     */
    public static void startGwpAsan(boolean keepRunning) {
        GwpAsanImpl impl = gwpAsanImpl;
        if (impl != null) {
            impl.setStarted(keepRunning);
        }
    }
    public static void GwpAsanUploadReport(String resultJson) {
        GwpAsanImpl impl = gwpAsanImpl;
        if(impl != null) {
            impl.uploadReport(resultJson);
        }
    }
    /**
     * The default no-op hook. Like NativeHeapTrackerImpl, its methods can be overridden only from
     * within this package.
     */
    public static class GwpAsanImpl {

        void uploadReport(String resultJson) {

        }

        void setStarted(boolean started) {

        }
    }

    public static void setGwpAsanImpl(GwpAsanImpl gwpAsanImpl) {
        NpthCore.gwpAsanImpl = gwpAsanImpl;
    }
}
