package EvdeVan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class ItemModelTest {

    @Test
    void itemsSetReadIndexCopyAndList() throws Exception {
        // "#n" suffixes are one-based, so "tag#2" is index 1. getNames lists the base name "tag"
        // once.
        Properties2 item = XmlNodeFactory.createRoot();
        item.setValue("title", "Sheet1");
        item.setValue("tag#1", "a");
        item.setValue("tag#2", "b");
        assertEquals("Sheet1", item.getValue("title"));
        assertEquals("b", item.getValue("tag#2"));
        assertEquals("b", item.getIndexedValue("tag", 1));
        assertEquals(2, item.getValueCountFor("tag"));
        assertArrayEquals(new String[] {"title", "tag"}, item.getNames());

        // The copy is independent: changing its title leaves the source unchanged.
        Properties2 copy = XmlNodeFactory.copyAsRoot(item);
        copy.setValue("title", "Sheet2");
        assertEquals("Sheet1", item.getValue("title"));
        assertEquals("Sheet2", copy.getValue("title"));
        assertEquals("a", copy.getIndexedValue("tag", 0));

        // The cast relies on createRoot returning an RssItemWrapper.
        RssItemWrapper readOnly = (RssItemWrapper) XmlNodeFactory.createRoot();
        readOnly.setWritable(false);
        assertThrows(ReadOnlyItemException.class, () -> readOnly.setValue("title", "x"));
        // A read-only item also refuses the wildcard remove.
        assertThrows(ReadOnlyItemException.class, () -> readOnly.removeValue("*"));
    }

    @Test
    void namesIgnoreCaseAndNamespaces() throws Exception {
        RssItemWrapper item = (RssItemWrapper) XmlNodeFactory.createRoot();
        item.setValue("Title", "A");
        // Names ignore case. The later set overwrites the value, but getNames keeps the first
        // spelling.
        item.setValue("TITLE", "B");
        assertEquals("B", item.getValue("title"));
        assertArrayEquals(new String[] {"Title"}, item.getNames());

        // After setNamespace, new names get the "rss:" prefix, yet the plain name still finds the
        // value.
        item.setNamespace("rss");
        item.setValue("link", "http://x");
        assertArrayEquals(new String[] {"rss:link"}, item.getNamesFor("rss:*"));
        assertEquals("http://x", item.getValue("link"));
        item.removeValue("link");
        assertEquals(0, item.getNamesFor("rss:*").length);
    }

    @Test
    void severalValuesUnderOneName() throws Exception {
        // Plain and collection items must index several values the same way.
        for (boolean collection : new boolean[] {false, true}) {
            Properties2 item = XmlNodeFactory.createRoot();
            item.setCollection(collection);
            // setNamed appends each time. setIndexedValue at 1 replaces, and at 2 (equal to the
            // count) appends, giving 3 values. "v#3" is index 2.
            item.setNamed("v", "1");
            item.setNamed("v", "2");
            item.setIndexedValue("v", "two", 1);
            item.setIndexedValue("v", "three", 2);
            assertEquals(3, item.getValueCount("v"));
            assertEquals("1", item.getIndexedValue("v", 0));
            assertEquals("two", item.getIndexedValue("v", 1));
            assertEquals("three", item.getValue("v#3"));
        }
    }

    @Test
    void copyOnlyFromSimilarItems() throws Exception {
        Properties2 target = XmlNodeFactory.createRoot();
        // The proxy answers null to every call. copyFrom must reject an item not made by the
        // factory, with code "rsb:item".
        Properties2 foreign = (Properties2) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {Properties2.class}, (proxy, method, args) -> null);
        ConnectorException2 ex = assertThrows(ConnectorException2.class, () -> target.copyFrom(foreign));
        assertEquals("rsb:item", ex.getCode());

        Properties2 plain = XmlNodeFactory.createRoot();
        plain.setValue("a", "1");
        Properties2 collection = XmlNodeFactory.createRoot();
        collection.setCollection(true);
        // A collection cannot copy from a plain item. Plain from plain and collection from
        // collection both work.
        assertThrows(ConnectorException2.class, () -> collection.copyFrom(plain));

        target.copyFrom(plain);
        assertEquals("1", target.getValue("a"));
        Properties2 otherCollection = XmlNodeFactory.createRoot();
        otherCollection.setCollection(true);
        otherCollection.setValue("b", "2");
        collection.copyFrom(otherCollection);
        assertEquals("2", collection.getValue("b"));
    }
}
