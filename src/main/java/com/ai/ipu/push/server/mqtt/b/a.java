/*
 * Keeps one entity per connected client ID and handles connect and close; subclasses implement
 * subscribe and unsubscribe over their own topic index. c(channel) unsubscribes each of the
 * client's topics through the subclass, so the topic index and the client entity are emptied
 * together.
 */
package com.ai.ipu.push.server.mqtt.b;

import com.ai.ipu.push.server.mqtt.entity.ClientMappedEntity;
import com.ai.ipu.push.server.mqtt.entity.IClientMappedEntity;
import com.ai.ipu.push.server.mqtt.entity.stable.TopicClientEntity;
import com.ai.ipu.push.server.util.NettyAttrUtil;

import io.netty.channel.Channel;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * MQTT 服务管理器：按客户端ID管理已连接的客户端及其订阅
 */
public abstract class a {
    private final ConcurrentMap<String, IClientMappedEntity> clientMappedEntitys = new ConcurrentHashMap<String, IClientMappedEntity>();

    public ConcurrentMap<String, IClientMappedEntity> getClientMappedEntitys() {
        return clientMappedEntitys;
    }

    /** 客户端实体，未连接时为 null */
    public IClientMappedEntity d(String clientId) {
        return clientMappedEntitys.get(clientId);
    }

    /** 通道所属的客户端订阅主题 */
    public abstract void a(Channel channel, String topic, MqttQoS qos);

    /** 通道所属的客户端取消订阅主题 */
    public abstract void a(Channel channel, String topic);

    /** 客户端连接：同一客户端ID的旧连接先注销并断开 */
    public void b(Channel channel, String clientId) {
        IClientMappedEntity old = d(clientId);
        if (old != null) {
            // Unregistering before closing means the old channel's later close event finds the map
            // pointing at the new entity and does nothing. Example: client a is on ch1, subscribed
            // to t, and reconnects on ch2. Topic t is dropped, ch1 is closed, and ch2 is stored
            // with no topics.
            c(old.getChannel());
            old.getChannel().close();
        }
        NettyAttrUtil.keepClientId(channel, clientId);
        clientMappedEntitys.put(clientId, new ClientMappedEntity(channel));
    }

    /** 通道关闭：若仍是该客户端当前的通道，则注销客户端及其订阅 */
    public void c(Channel channel) {
        String clientId = NettyAttrUtil.takeClientId(channel);
        IClientMappedEntity clientMappedEntity = clientId == null ? null : d(clientId);
        if (clientMappedEntity == null || clientMappedEntity.getChannel() != channel) {
            return;
        }
        // A snapshot is needed because the unsubscribe call removes items from this same set.
        for (Object topic : clientMappedEntity.getTopics().toArray()) {
            a(channel, topic instanceof TopicClientEntity ? ((TopicClientEntity) topic).getTopic() : (String) topic);
        }
        // Removes the entry only if it is still this entity, so a newer connection stored in the
        // meantime stays.
        clientMappedEntitys.remove(clientId, clientMappedEntity);
    }
}
