package EvdeVan;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ScriptEngineTest {
    @TempDir
    Path dir;
    ConnectionHandle ctx = new ConnectionHandle();
    Vector<XmlBuilder> pushed = new Vector<XmlBuilder>();
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * Pushes "count" rows with n=1.., guid g1.., and marks row 2 "skip" while every other row gets
     * "keep".
     */
    public static class Rows implements ResponseVisitor {
        public void execute(ConnectionProperties2 c) throws ConnectorException2 {
            for (int i = 1; i <= Integer.parseInt(c.getValue("count")); i++) {
                c.setValue("n", "" + i);
                c.setValue("rss:guid", "g" + i);
                c.setValue(i == 2 ? "skip" : "keep", "yes");
                c.push();
            }
        }
    }

    public static class Summary implements ResponseVisitor {
        public void execute(ConnectionProperties2 c) throws ConnectorException2 {
            Properties2 in = c.createItem();
            in.setValue("count", c.getValue("count"));
            // an input item of another Properties2 kind than the script engine's own
            Properties2 other = (Properties2) Proxy.newProxyInstance(Properties2.class.getClassLoader(), new Class<?>[] { Properties2.class }, (p, m, a) -> m.invoke(in, a));
            ItemReader reader = c.openReader(new Rows(), other);
            // An offset of 1 skips row 1, so of three rows only "2" and "3" are read.
            reader.setOffset(1);
            String read = "";
            while (reader.hasMore()) {
                read += reader.read().getValue("n");
            }
            // query ignores the reader's offset and returns all three rows.
            c.setValue("queried", "" + c.query("testRows", in).length);
            c.setValue("read", read);
            c.push();
        }
    }

    public static class Hello implements ResponseVisitor {
        public void execute(ConnectionProperties2 c) throws ConnectorException2 {
            c.setValue("greeting", "Hello " + c.getValue("name"));
            c.push();
        }
    }

    static {
        // The operations are registered once, when the class loads, and scripts refer to them by
        // these names.
        OperationRegistry.register("testRows", Rows.class);
        OperationRegistry.register("testSummary", Summary.class);
    }

    String run(String script) throws Exception {
        RsbScriptParser parser = new RsbScriptParser(null, dir.toString());
        parser.parseScript(dir.toString(), "test.rsb", script, null, null);
        return run(parser);
    }

    String run(CompiledScript script) throws Exception {
        ctx.responseStream = out;
        // Every pushed item is collected in "pushed", while script text goes to "out".
        ctx.pushWriter((c, item) -> pushed.add(item));
        script.execute(ctx);
        return out.toString(StandardCharsets.UTF_8);
    }

    String error(String script) {
        return assertThrows(ConnectorException2.class, () -> run(script)).getMessage();
    }

    @Test
    public void runsItemsExpressionsCallsAndBranches() throws Exception {
        ctx.method = "POST";
        String text = run("<rsb:set attr=\"count\" value=\"3\"/><rsb:set attr=\"_input.who\" value=\"Ann\"/><rsb:set attr=\"x\" value=\"-5\"/>"
            + "Hi [who], [x | abs]<rsb:script method=\"GET\">get</rsb:script><rsb:script method=\"POST\">post</rsb:script>"
            + "<rsb:select value=\"[who]\"><rsb:case value=\"Bob\">bob</rsb:case><rsb:default>other</rsb:default></rsb:select>"
            + "<rsb:select value=\"[who]\"><rsb:case value=\"Ann\">ann</rsb:case></rsb:select>"
            + "<rsb:call op=\"testRows\" output=\"row\"><rsb:set attr=\"row.label\" value=\"[row.n]-[who]\"/><rsb:push item=\"row\"/></rsb:call>"
            + "<rsb:push op=\"testRows\"/>");
        // Only the POST script block runs, the first select falls back to its default, and the [x
        // | abs] filter turns -5 into 5.
        assertEquals("Hi Ann, 5postotherann", text.replace("\n", ""));
        // The call body pushes three labelled rows, then the push op adds the three raw rows.
        assertEquals(6, pushed.size());
        assertEquals("2-Ann", pushed.get(1).getValue("label", false));
        assertEquals("3", pushed.get(5).getValue("n", false));
    }

    @Test
    public void continueAndBreakInCallBody() throws Exception {
        run("<rsb:set attr=\"count\" value=\"4\"/><rsb:call op=\"testRows\">"
            + "<rsb:exist attr=\"skip\"><rsb:continue/></rsb:exist><rsb:exist attr=\"n\"><rsb:push/><rsb:else>none</rsb:else></rsb:exist></rsb:call>"
            + "<rsb:call op=\"testRows\"><rsb:exist attr=\"keep\" action=\"break\"/><rsb:push/></rsb:call>");
        // Row 2 has "skip" rather than "keep", so the first loop drops n=2 and the second loop
        // stops at row 2 after pushing row 1.
        assertEquals("1 3 4 1", pushed.stream().map(i -> i.getValue("n", false)).reduce((a, b) -> a + " " + b).get());
    }

    @Test
    public void mapsValuesByWildcard() throws Exception {
        run("<rsb:set attr=\"a:x\" value=\"1\"/><rsb:set attr=\"a:y\" value=\"2\"/>"
            + "<rsb:map from=\"_input\" to=\"o\" map=\"b:* = a:*\"/><rsb:push item=\"o\"/>");
        assertEquals("2", pushed.get(0).getValue("b:y#1", false));
    }

    @Test
    public void includesFilesAndEndsAnIncludeLoop() throws Exception {
        Files.writeString(dir.resolve("part.rsb"), "<rsb:script xmlns:rsb=\"urn:x\">part [who]</rsb:script>");
        Files.writeString(dir.resolve("loop.rsb"), "<rsb:include file=\"loop.rsb\"/>");
        // The included file has its own root element, and its text sees variables set by the
        // including script.
        assertEquals("main part Ann", run("<rsb:set attr=\"who\" value=\"Ann\"/>main <rsb:include file=\"part.rsb\"/>"));
        RsbScriptParser loop = new RsbScriptParser(dir.resolve("loop.rsb").toString());
        loop.parse();
        // A file that includes itself is stopped with a "circular" error rather than recursing.
        assertTrue(assertThrows(ConnectorException2.class, () -> run(loop)).getMessage().contains("circular"));
    }

    @Test
    public void importsALibraryAndCallsItsKeywords() throws Exception {
        Path jar = dir.resolve("lib.jar");
        try (JarOutputStream jarOut = new JarOutputStream(new FileOutputStream(jar.toFile()))) {
            // The service file lists Hello, so the imported library exposes it as the keyword
            // "hello" under the given prefix.
            jarOut.putNextEntry(new ZipEntry("META-INF/services/EvdeVan.ResponseVisitor"));
            jarOut.write(Hello.class.getName().getBytes(StandardCharsets.UTF_8));
        }
        run("<rsb:import lib=\"" + jar + "\" ns=\"urn:lib\" prefix=\"lib\"/><lib:hello name=\"Ann\"/>");
        assertEquals("Hello Ann", pushed.get(0).getValue("greeting", false));
    }

    @Test
    public void reportsBrokenDirectives() {
        assertTrue(error("<rsb:call output=\"x\"/>").contains("Attribute 'op' must be specified"));
        assertTrue(error("<rsb:continue now=\"1\"/>").contains("should not have any attributes"));
        assertTrue(error("<rsb:map from=\"a\" to=\"b\" map=\"x=y\" bad=\"1\"/>").contains("Unknown attribute"));
        assertTrue(error("<rsb:rich_template/>").contains("Not supported in this edition."));
        assertTrue(error("<rsb:call op=\"nothing\"/>").contains("not defined"));
    }

    @Test
    public void operationsQueryAndReadOtherOperations() throws Exception {
        run("<rsb:set attr=\"count\" value=\"3\"/><rsb:push op=\"testSummary\"/>");
        assertEquals("3", pushed.get(0).getValue("queried", false));
        assertEquals("23", pushed.get(0).getValue("read", false));
    }

    @Test
    public void aboutItemIsRegistered() throws Exception {
        String text = run("[_about.env] [_about.nodeid]");
        // The env value is "jdbc", and the node id is 16 uppercase hex digits.
        assertTrue(text.matches("jdbc [0-9A-F]{16}"), text);
    }

    @Test
    public void catalogScriptsParseAndDescribeThemselves() throws Exception {
        SchemaCatalog catalog = SchemaCatalog.forProvider("ExcelOnline");
        // Every schema in the catalog must parse, not just the two examined below.
        for (String name : catalog.getSchemaNames()) {
            new RsbScriptParser(null, null).parseScript(null, name, catalog.getSchema(name), null, null);
        }
        RsbScriptParser sheets = new RsbScriptParser(null, null);
        sheets.parseScript(null, "WORKSHEETS.RSD", catalog.getSchema("WORKSHEETS.RSD"), null, null);
        XmlBuilder idColumn = InfoDirective.of(sheets).getColumns().get(0);
        assertEquals("Id", idColumn.getValue("name", false));
        assertEquals("true", idColumn.getValue("key", false));
        assertNotNull(idColumn.getValue("xs:type", false));
        RsbScriptParser addWorkbook = new RsbScriptParser(null, null);
        addWorkbook.parseScript(null, "ADDWORKBOOK.RSB", catalog.getSchema("ADDWORKBOOK.RSB"), null, null);
        assertEquals("Title", InfoDirective.of(addWorkbook).getInputs().get(0).getValue("name", false));
        assertEquals("true", InfoDirective.of(addWorkbook).getInputs().get(0).getValue("required", false));
        assertEquals("WebUrl", InfoDirective.of(addWorkbook).getOutputs().get(1).getValue("name", false));
    }

    @Test
    public void cachesFeedsAndReturnsOnlyNewItems() throws Exception {
        String file = dir.resolve("cache.rss").toString();
        ctx.getInput().setValue("count", "2");
        FeedCache first = new FeedCache(ctx, null, new Rows());
        first.fileName = file;
        first.omitPreamble = true;
        // The first run writes rows g1 and g2 to the cache file.
        first.writeFeed(ctx);
        ctx.getInput().setValue("count", "3");
        FeedCache next = new FeedCache(ctx, null, new Rows());
        next.fileName = file;
        next.omitPreamble = true;
        next.cacheType = FeedCache.TYPE_FILE;
        next.cacheMode = FeedCache.STATE_NONE;
        ctx.pushHeader(new XmlBuilder());
        next.writeFeed(ctx);
        // Two items are kept, and the second of them is g3, the only guid the first run did not
        // write.
        assertEquals(2, next.getItemCount());
        assertEquals("g3", next.getItem(1).getValue("rss:guid", false));

        // four items without an id come before one the cache holds
        FeedCache last = new FeedCache(ctx, null, c -> {
            for (int i = 1; i <= 5; i++) {
                c.setValue(i == 5 ? "rss:guid" : "n", i == 5 ? "g1" : "" + i);
                c.push();
            }
        });
        last.fileName = file;
        last.omitPreamble = true;
        last.cacheType = FeedCache.TYPE_FILE;
        last.cacheMode = FeedCache.STATE_NONE;
        last.writeFeed(ctx);
        assertEquals(5, last.getItemCount());
        assertEquals("4", last.getItem(4).getValue("n", false));
    }

    @Test
    public void feedFileEntitiesAreNotLoaded() throws Exception {
        Path other = Files.writeString(dir.resolve("other.txt"), "other");
        Path feed = Files.writeString(dir.resolve("feed.rss"), "<!DOCTYPE rss [<!ENTITY e SYSTEM \"" + other.toUri()
            + "\">]><rss><channel><item><title>a&e;</title></item></channel></rss>");
        ctx.pushWriter((c, item) -> pushed.add(item));
        new FileFeedSource(feed.toString()).read(ctx, false);
        // The external entity is not loaded, so the title holds only the literal "a".
        assertEquals("a", pushed.get(0).getValue("rss:title", false));
    }

    @Test
    public void writesAWellFormedAtomFeed() throws Exception {
        AtomFeedWriter atom = new AtomFeedWriter();
        atom.outputStream = out;
        ctx.pushWriter((c, item) -> atom.write(c, item));
        ctx.getInput().setValue("count", "2");
        // The instance initializer parses the script into this anonymous parser before execute
        // runs.
        new RsbScriptParser(null, null) {
            {
                parseScript(null, "feed", "<rsb:push op=\"testRows\"/>", null, null);
            }
        }.execute(ctx);
        // writeEnd closes the feed; without it the output would not parse as XML.
        atom.writeEnd(ctx);
        // Namespace awareness is needed for the entries to be found under the Atom namespace.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        assertEquals(2, factory.newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray())).getElementsByTagNameNS("http://www.w3.org/2005/Atom", "entry").getLength());
    }
}
