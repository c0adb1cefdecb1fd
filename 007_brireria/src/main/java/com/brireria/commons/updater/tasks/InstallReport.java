/*
 * Installs a report by inserting a definition row into bss_report_def, with the template file
 * streamed into xcontent. It then inserts one bss_report_def_params row per property whose key
 * starts with parameter., after the definition row, since every parameter row carries reportId as
 * report_fk. Connection settings for the report come from a properties-format string in
 * hibernateProperties. Any failure during the inserts is rethrown, and an empty report.file skips
 * them entirely.
 */
package com.brireria.commons.updater.tasks;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.tools.ant.filters.StringInputStream;
import org.springframework.core.io.ClassPathResource;

public class InstallReport extends AbstractTask {
	private static Logger logger = Logger.getLogger(InstallReport.class);

	@Override
	protected void execute(Connection conn) throws SQLException {
		// report.id must be a decimal number; a missing or malformed value throws
		// NumberFormatException before anything is written.
		Long reportId = Long.parseLong(properties.get("report.id"));
		String reportName = properties.get("report.name");
		String reportDesc = properties.get("report.desc");
		String reportFileName = properties.get("report.file");
		String hibernateProperties = properties.get("hibernateProperties");
		
		String pass = null;
		String user = null;
		String driver = null;
		String connStr = null;
		
		Properties props = new Properties ();
		 
		try {
			props.load(new StringInputStream(hibernateProperties));
			 
			// Only the four hibernate.connection keys are kept. A load failure is only logged,
			// which leaves them null, so those columns are written as null.
			for (Object key : props.keySet()) {
			    if ("hibernate.connection.username".equals(key.toString())) {
			    	user = props.get(key).toString();
			    } else if ("hibernate.connection.password".equals(key.toString())) {
			    	pass = props.get(key).toString();
			    } else if ("hibernate.connection.driver_class".equals(key.toString())) {
			    	driver = props.get(key).toString();
			    } else if ("hibernate.connection.url".equals(key.toString())) {
			    	connStr = props.get(key).toString();
			    }
			}
		} catch (IOException e1) {
			logger.warn("Could not load connection properties");
		}
		
		if (!reportFileName.equals("")) {
			try {
				//insert into bss_report_def
				Integer has_params = 0;
				Iterator it = properties.entrySet().iterator();
				while (it.hasNext()) {
				    Map.Entry me = (Map.Entry)it.next();
				    if (me.getKey().toString().startsWith("parameter."))
				    	has_params = 1;
				}
				PreparedStatement psReport = conn.prepareStatement("INSERT INTO bss_report_def (id, conn_db_pass, conn_db_port, conn_db_type, conn_db_user, conn_string, description, has_params, has_schedule, name, outputformat, retention_days, schedule, xcontent) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				ClassPathResource resourceFile = new ClassPathResource(reportFileName);
				InputStream stream = null;
			
            	try {
					stream = resourceFile.getInputStream();
					psReport.setLong(1, reportId);
					psReport.setString(2, pass);
					psReport.setString(3, null);
					// conn_db_type receives the JDBC driver class name. Port and schedule stay
					// null, and has_schedule, outputformat and retention_days are 0.
					psReport.setString(4, driver);
					psReport.setString(5, user);
					psReport.setString(6, connStr);
					psReport.setString(7, reportDesc);
					psReport.setInt(8, has_params);
					psReport.setInt(9, 0);
					psReport.setString(10, reportName);
					psReport.setInt(11, 0);
					psReport.setInt(12, 0);
					psReport.setString(13, null);
					// The template is streamed from the classpath resource, which may lie in a jar,
					// with the length the resource reports.
					psReport.setAsciiStream(14, stream, (int)resourceFile.contentLength());
					psReport.executeUpdate();
            	} finally {
					psReport.close();
					if (stream != null) {
						stream.close();
					}
				}
            	
            	//insert into bss_report_def_params
				PreparedStatement psParams = conn.prepareStatement("INSERT INTO bss_report_def_params (param_id, param_name, param_type, param_value, report_fk) VALUES (hibernate_sequence.nextval, ?, ?, ?, ?)");
				try {
					it = properties.entrySet().iterator();
					while (it.hasNext()) {
					    Map.Entry me = (Map.Entry)it.next();
					    if (me.getKey().toString().startsWith("parameter.")) {
					    	has_params = 1;
					    	// The value has the form type;value. date;x gives type date and value
					    	// x, while date; gives type date and an empty value because split
					    	// drops trailing empty strings.
					    	String data[] = me.getValue().toString().split(";");
					    	// Ten is the length of parameter., so parameter.FROM_DATE yields the
					    	// name FROM_DATE.
					    	String name = me.getKey().toString().substring(10);
					    	String type = "";
					    	String value = "";
					    	if (data.length > 0)
					    		type = data[0];
					    	if (data.length > 1)
					    		value = data[1]; 
					    	// Names are matched by substring, ignoring case. A TO_DATE or TO_TIME
					    	// parameter gets the current time in epoch milliseconds, replacing any
					    	// configured value.
					    	if (name.toUpperCase().indexOf("TO_DATE") >= 0 || name.toUpperCase().indexOf("TO_TIME") >= 0) {
					        	Date date = new Date();
					        	Timestamp timestamp = new Timestamp(date.getTime());
					    		Long time = timestamp.getTime();
					        	value = time.toString();
					      	} else if (name.toUpperCase().indexOf("FROM_DATE") >= 0 || name.toUpperCase().indexOf("FROM_TIME") >= 0) {
					        Date date = new Date();
					        // 86,400,000 ms is 24 hours, so a FROM_DATE or FROM_TIME parameter
					        // defaults to one day before now.
					        final Integer weekMiliseconds = 24*60*60*1000;
					        Timestamp timestamp = new Timestamp(date.getTime()-weekMiliseconds);
					    	Long time = timestamp.getTime();
					        value = time.toString();
					       	} else if (name.toUpperCase().indexOf("SUBREPORT_DIR") >= 0) {
							// getFile works only for a resource on the file system, so a template
							// inside a jar makes this parameter throw and the task fail.
							value = resourceFile.getFile().getParent();
					       	}
						       	                
					    	psParams.setString(1, name);
					    	psParams.setString(2, type);
					    	psParams.setString(3, value);
					    	psParams.setLong(4, reportId);
					    	psParams.executeUpdate();
					    }
					}
            	} finally {
					psParams.close();
				}
			} catch (Throwable e ) {
				logger.warn("Could not install report: " + reportFileName);
				logger.debug("Could not install report: " + reportFileName + ", " + e.getMessage());
				// the task fails, so it is not recorded as executed
				throw new RuntimeException("Could not install report: " + reportFileName, e);
			}
		}
	}
}
