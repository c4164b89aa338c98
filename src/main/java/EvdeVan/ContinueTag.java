package EvdeVan;

/**
 * Directive class for implementing the API continue tag.
 * Executing it throws a ContinueException.
 */
public class ContinueTag implements Directive
{
    static final NameSet CONTINUE_TAG = new NameSet(
        "continue",
        "rsb:continue",
        "api:continue",
        "arc:continue");
    /**
     * Tag Name.
     *
     */
    private String tagName = null;

    /**
     * The element.
     *
     */
    private TemplateContext element;

    /**
     * Parse the XML associated with this tag.
     * @param element The element to read
     * @throws InvalidNodeException if the element has attributes
     */
    public ContinueTag(TemplateContext element) throws InvalidNodeException {
        this.element = element;
        tagName = CONTINUE_TAG.getName(element);
        if (element.attributes != null && element.attributes.size() != 0) {
            throw new InvalidNodeException(this.getTagName(),
                                           this.getTagName() +
                                           " should not have any attributes.", this.element);
        }
    }

    /**
     * Cause execution of the statements associated with this
     * API tag.
     * @param ctx A system execution context.
     * @throws ConnectorException2 If a problem is encountered
     */
    @Override
    public void execute(ConnectionHandle ctx) throws ConnectorException2 {
        ctx.setLine(element.line);
        ctx.enterDirective(this);
        try {
            throw new ContinueException(element);
        } finally {
            ctx.exitDirective(this);
        }
    }

    /**
     * Get the tag name
     * @return the name of the tag.
     */
    public String getTagName() {
        return tagName;
    }

}
