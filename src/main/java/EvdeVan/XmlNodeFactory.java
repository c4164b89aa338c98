/*
 * Creates writable property collections backed by a new XML builder, either empty or filled by
 * copying the builder of an existing item.
 */
package EvdeVan;

public class XmlNodeFactory {

	public XmlNodeFactory() {

	}

	public static Properties2 createRoot() {
		XmlBuilder xmlDatastore = new XmlBuilder();
		RssItemWrapper xmlRootPropertyCollection = new RssItemWrapper(xmlDatastore);
		xmlRootPropertyCollection.setWritable(true);
		return xmlRootPropertyCollection;
	}

	public static Properties2 copyAsRoot(Properties2 item) throws ConnectorException2 {
		XmlBuilder xmlDatastore = new XmlBuilder();
		// The argument must be an RssItemWrapper. Any other Properties2 fails the cast with a
		// ClassCastException.
		xmlDatastore.copyFrom(((RssItemWrapper) item).getItem(), true);
		RssItemWrapper xmlRootPropertyCollection = new RssItemWrapper(xmlDatastore);
		xmlRootPropertyCollection.setWritable(true);
		return xmlRootPropertyCollection;
	}

}
