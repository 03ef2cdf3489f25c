/*
 * Builds push tasks by reflection from a short name and runs push work on one shared thread pool
 * that all callers of this class use.
 */
package com.ai.ipu.push.server.action;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务管理：按名字取得任务，并以共享线程池执行推送
 */
public class PushActionManager {
    /**
     * A cached pool reuses idle threads and starts a new one whenever none is free, so it has no
     * upper limit on threads.
     */
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();

    public static void executeActionByThreadPool(Runnable command) {
        threadPool.execute(command);
    }

    /** 名字为任务类名去掉 Action，例如 Status；未知的名字返回 null */
    public static IPushAction getAction(String name) {
        try {
            // For example, Status resolves to the StatusAction class in the b subpackage under
            // this package; a missing class or a failed instantiation both end in the null below.
            return (IPushAction) Class.forName(IPushAction.class.getPackage().getName() + ".b." + name + "Action")
                    .newInstance();
        }
        catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
