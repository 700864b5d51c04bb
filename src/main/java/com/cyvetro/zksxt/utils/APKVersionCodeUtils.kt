package com.cyvetro.zksxt.utils

import android.content.Context
import android.content.pm.PackageManager
import com.cyvetro.zksxt.base.BaseApplication

/**
 * What the installed package says of itself.
 */
object APKVersionCodeUtils {

    /** The release channel: the manifest's meta-data UMENG_CHANNEL, "" when there is none. */
    fun getFlavor(): String {
        val context = BaseApplication.mContext
        return try {
            context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString("UMENG_CHANNEL") ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /** The versionName of the app, "" when unknown. */
    fun getVerName(context: Context?): String {
        if (context == null) return ""
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
