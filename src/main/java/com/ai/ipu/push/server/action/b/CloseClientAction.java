/*
 * Closes the channel for the client id given in params when the server manager returns an entity
 * for it, and builds a message naming the id either way. In cluster mode it then passes the same
 * id to ServerRouteManager.unregisterRouteServer. An exception from that step is passed to
 * IpuUtility.error together with its message.
 */
package com.ai.ipu.push.server.action.b;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.push.server.action.IPushAction;
import com.ai.ipu.push.server.config.PushConfig;
import com.ai.ipu.push.server.mqtt.entity.IClientMappedEntity;
import com.ai.ipu.push.server.route.ServerRouteManager;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import io.netty.channel.Channel;

/**
 * 关闭客户端的任务
 */
public class CloseClientAction implements IPushAction {
    final transient ILogger log = IpuLoggerFactory.createLogger(this.getClass());

    @Override
    public IData doAction(IData params) {
        String clientId = params.getString("client_id");
        com.ai.ipu.push.server.mqtt.b.a mqttServerManager = com.ai.ipu.push.server.mqtt.b.b.getMqttServerManager();
        // The entity returned for clientId decides the branch: a non-null entity has its channel
        // closed, while null only records that nothing was disconnected.
        IClientMappedEntity clientMappedEntity = mqttServerManager.d(clientId);
        IData result = new DataMap();

        if (clientMappedEntity != null) {
            Channel channel = clientMappedEntity.getChannel();
            // close() on a Netty channel returns a future, and the success message is written
            // without waiting for it.
            channel.close();
            result.put("msg", "断开任务成功[" + clientId + "]");
        }
        else {
            result.put("msg", "[" + clientId + "]无断开连接");
        }

        // In cluster mode the route is unregistered even when no local connection was found. A
        // failure here stops the action with that message instead of the close result.
        try {
            if (PushConfig.isCluster()) {
                ServerRouteManager.unregisterRouteServer(clientId);
            }
        }
        catch (Exception e) {
            IpuUtility.error("判断是否集群模式异常:" + e.getMessage());
        }

        return result;
    }
}
