package com.brireria.simulatorSNMP.rmi.commands;

import java.util.List;

/**
 * Execution status with List<lt;String> value
 */
public class StringListExecutionStatus extends ExecutionStatus {

	private static final long serialVersionUID = -3657412146725131022L;

	private List<String> result;

	/**
	 * @param result the result of operation
	 */
	public StringListExecutionStatus(List<String> result) {
		this.result = result;
	}

	/**
	 * @param errorCode the error code
	 */
	public StringListExecutionStatus(int errorCode) {
		super(errorCode);
	}

	/**
	 * @return the result of operation
	 */
	public List<String> getResult() {
		return result;
	}

	/**
	 * @param result the result of operation
	 */
	public void setResult(List<String> result) {
		this.result = result;
	}
}
