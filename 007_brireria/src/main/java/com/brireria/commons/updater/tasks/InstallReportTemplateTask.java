/*
 * Finds a report template package on the classpath, preferring a path specific to the connection's
 * dialect. It reads the package into memory and passes the bytes to the injected template
 * installer.
 */
package com.brireria.commons.updater.tasks;

import com.brireria.commons.updater.reports.ReportTemplateInstaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.core.io.ClassPathResource;
import org.springframework.util.FileCopyUtils;

public class InstallReportTemplateTask extends AbstractTask {

	private static final Logger logger = Logger.getLogger(InstallReportTemplateTask.class);
	
	private static final String REPORT_TEMPLATE = "reportTemplate.path";

	private ReportTemplateInstaller remoteReportTemplateService;

	public InstallReportTemplateTask(ReportTemplateInstaller remoteReportTemplateService) {
		this.remoteReportTemplateService = remoteReportTemplateService;
	}

	@Override
	protected void execute(Connection conn) throws SQLException {

		ClassPathResource script = null;
		// The first dialect that dialectMatch accepts wins and selects the key
		// reportTemplate.path.<dialect>, e.g. reportTemplate.path.oracle.
		List<String> dialects = getDialects(REPORT_TEMPLATE + '.');

		for (String dialect : dialects) {
			if (dialectMatch(conn, dialect)) {
				String scriptName = properties.get(REPORT_TEMPLATE + '.' + dialect);
				script = new ClassPathResource(scriptName);
				logger.debug("task " + application + "." + id + " is using script " + scriptName + " (dialect: " + dialect + ").");
				break;
			}
		}

		// With no matching dialect, the generic reportTemplate.path is used.
		if (script == null) {
			script = new ClassPathResource(properties.get(REPORT_TEMPLATE));
		}

		// A missing package fails the task before the installer is called.
		if (!script.exists())
			throw new RuntimeException(String.format("Report templates file not found: %s", script.getPath()));

		try {
			logger.debug("Installing report template package: " + script.getPath());
			// read through the resource's stream, which also works when it lies in a jar
			remoteReportTemplateService.addTemplateFromPackage(FileCopyUtils.copyToByteArray(script.getInputStream()));
		} catch (IOException e) {
			logger.error(e, e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Reads a whole file into an array sized from its length. Files over Integer.MAX_VALUE bytes
	 * are rejected, and an empty file gives an empty array.
	 */
	public byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = null;
		byte[] bytes = null;
		try {
			is = new FileInputStream(file);

			long length = file.length();
			if (length > Integer.MAX_VALUE) {
				throw new IOException("File is too large.");
			}

			bytes = new byte[(int) length];

			int offset = 0;
			int numRead = 0;
			// read may return fewer bytes than asked for, so this loops until the array is full or
			// the stream ends with -1.
			while (offset < bytes.length
					&& (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
				offset += numRead;
			}
			
			// If the file shrank after its length was taken, the loop ends early and this error is
			// thrown instead of returning a partly filled array.
			if (offset < bytes.length) {
				throw new IOException("Could not completely read file "
						+ file.getName());
			}
		} finally {
			if (is != null) {
				is.close();
			}
		}

		return bytes;
	}
}
