package com.cyvetro.zksxt.bean

/**
 * A list of video records.
 */
class VideoListResponse {

    class DataBean {

        /** One record. */
        class ListBean(
            /** Address of the cover image. */
            val image_long_link: String?,
            val title: String?,
            /** Length in seconds. */
            val time: Long,
            /** Size in MB. */
            val size: String?
        )
    }
}
