/*
 * Holds a query's expressions, workbook sheets and options, copying the given arrays into lists in
 * their original order. The getters return these same lists, so callers share and can change them.
 */
package EvdeVan;

public final class QueryResult2
{
	private ColumnList<WorkbookSheet> sheets = new ColumnList<WorkbookSheet>();
	private ColumnList<AbstractRecord> expressions = new ColumnList<AbstractRecord>();
	
	private QueryOptions options;
	
	/**
	 * Both arrays must be non-null, because the for-each loops read them directly.
	 */
	public QueryResult2(AbstractRecord[] expressions, WorkbookSheet[] sheets, QueryOptions options)
	{			
		for (WorkbookSheet sheet : sheets)
			this.sheets.add(sheet);
		
		for (AbstractRecord expression : expressions)
			this.expressions.add(expression);
		
		this.options = options;
	}
	
	public ColumnList<WorkbookSheet> getSheets()
	{
		return this.sheets;
	}
	
	public ColumnList<AbstractRecord> getExpressions()
	{
		return this.expressions;
	}
	
	public QueryOptions getOptions()
	{
		return this.options;
	}
}
