/*
 * Builds a report descriptor from task properties and hands it to the injected installer, which
 * does the installing; the passed connection is not used. Each param_<name> property becomes a
 * report parameter whose type is read from paramType_<name>.
 */
package com.brireria.commons.updater.tasks;

import com.brireria.commons.updater.reports.ReportDefinitionInstaller;
import com.brireria.commons.updater.reports.ReportDescriptor;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class InstallReportDefinitionTask extends AbstractTask {

    private static final Logger logger = Logger.getLogger(InstallReportDefinitionTask.class);
    
    private static final String REPORT_NAME = "reportName";
    private static final String REPORT_DESCRIPTION = "reportDescription";
    private static final String REPORT_TEMPLATE_NAME = "reportTemplateName";
    private static final String DATA_SOURCE = "dataSource";
    private static final String REPORT_PARAMETER_PREFIX = "param_";
    private static final String REPORT_PARAMETER_TYPE_PREFIX = "paramType_";

    private ReportDefinitionInstaller remoteReportTemplateService;

    public InstallReportDefinitionTask(ReportDefinitionInstaller remoteReportTemplateService) {
		this.remoteReportTemplateService = remoteReportTemplateService;
    }
    
    @Override
    protected void execute(Connection conn) throws SQLException {
    	if (remoteReportTemplateService == null)
			throw new RuntimeException("Remote report service is not initialized.");
    	
    	ReportDescriptor reportDescriptor = new ReportDescriptor();
    			
		reportDescriptor.setTemplateName(properties.get(REPORT_TEMPLATE_NAME));
		// A missing or empty dataSource leaves the descriptor's data source unset rather than
		// empty.
		if(properties.get(DATA_SOURCE) != null && !properties.get(DATA_SOURCE).isEmpty()) {
			reportDescriptor.setDataSourceName(properties.get(DATA_SOURCE));
		}
		reportDescriptor.setName(properties.get(REPORT_NAME));
		reportDescriptor.setDescription(properties.get(REPORT_DESCRIPTION));
		
		// Parameters are added in the map's iteration order.
		for(String key : properties.keySet()) {
			// paramType_ differs from param_ at the sixth character, so type entries are never
			// taken as parameters. param_from=x with paramType_from=date adds parameter from of
			// type date with value x.
			if(key.startsWith(REPORT_PARAMETER_PREFIX)) {
				String parameterName = key.substring(REPORT_PARAMETER_PREFIX.length());
				String parameterValue = properties.get(key);
				// A parameter with no paramType_ entry is added with a null type.
				String parameterType = properties.get(REPORT_PARAMETER_TYPE_PREFIX + parameterName);
				
			    reportDescriptor.addReportParameter(parameterName, parameterType, parameterValue);
			}
		}
		
		logger.debug("Installing report definition: " + reportDescriptor.getName());
		remoteReportTemplateService.populateReportDefinition(reportDescriptor);
    }

}
