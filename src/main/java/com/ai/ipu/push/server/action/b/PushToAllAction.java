/*
 * Broadcasts one message, read from the msg parameter, to every client entity known to the server
 * manager. Each client gets its own Runnable, which is handed to PushActionManager's thread pool.
 * doAction therefore returns the success message without waiting for any publish, and failures for
 * a single client are only logged inside its task.
 */
package com.ai.ipu.push.server.action.b;

import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.push.server.action.IPushAction;
import com.ai.ipu.push.server.action.PushActionManager;
import com.ai.ipu.push.server.mqtt.entity.IClientMappedEntity;
import com.ai.ipu.push.server.util.IpUtil;
import com.ai.ipu.push.server.util.NettyMqttUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import io.netty.channel.Channel;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.util.concurrent.ConcurrentMap;

/**
 * 对所有人发送的任务
 */
public class PushToAllAction implements IPushAction {

    @Override
    public IData doAction(IData params) {
        final String content = params.getString("msg");
        com.ai.ipu.push.server.mqtt.b.a mqttServerManager = com.ai.ipu.push.server.mqtt.b.b.getMqttServerManager();
        ConcurrentMap<String, IClientMappedEntity> clientMappedEntitys = mqttServerManager.getClientMappedEntitys();

        try {
            for (final IClientMappedEntity clientMappedEntity : clientMappedEntitys.values()) {
                Runnable command = new Runnable() {
                    @Override
                    public void run() {
                        Channel channel = clientMappedEntity.getChannel();
                        // The message id is whatever IpUtil.getRemotePort returns for this
                        // channel; no counter is kept.
                        int messageId = IpUtil.getRemotePort(channel);
                        // Every client receives the message on the fixed topic "all" with QoS
                        // AT_MOST_ONCE, whatever it has subscribed to.
                        MqttPublishMessage publishMessage = NettyMqttUtil.createMqttPublishMessage("all", messageId,
                                content, MqttQoS.AT_MOST_ONCE);
                        try {
                            NettyMqttUtil.publishMessage(channel, publishMessage);
                        }
                        catch (Exception ex) {
                            IpuUtility.error("推送消息异常" + ex.getMessage());
                        }
                    }
                };
                PushActionManager.executeActionByThreadPool(command);
            }
        }
        catch (Exception ex) {
            IpuUtility.error("推送消息异常" + ex.getMessage());
        }
        IData result = new DataMap();
        result.put("msg", "推送消息给所有人的任务成功");
        return result;
    }
}
