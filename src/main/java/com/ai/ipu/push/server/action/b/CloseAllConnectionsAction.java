/*
 * Closes the channel of every client entity held by the server manager and returns a fixed success
 * message. The manager is fetched on each call, so the action keeps no state of its own.
 */
package com.ai.ipu.push.server.action.b;

import com.ai.ipu.push.server.action.IPushAction;
import com.ai.ipu.push.server.mqtt.entity.IClientMappedEntity;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import io.netty.channel.Channel;

import java.util.concurrent.ConcurrentMap;

/**
 * 关闭所有连接的任务
 */
public class CloseAllConnectionsAction implements IPushAction {

    @Override
    public IData doAction(IData params) {
        com.ai.ipu.push.server.mqtt.b.a mqttServerManager = com.ai.ipu.push.server.mqtt.b.b.getMqttServerManager();

        ConcurrentMap<String, IClientMappedEntity> clientMappedEntityMap = mqttServerManager.getClientMappedEntitys();

        // Close is issued channel by channel, and the loop does not wait for any close to finish.
        // The entities are not removed from the map here.
        for (IClientMappedEntity clientMappedEntity : clientMappedEntityMap.values()) {
            Channel channel = clientMappedEntity.getChannel();
            channel.close();
        }

        IData result = new DataMap();
        result.put("msg", "断开所有连接的任务成功");
        return result;
    }
}
