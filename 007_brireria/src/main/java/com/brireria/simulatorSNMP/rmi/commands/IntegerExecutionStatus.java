package com.brireria.simulatorSNMP.rmi.commands;

/**
 * Execution status with Integer value
 */
public class IntegerExecutionStatus extends ExecutionStatus {

	private static final long serialVersionUID = -3657412146725131022L;

	private Integer result;

	/**
	 * @param result the result of operation
	 */
	public IntegerExecutionStatus(Integer result) {
		this.result = result;
	}

	/**
	 * @return the result of operation
	 */
	public Integer getResult() {
		return result;
	}

	/**
	 * @param result the result of operation
	 */
	public void setResult(Integer result) {
		this.result = result;
	}
}
