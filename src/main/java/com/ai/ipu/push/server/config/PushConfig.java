/*
 * Reads settings from push.properties on the classpath once, when the class loads, and answers
 * lookups with system properties taking priority.
 */
package com.ai.ipu.push.server.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 推送配置：读取 push.properties，同名的 -D 系统属性优先
 */
public class PushConfig {
    private static final Properties properties = new Properties();

    static {
        try (InputStream in = PushConfig.class.getResourceAsStream("/push.properties")) {
            properties.load(in);
        }
        catch (IOException e) {
            // Class loading fails, so every later use of this class fails too.
            throw new ExceptionInInitializerError(e);
        }
    }

    public static String get(String key) {
        // The file value is only the default, so the result is null when neither source sets the
        // key.
        return System.getProperty(key, properties.getProperty(key));
    }

    public static boolean isCluster() {
        // Any value other than true (case ignored) gives false, including a missing key.
        return Boolean.parseBoolean(get("push.cluster"));
    }
}
