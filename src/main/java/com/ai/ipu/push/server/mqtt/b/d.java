/*
 * Indexes each topic to the set of channels subscribed to it. The client's entity keeps the topic
 * names and a topic-to-QoS map. Pushing to a topic reads the channels directly, and each client's
 * QoS for that topic comes from its own entity.
 */
package com.ai.ipu.push.server.mqtt.b;

import com.ai.ipu.push.server.mqtt.entity.IClientMappedEntity;
import com.ai.ipu.push.server.mqtt.entity.standard.TopicChannelEntity;
import com.ai.ipu.push.server.util.NettyAttrUtil;

import io.netty.channel.Channel;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * standard 管理器：主题直接对应订阅的通道，QoS 记在客户端实体上
 */
public class d extends a {
    private final ConcurrentMap<String, TopicChannelEntity> topicChannelEntitys = new ConcurrentHashMap<String, TopicChannelEntity>();

    public ConcurrentMap<String, TopicChannelEntity> getTopicChannelEntitys() {
        return topicChannelEntitys;
    }

    /** 主题实体，无人订阅时为 null */
    public TopicChannelEntity g(String topic) {
        return topicChannelEntitys.get(topic);
    }

    @Override
    public void a(Channel channel, String topic, MqttQoS qos) {
        // A fresh entity is built on every call but kept only if the topic had none; otherwise
        // putIfAbsent returns the existing one.
        TopicChannelEntity topicChannelEntity = new TopicChannelEntity();
        TopicChannelEntity existing = topicChannelEntitys.putIfAbsent(topic, topicChannelEntity);
        if (existing != null) {
            topicChannelEntity = existing;
        }
        topicChannelEntity.getChannels().add(channel);
        IClientMappedEntity clientMappedEntity = d(NettyAttrUtil.takeClientId(channel));
        clientMappedEntity.getTopics().add(topic);
        // Re-subscribing replaces the QoS; the channel set ignores the duplicate channel.
        clientMappedEntity.getQosMap().put(topic, qos);
    }

    @Override
    public void a(Channel channel, String topic) {
        TopicChannelEntity topicChannelEntity = g(topic);
        if (topicChannelEntity == null) {
            return;
        }
        topicChannelEntity.getChannels().remove(channel);
        IClientMappedEntity clientMappedEntity = d(NettyAttrUtil.takeClientId(channel));
        clientMappedEntity.getTopics().remove(topic);
        clientMappedEntity.getQosMap().remove(topic);
        if (topicChannelEntity.getChannels().isEmpty()) {
            // The entity is removed only while it is still mapped to this topic.
            topicChannelEntitys.remove(topic, topicChannelEntity);
        }
    }
}
