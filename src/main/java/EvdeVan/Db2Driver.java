/*
 * Driver descriptor bound to one fixed driver class name, which is set in the constructor and
 * returned by getDriverClassName; newInstance returns a new descriptor.
 */
package EvdeVan;

class Db2Driver extends DriverDescriptor {

    public Db2Driver() {
        super.setDriverClass("cdata.jdbc.db2.DB2Driver");
    }

    @Override
    public String getDriverClassName() {
        return "cdata.jdbc.db2.DB2Driver";
    }

    @Override
    public DriverInfo newInstance() {
        return new Db2Driver();
    }

}
