/*
 * Imports software licenses into a table. license.key holds one or more Base64 licenses separated
 * by semicolons, each decoding to properties text that insertLicense turns into one row. The
 * insert statement is chosen from the driver name, and only the Oracle form uses the sequence
 * property, for ID. Errors are logged, never thrown. Once the licenses have been tried, execute
 * closes the connection it was given.
 */
package com.brireria.commons.updater.tasks;

import com.brireria.commons.updater.utils.OssBssLicense;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class PopulationSoftwareLicenseTask extends AbstractTask {
   private static final Logger logger = Logger.getLogger(PopulationSoftwareLicenseTask.class);
   private String tableName = null;
   private String licenseB64 = null;
   private String sequence = null;

   @Override
   protected void execute(Connection conn) {
      try {
         sequence = properties.get("sequence");
         tableName = properties.get("table.name");
         licenseB64 = properties.get("license.key");
         // sequence is required only on Oracle, so it is not checked here.
         if (tableName == null  || licenseB64 == null)
            throw new Exception("Not given in full for all properties");
         String[] _licenseB64 = licenseB64.split(";");
         // insertLicense catches its own errors, so one bad license is logged and the remaining
         // licenses are still inserted.
         for (int i=0; i < _licenseB64.length; i++)
            insertLicense(conn, _licenseB64[i], sequence);
         conn.close();
      } catch (Throwable t) {
         logger.error(t, t);
	  }
   }

   private void insertLicense(Connection conn, String licenseB64, String sequence)
   {
      try {
         String query = null;
         // The decoded bytes are read as properties text with the keys feature, count, guid,
         // expiry_date, signature and description.
         byte[] decodedBytes = Base64.decodeBase64(licenseB64.getBytes());
         String license = new String(decodedBytes);
         Properties inputProperties = new Properties();
         inputProperties.load(new StringReader(license));

         String feature = inputProperties.getProperty("feature");
         String count = inputProperties.getProperty("count");
         String guid = inputProperties.getProperty("guid");
         String expiry_date = inputProperties.getProperty("expiry_date");
         String encrypted = inputProperties.getProperty("signature");
         String description = inputProperties.getProperty("description");
         String hardware_id = "not applicable";

         String driverName = conn.getMetaData().getDriverName().toLowerCase();
         if (driverName != null && driverName.contains("oracle")) {
			if (sequence == null)
				throw new Exception ("Please specify sequence nane parameter");
            // The sequence text goes into the SQL verbatim as the ID value, so it must be an
            // expression such as MY_SEQ.nextval.
            query = String.format("Insert into %s (ID,COUNT,DESCRIPTION,ENCRYPTED,EXPIRYDATE,FEATURE,FILECONTENT,IMPORTEDON,LICENSESTATUS,GUID,HARDWAREID) values ("+sequence+",?,?,?,?,?,?,?,?,?,?)", tableName);
		 } else if (driverName.contains("mysql")) {
            // The MySQL and SQL Server forms list no ID column.
            query = String.format("Insert into %s (COUNT,DESCRIPTION,ENCRYPTED,EXPIRYDATE,FEATURE,FILECONTENT,IMPORTEDON,LICENSESTATUS,GUID,HARDWAREID) values (?,?,?,?,?,?,?,?,?,?)", tableName);
		 } else if (driverName.contains("microsoft sql server")) {
            query = String.format("Insert into %s (COUNT,DESCRIPTION,ENCRYPTED,EXPIRYDATE,FEATURE,FILECONTENT,IMPORTEDON,LICENSESTATUS,GUID,HARDWAREID) values (?,?,?,?,?,?,?,?,?,?)", tableName);
		 } else {
		    throw new Exception("Dialect not supported by the license task");
		 }
		 if (query == null)
		    throw new Exception("Build insert licence query failed");
         PreparedStatement preSt = conn.prepareStatement(query);
         // A missing or non-numeric count throws here; the catch below logs it, and no row is
         // written for this license.
         preSt.setInt(1, Integer.valueOf(count));
         preSt.setString(2, description);
         preSt.setString(3, encrypted);
         preSt.setTimestamp(4, new Timestamp((OssBssLicense.getDateFormat().parse(expiry_date)).getTime()));
         preSt.setString(5, feature);
         // FILECONTENT is stored empty, IMPORTEDON is the current time and LICENSESTATUS is 1. The
         // signature goes to ENCRYPTED.
         preSt.setString(6, "");
		 preSt.setTimestamp(7, new Timestamp((new Date()).getTime()));
		 preSt.setInt(8, 1);
		 preSt.setString(9, guid);
		 preSt.setString(10, hardware_id);
         preSt.executeUpdate();

	  } catch (Throwable t) {
         logger.error(t, t);
	  }
   }
}
