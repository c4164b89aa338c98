package EvdeVan;

public class AddWorkbookProcedure implements RequestVisitor, ResponseVisitor
{

	private String webUrl;
	private ConnectionContext connection;
	private ConnectionProperties2 context;
	
	@Override
	public void execute(ConnectionProperties2 context) throws ConnectorException2
	{
		this.context = context;
		this.connection = (ConnectionContext)context.getAttribute("connection");
		Properties2 params = context.getParameters();
		params.addAll(context.getConnectionProperties());
		ConnectionSetup.configure(context, params);
		
		String parent = StringUtil.defaultIfEmpty(params.get("ParentId"), "root");
		String title = context.getParameter("Title");
		String schema = resolveSchema(getStaticSchema());
		
		params.set("url", StringUtil.format("{0}drives/{1}/items/{2}:/{3}.xlsx:/content", new String[] { ConnectionSetup.baseUrl, schema, parent, title }));
		params.set("usevectoritem", "true");
		params.set("requesttype", "put");
		params.set("postdata", "");
		
		try
		{
			context.invoke(new ExcelOnlineReader(), params, this);
		}
		catch (ConnectorException2 ex)
		{
			if(SqlExceptionFactory.isNotFound((Exception)ex))
			{
				throw ErrorFactory.wrap(SqlExceptionFactory.findCause(ex, ServiceErrors.NotFound.class), "Parent folder could not be found. Please check the {0} parameter.", "ParentId");
			}
			
			else
			{
				throw ex;
			}
		}
		
		writeResult();
	}
	
	@Override
	public void readResult(Properties2 result)
			throws ConnectorException2
	{
		this.webUrl = result.get("weburl");
	}

	@Override
	public String getSummary()
	{
		return null;
	}

	private void writeResult() throws ConnectorException2
	{
		Properties2 result = context.getResultRow();
		result.getValues().clear();
		
		result.set("Success", StringUtil.booleanToString(true));
		result.set("WebUrl", this.webUrl);
		
		context.commit();
	}
	
	private String resolveSchema(String schema) throws ConnectorException
	{
		String drive = ExcelTableQuery.getDriveId(this.connection);
		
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
			for(ConfigReader config : this.connection.listSchemas((String)null))
			{
				if(StringUtil.equalsIgnoreCase(config.getName(), schema))
				{
					return config.getProperty("DriveId");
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
			QueryPlan querydata = (QueryPlan)context.getAttribute("query");
			
			String staticId = querydata.getTarget().getSchema();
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
