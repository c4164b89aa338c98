/*
 * Exposes one XmlBuilder node through the Properties2 interface. Writes work only while the
 * wrapper is writable and otherwise throw ReadOnlyItemException. After setNamespace, names written
 * without a colon get the namespace prefix, while reads use the name as given. Interface indexes
 * are 0-based and the node's are 1-based, so indexed calls add 1. Most lookups pass the matchAll
 * flag, which defaults to true.
 */
package EvdeVan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class RssItemWrapper implements Properties2 {
    private String namespace = null;
    private String namespacePrefix = null;
    private XmlBuilder item;
    private boolean writable = false; 
    private boolean matchAll = true;
  
    public RssItemWrapper(XmlBuilder item) {
        this.item = item;
    }
    
    public RssItemWrapper(XmlBuilder item, boolean writable) {
        this.item = item;
        this.writable = writable;
    }
    
    public void setMatchAll(boolean matchAll) {
        this.matchAll = matchAll;
    }
    
    @Override
    public void setNamed(String name, String propValue) throws ConnectorException2 {
        if (!writable)
            throw new ReadOnlyItemException();
    
        // With namespace "ns", "title" is stored as "ns:title", while "dc:title" is kept as is.
        if (namespace != null && name.indexOf(':') == -1)
            name = namespacePrefix + name;
        
        item.setNamedValue(name, propValue);
    }
    
    @Override
    public void setValues(String name, Vector values) throws ConnectorException2 {
        if (!writable)
            throw new ReadOnlyItemException();
    
        if (namespace != null && name.indexOf(":") == -1)
            name = namespacePrefix + name;
            
        item.setValues(name, values);
    }
    
    @Override
    public void removeValue(String name) throws ConnectorException2 {
        if (!writable)
            throw new ReadOnlyItemException();
        
        if (namespace != null && name.indexOf(':') == -1)
            name = namespacePrefix + name;
        
        item.removeValue(name);
    }
    
    @Override
    public void copyFrom(Properties2 source) throws ConnectorException2 {
        XmlBuilder srcItem = null;
        if (!writable)
            throw new ReadOnlyItemException();
        
        // Only another wrapper can supply a node; the writable check comes first.
        if (source instanceof RssItemWrapper) {
           srcItem = ((RssItemWrapper) source).getItem();
        } else {
          throw new ConnectorException2("rsb:item", "The item specified to copy the values from is not an RSSBus item.");
        }
        
        // Both nodes must be collections or neither; the XOR is true exactly when they differ.
        if (srcItem.isCollection() ^ this.item.isCollection()) {
           throw new ConnectorException2("rsb:item", "You can only copy from similar items.");
        }
        
        // For collections the source's map and values vector are set on this node, and the
        // source's children are appended to this node's children. The append is skipped when both
        // lists are the same object, because the loop reads sourceList.size() on every pass and
        // would never end while appending a list to itself.
        if (srcItem.isCollection()) {
            this.item.setMap(srcItem.getMap());
            this.item.setValuesVector(srcItem.getValuesVector());
            
            ArrayList thisList = this.item.getChildren();
            ArrayList sourceList = srcItem.getChildren();
            
            if (thisList != sourceList) {
             for (int i = 0; i < sourceList.size(); i++) {
               thisList.add(sourceList.get(i));
             }
            }
        } else {
            this.item.copyFrom(srcItem, true);
        }
    }
    
    @Override
    public int getValueCount(String name) throws ConnectorException2 {
        // Passes false as the match flag, unlike getValueCountFor, which uses matchAll.
        return item.getValueCount(name, false);
    }
    @Override
    public String getValue(String name) throws ConnectorException2 {
        return item.getValue(name, matchAll);
    }
    @Override
    public String getIndexedValue(String name, int index) throws ConnectorException2 {
        // Index 0 reads the node's value number 1.
        return item.getIndexedValue(name, matchAll, index + 1);
    }
    @Override
    public String getValueAtIndex(int index) throws ConnectorException2{
        return item.getValueAtIndex(index);
    }
    @Override
    public int getValueCountFor(String name) throws ConnectorException2 {
        return item.getValueCount(name, matchAll);
    }
    
    public XmlBuilder getItem() {
        return item;
    }
    
    public boolean isWritable() {
        return writable;
    }
    
    @Override
    public String[] getNames() {
        return getNamesFor(null);
    }
    
    @Override
    public String[] getNamesFor(String filter) {
        Vector names = item.getNames(filter, matchAll);
        String[] namesArray = new String[names.size()];
        for (int i = 0; i < names.size(); i++) {
            namesArray[i] = (String) names.elementAt(i); 
        }
        
        return namesArray;
    }
    
    @Override
    public void setValue(String name, String value) throws ConnectorException2 {
        if (!writable)
            throw new ReadOnlyItemException();
    
        if (namespace != null && name.indexOf(':') == -1)
            name = namespacePrefix + name;
        
        item.setValue(name, value);
    }
    
    @Override
    public void setIndexedValue(String name, String value, int index) throws ConnectorException2 {
        if (!writable)
            throw new ReadOnlyItemException();
    
        if (namespace != null && name.indexOf(':') == -1)
            name = namespacePrefix + name;
        
        // Collections are written by index; other nodes get a "name#n" key, so index 1 on "price"
        // writes "price#2".
        if (item.isCollection()) {
          item.setIndexedValue(name, value, index + 1);
        } else {
          item.setValue(name + "#" + (index + 1), value);
        }
    }
    
    public void setNamespace(String namespace) {
        // A null namespace is ignored and the earlier prefix stays.
        if (namespace != null) {
            this.namespace = namespace;
            this.namespacePrefix = namespace + ":";
        }
    }
    
    public void setWritable(boolean writable) {
        this.writable = writable;
    }
    
    @Override
    public String toString() {
        // Each name gives one table row per value, with "#1", "#2" suffixes when there are several
        // values. An exception for one name ends that name's rows and the loop moves on to the
        // next name.
        String buffer = "<table>";
        
        String[] names = getNames();
        for (int i = 0; i < names.length; i++) {
            try {
                int valueCount = getValueCountFor(names[i]);
                
                for (int k = 0; k < valueCount; k++) {
                    String name = names[i];
                    if (valueCount > 1)
                        name += "#" + (k + 1);
                        
                    String value = getIndexedValue(names[i], k);
                    
                    buffer += "<tr>";
                    buffer += "<td>" + name + "</td>";
                    buffer += "<td>" + value + "</td>";
                    buffer += "</tr>";
                }                
            }catch (Exception ex) {
            }
        }
        buffer += "</table>";
        return buffer;
    }
    
    @Override
    public void setCollection(boolean value) {
        item.setCollection(value);
    }
    
    @Override
    public boolean isCollection() {
        return item.isCollection();
    }

    @Override
    public HashMap getMap() throws ConnectorException2 {
        return item.getMap();
    }

    @Override
    public void setMap(HashMap values) throws ConnectorException2 {
        item.setMap(values);
    }

    @Override
    public Vector getValuesVector() throws ConnectorException2 {
        return item.getValuesVector();
    }

    // the first value of each name, in the order of getNames
    @Override
    public Vector getRowValues() throws ConnectorException2 {
        Vector values = new Vector();
        for (String name : getNames())
            values.add(getValue(name));
        return values;
    }

    @Override
    public int indexOf(String name) {
        // Position in the getNames array, or -1 when the name is absent.
        return java.util.Arrays.asList(getNames()).indexOf(name);
    }

    @Override
    public void setValuesVector(Vector values) throws ConnectorException2 {
        item.setValuesVector(values);
    }
}
