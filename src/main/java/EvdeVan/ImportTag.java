/*
 * Defines an import directive. The constructor validates the tag and turns its lib, prefix and ns
 * attributes into evaluable expressions. execute evaluates these against a connection and
 * registers the library with the context's libraries. A relative library name is resolved by
 * trying candidate paths in a fixed order, each first as given and then with a .jar suffix,
 * starting from the base URI captured from the tag's source at construction.
 */
package EvdeVan;

import java.util.Enumeration;

/*
 *  Imports a library, optionally bound to a namespace and prefix.
 *
 */

class ImportTag implements Directive
{
	/**
	 * Tag names under which this directive is recognized; getName maps the definition to the
	 * matching one.
	 */
	static final NameSet IMPORT_NAMES = new NameSet("import", "rsb:import", "api:import", "arc:import");
	private String tagName = null;


	private FileAttribute libExpr  = null;
	private FileAttribute nsExpr  = null;
	private FileAttribute prefixExpr  = null;

	protected TemplateContext definition;       // the tag which is our definition.

	// base directory used to resolve relative library paths
	private String baseDir = null;


	public ImportTag(TemplateContext tag) throws InvalidNodeException
	{
		definition = tag;

		tagName = IMPORT_NAMES.getName(definition);

		baseDir = definition.source.baseUri;

    NodeValidator.validate(tag);
		Enumeration<?> e = definition.attributes.elements();

		while (e.hasMoreElements())
		{
			AttributeEntry attrib = (AttributeEntry) e.nextElement();
			String attribName = attrib.getName();
			String xpath = attrib.getValue();

			// Attribute names compare case-insensitively, and any attribute other than lib, prefix
			// or ns aborts construction.
			if (attribName.equalsIgnoreCase("lib"))
				libExpr = new FileAttribute(xpath, definition);
			else if (attribName.equalsIgnoreCase("prefix"))
				prefixExpr = new FileAttribute(xpath, definition);
			else if (attribName.equalsIgnoreCase("ns"))
				nsExpr = new FileAttribute(xpath, definition);
	  	else
	  		throw new InvalidNodeException(this.getTagName(), "Unknown attribute " + attribName + ".", definition);
	  }

		if (libExpr == null)
			throw new InvalidNodeException(this.getTagName(), "Attribute 'lib' must be specified for " + this.getTagName() + ".", definition);

        // A prefix without a namespace is rejected, but ns may appear alone.
        if (prefixExpr != null && nsExpr == null)
            throw new InvalidNodeException(this.getTagName(), "Attribute 'ns' must be specified with the 'prefix' attribute in " + this.getTagName() + ".", definition);

		return;
	}

  	@Override
  	public void execute(ConnectionHandle ctx) throws ConnectorException2
  	{
		String libName = libExpr.evaluate(ctx);

		// Absolute names are used unchanged. If no candidate below exists, libName stays the
		// unresolved evaluated name that is passed to importLibrary.
		if (!SettingsUtil.isAbsolutePath(libName))
		{
			String expandedName = null;

			// The first candidate is the application directory. For lib "util" this tries
			// appDirectory/util, then appDirectory/util.jar.
			expandedName = SettingsUtil.combinePath(ctx.settings.appDirectory, libName);
			if (SettingsUtil.fileExists(expandedName))
				libName = expandedName;
			else if (SettingsUtil.fileExists(expandedName + ".jar"))
				libName = expandedName + ".jar";
			else if (libName.indexOf('~') != -1)
			{
				expandedName = ScriptLoader.expandHomePath(ctx, libName);
				if (SettingsUtil.fileExists(expandedName))
					libName = expandedName;
				else if (SettingsUtil.fileExists(expandedName + ".jar"))
					libName = expandedName + ".jar";
				else
				{
					expandedName = SettingsUtil.combinePath(baseDir, libName);
					if (SettingsUtil.fileExists(expandedName))
						libName = expandedName;
					else if (SettingsUtil.fileExists(expandedName + ".jar"))
						libName = expandedName + ".jar";
					else
					{
						// ScriptLoader resolution is tried for the bare name first and for the
						// name with .jar only if that path does not exist.
						expandedName = ScriptLoader.resolve(ctx, libName).path;
						if (SettingsUtil.fileExists(expandedName))
							libName = expandedName;
						else
						{
							expandedName = ScriptLoader.resolve(ctx, libName + ".jar").path;
							if (SettingsUtil.fileExists(expandedName))
								libName = expandedName;
						}
					}
				}
			}
			else
			{
				// Without '~', the search moves from the application directory straight to the
				// base directory and then to ScriptLoader resolution.
				expandedName = SettingsUtil.combinePath(baseDir, libName);
				if (SettingsUtil.fileExists(expandedName))
					libName = expandedName;
				else if (SettingsUtil.fileExists(expandedName + ".jar"))
					libName = expandedName + ".jar";
				else
				{
					expandedName = ScriptLoader.resolve(ctx, libName).path;
					if (SettingsUtil.fileExists(expandedName))
						libName = expandedName;
					else
					{
						expandedName = ScriptLoader.resolve(ctx, libName + ".jar").path;
						if (SettingsUtil.fileExists(expandedName))
							libName = expandedName;
					}
				}
			}
		}

		// Absent ns or prefix attributes are passed to importLibrary as null.
		String namespaceUri = nsExpr != null ? nsExpr.evaluate(ctx) : null;
		String prefix = prefixExpr != null ? prefixExpr.evaluate(ctx) : null;

		ctx.getLibraries().importLibrary(libName, namespaceUri, prefix);
  	}


	public String getTagName()
	{
		return tagName;
	}
}
