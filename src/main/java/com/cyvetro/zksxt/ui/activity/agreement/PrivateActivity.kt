package com.cyvetro.zksxt.ui.activity.agreement

import com.cyvetro.zksxt.constant.ApiConfig

/** 隐私协议 */
class PrivateActivity : WebPageActivity("隐私协议", ApiConfig.privatePage)
