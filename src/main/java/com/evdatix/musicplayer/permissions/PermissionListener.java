/*
 * Receives notice, by permission name, that a permission was removed, changed or granted.
 */
package com.evdatix.musicplayer.permissions;

public interface PermissionListener {
    public void permissionsRemoved(String permission);
    public void permissionsChanged(String permission);
    public void permissionsGranted(String permission);
}
