/*
 * Parses a COMMIT statement, keeping one optional trailing token as the alias and rejecting any
 * token after it. clone builds a copy with a null connection, then copyFrom fills in the base
 * state and the alias.
 */
package EvdeVan;

public class CommitStatement extends BaseStatement
{
	
	private String alias;
	
	
	public CommitStatement(ConnectionInfo conn) { 
		super(conn); 
	}
	
	
	@Override
	public void accept(SqlVisitor visitor) throws Exception { }
	
	
	public CommitStatement(SpecInput parser, ConnectionInfo conn) throws Exception
	{
		super(conn); 
		
		
		parser.expect("COMMIT");
		SqlToken token = parser.nextToken(); 
		if (!token.isEmpty())
		{
			alias = token.text; 
			
			token = parser.nextToken(); 
			// Only one token may follow COMMIT, so "COMMIT a b" throws on b.
			if (!token.isEmpty())
				throw MessageFactory.create("Unexpected token encountered: [{0}].", token.text);
		}
	}
	
	
	public String getAlias() {
		return alias;
	}
	
	
	@Override
	public Object clone() {
		CommitStatement copy = new CommitStatement(null); 
		copy.copyFrom(this); 
		return copy; 
	}
	
	
	@Override
	protected void copyFrom(BaseStatement source)
	{
		super.copyFrom(source); 
		this.alias = ((CommitStatement) source).getAlias(); 
	}
	
	
}
