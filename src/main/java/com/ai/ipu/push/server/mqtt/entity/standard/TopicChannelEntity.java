/*
 * Channels subscribed to one topic under manager d; a channel appears once however often it
 * subscribes.
 */
package com.ai.ipu.push.server.mqtt.entity.standard;

import io.netty.channel.Channel;
import io.netty.util.internal.ConcurrentSet;

/**
 * 主题实体（standard）：订阅该主题的通道
 */
public class TopicChannelEntity {
    private final ConcurrentSet<Channel> channels = new ConcurrentSet<Channel>();

    public ConcurrentSet<Channel> getChannels() {
        return channels;
    }
}
