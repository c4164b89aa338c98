package EvdeVan;

public class QueryCommand extends MergeOperation
{

	private ColumnList<ColumnEntry> command;

	public QueryCommand(ColumnList<ColumnEntry> command)
	{
		super(MergeAction.MERGE_INSERT);
		this.command = command;
	}
	
	public ColumnList<ColumnEntry> getCommand()
	{
		return this.command;
	}

}
