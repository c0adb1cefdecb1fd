package com.brireria.core.dialect.mssql;

import java.sql.Types;

import org.hibernate.dialect.SQLServerDialect;

/**
 * This class registers new SQL data type: timestamp columns are mapped to the
 * datetime2 SQL data type.
 */
public class CustomSQLServer2008Dialect extends SQLServerDialect {
    /**
     * Runs after the superclass constructor, so this datetime2 mapping replaces the one the parent
     * dialect registered for Types.TIMESTAMP.
     */
    public CustomSQLServer2008Dialect() {
        // Replace the dialect's timestamp column type with SQL Server
        // 2008's DATETIME2 type.
        registerColumnType(Types.TIMESTAMP, "datetime2");

    }
}
