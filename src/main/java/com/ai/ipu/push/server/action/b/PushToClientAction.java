/*
 * Publishes the msg parameter to a single client identified by client_id, directly on the calling
 * thread rather than through the thread pool. The client id itself is used as the topic name and
 * QoS is AT_MOST_ONCE. A failure message naming the id is returned when the server manager has no
 * entity for it.
 */
package com.ai.ipu.push.server.action.b;

import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.push.server.action.IPushAction;
import com.ai.ipu.push.server.mqtt.entity.IClientMappedEntity;
import com.ai.ipu.push.server.util.IpUtil;
import com.ai.ipu.push.server.util.NettyMqttUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import io.netty.channel.Channel;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttQoS;

/**
 * 给指定人推送消息的任务
 */
public class PushToClientAction implements IPushAction {

    @Override
    public IData doAction(IData params) {
        IData result = new DataMap();
        String content = params.getString("msg");
        String clientId = params.getString("client_id");

        com.ai.ipu.push.server.mqtt.b.a mqttServerManager = com.ai.ipu.push.server.mqtt.b.b.getMqttServerManager();
        IClientMappedEntity clientMappedEntity = mqttServerManager.d(clientId);

        if (clientMappedEntity != null) {
            Channel channel = clientMappedEntity.getChannel();
            // The message id is the value IpUtil.getRemotePort returns for the client's channel.
            int messageId = IpUtil.getRemotePort(channel);
            MqttPublishMessage publishMessage = NettyMqttUtil.createMqttPublishMessage(clientId, messageId, content,
                    MqttQoS.AT_MOST_ONCE);

            try {
                NettyMqttUtil.publishMessage(channel, publishMessage);
            }
            catch (Exception e) {
                IpuUtility.error("推送消息给指定人的任务失败:" + e.getMessage());
            }
            // Success is reported once the message is handed to the channel. If publishing threw
            // above, the action stops there with the failure message instead.
            result.put("msg", "推送消息给指定人的任务成功");
            return result;
        }

        // Reached only when no entity was returned for clientId. For example, client_id "x"
        // produces a message ending in "[x]客户端不存在".
        result.put("msg", "推送消息给指定人的任务失败:[" + clientId + "]客户端不存在");
        return result;
    }
}
