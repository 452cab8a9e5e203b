package com.bytedance.ttgame.library.module_manager

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

/**
 * Hands out the one implementation registered for each service interface, and the application
 * context. The application registers both at start.
 */
object ModuleManager {

    lateinit var appContext: Context
        private set

    private val services = ConcurrentHashMap<Class<*>, Any>()

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun <T : Any> registerService(clazz: Class<T>, service: T) {
        services[clazz] = service
    }

    fun <T> getService(clazz: Class<T>): T? = clazz.cast(services[clazz])
}
