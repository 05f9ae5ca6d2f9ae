/*
 * Contract for one health check: a name, and a method that produces its ResultHealth.
 */
package cn.egame.common.operation;

/**
 * @funtion: 健康检查项,由web应用在health.xml中配置
 * 
 */
public interface ICheckHealth {
	String getName();

	ResultHealth checkHealth();
}
