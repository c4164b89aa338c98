package EvdeVan;

import java.util.HashMap;
import java.util.Vector;

/**
 * A named set of string values; all methods except the name and collection accessors may throw
 * ConnectorException2.
 */
public interface Properties2 {

    public void setNamed(String name, String propValue) throws ConnectorException2;

    /**
     * Replaces every value under the name with the given vector.
     */
    public void setValues(String name, Vector values) throws ConnectorException2;

    public void removeValue(String name) throws ConnectorException2;

    public void copyFrom(Properties2 source) throws ConnectorException2;

    public int getValueCount(String name) throws ConnectorException2;

    public String getValue(String name) throws ConnectorException2;

    public String getIndexedValue(String name, int index) throws ConnectorException2;

    public String getValueAtIndex(int index) throws ConnectorException2;

    public int getValueCountFor(String name) throws ConnectorException2;

    public String[] getNames();

    public String[] getNamesFor(String filter);

    public void setValue(String name, String value) throws ConnectorException2;

    /**
     * Sets one position of a multi-valued name, in contrast to setValue.
     */
    public void setIndexedValue(String name, String value, int index) throws ConnectorException2;

    public void setCollection(boolean value);

    public boolean isCollection();

    public HashMap getMap() throws ConnectorException2;

    public void setMap(HashMap values) throws ConnectorException2;

    public Vector getValuesVector() throws ConnectorException2;

    public Vector getRowValues() throws ConnectorException2;

    public int indexOf(String name);

    public void setValuesVector(Vector values) throws ConnectorException2;
}
