package EvdeVan;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Directive that maps attributes from one data item to another. The mapping between
 * the two items is specified by the "from", "to" and "map" attributes.
 */
public class AttributeMapper implements Directive {
    /**
     * Tag names accepted for this directive; the one the element used is kept for error messages.
     */
    static final NameSet MAP_NAMES = new NameSet("map", "rsb:map", "api:map", "arc:map");
    /** Current element and context for the attribute mapper. */
    private TemplateContext element;
    private String tagName = null;

    /** Selector for the input item. */
    private FileAttribute fromSelector;
    /** Selector for the output item. */
    private FileAttribute toSelector;
    /** Selector for the mapping. */
    private FileAttribute mapSelector;

    /** The mapping between source and destination attributes. */
    Hashtable mapping     = null;
    /** The map string the mapping table was parsed from. */
    String    mapText = null;

    /**
     * Create a new mapper from the specified element.
     * <table border=1>
     *   <thead>
     *     <tr><th>Attribute</th><th>Required?</th><th>Meaning</th></tr>
     *   </thead>
     *   <tbody>
     *     <tr><td>from</td><td>Yes</td><td>Selector for the input item.</td></tr>
     *     <tr><td>to</td><td>Yes</td><td>Selector for the output item.</td></tr>
     *     <tr><td>map</td><td>Yes</td><td>A series of attribute name pairs.</td></tr>
     *   </tbody>
     * </table>
     * @param element The element representing the attribute mapping.
     * @throws InvalidNodeException if the element does not specify a valid mapping.
     */
    public AttributeMapper(TemplateContext element) throws InvalidNodeException {
        this.element = element;
        // Set before the attribute loop so that the unknown-attribute error below can report the
        // tag name.
        tagName = MAP_NAMES.getName(element);
        int count = 0;
        for (Enumeration<AttributeEntry> entries = this.element.attributes.elements();
             entries.hasMoreElements();)
        {
            AttributeEntry entry = entries.nextElement();
            String name = entry.getName();
            String value = entry.getValue();
            // Any attribute starting with "in" or "out" is taken as "from" or "to". If a role is
            // given twice, the later attribute replaces the earlier one.
            if (name.equals("from") || name.startsWith("in")) {
                count++;
                fromSelector = new FileAttribute(value, this.element);
            } else
            if (name.equals("to") || name.startsWith("out")) {
                count++;
                toSelector = new FileAttribute(value, this.element);
            } else
            if (name.equals("map")) {
                count++;
                mapSelector = new FileAttribute(value, this.element);
            } else {
                throw new InvalidNodeException(getTagName(), "Unknown attribute \""+name+"\".", this.element);
            }
        }

        // Every role must be present. Any attribute outside the three roles has already been
        // rejected above.
        if (fromSelector == null || toSelector == null || mapSelector == null) {
            throw new InvalidNodeException(getTagName(),
                    "The \"from\", \"to\" and \"map\" attributes must be specified.", this.element);
        }
    }

    /**
     * Copy every value of the named attribute to the output item.
     * The copies are named targetName#1, targetName#2 and so on.
     * @param sourceName Name of the attributes to look for.
     * @param targetName Name to use in the output item.
     * @param fromXml The input item.
     * @param toXml The item to write to.
     * @throws ConnectorException2
     */
    private static void copyIndexedAttributes(String sourceName, String targetName,
                                              XmlBuilder fromXml, XmlBuilder toXml)
            throws ConnectorException2
    {
        // Each value becomes its own numbered attribute. For example, values a and b under "x" are
        // written as target#1=a and target#2=b. No source values means nothing is written.
        Vector values = fromXml.getValues(sourceName, true);
        if (values == null) { return; }
        for (int j = 0; j < values.size(); j++) {
            toXml.setValue(targetName+'#'+(j+1), (String)values.elementAt(j));
        }
    }

    /**
     * Map the attributes between the two items.
     * @param context The current execution context.
     */
    @Override
    public void execute(ConnectionHandle context)
            throws ConnectorException2
    {
        // The line is set before entering the directive so that errors raised inside are reported
        // at this element.
        context.setLine(element.line);
        context.enterDirective(this);
        try {
            applyMapping(this, context);
        } catch (ConnectorException2 ex) {
            // The error is reported and then rethrown, so callers still see the failure.
            // exitDirective runs on every path.
            context.handleError(this, ex);
            throw ex;
        } finally {
            context.exitDirective(this);
        }
    }

