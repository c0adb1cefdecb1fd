package com.brireria.simulatorSNMPAgent.model.randomizer.type.integer;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.dao.IOidDataDao;
import com.brireria.simulatorSNMPAgent.model.IOIDModel;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Variable;

/**
 * Computes an Integer32 from other values of the same device. The first argument is the operator
 * (+, -, * or /), the others are OIDs of the same type file or numbers, applied left to right:
 * int.opr(+,.1.3.6.1.2.1.2.2.1.10.1,.1.3.6.1.2.1.2.2.1.16.1) sums two counters. An OID that is not
 * loaded counts as 0; a division by 0 keeps the current value.
 */
public class IntValueOpr implements IValueRandomizer {

	private final char operator;
	private final String[] operands;
	private final IOidDataDao storage;

	public IntValueOpr(String[] args, IOidDataDao storage) throws VRArgsException {
		if (args.length < 2 || args[0].trim().length() != 1 || "+-*/".indexOf(args[0].trim().charAt(0)) < 0) {
			throw new VRArgsException("Expected an operator (+, -, *, /) and operands");
		}
		this.operator = args[0].trim().charAt(0);
		this.operands = new String[args.length - 1];
		for (int i = 1; i < args.length; i++) {
			operands[i - 1] = args[i].trim();
			if (operands[i - 1].contains(".") && !operands[i - 1].startsWith(".")) {
				operands[i - 1] = "." + operands[i - 1];
			}
			if (!operands[i - 1].contains(".")) {
				try {
					Long.parseLong(operands[i - 1]);
				} catch (NumberFormatException exp) {
					throw new VRArgsException(exp.getMessage(), exp);
				}
			}
		}
		this.storage = storage;
	}

	@Override
	public Variable nextValue(Variable value) {
		long result = operand(operands[0]);
		for (int i = 1; i < operands.length; i++) {
			long v = operand(operands[i]);
			switch (operator) {
			case '+':
				result += v;
				break;
			case '-':
				result -= v;
				break;
			case '*':
				result *= v;
				break;
			default:
				if (v == 0) {
					return value;
				}
				result /= v;
				break;
			}
		}
		return new Integer32((int) result);
	}

	private long operand(String operand) {
		if (!operand.contains(".")) {
			return Long.parseLong(operand);
		}
		if (storage.dataCount() == 0) {
			return 0;
		}
		IOIDModel model = storage.getSingle(storage.searchIdx(operand));
		if (model == null || !model.getOid().equals(operand)) {
			return 0;
		}
		return model.getVariableValue(false).toLong();
	}
}
