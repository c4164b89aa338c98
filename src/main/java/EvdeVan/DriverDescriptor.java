/*
 * Name and version are passed up as empty strings and only the class name is set afterward;
 * newInstance gives a fresh descriptor that carries the same class name.
 */
package EvdeVan;

// Names the JDBC driver class of a copy target.
public class DriverDescriptor extends DriverInfo {
    private String driverClass;

    public DriverDescriptor() {
        super("", "");
    }

    public void setDriverClass(String driverClass) {
        this.driverClass = driverClass;
    }

    public String getDriverClassName() {
        return driverClass;
    }

    public DriverInfo newInstance() {
        DriverDescriptor copy = new DriverDescriptor();
        copy.setDriverClass(driverClass);
        return copy;
    }
}
