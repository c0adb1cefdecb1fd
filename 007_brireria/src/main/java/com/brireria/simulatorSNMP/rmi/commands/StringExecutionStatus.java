package com.brireria.simulatorSNMP.rmi.commands;

/**
 * Execution status with String value
 */
public class StringExecutionStatus extends ExecutionStatus {

	private static final long serialVersionUID = -3657412146725131022L;

	private String result;

	/**
	 * @param result the result of operation
	 */
	public StringExecutionStatus(String result) {
		this.result = result;
	}

	/**
	 * @param errorCode the error code
	 */
	public StringExecutionStatus(int errorCode) {
		super(errorCode);
	}

	/**
	 * @return the result of operation
	 */
	public String getResult() {
		return result;
	}

	/**
	 * @param result the result of operation
	 */
	public void setResult(String result) {
		this.result = result;
	}
}
