package EvdeVan;

public class ParsedQueryToken extends BaseStatement
{
  private String queryText;

  public ParsedQueryToken(ConnectionInfo connectionInfo)
  {
    super(connectionInfo);
  }

  public String getQueryText()
  {
    return queryText;
  }

  @Override
  public void accept(SqlVisitor v) throws Exception
  {

  }

  public ParsedQueryToken(SpecInput s, ConnectionInfo connectionInfo) throws Exception
  {
    super(connectionInfo);

    s.nextToken(); // skip the leading keyword

    SqlToken token = s.nextToken();
    if (token.textEquals("QUERY"))
    {
      queryText = s.nextToken().text;
    }
    else
    {
      queryText = token.text;
    }
  }

  @Override
  public Object clone()
  {
    ParsedQueryToken p = new ParsedQueryToken(null);
    p.copyFrom(this);
    return p;
  }

  @Override
  protected void copyFrom(BaseStatement quoted)
  {
    super.copyFrom(quoted);

    this.queryText = ((ParsedQueryToken) quoted).queryText;
  }
}
