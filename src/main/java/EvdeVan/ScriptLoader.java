/*
 * Static helpers for script loading: resolving file paths against the connection's app directory,
 * reading file text, and finding built-in scripts by file name. They also create feed sources,
 * record cache keys, and encode query strings and XML text. The path helpers accept a null
 * connection and then fall back to the JVM working directory.
 */
package EvdeVan;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class ScriptLoader {
    /**
     * A synchronized set, so keys can be added from several threads.
     */
    private static Set<String> cacheKeys = Collections.synchronizedSet(new HashSet<String>());

    public static boolean isEmpty(String text) {
        return StringUtil.isNullOrEmpty(text);
    }

    public static String resolvePath(ConnectionHandle connection, String url) {
        String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
        if (path.indexOf('~') != -1) {
            path = expandHomePath(connection, path);
        }
        File file = new File(path);
        // With no connection, a relative path is made absolute against the JVM working directory
        // by getAbsolutePath.
        if (!file.isAbsolute() && connection != null) {
            file = new File(connection.settings.appDirectory, path);
        }
        return file.getAbsolutePath();
    }

    public static String getDirectory(String path) {
        String parent = new File(path).getAbsoluteFile().getParent();
        // A path with no parent, such as a root, gives an empty string rather than null.
        return parent == null ? "" : parent;
    }

    public static String expandHomePath(ConnectionHandle connection, String path) {
        String home = connection == null ? System.getProperty("user.dir") : connection.settings.appDirectory;
        // Every ~ in the path is replaced, not only a leading one.
        return path.replace("~", home);
    }

    public static PathPair resolve(ConnectionHandle connection, String name) {
        String path = resolvePath(connection, name);
        return new PathPair(path, getDirectory(path));
    }

    public static String readText(ConnectionProperties2 properties, String path, String encoding) throws ConnectorException2 {
        try {
            byte[] bytes = Files.readAllBytes(new File(path.startsWith("file://") ? path.substring("file://".length()) : path).toPath());
            // A null or empty encoding reads as UTF-8.
            return new String(bytes, isEmpty(encoding) ? StandardCharsets.UTF_8 : Charset.forName(encoding));
        } catch (IOException ex) {
            throw new ConnectorException2("rsb:file", "Unable to read the file " + path + ". " + ExceptionMessages.getMessage(ex));
        }
    }

    public static CompiledScript findBuiltIn(ConnectionHandle connection, String script, String directory) throws ConnectorException2 {
        // Only the file name counts, upper-cased, so "scripts/orders.rsb" is looked up as
        // "ORDERS.RSB". Null means no built-in schema; otherwise the parser itself is returned as
        // the compiled script.
        String name = new File(script).getName().toUpperCase();
        String text = SchemaCatalog.getDefault().getSchema(name);
        if (text == null) {
            return null;
        }
        RsbScriptParser parser = new RsbScriptParser(name, directory);
        parser.parseScript(directory, name, text, null, null);
        return parser;
    }

    public static FeedSource loadFeedSource(String fileName, String namespace) {
        return new FileFeedSource(fileName);
    }

    public static FeedSource loadFeedSourceFor(ConnectionHandle connection, String baseDirectory, String operation) throws ConnectorException2 {
        return new VisitorFeedSource(connection.getLibraries().create(operation));
    }

    public static void registerCacheKey(String key) {
        cacheKeys.add(key);
    }


    public static String buildQueryString(XmlBuilder item) {
        StringBuilder query = new StringBuilder();
        Vector names = item.getNames(null, false);
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.elementAt(i);
            String value = item.getValue(name, false);
            // Name and value are both form-encoded as UTF-8, and a null value becomes empty: a="x
            // y" and b=null give "a=x+y&b=".
            query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8));
        }
        return query.toString();
    }

    public static String xmlEncode(String text) {
        // & is replaced first so that the entities added after it are not escaped again: a<b&"c"
        // becomes a&lt;b&amp;&quot;c&quot;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
