/*
 * Shows a guide screen titled by setTop, whose single image view is filled in initView with a long
 * guidance drawable; initData and start do nothing.
 */
package com.cyvetro.zksxt.ui.activity.guide

import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.cyvetro.zksxt.R
import com.cyvetro.zksxt.base.BaseActivity

/**
 *新手指引页面
 */
class GuidanceActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_guidance
    override fun initView() {
        setTop("新手指引")
        findViewById<ImageView>(R.id.imgView)
            .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.img_guidance_long))
    }

    override fun initData() {

    }

    override fun start() {

    }
}
