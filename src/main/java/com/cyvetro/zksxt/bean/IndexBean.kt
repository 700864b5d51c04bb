package com.cyvetro.zksxt.bean

/**
 * Home page data.
 */
class IndexBean {

    /** One entry of the home page. */
    class DataBean
}
