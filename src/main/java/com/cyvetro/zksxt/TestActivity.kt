/*
 * Shows the activity_test layout, starts the radar view as soon as views are set up, and calls
 * CountDownAnimUtil.clickAnimal on every tap of the root layout. The data and start hooks do
 * nothing.
 */
package com.cyvetro.zksxt

import android.view.animation.AnimationSet
import android.widget.LinearLayout
import com.cyvetro.zksxt.base.BaseActivity
import com.cyvetro.zksxt.ui.view.RadarView
import com.cyvetro.zksxt.utils.CountDownAnimUtil
import com.cyvetro.zksxt.utils.click
import kotlinx.android.synthetic.main.activity_test.*

class TestActivity :BaseActivity(){

    val set= AnimationSet(true)
     private var num=3
    private var currentNum=-1
    override fun layoutId(): Int {
        return R.layout.activity_test
    }

    override fun initView() {
        radarView.start()
        rootLayout.click {
            CountDownAnimUtil.clickAnimal()

        }
    }

    override fun initData() {
    }

    override fun start() {
    }

}