    public static void applyMapping(AttributeMapper o, ConnectionHandle context)
            throws ConnectorException2
    {
        // The selector is evaluated again only to build the error message. toXml is not checked
        // for null.
        XmlBuilder fromXml = context.getInput(o.fromSelector.evaluate(context));
        if (fromXml == null) {
            throw new InvalidNodeException(o.getTagName(),
                            "The input item "+o.fromSelector.evaluate(context)+" could not be found.", o.element);
        }
        XmlBuilder toXml = context.getOutput(o.toSelector.evaluate(context));
        // Parse the mapping on first use, or again when the map selector asks for it.
        if (o.mapText == null || o.mapSelector.isDynamic()) {
            // The parsed table is stored on the directive, so later runs reuse it unless the
            // selector is dynamic.
            o.mapText = o.mapSelector.evaluate(context);
            o.mapping = new Hashtable();
            // Parse the mapping string.
            int state1 = 1, state2 = 2, state = state1;
            String source = null;
            String target = "";
            for (int j = 0; j < o.mapText.length(); j++) {
                char c = o.mapText.charAt(j);
                // Look for tokens.
                if (   (c >= 'A' && c <= 'Z')
                    || (c >= 'a' && c <= 'z')
                    || (c >= '0' && c <= '9')
                    || (c == ':')
                    || (c == '@')
                    || (c == '#')
                    || (c == '_')
                    || (c == '*')
                    || (c == '-' && j+1 < o.mapText.length() && o.mapText.charAt(j+1) != '>'))
                {
                    // Collect all characters that are part of a token.
                    target += c;
                } else {
                    // Token terminator.
                    if (target.equals("")) {
                        // Runs of separators produce no empty names.
                        continue;
                    }
                    // Names pair up in order: the first of each pair is the key and the second is
                    // the value. If a first name repeats, the later pair replaces the earlier one.
                    if (state == state1) {
                        state = state2;
                        source = target.toString();
                        target = "";
                    } else {
                        state = state1;
                        o.mapping.put(source, target);
                        target = "";
                    }
                }
            }
            // An odd number of names is rejected. An empty map string gives an empty table with no
            // error.
            if (!target.equals("")) {
                if (state == state2) {
                    o.mapping.put(source, target);
                } else {
                    throw new InvalidNodeException(o.getTagName(), "Invalid map string.", o.element);
                }
            } else {
                if (state == state2) {
                    throw new InvalidNodeException(o.getTagName(), "Invalid map string.", o.element);
                }
            }
        }
        boolean isAggregate = false;
        // Map the instance.
        for (Enumeration  entries = o.mapping.keys(); entries.hasMoreElements();) {
            // Once an aggregate pair has been handled, enumerating any further pair raises an
            // error.
            if (isAggregate) {
                throw new InvalidNodeException(o.getTagName(),
                                "The map can have only one mapping if an aggregate map (foo:* -> bar:*) is used.", o.element);
            }
            // The key (first name) is written to and the value (second name) is read from.
            String targetValue = (String)entries.nextElement();
            String sourceValue = (String)o.mapping.get(targetValue);
            int targetPos = targetValue.indexOf('*');
            int sourcePos = sourceValue.indexOf('*');
            // An asterisk in the second name makes this an aggregate map over all matching attributes.
            if (sourcePos != -1) {
                isAggregate = true;
                if (targetPos == -1) {
                    throw new InvalidNodeException(o.getTagName(),
                                    "If the source maps to more than one attribute, the destination cannot be a single attribute.",
                                    o.element);
                }
                Vector attributes = fromXml.getNames(sourceValue, false);
                for (int j = 0; j < attributes.size(); j++) {
                    // Prefix before the asterisk, e.g. XXX:YYY from XXX:YYY:*
                    String targetPrefix = targetValue.substring(0, targetPos)+"";
                    String source = (String)attributes.elementAt(j);
                    // Example: key "out:*" (targetPos 4) and value "in:*" (sourcePos 3). Attribute
                    // "in:name" gives "out:" + "name" = "out:name", which is then written as
                    // out:name#1 and onward.
                    String key = targetPrefix + source.substring(sourcePos);
                    copyIndexedAttributes(source, key, fromXml, toXml);
                }
            } else {
                copyIndexedAttributes(sourceValue, targetValue, fromXml, toXml);
            }
        }
    }

    public String getTagName() {
        return tagName;
    }
}
