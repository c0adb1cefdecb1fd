package com.brireria.simulatorSNMP.rmi.commands;

/**
 * Execution status with boolean value
 *
 */
public class BooleanExecutionStatus extends ExecutionStatus {
    /**
     * All three status classes share this serialVersionUID; each class is serialized separately,
     * so changing one breaks only peers holding the old form.
     */
    private static final long serialVersionUID = -3657412146725131022L;

    private Boolean result;

    /**
     * @param result the result of operation
     */
    public BooleanExecutionStatus(Boolean result) {
        this.result = result;
    }

    /**
     * @param errorCode the error code
     */
    public BooleanExecutionStatus(int errorCode) {
        // The error-code form leaves result null, so callers must check the error code before
        // reading getResult.
        super(errorCode);
    }


    /**
     * @return the result of operation
     */
    public Boolean getResult() {
        return result;
    }

    /**
     * @param result the result of operation
     */
    public void setResult(Boolean result) {
        this.result = result;
    }

}
