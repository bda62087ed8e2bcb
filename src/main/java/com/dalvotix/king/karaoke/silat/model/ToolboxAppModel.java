/*
 * Holds an app name and a package name, which Gson maps from the JSON keys appname and package.
 * The constructor and setters reject null arguments through Kotlin Intrinsics checks, and the
 * getters throw if a field is still null.
 */
package com.dalvotix.king.karaoke.silat.model;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

public final class ToolboxAppModel {
    /**
     * Public fields can be assigned directly, which bypasses the setters' null checks; a null set
     * this way makes the getter throw.
     */
    @SerializedName("appname")
    public String appName;
    @SerializedName( "package")
    public String packageName;

    /**
     * Leaves both fields null, so each getter throws until its field is assigned.
     */
    public ToolboxAppModel() {
    }

    public ToolboxAppModel(String appName, String packageName) {
        Intrinsics.checkParameterIsNotNull(appName, "appName");
        Intrinsics.checkParameterIsNotNull(packageName, "packageName");

        this.appName = appName;
        this.packageName = packageName;
    }

    public final String getAppName() {
        String appName = this.appName;
        // A null field means it was never assigned, so this throws rather than returning null.
        if (appName == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appName");
        }

        return appName;
    }

    public final String getPackageName() {
        String packageName = this.packageName;
        if (packageName == null) {
            Intrinsics.throwUninitializedPropertyAccessException("packageName");
        }

        return packageName;
    }

    public final void setAppName(String appName) {
        Intrinsics.checkParameterIsNotNull(appName, "<set-?>");
        this.appName = appName;
    }

    public final void setPackageName(String packageName) {
        Intrinsics.checkParameterIsNotNull(packageName, "<set-?>");
        this.packageName = packageName;
    }
}
