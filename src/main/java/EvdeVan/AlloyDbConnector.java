package EvdeVan;

import java.util.HashMap;

/**
 * Connector for the AlloyDB JDBC driver.
 */
public class AlloyDbConnector extends DriverConnector {

    public AlloyDbConnector(ConnectorSettings props) {

        super(props);
    }

    @Override
    protected DriverReference loadDriver(String source, String target, HashMap<String, String> options) throws Exception {

        return DriverReference.ofClass("cdata.jdbc.alloydb.AlloyDBDriver");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDriverClass() {

        return "cdata.jdbc.alloydb.AlloyDBDriver";
    }

    /**
     * Checks whether the given driver name refers to the AlloyDB driver.
     */
    public static boolean isAlloyDbDriver(String driver) {

        return !StringUtil.isNullOrEmpty(driver) && (StringUtil.containsIgnoreCase(driver, "alloydb")
                || StringUtil.containsIgnoreCase(driver, "cdata.jdbc.alloydb.AlloyDBDriver"));
    }
}
