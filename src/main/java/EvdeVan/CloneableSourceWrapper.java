/*
 * Wraps a select statement in a record that is always invalid, has an empty entry and ignores
 * copyFrom, so its only job is to carry the statement and clone it.
 */
package EvdeVan;

/**
 * Record that wraps a select statement.
 */
public final class CloneableSourceWrapper extends AbstractRecord {

	private final SelectStatement source;
	
	public CloneableSourceWrapper(final SelectStatement source) {
		this.source = source;
	}
	
	
	public SelectStatement getSource() {
		return this.source;
	}


	@Override
	public boolean isValid() {
		return false;
	}


	@Override
	protected void copyFrom(AbstractRecord source) {}


	@Override
	public RecordEntry getEntry() {
		return RecordEntry.empty();
	}


	@Override
	public Object clone() {
		// Clones the statement so the copy does not share it with the original; a null source
		// throws NullPointerException here.
		return new CloneableSourceWrapper((SelectStatement) this.source.clone());
	}

}
