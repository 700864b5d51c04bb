// Stand-in for OnPermissionCallback of the XXPermissions library (com.hjq.permissions, not served),
// written from this app's calls.
package com.hjq.permissions

/**
 * Unlike the library, onDenied has no empty default here.
 */
interface OnPermissionCallback {
    /** [permissions] were granted; [all] tells whether that is every requested one. */
    fun onGranted(permissions: MutableList<String>, all: Boolean)

    /** [permissions] were denied; [never] tells whether one of them was denied for good. */
    fun onDenied(permissions: MutableList<String>, never: Boolean)
}
