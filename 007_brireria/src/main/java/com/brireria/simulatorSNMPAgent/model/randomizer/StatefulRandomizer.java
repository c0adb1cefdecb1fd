package com.brireria.simulatorSNMPAgent.model.randomizer;

import org.snmp4j.smi.Variable;

/**
 * Class has state of variable and has ability to compute next value
 * 
 */
public interface StatefulRandomizer {

  /**
   * Set value for going to calculate next operation based on this value.
   * @param var the current value
   */
  void setValue(Variable var);

}
