/*
 * Reads a channel's remote port; the cast requires an InetSocketAddress, which TCP channels have.
 */
package com.ai.ipu.push.server.util;

import io.netty.channel.Channel;

import java.net.InetSocketAddress;

/**
 * 地址工具
 */
public class IpUtil {

    public static int getRemotePort(Channel channel) {
        return ((InetSocketAddress) channel.remoteAddress()).getPort();
    }
}
