/*
 * Reports the result of a permission request as granted or refused.
 */
package com.evdatix.musicplayer.permissions;

public interface PermissionCallback {
    public void permissionGranted();
    public void permissionRefused();
}
