package com.cyvetro.zksxt.ui.activity.agreement

import android.webkit.WebViewClient
import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.base.BaseActivity
import com.cyvetro.zksxt.constant.ApiConfig
import kotlinx.android.synthetic.main.activity_web.*

/**
 * A titled page of the API server shown in a WebView (用户协议, 隐私协议, 联系客服).
 */
abstract class WebPageActivity(private val pageTitle: String, private val pageUrl: String) : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_web
    }

    override fun initData() {
    }

    override fun initView() {
        setTop(pageTitle)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
    }

    override fun start() {
        webView.loadUrl(pageUrl)
    }
}

/** 用户协议 */
class ClauseActivity : WebPageActivity("用户协议", ApiConfig.clausePage)
