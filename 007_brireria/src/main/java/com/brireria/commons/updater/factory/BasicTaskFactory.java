/*
 * Maps type strings to concrete task and condition classes, returning a new instance on each call.
 * Matching uses exact, case-sensitive equals. An unrecognised type throws IllegalArgumentException
 * naming it, and that exception escapes from createTask in the parent factory. A null type fails
 * at the first equals call. A subclass can add types by checking its own strings first and
 * delegating the rest here, as the report factory does.
 */
package com.brireria.commons.updater.factory;

import com.brireria.commons.updater.conditions.AbstractCondition;
import com.brireria.commons.updater.conditions.ColumnExistsCondition;
import com.brireria.commons.updater.conditions.ConstraintExistsCondition;
import com.brireria.commons.updater.conditions.DialectCondition;
import com.brireria.commons.updater.conditions.IndexExistsCondition;
import com.brireria.commons.updater.conditions.TableEmptyCondition;
import com.brireria.commons.updater.conditions.TableExistsCondition;
import com.brireria.commons.updater.conditions.TableNotEmptyCondition;
import com.brireria.commons.updater.conditions.TableNotExistsCondition;
import com.brireria.commons.updater.tasks.AbstractTask;
import com.brireria.commons.updater.tasks.CipherCustomPasswordsTask;
import com.brireria.commons.updater.tasks.CipherStandardPasswordsTask;
import com.brireria.commons.updater.tasks.CipherUserPasswordsTask;
import com.brireria.commons.updater.tasks.DeleteFromTask;
import com.brireria.commons.updater.tasks.DropCollumnTask;
import com.brireria.commons.updater.tasks.InsertRowTask;
import com.brireria.commons.updater.tasks.InstallReport;
import com.brireria.commons.updater.tasks.PopulationSoftwareLicenseTask;
import com.brireria.commons.updater.tasks.ResizeColumnTask;
import com.brireria.commons.updater.tasks.RunScriptTask;
import com.brireria.commons.updater.tasks.UpdateCollumnTask;

public class BasicTaskFactory extends AbstractTaskFactory {

	/**
	 * Recognises eleven task type strings. The string does not always echo the class name:
	 * "cipher.passes", for instance, yields CipherUserPasswordsTask.
	 */
	public AbstractTask createEmptyTask(String type) {
		if(type.equals("run.script")) {
			return new RunScriptTask();
		} else if(type.equals("insert.row")) {
			return new InsertRowTask();
		} else if(type.equals("delete.from")) {
			return new DeleteFromTask();
		} else if(type.equals("drop.column")) {
			return new DropCollumnTask();
		} else if(type.equals("resize.column")) {
			return new ResizeColumnTask();
		} else if(type.equals("update.column")) {
			return new UpdateCollumnTask();
		} else if(type.equals("cipher.passes")) {
			return new CipherUserPasswordsTask();
		} else if(type.equals("cipher.custom")) {
			return new CipherCustomPasswordsTask();
		} else if(type.equals("cipher.standard")) {
			return new CipherStandardPasswordsTask();
		} else if (type.equals("install.report")) {
			return new InstallReport();
		} else if (type.equals("population.license")) {
			return new PopulationSoftwareLicenseTask();
		} else {
			// The type is quoted in the message, so a hypothetical "run.sql" gives "Unsupported
			// task type: 'run.sql'". A trailing space in the XML also fails here and shows up
			// inside the quotes.
			throw new IllegalArgumentException("Unsupported task type: '"+type+"'");
		}
	}

	/**
	 * Recognises eight condition type strings. The "type" value given here comes from the
	 * condition node's type attribute in registerConditions.
	 */
	public AbstractCondition createCondition(String type) {
		if(type.equals("dialect")) {
			return new DialectCondition();
		} else if(type.equals("table.empty")) {
			return new TableEmptyCondition();
		} else if(type.equals("table.not.empty")) {
			return new TableNotEmptyCondition();
		} else if(type.equals("table.exists")) {
			return new TableExistsCondition();
		} else if(type.equals("table.not.exists")) {
			return new TableNotExistsCondition();
		} else if(type.equals("column.exists")) {
			return new ColumnExistsCondition();
		} else if(type.equals("index.exists")) {
			return new IndexExistsCondition();
		} else if(type.equals("constraint.exists")) {
			return new ConstraintExistsCondition();
		} else {
			// A condition with an unknown type aborts building the whole task it belongs to,
			// because the exception escapes through registerConditions and createTask.
			throw new IllegalArgumentException("Condition handler for '"+type+"' not found");
		}
	}
}
