/*
 * Health check that reports code 1 when a TCP connection to host:port opens within 3000 ms, and
 * code 0 with the exception message when connecting throws an IOException.
 */
package example;

import cn.egame.common.operation.ICheckHealth;
import cn.egame.common.operation.ResultHealth;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * @funtion: TCP端口检查, health.xml的param为 host:port; 能连上时code 1, 否则 0
 * 
 */
public class PortCheck implements ICheckHealth {
	private String host;
	private int port;

	public PortCheck(String host, String port) {
		this.host = host;
		// A non-numeric port throws NumberFormatException here, at construction.
		this.port = Integer.parseInt(port);
	}

	public String getName() {
		return host + ":" + port;
	}

	public ResultHealth checkHealth() {
		// Try-with-resources closes the socket after the probe, whether it succeeds or fails.
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), 3000);
			return new ResultHealth(getName(), 1, "open");
		} catch (IOException e) {
			return new ResultHealth(getName(), 0, e.getMessage());
		}
	}
}
