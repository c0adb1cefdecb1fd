/*
 * Names three ways of handling network interfaces: no creation, create and delete, and create
 * only. Each constant carries an int code equal to one of the public int constants.
 * createInterfaceCreationMode maps an int back to a constant, and getMode returns the code.
 */
package com.brireria.simulatorSNMP.tools.inetManager;

public enum InterfaceCreationMode {

    //no creation, no deletion
    NoCreation(0),
    //create and delete
    CreateDelete(1),
    //create only, do not remove created
    CreateOnly(2);
    //no create
    public static final int NO_CREATION = 0;
    //create and delete
    public static final int CREATE_DELETE = 1;
    //create only
    public static final int CREATE_ONLY = 2;
    //mode
    private int mode;

    /**
     * Stores the code, so getMode on createInterfaceCreationMode(n) returns n for n from 0 to 2.
     */
    private InterfaceCreationMode(int mode) {
        this.mode = mode;
    }

    /**
     * Unknown codes, such as 7 or -1, fall back to CreateDelete rather than throwing.
     */
    public static InterfaceCreationMode createInterfaceCreationMode(int mode) {
        InterfaceCreationMode result;
        switch (mode) {
            case NO_CREATION:
                result = InterfaceCreationMode.NoCreation;
                break;
            case CREATE_DELETE:
                result = InterfaceCreationMode.CreateDelete;
                break;
            case CREATE_ONLY:
                result = InterfaceCreationMode.CreateOnly;
                break;
            default:
                result = InterfaceCreationMode.CreateDelete;
                break;
        }
        return result;
    }

    public int getMode() {
        return this.mode;
    }
}
