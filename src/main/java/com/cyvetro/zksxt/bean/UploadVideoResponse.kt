package com.cyvetro.zksxt.bean

/**
 * Answer of upRemainNum; nothing of it is read.
 */
class UploadVideoResponse
