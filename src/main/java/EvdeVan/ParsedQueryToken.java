/*
 * Statement that holds a single query text read from the input token stream. clone copies the text
 * through copyFrom, and accept does nothing.
 */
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

  public ParsedQueryToken(SpecInput input, ConnectionInfo connectionInfo) throws Exception
  {
    super(connectionInfo);

    input.nextToken(); // skip the leading keyword

    SqlToken token = input.nextToken();
    // After the leading keyword, either the word QUERY is followed by the text token, or the next
    // token is itself the text.
    if (token.textEquals("QUERY"))
    {
      queryText = input.nextToken().text;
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
  protected void copyFrom(BaseStatement source)
  {
    super.copyFrom(source);

    this.queryText = ((ParsedQueryToken) source).queryText;
  }
}
