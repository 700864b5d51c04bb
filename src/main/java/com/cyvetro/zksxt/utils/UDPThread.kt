package com.cyvetro.zksxt.utils

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/**
 * Sends one small UDP datagram to the NetBIOS port of [ip], so that the neighbour table of this
 * device learns that host.
 */
class UDPThread(private val ip: String) : Thread("UDPThread-$ip") {

    /**
     * Runs on its own thread, since the lookup and the send are network work, which the main
     * thread may not do.
     */
    override fun run() {
        try {
            // use closes the socket even when the lookup or the send throws.
            DatagramSocket().use { socket ->
                socket.send(DatagramPacket(PROBE, PROBE.size, InetAddress.getByName(ip), NETBIOS_PORT))
            }
        } catch (e: Exception) {
            // A failed probe is only logged; the thread then ends.
            Logger.d("UDPThread", "probe of $ip failed: ${e.message}")
        }
    }

    companion object {
        private const val NETBIOS_PORT = 137
        /**
         * One byte: the datagram only has to be sent.
         */
        private val PROBE = byteArrayOf(0)
    }
}
