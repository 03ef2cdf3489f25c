/*
 * Stores the client ID as a channel attribute at CONNECT. It stays readable after close, which
 * lets the close cleanup find the client.
 */
package com.ai.ipu.push.server.util;

import io.netty.channel.Channel;
import io.netty.util.AttributeKey;

/**
 * 通道属性工具：连接时在通道上保存客户端ID
 */
public class NettyAttrUtil {
    private static final AttributeKey<String> CLIENT_ID = AttributeKey.valueOf("clientId");

    public static void keepClientId(Channel channel, String clientId) {
        channel.attr(CLIENT_ID).set(clientId);
    }

    /** 通道上的客户端ID，未连接时为 null */
    public static String takeClientId(Channel channel) {
        return channel.attr(CLIENT_ID).get();
    }
}
