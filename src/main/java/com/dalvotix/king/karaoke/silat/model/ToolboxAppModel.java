package com.dalvotix.king.karaoke.silat.model;

import unnamed.JsonName;
import unnamed.oc;

public final class ToolboxAppModel {
    @JsonName(name="appname")
    public String appName;
    @JsonName(name= "package")
    public String packageName;

    public ToolboxAppModel() {
    }

    public ToolboxAppModel(String appName, String packageName) {
        oc.a(appName, "appName");
        oc.a(packageName, "packageName");

        this.appName = appName;
        this.packageName = packageName;
    }

    public final String getAppName() {
        String appName = this.appName;
        if (appName == null) {
            oc.b("appName");
        }

        return appName;
    }

    public final String getPackageName() {
        String packageName = this.packageName;
        if (packageName == null) {
            oc.b("packageName");
        }

        return packageName;
    }

    public final void setAppName(String appName) {
        oc.a(appName, "<set-?>");
        this.appName = appName;
    }

    public final void setPackageName(String packageName) {
        oc.a(packageName, "<set-?>");
        this.packageName = packageName;
    }
}
