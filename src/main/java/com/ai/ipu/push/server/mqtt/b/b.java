/*
 * Chooses the manager once, at class load: stable gives c, and any other value, or none, gives d.
 */
package com.ai.ipu.push.server.mqtt.b;

import com.ai.ipu.push.server.config.PushConfig;

/**
 * MQTT 服务管理器工厂：进程内唯一，种类由 push.mqtt.manager 指定（standard 或 stable）
 */
public class b {
    private static final a mqttServerManager = "stable".equals(PushConfig.get("push.mqtt.manager")) ? new c() : new d();

    public static a getMqttServerManager() {
        return mqttServerManager;
    }
}
