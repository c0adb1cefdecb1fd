/*
 * Parses one record line of the form "<oid> = <TYPE>: <value>" into an OID, an SMI type code, a
 * type description and an SNMP4J Variable, choosing a parser from a shared chain by the
 * upper-cased type. A parse failure sets the error flag and leaves the constructor as an
 * OIDBindingException. A second constructor copies a parsed model, so a line parsed once can be
 * reused with another randomizer. With a randomizer set, asking for the next value replaces the
 * stored value, so successive values build on each other.
 */
package com.brireria.simulatorSNMPAgent.model;

import com.brireria.simulatorSNMP.exceptions.OIDBindingException;
import com.brireria.simulatorSNMPAgent.controller.MainController;
import com.brireria.simulatorSNMPAgent.model.parser.VariableParser;
import com.brireria.simulatorSNMPAgent.model.parser.VariableParserChain;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;

import org.apache.commons.cli.ParseException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.snmp4j.smi.Variable;

/**
 * Represents oid model parsed from a records line.
 * 
 */
public class OIDModel implements IOIDModel {
	/** Logger */
	private static Logger logger = LogManager.getLogger(OIDModel.class);
	/** Oid */
	private String oid = null;
	/** Variable type */
	private int variableType;
	/** type description */
	private String parsedType;
	/** Variable object */
	private Variable variableValue;
	/** Next oid in queue */
	private IOIDModel nextOid;
	/** flag that prevents to use template */
	private boolean error = false;
	/** value modifier */
	private IValueRandomizer valRand = null;
	/** Pattern for start of the variable type */
	private static final String VARIABLE_TYPE_START_PATTERN = " =";
	/** Pattern for end of the variable type */
	private static final String VARIABLE_TYPE_STOP_PATTERN = ": ";
	/** Pattern for end of the oid */
	private static final String OID_STOP_PATTERN = " =";
	/** Pattern for start of the variable value */
	private static final String VARIABLE_VALUE_START_PATTERN = ": ";
	/**
	 * Static, so one parser chain serves every model.
	 */
	private static final VariableParserChain PARSER_CHAIN = new VariableParserChain();

	/**
	 * Constructor.
	 * 
	 * @param stringLine
	 *            Line with model information
	 * @throws OIDBindingException
	 */
	public OIDModel(String stringLine, IValueRandomizer rand) throws OIDBindingException {
		try {
			if (rand != null) {
				this.valRand = rand;
			}
			// For ".1.3.6 = INTEGER: 5" the OID is ".1.3.6", the type "INTEGER" and the value "5".
			this.oid = getOIDFromLine(stringLine);
			prepareVariable(stringLine);
		} catch (OIDBindingException e) {
			error = true;
			throw e;
		} catch (Exception ex) {
			error = true;
			throw new OIDBindingException("Item parsing exception: " + ex.getMessage(), ex);
		}
	}

	public OIDModel(IOIDModel oidModel, IValueRandomizer randomizer) {
		if (randomizer != null) {
			this.valRand = randomizer;
		}
		this.oid = oidModel.getOid();
		this.variableType = oidModel.getVariableType();
		// Reads with next false so copying does not advance the source's randomizer; the error
		// flag and next-OID link are not copied.
		this.variableValue = oidModel.getVariableValue(false);
		this.parsedType = oidModel.getParsedType();
	}

	private void prepareVariable(String stringLine) throws OIDBindingException, ParseException {
		// Set first so a failure before the parser supplies its type leaves -1.
		this.variableType = -1;
		String type = getVariableTypeFromLine(stringLine).trim().toUpperCase();

		String value = getVariableValueFromLine(stringLine);
		try {
			VariableParser parser = PARSER_CHAIN.getParserForType(type);
			this.variableType = parser.getSmiType();
			parsedType = parser.getParsedType();
			this.variableValue = parser.parseValue(value);
		} catch (NumberFormatException e) {
			throw new OIDBindingException("Wrong number value format!", MainController.INVALID_NUMBER_FORMAT, e);
		}
	}

