// Stand-in for the MPermissions library's PermissionProxy: what "<class>$$PermissionProxy" implements to route a request code to the granted or denied method.
package com.zhy.m.permission;

public interface PermissionProxy<T> {

    void grant(T source, int requestCode);

    void denied(T source, int requestCode);
}
