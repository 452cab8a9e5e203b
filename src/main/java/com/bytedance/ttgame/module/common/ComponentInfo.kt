/*
 * Gson-mapped description of a component.
 */
package com.bytedance.ttgame.module.common

import com.google.gson.annotations.SerializedName

data class ComponentInfo(
    val name: String = "",
    @SerializedName("android_name")
    val nativeName: String = ""
) {

    /**
     * Declared outside the primary constructor, so unityName and version are excluded from equals,
     * hashCode, copy and toString.
     */
    @SerializedName("unity_name")
    var unityName: String = ""

    var version = ""

    constructor(name: String, nativeName: String, version: String) : this(name, nativeName) {
        this.version = version
    }
}
