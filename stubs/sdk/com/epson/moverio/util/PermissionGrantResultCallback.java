/*
 * Stand-in for an absent interface of the Epson Moverio SDK: the answer to a permission request
 * (PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED).
 */
package com.epson.moverio.util;

public interface PermissionGrantResultCallback {
    void onPermissionGrantResult(String permission, int grantResult);
}
