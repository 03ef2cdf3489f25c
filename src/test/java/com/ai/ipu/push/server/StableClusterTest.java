/*
 * Runs the shared cases against manager c with cluster routing on, plus a check that closing a
 * client removes its route.
 */
package com.ai.ipu.push.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.push.server.route.ServerRouteManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 集群模式下 stable 管理器上的推送服务测试
 */
public class StableClusterTest extends PushTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        start("stable", "true");
        // Confirms that the stable property selected manager c.
        assertTrue(com.ai.ipu.push.server.mqtt.b.b.getMqttServerManager() instanceof com.ai.ipu.push.server.mqtt.b.c);
    }

    @Test
    public void closeClientDropsItsConnectionAndRoute() throws Exception {
        Client a = new Client("a");
        // With cluster on, CONNECT registers the route.
        assertNotNull(ServerRouteManager.getRouteServer("a"));
        expect("CloseClient?client_id=a", "断开任务成功[a]");
        assertEquals("lost", a.next());
        // Closing the client through the task removes its route as well as its connection.
        assertNull(ServerRouteManager.getRouteServer("a"));
        // A second close finds no connection to drop.
        expect("CloseClient?client_id=a", "[a]无断开连接");
    }
}
