/*
 * Parses a synonym-creation statement into a table reference for the target and an alias, then
 * passes any remaining tokens to the shared remainder parser. clone builds an empty instance and
 * copies the base state plus the alias into it.
 */
package EvdeVan;

public class CreateSynonymStatement extends BaseStatement {
	
	private String alias;
	
	public CreateSynonymStatement(SpecInput spec, ConnectionInfo info) throws Exception {
		
		super(info);

		// Consumes and discards the token ahead of the table name without checking its text.
		spec.nextToken();
		
		tableName = spec.nextIdentifier().text;
		
		table = TableReference.newBuilder(tableName).build();
		
		// The alias is the raw text of the next token and is not read as an identifier.
		alias = spec.nextToken().text;
			
		SpecParser.parseRemainder(this, spec);
		
	}
	
	private CreateSynonymStatement(ConnectionInfo info) {
		
		super(info);
	
	}
	
	public String getAlias() {
		
		return alias;
	
	}
	
	@Override
	public Object clone() {
		
		CreateSynonymStatement statement = new CreateSynonymStatement(null);
		statement.copyFrom(this);
		return statement;
	
	}
	
	@Override
	protected void copyFrom(BaseStatement statement) {
		
		super.copyFrom(statement);
		alias = ((CreateSynonymStatement) statement).alias;
	
	}

	@Override
	public void accept(SqlVisitor visitor) throws Exception {
		
	}
	
}
