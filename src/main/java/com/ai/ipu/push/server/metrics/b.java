/*
 * Tracks open client channels in a Netty channel group, which removes each channel by itself once
 * it closes, so the count stays current.
 */
package com.ai.ipu.push.server.metrics;

import io.netty.channel.Channel;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.util.concurrent.GlobalEventExecutor;

/**
 * 连接统计：打开的客户端通道，关闭后自动移出
 */
public class b {
    private static final ChannelGroup channels = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

    /** 记录新打开的客户端通道 */
    public static void a(Channel channel) {
        channels.add(channel);
    }

    /** 打开的客户端通道数 */
    public static int l() {
        // Counts only channels still open at call time.
        return channels.size();
    }
}
