/*
 * Indexes each topic to a TopicClientEntity that maps client IDs to their QoS. The client's entity
 * holds the same TopicClientEntity objects, which the base cleanup unwraps to topic names. Pushes
 * resolve a client ID to its current channel through e, so a reconnect is picked up without
 * changing the topic index.
 */
package com.ai.ipu.push.server.mqtt.b;

import com.ai.ipu.push.server.mqtt.entity.IClientMappedEntity;
import com.ai.ipu.push.server.mqtt.entity.stable.TopicClientEntity;
import com.ai.ipu.push.server.util.NettyAttrUtil;

import io.netty.channel.Channel;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * stable 管理器：主题对应客户端ID，推送时再取客户端当前的通道
 */
public class c extends a {
    private final ConcurrentMap<String, TopicClientEntity> topicClientEntitys = new ConcurrentHashMap<String, TopicClientEntity>();

    public ConcurrentMap<String, TopicClientEntity> getTopicClientEntitys() {
        return topicClientEntitys;
    }

    /** 主题实体，无人订阅时为 null */
    public TopicClientEntity f(String topic) {
        return topicClientEntitys.get(topic);
    }

    /** 客户端当前的通道，未连接时为 null */
    public Channel e(String clientId) {
        IClientMappedEntity clientMappedEntity = d(clientId);
        return clientMappedEntity == null ? null : clientMappedEntity.getChannel();
    }

    @Override
    public void a(Channel channel, String topic, MqttQoS qos) {
        String clientId = NettyAttrUtil.takeClientId(channel);
        TopicClientEntity topicClientEntity = new TopicClientEntity(topic);
        // putIfAbsent makes two concurrent first subscribers share one entity.
        TopicClientEntity existing = topicClientEntitys.putIfAbsent(topic, topicClientEntity);
        if (existing != null) {
            topicClientEntity = existing;
        }
        // Re-subscribing overwrites the QoS. For example, a at 1 and b at 2 on t gives t {a=1,
        // b=2}.
        topicClientEntity.getQosMap().put(clientId, qos);
        d(clientId).getTopics().add(topicClientEntity);
    }

    @Override
    public void a(Channel channel, String topic) {
        String clientId = NettyAttrUtil.takeClientId(channel);
        TopicClientEntity topicClientEntity = f(topic);
        if (topicClientEntity == null) {
            return;
        }
        topicClientEntity.getQosMap().remove(clientId);
        d(clientId).getTopics().remove(topicClientEntity);
        // getClientIds is a view of the QoS map, so it is empty once the last client is removed.
        if (topicClientEntity.getClientIds().isEmpty()) {
            topicClientEntitys.remove(topic, topicClientEntity);
        }
    }
}
