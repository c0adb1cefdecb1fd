package com.brireria.simulatorSNMP.rmi.commands;

import com.brireria.simulatorSNMP.rmi.dto.TypeDTO;

import java.util.List;

/**
 * Execution status with a list of TypeDTO values
 */
public class TypeListExecutionStatus extends ExecutionStatus {
	
	private static final long serialVersionUID = -3657412146725131022L;
	
	private List<TypeDTO> result;
	
	/**
	 *
	 * @param result the result of operation
	 */
	public TypeListExecutionStatus(List<TypeDTO> result) {
		// The list is stored as given, so later changes to it by the caller show in this status.
		this.result = result;
	}
	
	/**
	 *
	 * @param errorCode the error code
	 */
	public TypeListExecutionStatus(int errorCode) {
		// Result stays null here, not an empty list; callers should test the error code, not list
		// size.
		super(errorCode);
		
	}
	
	/**
	 *
	 * @return the result of operation
	 */
	public List<TypeDTO> getResult() {
		return result;
	}
	
	/**
	 *
	 * @param result the result of operation
	 */
	public void setResult(List<TypeDTO> result) {
		this.result = result;
	}
	
	
}
