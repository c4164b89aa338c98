/*
 * Parses ROLLBACK followed by at most one token, taken as a savepoint name. Any further token is
 * rejected. clone copies the savepoint name along with the base state.
 */
package EvdeVan;

public class RollbackStatement extends BaseStatement {
	
	private String savepointName;

	public RollbackStatement(ConnectionInfo info) {
		
		super(info);
		
	}
	
	public RollbackStatement(SpecInput spec, ConnectionInfo info) throws Exception {
		
		super(info);

		spec.expect("ROLLBACK");

		SqlToken t = spec.nextToken();

		// When the token after ROLLBACK is empty, savepointName stays null.
		if (!t.isEmpty()) {

			savepointName = t.text;

			t = spec.nextToken();

			// Only one token may follow, so ROLLBACK TO sp1 stores TO as the name and then fails
			// on sp1.
			if (!t.isEmpty()) {
				throw MessageFactory.create("Unexpected token encountered: [{0}].", t.text);
			}

		}
		
	}

	public String getSavepointName() {
		return savepointName;
	}

	@Override
	public void accept(SqlVisitor visitor) throws Exception {
		
	}

	@Override
	public Object clone() {
		
		RollbackStatement statement = new RollbackStatement(null);
		statement.copyFrom(this);
		return statement;
		
	}
	
	@Override
	protected void copyFrom(BaseStatement statement) {
		
		super.copyFrom(statement);
		savepointName = ((RollbackStatement) statement).getSavepointName();
		
	}
	
}
