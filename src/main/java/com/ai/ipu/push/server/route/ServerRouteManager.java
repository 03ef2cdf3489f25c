/*
 * Maps each client ID to the address of the server holding its connection, kept in this process's
 * memory.
 */
package com.ai.ipu.push.server.route;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 集群路由：记录每个客户端连接在哪台服务器上，保存在本服务的内存中
 */
public class ServerRouteManager {
    private static final ConcurrentMap<String, String> routes = new ConcurrentHashMap<String, String>();

    public static void registerRouteServer(String clientId, String server) {
        // A reconnect overwrites the earlier route.
        routes.put(clientId, server);
    }

    public static void unregisterRouteServer(String clientId) {
        routes.remove(clientId);
    }

    /** 客户端所在的服务器，无路由时为 null */
    public static String getRouteServer(String clientId) {
        return routes.get(clientId);
    }
}
