// Stand-in for com.tbruyelle.rxpermissions2.Permission of the rxpermissions2 library: Android's
// answer for one permission.
package com.tbruyelle.rxpermissions2;

public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
