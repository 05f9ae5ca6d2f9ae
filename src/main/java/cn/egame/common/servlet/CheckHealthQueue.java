/*
 * Keeps the latest health-check result for each check name in one shared map, which the background
 * task writes and the servlet reads.
 */
package cn.egame.common.servlet;

import cn.egame.common.operation.ResultHealth;

import java.util.HashMap;

/**
 * <p>
 * 执行检查的返回结果集合
 * </p>
 *
 */

public class CheckHealthQueue extends HashMap<String, ResultHealth> {
    private static final long serialVersionUID = -8505358496299687459L;

    private CheckHealthQueue() {
    };

    public static CheckHealthQueue queue = new CheckHealthQueue();

    public static CheckHealthQueue getInstance() {
        return queue;
    }

}
