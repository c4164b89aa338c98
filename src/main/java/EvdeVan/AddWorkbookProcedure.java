package EvdeVan;

/**
 * Passes itself as the response visitor, so processRecord captures the web URL of the created
 * workbook.
 */
public class AddWorkbookProcedure implements RequestVisitor, ResponseVisitor
{

	private String webUrl;
	private ConnectionContext connection;
	private ConnectionProperties2 context;
	
	@Override
	public void execute(ConnectionProperties2 context) throws ConnectorException2
	{
		this.context = context;
		this.connection = (ConnectionContext)context.getObject("connection");
		Properties2 params = XmlNodeFactory.copyAsRoot(context.getResultItem());
		PropertyUtil.copyConnectionSettings(params, this.connection);
		ConnectionSetup.configure(context, params);
		
		// An empty ParentId falls back to "root".
		String parent = StringUtil.defaultIfEmpty(params.getValue("ParentId"), "root");
		String title = context.getValue("Title");
		String schema = resolveSchema(getStaticSchema());
		
		// Example: parent "root", title "Q1 Budget" gives
		// "{baseUrl}drives/{drive}/items/root:/Q1%20Budget.xlsx:/content". ".xlsx" is always
		// appended.
		params.setValue("url", StringUtil.format("{0}drives/{1}/items/{2}:/{3}.xlsx:/content", new String[] { ConnectionSetup.baseUrl, schema, parent, StringUtil.urlEncode(title) }));
		params.setValue("usevectoritem", "true");
		params.setValue("requesttype", "put");
		params.setValue("postdata", "");
		
		try
		{
			context.call(new ExcelOnlineReader(), params, this);
		}
		catch (ConnectorException2 ex)
		{
			// Only a not-found error is reworded to point at ParentId; every other error is
			// rethrown unchanged.
			if(SqlExceptionFactory.isNotFound(ex))
			{
				throw ErrorFactory.wrap(SqlExceptionFactory.findCause(ex, ConnectorException2.class), "Parent folder could not be found. Please check the {0} parameter.", "ParentId");
			}
			
			else
			{
				throw ex;
			}
		}
		
		writeResult();
	}
	
	@Override
	public void processRecord(Properties2 result)
			throws ConnectorException2
	{
		this.webUrl = result.getValue("weburl");
	}

	@Override
	public String getName()
	{
		return null;
	}

	private void writeResult() throws ConnectorException2
	{
		Properties2 result = context.getInputItem();
		// All input values are cleared first. WebUrl stays null if no record came back.
		result.removeValue("*");
		
		result.setValue("Success", StringUtil.booleanToString(true));
		result.setValue("WebUrl", this.webUrl);
		
		context.push();
	}
	
	private String resolveSchema(String schema) throws ConnectorException
	{
		String drive = ExcelTableQuery.getDriveId(this.connection);
		
		// An explicit schema wins over the Drive connection property; if neither is set, this
		// throws.
		if(!StringUtil.isNullOrEmpty(schema))
		{
			return findDriveId(schema);
		}
		
		else if(!StringUtil.isNullOrEmpty(drive))
		{
			return drive;
		}
		
		else
		{
			throw ErrorFactory.create("Schema could not be resolved. Please execute the procedure with a fully qualified name or specify the '{0}' connection property.", "Drive");
		}
	}
	
	private String findDriveId(String schema) throws ConnectorException
	{
		try
		{
			for(ConfigReader config : this.connection.listSchemas(null))
			{
				if(StringUtil.equalsIgnoreCase(config.getName(), schema))
				{
					return config.get("DriveId");
				}
			}
		}
		
		catch (Exception ex)
		{
			throw ConnectorException.wrap(ex, ErrorInfoReader.read(ex).getCode());
		}

		throw ErrorFactory.create("Did not find any schema named '{0}'.", new Object[]  { schema } );
	}

	private String getStaticSchema() throws ConnectorException
	{
		try
		{
			QueryPlan query = (QueryPlan)context.getObject("query");
			
			String staticId = query.getStatement().getTable().getCatalogName();
			// This rejection is thrown inside the try, so the catch below rewraps it.
			if(StringUtil.equalsIgnoreCase("ExcelOnline", staticId))
			{
				throw ErrorFactory.create("The static schema '{0}' cannot be used with the 'AddWorkbook' stored procedure because it does not represent an actual drive. Please use a dynamic schema instead.", "ExcelOnline");
			}
			
			return staticId;
		}
		
		catch (Exception ex)
		{
			throw ConnectorException.wrap(ex, ErrorInfoReader.read(ex).getCode());
		}
	}
}
