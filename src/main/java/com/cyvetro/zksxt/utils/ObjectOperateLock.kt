package com.cyvetro.zksxt.utils

/**
 * The lock of one screen's operations: its monitor guards them (`synchronized(operateLock) { … }`).
 */
class ObjectOperateLock
