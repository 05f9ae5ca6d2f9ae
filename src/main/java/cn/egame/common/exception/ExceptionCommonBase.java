/*
 * Checked exception that carries an integer error code along with a message or a cause;
 * ServletHandler construction failures, for example, use code -9.
 */
package cn.egame.common.exception;

/**
 * @funtion: 带错误码的通用异常
 * 
 */
public class ExceptionCommonBase extends Exception {
	private static final long serialVersionUID = 3270125436405839457L;
	private final int code;

	public ExceptionCommonBase(int code, String message) {
		super(message);
		this.code = code;
	}

	public ExceptionCommonBase(int code, Throwable cause) {
		super(cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
