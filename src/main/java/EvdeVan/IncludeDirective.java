/*
 * Handles an include tag in a script template. The constructor reads and validates the tag's
 * attributes and, if asked, resolves the target once at parse time. At run time, execute evaluates
 * the file attribute against the connection and resolves it to a CompiledScript. It then runs that
 * script while its path sits on the connection's include stack. resolveInclude tries built-in
 * scripts before parsing a file, links a freshly parsed script's root node under this tag's node,
 * and caches each result under the include string as given. readIncludedFile returns the raw text
 * of the file, cached in the same table under the combined path.
 */
package EvdeVan;

import java.util.Enumeration;
import java.util.Hashtable;

public class IncludeDirective
  implements Directive
{
  /**
   * Whichever of these names INCLUDE_NAMES.getName returns becomes tagName, which every error from
   * this class reports.
   */
  static final NameSet INCLUDE_NAMES = new NameSet(new String[] { "include", "rsb:include", "api:include", "arc:include" });

  private String tagName = null;

  private TemplateContext context;

  private FileAttribute fileAttr;

  /**
   * Holds two kinds of value: CompiledScript under include strings from resolveInclude, and String
   * content under combined paths from readIncludedFile. The raw Hashtable allows both.
   */
  private Hashtable includeCache = new Hashtable<>();

  private String language = null;

  private String basePath = null;

  public IncludeDirective(TemplateContext fileNode) throws InvalidNodeException {
    this.context = fileNode;
    this.tagName = INCLUDE_NAMES.getName(this.context);
    // Relative include paths are combined with this base.
    this.basePath = this.context.source.baseUri;

    Enumeration e = this.context.attributes.elements();
    boolean resolveLocal = false;
    while (e.hasMoreElements()) {
      AttributeEntry attribute = (AttributeEntry)e.nextElement();
      String name = attribute.getName();
      String value = attribute.getValue();
      // Names starting with file or document, in any case, set fileAttr, and the later one wins.
      // resolvelocal and language are matched as prefixes of the name exactly as written. Any
      // other attribute rejects the whole tag.
      if (name.toLowerCase().startsWith("file") || name.toLowerCase().startsWith("document")) {
        this.fileAttr = new FileAttribute(value, this.context);
      } else if (name.startsWith("resolvelocal")) {
        // Only the value true, in any letter case, turns on parse-time resolution.
        if (value.toLowerCase().equals("true")) {
          resolveLocal = true;
        }
      } else if (name.startsWith("language")) {
        this.language = value;
      } else {
        throw new InvalidNodeException(getTagName(), "Unknown attribute " + name + ".", this.context);
      }
    }
    // This comes first so that a tag with a language but no file gets the language-specific
    // message. Without a language, an empty file value still passes, because fileAttr is non-null.
    if (this.language != null && (this.fileAttr == null || this.fileAttr
      .toString().equals("")))
    {
      throw new InvalidNodeException(getTagName(), "The file to be included must be specified when language is set.", this.context);
    }
    if (this.fileAttr == null) {
      throw new InvalidNodeException(getTagName(), "The file to be included must be specified.", this.context);
    }

    // Resolves with no connection and only the base directory. The result is cached under the
    // literal attribute text, so a later run whose evaluated value equals that text reuses it.
    if (resolveLocal && this.language == null && this.fileAttr != null) {
      CompiledScript includeScript = resolveInclude(null, this.fileAttr.toString(), true);
      if (includeScript != null) {
        this.context.includePath = includeScript.getPath();
      }
    }
  }

  @Override
  public void execute(ConnectionHandle connection) throws ConnectorException2 {
    // An include tagged with a language never runs at execution time.
    if (this.language != null) {
      return;
    }
    connection.setLine(this.context.line);
    // exitDirective runs in finally, so it pairs with enterDirective even on failure; connector
    // errors are first reported through handleError and then rethrown.
    connection.enterDirective(this);

    try {
      IncludeDirective.processInclude(this, connection);
    } catch (ConnectorException2 e) {
      connection.handleError(this, e);
      throw e;
    } finally {
      connection.exitDirective(this);
    }
  }

  public static void processInclude(IncludeDirective includeDirective, ConnectionHandle connection) throws ConnectorException2 {
    if (includeDirective.language != null) {
      return;
    }
    // The file attribute is evaluated on every run, so the target can change between runs; an
    // empty result resolves to nothing and no script runs.
    CompiledScript includeScript = includeDirective.resolveInclude(connection, includeDirective.fileAttr
        .evaluate(connection), false);

    if (includeScript != null) {
      // A deep include stack is taken as a circular reference
      if (connection.includeStack.size() > 200) {
        // The size is checked before the push. With 200 paths already stacked the include runs as
        // the 201st; with 201 it throws.
        throw new InvalidNodeException(includeDirective
            .getTagName(), "Unable to include file because scripts circular references.", includeDirective.context);
      }

      connection.includeStack.push(includeScript.getPath());
      try {
        includeScript.execute(connection);
      } finally {
        // The pop in finally keeps the stack balanced when the included script throws.
        connection.includeStack.pop();
      }
    }
  }

  public String getLanguage() {
    return this.language;
  }

  public String readIncludedFile() throws InvalidNodeException {
    String path = SettingsUtil.combinePath(this.basePath, this.fileAttr.toString());

    if (this.includeCache.containsKey(path)) {
      return (String)this.includeCache.get(path);
    }

    String content = null;
    try {
      content = ScriptLoader.readText(null, path, null);
    } catch (ConnectorException2 ex) {
      // The read failure's message is appended to the tag error.
      throw new InvalidNodeException(getTagName(), "Unable to read the file specified in include." +
          ExceptionMessages.getMessage(ex), this.context);
    }

    this.includeCache.put(path, content);

    return content;
  }

  private CompiledScript resolveInclude(ConnectionHandle connection, String include, boolean resolveOnly) throws InvalidNodeException {
    try {
      String rawInclude = include;

      // The key is the string as passed in, before prefix stripping or path combining. Two
      // spellings of one file are therefore cached separately, and a cache hit returns before the
      // empty check.
      String key = include;

      if (this.includeCache.containsKey(key)) {
        return (CompiledScript)this.includeCache.get(key);
      }

      if (include == null || include.equals("")) {
        return null;
      }

      String relBase = this.basePath;

      if (include.startsWith("compiled://")) {
        include = include.substring("compiled://".length());
      }

      if (include.indexOf('~') != -1) {
        rawInclude = include = ScriptLoader.expandHomePath(connection, include);
      } else if (relBase != null) {
        include = SettingsUtil.combinePath(relBase, include);
      }

      String script = include;
      String mainDir = ScriptLoader.getDirectory(include);

      // With a connection, the loader's resolve supplies the final path and directory; at parse
      // time the directory comes from the combined path.
      if (connection != null) {
        PathPair pair = ScriptLoader.resolve(connection, include);
        mainDir = pair.directory;
        script = pair.path;
      }

      if (resolveOnly) {
        mainDir = relBase;
      }

      CompiledScript includeScript = null;

      // Lookup order: by resolved path when the flag is on, then by the raw string against
      // basePath, then by resolved path. With the flag on, the third lookup repeats the first.
      if (FeatureFlags.isEnabled(FeatureFlags.BUILT_IN_SCRIPTS_FIRST)) {
        includeScript = ScriptLoader.findBuiltIn(connection, script, mainDir);
      }

      if (includeScript == null) {
        includeScript = ScriptLoader.findBuiltIn(connection, rawInclude, this.basePath);
      }

      if (includeScript == null) {
        includeScript = ScriptLoader.findBuiltIn(connection, script, mainDir);
      }

      // When no built-in script is found, the file is parsed, and the parser object itself serves
      // as the CompiledScript.
      if (includeScript == null) {
        RsbScriptParser parser = new RsbScriptParser(script, mainDir);
        parser.parse();
        includeScript = parser;
      }

      // Only parsed scripts are linked into the template tree, in both directions; built-in
      // results are not attached.
      if (includeScript instanceof RsbScriptParser && this.context != null) {
        TemplateContext rootNode = ((RsbScriptParser)includeScript).rootNode;
        this.context.addChild(rootNode);
        rootNode.setParent(this.context);
      }

      this.includeCache.put(key, includeScript);

      return includeScript;
    } catch (Exception ex) {
      throw new InvalidNodeException(getTagName(), "Could not include file " + include + ". " +
          ExceptionMessages.getMessage(ex), this.context);
    }
  }

  public String getTagName() {
    return this.tagName;
  }
}
