/*
 * Runs the health checks on one background thread in an endless loop. Each round sleeps 60 seconds
 * and then runs every check in turn. It stores each result in the shared CheckHealthQueue under
 * the check's name, replacing the previous result.
 */
package cn.egame.common.servlet;

import cn.egame.common.operation.ICheckHealth;
import cn.egame.common.operation.ResultHealth;

import java.util.ArrayList;
import java.util.List;

/**
 * @funtion: 每隔60秒执行一次各健康检查项,并将结果存入CheckHealthQueue
 * 
 */
public class CheckHealthTask implements Runnable {
    static CheckHealthTask instance = null;

    static byte[] SyncRoot = new byte[] {};

    private Thread thread = null;

    private List<ICheckHealth> checks = new ArrayList<ICheckHealth>();
    CheckHealthQueue queue = CheckHealthQueue.getInstance();

    /**
     * Later calls return the existing instance and ignore their list argument.
     */
    public static CheckHealthTask getInstance(List<ICheckHealth> list) {
	if (CheckHealthTask.instance == null) {
	    synchronized (CheckHealthTask.SyncRoot) {

		CheckHealthTask.instance = new CheckHealthTask(list);

	    }
	}
	return CheckHealthTask.instance;
    }

    private CheckHealthTask(List<ICheckHealth> list) {
	this.thread = new Thread(this);
	// The list is held by reference, so entries added to the caller's list later are also run.
	this.checks = list;
	this.thread.start();
    }

    private void doHandle(List<ICheckHealth> checks) {
	try {
	    // Sleeping comes first, so the first results appear about a minute after start. An
	    // interrupt only shortens the wait.
	    Thread.sleep(60 * 1000L);
	} catch (InterruptedException e1) {
	}
	for (ICheckHealth check : checks) {
	    ResultHealth health;
	    try {
		health = check.checkHealth();
	    } catch (RuntimeException e) {
		// 检查项出错时记为失败, 线程继续下一项
		health = new ResultHealth(check.getName(), 0, e.toString());
	    }
	    // A null result keeps the previous entry for that name.
	    if (health != null) {
		queue.put(check.getName(), health);
	    }
	}
    }

    @Override
    public void run() {
	while (true) {
	    this.doHandle(checks);
	}

    }

}
