/*
 * Statement that consumes everything left in the input as one trimmed text and leaves the input
 * position at the end. clone copies the text through copyFrom, and accept does nothing.
 */
package EvdeVan;

public class RemainingTextToken extends BaseStatement
{
    private String remainingText;

    public RemainingTextToken(ConnectionInfo connectionInfo)
    {
        super(connectionInfo);
    }

    public RemainingTextToken(SpecInput input, ConnectionInfo connectionInfo) throws Exception
    {
        super(connectionInfo);
        String text = input.getText().substring(input.getPosition());

        remainingText = text.trim();

        // Advances by the untrimmed length. For input "SET  foo " at position 3, the text "  foo "
        // has 6 characters, "foo" is stored, and the position becomes 9, the input's length.
        input.setPosition(input.getPosition() + text.length());
    }

    @Override
    public void accept(SqlVisitor v) throws Exception
    {
    }

    @Override
    public Object clone()
    {
        RemainingTextToken p = new RemainingTextToken(null);
        p.copyFrom(this);
        return p;
    }

    @Override
    protected void copyFrom(BaseStatement source)
    {
        super.copyFrom(source);
        this.remainingText = ((RemainingTextToken) source).remainingText;
    }

    public String getRemainingText()
    {
        return remainingText;
    }
}
