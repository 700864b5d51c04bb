package com.cyvetro.zksxt.bean

/**
 * Settings of the start.
 */
class VipSetBean {

    /** Answer of requestOpenTime. */
    class DataBeanX(
        val data: DataBean?
    ) {

        class DataBean(
            /** Seconds the splash waits. */
            val open_time: Int
        )
    }
}
