/*
 * Shows one web page in an in-app browser screen under a white toolbar with a fixed title and a
 * back button. initView copies the launching intent's "url" extra into the url field, styles the
 * toolbar and sets up the WebView; start then loads whatever url holds into the same WebView.
 * Because url starts empty, start only opens the intended page if initView has already copied the
 * extra.
 */
package com.cyvetro.zksxt.ui.activity.news

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toolbar

import androidx.core.content.ContextCompat

import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.base.BaseActivity
import com.cyvetro.zksxt.utils.click

class NewsActivity : BaseActivity() {
    private var url = ""
    override fun initData() {
    }

    override fun initView() {

        // A missing extra leaves url as the empty string rather than null, so start never passes
        // null to loadUrl.
        if (intent.getStringExtra("url") != null) {
            url = intent.getStringExtra("url")!!
        }

        findViewById<ImageButton?>(R.id.toolbar_left_image_back)?.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.black_back)
        )
        findViewById<Toolbar?>(R.id.toolbar)?.setBackgroundColor(
                ContextCompat.getColor(this, R.color.white)
        )
        findViewById<TextView?>(R.id.toolbar_title)?.setText("新闻资讯")
        findViewById<TextView?>(R.id.toolbar_title)?.setTextColor(
                ContextCompat.getColor(this, R.color.black)
        )
        findViewById<ImageButton?>(R.id.toolbar_left_image_back)?.visibility = View.VISIBLE
        // The back arrow goes through the normal back handling, so it acts like the system back
        // key.
        findViewById<ImageButton?>(R.id.toolbar_left_image_back).click {
            onBackPressed()
        }
        val webSettings = findViewById<WebView>(R.id.webview).settings
        // 启用localStorage 和 essionStorage
        webSettings.domStorageEnabled = true

        // Together with loadWithOverviewMode below, the page is laid out at the width its viewport
        // asks for and then zoomed out to fit the screen.
        webSettings.useWideViewPort = true //设置此属性，可任意比例缩放
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(true) //支持缩放
        // Pinch zoom stays active, while displayZoomControls = false on the next line hides the
        // on-screen zoom buttons.
        webSettings.builtInZoomControls = true //显示缩放按钮
        webSettings.displayZoomControls = false  //是否显示缩放按钮

        // Cached resources are used whenever present, even if expired, and the network only when
        // nothing is cached.
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.allowFileAccess = true //允许WebView使用File协议
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8"

        webSettings.javaScriptCanOpenWindowsAutomatically = true //支持通过JS打开新窗口
        // Scripts in the loaded page can run, and with the settings above they can use DOM storage
        // and open windows themselves.
        webSettings.javaScriptEnabled = true //允许JavaScript执行
        webSettings.setSupportZoom(true) //支持缩放
        webSettings.builtInZoomControls = true //显示缩放按钮
        webSettings.useWideViewPort = true //支持双击缩放
        webSettings.loadWithOverviewMode = true //自适应屏幕
        webSettings.setAppCacheEnabled(true) //  设置是否使用缓存，H5的缓存
        webSettings.domStorageEnabled = true  // 保存本地缓存

        webSettings.loadsImagesAutomatically = true
        // Audio and video in the page wait for a user tap instead of starting on load.
        webSettings.mediaPlaybackRequiresUserGesture = true
    }

    override fun start() {
        // The !! throws if the layout has no webview; loadUrl gets the url set in initView, or the
        // empty string when the extra was absent.
        findViewById<WebView?>(R.id.webview)!!.loadUrl(url)
    }

    override fun layoutId(): Int {
        return R.layout.activity_news
    }
}
