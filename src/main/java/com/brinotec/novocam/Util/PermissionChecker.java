package com.brinotec.novocam.Util;

/**
 * Implementations may start a request and return false at once. Callers check again after the user
 * answers.
 */
public interface PermissionChecker {
    /**проверяем разрешения, если нет разрешения, запрашиваем*/
    boolean isPermissionGranted();
}
