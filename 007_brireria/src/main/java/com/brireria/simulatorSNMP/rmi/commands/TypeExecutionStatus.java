package com.brireria.simulatorSNMP.rmi.commands;

import com.brireria.simulatorSNMP.rmi.dto.TypeDTO;

/**
 * Execution status with TypeDTO value
 */
public class TypeExecutionStatus extends ExecutionStatus {

	private static final long serialVersionUID = -3657412146725131022L;
	
	private TypeDTO result;
	
	/**
	 * The no-argument form sets neither result nor error code, leaving both at whatever
	 * ExecutionStatus and null give.
	 */
	public TypeExecutionStatus() {
	
	}
		
	/**
	 *
	 * @param result the result of operation
	 */
	public TypeExecutionStatus(TypeDTO result) {
		this.result = result;
	}
	
	/**
	 *
	 * @param errorCode the error code
	 */
	public TypeExecutionStatus(int errorCode) {
		// With an error code, result stays null; a null result alone does not tell failure from an
		// empty answer.
		super(errorCode);

	}
	
	/**
	 *
	 * @return the result of operation
	 */
	public TypeDTO getResult() {
		return result;
	}

	/**
	 *
	 * @param result the result of operation
	 */
	public void setResult(TypeDTO result) {
		this.result = result;
	}


}
