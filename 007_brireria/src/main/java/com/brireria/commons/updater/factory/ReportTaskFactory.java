/*
 * Adds three report-installation task types on top of the basic set, passing injected
 * collaborators into their constructors. The installers and the configurer are supplied through
 * setters and must be in place before tasks are created. createEmptyTask passes the current field
 * values, null included, straight to the new task.
 */
package com.brireria.commons.updater.factory;

import com.brireria.commons.updater.reports.DataSourceInstaller;
import com.brireria.commons.updater.reports.ReportDefinitionInstaller;
import com.brireria.commons.updater.reports.ReportTemplateInstaller;
import com.brireria.commons.updater.tasks.AbstractTask;
import com.brireria.commons.updater.tasks.InstallDataSourceTask;
import com.brireria.commons.updater.tasks.InstallReportDefinitionTask;
import com.brireria.commons.updater.tasks.InstallReportTemplateTask;
import com.brireria.configuration.VxPropertyConfigurer;

public class ReportTaskFactory extends BasicTaskFactory {
	/**
	 * These are null until their setters run. They are only read inside createEmptyTask.
	 */
	private DataSourceInstaller dataSourceInstaller;
	private ReportDefinitionInstaller reportDefinitionInstaller;
	private ReportTemplateInstaller reportTemplateInstaller;
	private VxPropertyConfigurer propertyConfigurer;	

	/**
	 * These three types are checked before the inherited list, so they take precedence. Any other
	 * string falls through to the basic factory, along with its exception for unknown types.
	 */
	public AbstractTask createEmptyTask(String type) {
		if (type.equals("install.dataSource")) {
			// The data-source task is the only one of the three that also receives the property
			// configurer.
			return new InstallDataSourceTask(dataSourceInstaller, propertyConfigurer);
		} else if (type.equals("install.reportTemplate")) {
			return new InstallReportTemplateTask(reportTemplateInstaller);
		} else if(type.equals("install.reportDefinition")) {
			return new InstallReportDefinitionTask(reportDefinitionInstaller);
		} else {
			return super.createEmptyTask(type);
		}
	}

	public void setPropertyConfigurer(VxPropertyConfigurer propertyConfigurer) {
		this.propertyConfigurer = propertyConfigurer;
	}

	public VxPropertyConfigurer getPropertyConfigurer() {
		return propertyConfigurer;
	}
	
	public DataSourceInstaller getDataSourceInstaller() {
		return dataSourceInstaller;
	}
	public void setDataSourceInstaller(DataSourceInstaller dataSourceInstaller) {
		this.dataSourceInstaller = dataSourceInstaller;
	}
	public ReportDefinitionInstaller getReportDefinitionInstaller() {
		return reportDefinitionInstaller;
	}

	public void setReportDefinitionInstaller(
			ReportDefinitionInstaller reportDefinitionInstaller) {
		this.reportDefinitionInstaller = reportDefinitionInstaller;
	}

	public ReportTemplateInstaller getReportTemplateInstaller() {
		return reportTemplateInstaller;
	}

	public void setReportTemplateInstaller(
			ReportTemplateInstaller reportTemplateInstaller) {
		this.reportTemplateInstaller = reportTemplateInstaller;
	}
}
