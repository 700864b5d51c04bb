// Stand-in for XXPermissions (com.hjq.permissions, not served), written from this app's calls:
// with(activity | fragment).permission(...).request(callback) and startPermissionActivity(context,
// list). It really checks the runtime permissions and asks for the missing ones through a headless
// fragment.
package com.hjq.permissions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class XXPermissions private constructor(private val context: Context?) {

    private val permissions = mutableListOf<String>()

    fun permission(vararg permissions: String): XXPermissions {
        for (p in permissions) {
            if (p !in this.permissions) this.permissions.add(p)
        }
        return this
    }

    /**
     * All already granted: onGranted(all, true) at once. Otherwise the missing ones are asked for,
     * and the answer comes through onGranted / onDenied.
     */
    fun request(callback: OnPermissionCallback) {
        // A fragment that is not attached has no context: nothing can be checked or asked then.
        val ctx = context ?: return
        val requested = permissions.toMutableList()
        val missing = requested.filter {
            ContextCompat.checkSelfPermission(ctx, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback.onGranted(requested, true)
            return
        }
        val activity = findActivity(ctx)
        if (activity == null || activity.isFinishing) {
            // Nowhere to ask from: the missing ones stay denied.
            val granted = requested.filterNot { it in missing }.toMutableList()
            if (granted.isNotEmpty()) callback.onGranted(granted, false)
            callback.onDenied(missing.toMutableList(), false)
            return
        }
        val fragment = PermissionFragment()
        fragment.permissions = requested
        fragment.callback = callback
        activity.supportFragmentManager.beginTransaction()
            .add(fragment, PermissionFragment.TAG)
            .commitAllowingStateLoss()
    }

    companion object {
        @JvmStatic
        fun with(context: Context?): XXPermissions = XXPermissions(context)

        @JvmStatic
        fun with(fragment: Fragment): XXPermissions = XXPermissions(fragment.activity)

        /** Opens this app's page in the system settings, where its permissions can be switched on. */
        @JvmStatic
        fun startPermissionActivity(context: Context?, permissions: List<String>?) {
            // [permissions] is ignored here, while the library picks a settings page from it.
            val ctx = context ?: return
            // The settings page lists all of the app's permissions, [permissions] among them.
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", ctx.packageName, null)
            )
            if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        }

        private fun findActivity(context: Context): FragmentActivity? {
            var c: Context? = context
            while (c is ContextWrapper) {
                if (c is FragmentActivity) return c
                c = c.baseContext
            }
            return null
        }
    }
}

/** Asks for the permissions once, reports the answer, then removes itself. */
@Suppress("DEPRECATION") // Fragment.requestPermissions: enough for a one-shot request
internal class PermissionFragment : Fragment() {

    var permissions: List<String> = emptyList()
    var callback: OnPermissionCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (callback == null || permissions.isEmpty()) {
            // Recreated by the system: the caller's callback is gone, so there is nobody to answer.
            removeSelf()
            return
        }
        requestPermissions(permissions.toTypedArray(), REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE) return
        val cb = callback ?: return
        callback = null
        val ctx = requireContext()
        // An interrupted request gives empty results: then the current state is the answer.
        val granted = this.permissions.filter { p ->
            val i = permissions.indexOf(p)
            if (i >= 0 && i < grantResults.size) grantResults[i] == PackageManager.PERMISSION_GRANTED
            else ContextCompat.checkSelfPermission(ctx, p) == PackageManager.PERMISSION_GRANTED
        }
        val denied = this.permissions.filterNot { it in granted }
        removeSelf()
        if (granted.isNotEmpty()) cb.onGranted(granted.toMutableList(), denied.isEmpty())
        if (denied.isNotEmpty()) {
            // Denied with no rationale left to show = "don't ask again" was chosen.
            val never = denied.any { !shouldShowRequestPermissionRationale(it) }
            cb.onDenied(denied.toMutableList(), never)
        }
    }

    private fun removeSelf() {
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    companion object {
        const val TAG = "com.hjq.permissions.PermissionFragment"
        private const val REQUEST_CODE = 1025
    }
}
