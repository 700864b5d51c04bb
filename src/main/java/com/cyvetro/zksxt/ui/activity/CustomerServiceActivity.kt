package com.cyvetro.zksxt.ui.activity

import com.cyvetro.zksxt.constant.ApiConfig
import com.cyvetro.zksxt.ui.activity.agreement.WebPageActivity

/** 联系客服 */
class CustomerServiceActivity : WebPageActivity("联系客服", ApiConfig.servicePage)
