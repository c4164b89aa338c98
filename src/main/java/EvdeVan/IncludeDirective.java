package EvdeVan;

import java.util.Enumeration;
import java.util.Hashtable;

public class IncludeDirective
  implements Directive
{
  static final NameSet INCLUDE_NAMES = new NameSet(new String[] { "include", "rsb:include", "api:include", "arc:include" });

  private String tagName = null;

  private TemplateContext context;

  private FileAttribute fileAttr;

  private Hashtable includeCache = new Hashtable<>();

  private String language = null;

  private String basePath = null;

  public IncludeDirective(TemplateContext fileNode) throws InvalidNodeException {
    this.context = fileNode;
    this.tagName = INCLUDE_NAMES.a(this.context);
    this.basePath = this.context.l.n;

    Enumeration e = this.context.b.elements();
    boolean resolveLocal = false;
    while (e.hasMoreElements()) {
      AttributeEntry attribute = (AttributeEntry)e.nextElement();
      String name = attribute.a();
      String value = attribute.c();
      if (name.toLowerCase().startsWith("file") || name.toLowerCase().startsWith("document")) {
        this.fileAttr = new FileAttribute(value, this.context);
      } else if (name.startsWith("resolvelocal")) {
        if (value.toLowerCase().equals("true")) {
          resolveLocal = true;
        }
      } else if (name.startsWith("language")) {
        this.language = value;
      } else {
        throw new InvalidNodeException(getTagName(), "Unknown attribute " + name + ".", this.context);
      }
    }
    if (this.language != null && (this.fileAttr == null || this.fileAttr
      .toString().equals("")))
    {
      throw new InvalidNodeException(getTagName(), "The file to be included must be specified when language is set.", this.context);
    }

    if (resolveLocal && this.language == null && this.fileAttr != null) {
      CompiledScript includeScript = resolveInclude(null, this.fileAttr.toString(), true);
      if (includeScript != null) {
        this.context.f().k = includeScript.b();
      }
    }
  }

  @Override
  public void a(ConnectionHandle connection) throws ConnectorException2 {
    if (this.language != null) {
      return;
    }
    connection.b(this.context.j);
    connection.a(this);

    try {
      IncludeDirective.processInclude(this, connection);
    } catch (ConnectorException2 e) {
      connection.a(this, e);
      throw e;
    } finally {
      connection.b(this);
    }
  }

  public static void processInclude(IncludeDirective includeDirective, ConnectionHandle connection) throws ConnectorException2 {
    if (includeDirective.language != null) {
      return;
    }
    CompiledScript includeScript = includeDirective.resolveInclude(connection, includeDirective.fileAttr
        .a(connection), false);

    if (includeScript != null) {
      // A deep include stack is taken as a circular reference
      if (connection.d.e.size() > 200) {
        throw new InvalidNodeException(includeDirective
            .getTagName(), "Unable to include file because scripts circular references.", includeDirective.context);
      }

      connection.d.e.push(includeScript.b());
      try {
        includeScript.b(connection);
      } finally {
        connection.d.e.pop();
      }
    }
  }

  public String getLanguage() {
    return this.language;
  }

  public String readIncludedFile() throws InvalidNodeException {
    String path = ScriptLoader.e(null, this.basePath, this.fileAttr.toString());

    if (this.includeCache.containsKey(path)) {
      return (String)this.includeCache.get(path);
    }

    String content = null;
    try {
      content = ScriptLoader.a((ConnectionProperties2)null, path);
    } catch (ConnectorException2 ex) {
      throw new InvalidNodeException(getTagName(), "Unable to read the file specified in include." +
          ExceptionMessages.a(ex), this.context);
    }

    this.includeCache.put(path, content);

    return content;
  }

  private CompiledScript resolveInclude(ConnectionHandle connection, String include, boolean resolveOnly) throws InvalidNodeException {
    try {
      String rawInclude = include;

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
        rawInclude = include = ScriptLoader.d(connection, include);
      } else if (relBase != null) {
        include = ScriptLoader.e(connection, relBase, include);
      }

      String script = include;
      String mainDir = ScriptLoader.h(include);

      if (connection != null) {
        PathPair pair = ScriptLoader.b(connection, include);
        mainDir = pair.b;
        script = pair.a;
      }

      if (resolveOnly) {
        mainDir = relBase;
      }

      CompiledScript includeScript = null;

      if (FeatureFlags.a(1)) {
        includeScript = ScriptLoader.c(connection, script, mainDir);
      }

      if (includeScript == null) {
        includeScript = ScriptLoader.a(connection, include, this.basePath, rawInclude);
      }

      if (includeScript == null) {
        includeScript = ScriptLoader.c(connection, script, mainDir);
      }

      if (includeScript == null) {
        RsbScriptParser parser = new RsbScriptParser(script, mainDir);
        parser.parseScript();
        includeScript = parser;
      }

      if (includeScript instanceof RsbScriptParser && this.context != null) {
        TemplateContext rootNode = ((RsbScriptParser)includeScript).rootNode;
        this.context.c(rootNode);
        rootNode.b(this.context);
      }

      this.includeCache.put(key, includeScript);

      return includeScript;
    } catch (Exception ex) {
      throw new InvalidNodeException(getTagName(), "Could not include file " + include + ". " +
          ExceptionMessages.a(ex), this.context);
    }
  }

  public String getTagName() {
    return this.tagName;
  }
}