	/**
	 * Gets oid from line
	 *
	 * @param stringLine
	 *            Line with model
	 * @return Oid
	 * @throws OIDBindingException
	 */
	private String getOIDFromLine(String stringLine) throws OIDBindingException {
		String returnValue = null;
		try {
			int start = 0;
			int stop = stringLine.indexOf(OID_STOP_PATTERN);
			// Takes the text before the first " ="; without it indexOf gives -1, substring throws,
			// and the line is rejected as oid.not.found.
			returnValue = stringLine.substring(start, stop);
		} catch (StringIndexOutOfBoundsException ex) {
			returnValue = "";
			error = true;
			throw new OIDBindingException("Oid not found!", MainController.OID_NOT_FOUND, ex);
		}
		return returnValue.trim();
	}

	/**
	 * Gets variable type from line
	 *
	 * @param stringLine
	 *            Line with model
	 * @return Variable type
	 * @throws OIDBindingException
	 */
	private String getVariableTypeFromLine(String stringLine) throws OIDBindingException {
		String returnValue = null;
		try {
			int start = stringLine.indexOf(VARIABLE_TYPE_START_PATTERN);
			// The type ends at the first colon, not at ": "; a missing colon, or one before " =",
			// makes substring throw and rejects the line as type.not.found.
			int stop = stringLine.indexOf(VARIABLE_TYPE_STOP_PATTERN.trim());
			returnValue = stringLine.substring(start + VARIABLE_TYPE_START_PATTERN.length(), stop);
			returnValue = returnValue.trim();
		} catch (StringIndexOutOfBoundsException ex) {
			returnValue = "";
			error = true;
			throw new OIDBindingException("Type not found!", MainController.TYPE_NOT_FOUND, ex);
		}
		return returnValue.trim();
	}

	/**
	 * Gets variable value from line
	 *
	 * @param stringLine
	 *            Line with model
	 * @return Variable value
	 * @throws OIDBindingException
	 */
	private String getVariableValueFromLine(String stringLine) throws OIDBindingException {
		String returnValue = null;
		try {
			// The value runs from after the first ": " to the line's end and is trimmed, so a
			// value from joined lines keeps its inner newlines.
			int start = stringLine.indexOf(VARIABLE_VALUE_START_PATTERN) + VARIABLE_VALUE_START_PATTERN.length();
			int stop = stringLine.length();
			returnValue = stringLine.substring(start, stop).trim();
		} catch (StringIndexOutOfBoundsException ex) {
			logger.error(ex.getMessage(), ex);
			returnValue = "";
			error = true;
			throw new OIDBindingException("Value not found!", MainController.VALUE_NOT_FOUND, ex);
		}
		if (returnValue == null)
			returnValue = "";

		return returnValue;
	}

	/**
	 * {@inheritDoc}.
	 */
	public String getOid() {
		return oid;
	}

	/**
	 * {@inheritDoc}.
	 */
	public int getVariableType() {
		return variableType;
	}

	/**
	 * {@inheritDoc}.
	 */
	public String getParsedType() {
		return parsedType;
	}

	/**
	 * {@inheritDoc}.
	 */
	public Variable getVariableValue(Boolean next) {
		// With a randomizer set, next must not be null, since unboxing it throws
		// NullPointerException.
		if (valRand != null && next) {
			setVariableValue(valRand.nextValue(variableValue));
		}
		return variableValue;
	}

	public void setVariableValue(Variable variableValue) {
		this.variableValue = variableValue;
	}

	/**
	 * {@inheritDoc}.
	 */
	public void setNextOid(IOIDModel nextOid) {
		this.nextOid = nextOid;
	}

	/**
	 * {@inheritDoc}.
	 */
	public IOIDModel getNextOid() {
		return nextOid;
	}

	/**
	 * {@inheritDoc}.
	 */
	public void setOid(String oid) {
		this.oid = oid;
	}

	/**
	 * {@inheritDoc}.
	 */
	public String toString() {
		// Passes false so printing does not advance the randomizer.
		return "Oid: " + getOid() + " Type: " + getVariableType() + " Value: " + getVariableValue(false);
	}

	/**
	 * {@inheritDoc}.
	 */
	public boolean isError() {
		return error;
	}

	/**
	 * {@inheritDoc}.
	 */
	public void setRandomizer(IValueRandomizer randomizer) {
		this.valRand = randomizer;
	}

	public IValueRandomizer getRandomizer() {
		return this.valRand;
	}

}
