package EvdeVan;

public class RemainingTextToken extends BaseStatement
{
    private String remainingText;

    public RemainingTextToken(ConnectionInfo connectionInfo)
    {
        super(connectionInfo);
    }

    public RemainingTextToken(SpecInput s, ConnectionInfo connectionInfo) throws Exception
    {
        super(connectionInfo);
        String text = s.getText().substring(s.getPosition());

        remainingText = text.trim();

        s.setPosition(s.getPosition() + text.length());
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
    protected void copyFrom(BaseStatement quoted)
    {
        super.copyFrom(quoted);
        this.remainingText = ((RemainingTextToken) quoted).remainingText;
    }

    public String getRemainingText()
    {
        return remainingText;
    }
}
