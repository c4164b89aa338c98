/*
 * Runs a keyword call. The constructor turns every attribute of the tag into an evaluable
 * expression keyed by attribute name. execute evaluates them into a new node and invokes the
 * keyword named by the tag in the namespace bound to its prefix. Each run is bracketed by
 * enterDirective and exitDirective on the context.
 */
package EvdeVan;

import java.util.Enumeration;
import java.util.HashMap;

/*
 *  Calls the keyword named by the tag, passing the evaluated attributes as its input.
 *
 */

public class KeywordTag implements Directive
{
    static final NameSet ALIAS_NAMES = new NameSet("alias", null, null, null);
    private String tagName = null;


    private TemplateContext definition;       // the tag which is our definition.
    protected HashMap<String, FileAttribute> attributes      = new HashMap<String, FileAttribute>();
    protected String namespaceUri = "";


    public KeywordTag(TemplateContext tag) throws InvalidNodeException
    {
        definition = tag;

        tagName = ALIAS_NAMES.getName(definition);
        // The namespace comes from the global registry by the tag's prefix and is null if that
        // prefix is unregistered.
        namespaceUri = NamespaceRegistry.getNamespaces().get(definition.getPrefix());

        try
        {
            Enumeration<?> e = definition.attributes.elements();

            while (e.hasMoreElements()) {
                AttributeEntry attrib = (AttributeEntry) e.nextElement();
                String name = attrib.getName();
                String xpath = attrib.getValue();
                // Stored in a HashMap, so a repeated attribute name keeps only the last
                // expression.
                attributes.put(name, new FileAttribute(xpath, definition));
            }
        } catch (final ConnectorException2 ex)
        {
            // Parse failures of an attribute become InvalidNodeException, so a bad tag fails at
            // construction rather than at execution.
            throw new InvalidNodeException(tagName, "Unable to parse keyword: "
                    + ex.getMessage(), definition);
        }

        return;
    }

    @Override
    public void execute(ConnectionHandle ctx) throws ConnectorException2
    {
        ctx.setLine(definition.line);
        // exitDirective runs in the finally block, so the context is left even on error; errors
        // are first reported through handleError and then rethrown.
        ctx.enterDirective(this);

        try
        {
            executeWith(this, ctx);

        } catch (final ConnectorException2 ex)
        {
            ctx.handleError(this, ex);
            throw ex;
        } finally
        {
            ctx.exitDirective(this);
        }
    }

    static public void executeWith(KeywordTag sourceTag, ConnectionHandle ctx) throws ConnectorException2
    {
        XmlBuilder oldNode = ctx.getCurrentNode();
        XmlBuilder curNode = ctx.newNode();

        // Values are set in the map's key order, not the tag's attribute order, and each is
        // evaluated against the current context.
        for (Enumeration<?> e = SettingsUtil.keys(sourceTag.attributes); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            curNode.setValue(name, sourceTag.attributes.get(name).evaluate(ctx));
        }

        // Links the new node to the previously current node before the keyword is invoked with it.
        curNode.setParent(oldNode);

        ctx.invokeKeyword(sourceTag.namespaceUri, sourceTag.definition.getName(), curNode, null, null);
    }
}
