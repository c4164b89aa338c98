/*
 * Read-only item named _about that answers a fixed set of node and installation keys. getNames
 * lists the keys that match both the requested pattern and this instance's filter. getValue works
 * out each answer on request from NodeInfo or the handle's settings, and setValue discards writes.
 * withFilter leaves this object unchanged and returns a fresh provider on the same handle.
 */
package EvdeVan;

import java.util.Vector;

/**
 * Supplies the "_about" item with node and installation details.
 */
class SystemInfoProvider extends BaseXmlBuilder {
    private ConnectionHandle context = null;
    public String filter = "*";
    /**
     * These seven names, in this order, are the only ones getNames can return.
     */
    Vector keys = new Vector();

    public SystemInfoProvider(ConnectionHandle context) {
        this.name = "_about";
        this.context = context;
        keys.add("nodeid");
        keys.add("ec2nodeid");
        keys.add("ec2instanceid");
        keys.add("sno");
        keys.add("approot");
        keys.add("appbin");
        keys.add("env");
    }


    @Override
    public XmlBuilder withFilter(String filter, boolean matchAll) {
        // matchAll is not used; the new instance starts with the full key list and differs only in
        // its filter.
        SystemInfoProvider sip = new SystemInfoProvider(context);
        sip.filter = filter;
        return sip;
    }


    /**
     * Get the value for the specified item.
     * @param key Key for the item.
     * @return Value of the item.
     */
    @Override
    public String getValue(String key, boolean matchAll) {
        // Keys compare without regard to case, null settings come back as empty strings, and a key
        // outside the known set yields null.
        if (key.equalsIgnoreCase("nodeid")) {
            return (NodeInfo.getNodeId() == null ? "" : NodeInfo.getNodeId());
        } else
        if (key.equalsIgnoreCase("sno")) {
            return (context.settings.serialNumber == null ? "" : context.settings.serialNumber);
        } else
        if (key.equalsIgnoreCase("approot")) {
            return (context.settings.appRoot == null ? "" : context.settings.appRoot);
        } else
        if (key.equalsIgnoreCase("appbin")) {
            return (context.settings.appBin == null ? "" : context.settings.appBin);
        } else
        if (key.equalsIgnoreCase("env")) {
            return ("jdbc" == null ? "" : "jdbc");
        } else
        if (key.equalsIgnoreCase("ec2nodeid")) {
            String instanceId = NodeInfo.getEc2InstanceId();
            // An empty instance id gives an empty string instead of a converted node id.
            return (ScriptLoader.isEmpty(instanceId) ? "" : NodeInfo.toNodeId(instanceId));
        } else
        if (key.equalsIgnoreCase("ec2instanceid")) {
            return NodeInfo.getEc2InstanceId();
        }
        return null;
    }

    @Override
    public Vector getNames(String pattern, boolean matchAll) {
        if (pattern == null) { pattern = "*"; }
        Vector names = new Vector();
        for (Object key : keys) {
            // A null filter lets every key through; otherwise a key must match both the pattern,
            // which defaults to * when null, and the filter.
            if (matches((String) key, pattern) && (filter == null || matches((String) key, filter))) { names.add(key); }
        }
        return names;
    }

    @Override
    public void setValue(String key, String value) {
        return;
    }
}
