/*
 * Collects feed entries from a FeedSource into the items vector and, depending on cacheMode,
 * returns what the source gave, returns a file cache instead, or keeps only entries not yet in the
 * cache. FeedCache is the NodeWriter for its own reads: writeFeedItems and readCache push this
 * object onto the connection's writer stack, so each node a source emits lands in items through
 * writeTo. In items, element 0 is a header or template node and the rest are entries, which is the
 * layout writeCache expects when it writes a file. readCache loads the file only when cacheType
 * equals TYPE_FILE and fileName is set.
 */
package EvdeVan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

public class FeedCache implements NodeWriter {
    
    /**
     * Only value that makes readCache load the cache file; the default cacheType of 0 skips
     * loading.
     */
    public static int TYPE_FILE = 1;
    
    /**
     * MODE_ALWAYS reads the source, MODE_ON_CHANGE only loads the cache, and MODE_NEVER reads the
     * source but loads the cache when the source yields nothing; ALWAYS and NEVER rewrite the
     * cache file when fileName is set.
     */
    public static int MODE_ALWAYS = 1;
    public static int MODE_ON_CHANGE = 2;
    public static int MODE_NEVER = 3;
    
    /**
     * writeFeedItems compares cacheMode against STATE_NONE (0) to pick the mode that returns only
     * entries missing from the cache; STATE_FRESH has the same value 0.
     */
    public static int STATE_NONE = 0;
    public static int STATE_FRESH = 0;
    
    /**
     * Set by readCache to the cache file's modification time as GMT text.
     */
    public String lastModified = null;
    /**
     * readCache throws when this is null, and writeFeedItems writes a cache only when it is set.
     */
    public String fileName = null;
    public int cacheType = STATE_FRESH;
    
    /**
     * When true, isSameItem may compare rss:link values, and new entries' links are kept in the
     * cache along with their guid.
     */
    public boolean matchLinks = false;
    
    /**
     * Index 0 holds the header or template node; later indexes hold entries.
     */
    private Vector items = new Vector();
    
    public int cacheMode = MODE_ALWAYS;
    
    public XmlBuilder channel = null;
    
      /**
       * In mode 0, keeps the entries just read from the source while items is reused to load the
       * cache.
       */
      private Vector sourceItems = new Vector();
      private FeedSource source = null;
    
    public int count = 0;
      /**
       * Base of the cache key registered by readCache.
       */
      private String cachePath = "";

    /**
     * When true, writeFeedItems neither pushes nor pops an input node, and readCache adds the
     * input's query string to the cache key.
     */
    public boolean omitPreamble = false;

      /**
       * Element 0 of feedItems becomes the channel, stamped with rsb:cached_date set to the
       * current time, and elements 1 onward are written as entries. A null or empty vector returns
       * before the file is opened, so an existing file is left as it was. An IOException, such as
       * failure to open the file, becomes a ConnectorException2.
       */
      public static void writeCache(ConnectionHandle connection, Vector feedItems, String fileName) throws ConnectorException2 {
      if (feedItems == null || feedItems.size() == 0)
          return;
      
      if (fileName == null) {
          throw new ConnectorException2("rsb:cache",
                 "A file name should be specified to use feed caching.");
      }
      
      XmlBuilder channel = (XmlBuilder) feedItems.elementAt(0);
      
          String LastModified = (new Date()).toGMTString();
  
          OutputStream fileStream = null;
          RssFeedWriter scriptWriter = null;
          try {
              channel.setValue("rsb:cached_date", "" + LastModified);

              fileStream = new FileOutputStream(fileName);
  
              scriptWriter = new RssFeedWriter();
              scriptWriter.channel = channel;
              scriptWriter.output = fileStream;
              
              // Starts at 1 because element 0 was already handed over as the channel.
              for (int i = 1; i < feedItems.size(); i++) {
                  XmlBuilder part = (XmlBuilder) feedItems.elementAt(i);
      
                  scriptWriter.writeTo(null, part);
              }
  
          } catch (IOException ex) {
              throw new ConnectorException2("rsb:cache", 
                      "Failed to cache the feed due to the following error. " + ExceptionMessages.getMessage(ex));
          } catch (ConnectorException2 e) {
              // errors while writing are reported to the writer instead of the caller
              if (scriptWriter != null) {
                  scriptWriter.writeError(null, e);
              }
          } finally {
              // The nested finally closes the stream even when writeEnd throws; errors from close
              // are ignored.
              try {
                  if (scriptWriter != null) {
                      scriptWriter.writeEnd(null);
                  }
              } finally {
                  if (fileStream != null) {
                      try {
                          fileStream.close();
                          }catch(Exception e2){}
                  }
              }
          }
      }
  
    /**
     * Loads the feed source from a script file; namespace becomes the cache path.
     */
    public FeedCache(String fileName, String namespace) throws ConnectorException2 {
        cachePath = namespace;
          source = ScriptLoader.loadFeedSource(fileName, namespace);
    }

    /**
     * Looks up the source for operation under baseDirectory; operation becomes the cache path.
     */
    public FeedCache(ConnectionHandle connection, String baseDirectory, String operation) throws ConnectorException2 {
        this.cachePath = operation;
        this.source = ScriptLoader.loadFeedSourceFor(connection, baseDirectory, operation);
    }

    
    /**
     * Wraps the visitor as the feed source; cachePath keeps its empty default.
     */
    public FeedCache(ConnectionHandle connection, String url, ResponseVisitor operation) throws ConnectorException2 {
      source = new VisitorFeedSource(operation);
    }

    /**
     * Equal guids decide when both nodes have one. Links are compared only when a guid is missing,
     * matchLinks is set and both have rss:link. So guids 'a' and 'b' never match even with equal
     * links, and two nodes without guids never match when matchLinks is false.
     */
    private boolean isSameItem(XmlBuilder old, XmlBuilder other, boolean matchLinks) {
        String prevId = old.findValue("rss:guid", false);
        String currId = other.findValue("rss:guid", false);
        
        String prevLink = old.findValue("rss:link", false);
        String currLink = other.findValue("rss:link", false);
        
        if (prevId != null && currId != null)
            return prevId.equals(currId);
        else if (prevLink != null && currLink != null && matchLinks)
            return prevLink.equals(currLink);
        else 
            return false;                              
    }

    @Override
    public void writeTo(ConnectionHandle connection, XmlBuilder node) throws ConnectorException2 {
        // Stores XmlBuilder.copy of the node rather than the node object the source passed in.
        XmlBuilder item = XmlBuilder.copy(node, false);
        items.addElement(item);
    }
    
    public Vector getItems() {
        return items;
    }
    
    public void writeFeed(ConnectionHandle connection) throws ConnectorException2 {
        writeFeedItems(connection, new XmlBuilder());
    }
    
    /**
     * Modes 0, MODE_ALWAYS and MODE_NEVER read the source with template as the current item.
     * MODE_ON_CHANGE only loads the cache. Mode 0 then cuts items down to entries not found in the
     * cache. At the end, the cache file is written when fileName is set.
     */
    public void writeFeedItems(ConnectionHandle connection, XmlBuilder template) throws ConnectorException2 {
        if (cacheMode == STATE_NONE || cacheMode == MODE_ALWAYS || cacheMode == MODE_NEVER) {

            // These pushes set up the header, item and writer that source.read uses; the finally
            // block pops them, so the stacks stay balanced even when the read throws.
            connection.pushHeader(new XmlBuilder());
            connection.pushItem(template);
            try {
                if (!omitPreamble)
                    connection.pushInput(new XmlBuilder());
                connection.pushWriter(this);
                source.read(connection, false);
                // readCache appends the cached entries and puts its own template at index 0, so
                // template is not inserted on this path.
                if (cacheMode == MODE_NEVER && items.size() <= 0) {
                    readCache(connection);
                }
                else
                    items.insertElementAt(template, 0);
            } finally {
                connection.popWriter();
                connection.popItem();
                connection.popHeader();
                if (!omitPreamble)
                    connection.popInput();
            }
        }
        
        // No source read and no cache write happen for this mode.
        if (cacheMode == MODE_ON_CHANGE) {
            readCache(connection);
        }
        
        Vector fetchedItems = null;
        // Example: the source gives [T, A, B, C] and the cache holds [H, A, B]. The cache list
        // becomes [marker, A, B]. A and B are found and C is not, so items ends as [T, C] and the
        // file is rewritten as [marker, A, B, an id-only node for C].
        if (cacheMode == STATE_NONE) {
            sourceItems = items;
            items = new Vector();
            
            readCache(connection);

            fetchedItems = items;
            items = new Vector();
            
            // The source template goes back to index 0, so callers still get the header node
            // first.
            items.insertElementAt(sourceItems.elementAt(0), 0);
            
            // This marker replaces the header loaded from the old cache and becomes the channel of
            // the rewritten file; when no file was loaded it is simply the only element.
            XmlBuilder marker = new XmlBuilder();
            marker.setValue("rss:treatas", "");
            if (fetchedItems.size() > 0)   
                fetchedItems.remove(0);
            
            fetchedItems.insertElementAt(marker, 0);
            
            for (int i = 1; i < sourceItems.size(); i++) {
                XmlBuilder old = (XmlBuilder) sourceItems.elementAt(i);
                boolean found = false;
                
                // The forward scan from index i and the backward scan from min(i, size) - 1 down
                // to 1 together cover every cache entry after the marker.
                for (int j = i; j < fetchedItems.size(); j++) {
                    XmlBuilder other = (XmlBuilder) fetchedItems.elementAt(j);
                    if (isSameItem(old, other, matchLinks)) {
                        found = true;
                        break;
                    }
                    
                }
                
                if (!found) {
                    for (int j = Math.min(i, fetchedItems.size()) - 1; j >= 1; j-- ) {
                        XmlBuilder other = (XmlBuilder) fetchedItems.elementAt(j);
                        if (isSameItem(old, other, matchLinks)) {
                            found = true;
                            break;
                        }
                        
                    }
                }
                
                // A new entry is returned to the caller. An id-only node with its guid, plus its
                // link when matchLinks is set, is appended to the cache list so the next run
                // treats it as seen. An entry with neither id is returned but not remembered.
                if (!found) {
                    items.add(old);
                    XmlBuilder item = new XmlBuilder();
                    boolean hasId = false;
                    
                    if (old.getValues("rss:guid", false) != null) {
                        item.setValues("rss:guid", old.getValues("rss:guid", false));
                        hasId = true;
                    }
                    
                    if (old.getValues("rss:link", false) != null && matchLinks) {
                        item.setValues("rss:link", old.getValues("rss:link", false));
                        hasId = true;
                    }
                    
                    if (hasId)
                        fetchedItems.add(item);
              }
               
            }
            
        }
      // MODE_ON_CHANGE writes nothing here; mode 0 writes the list of cached ids, not the entries
      // being returned.
      if (fileName != null) {
          if (cacheMode == MODE_ALWAYS || cacheMode == MODE_NEVER) {
              writeCache(connection, items, fileName);
          } else if (cacheMode == STATE_NONE) {
              writeCache(connection, fetchedItems, fileName);
          }
      }
    }

    /**
     * Returns the path alone when the query string is empty, otherwise path + "?" + query.
     */
    private String buildCacheKey(String path, XmlBuilder input) {
        String qualified = path;
        String query = ScriptLoader.buildQueryString(input);
        if (!query.equals(""))
            qualified += "?" + query;
        return qualified;
    }
    
    /**
     * Returns null instead of throwing when index is outside items.
     */
    public XmlBuilder getItem(int index) {
        try {
            return (XmlBuilder) items.elementAt(index);
        }catch (Exception ex) { 
            return null; 
        }
    }
    
    public int getItemCount() {
        return items.size();
    }

    /**
     * Loads the previously cached items from the cache file, if it exists.
     */
    private void readCache(ConnectionHandle connection) throws ConnectorException2 {
        // The key is registered before any loading, whether or not the file exists.
        if (this.omitPreamble) {
            ScriptLoader.registerCacheKey(this.buildCacheKey(cachePath, connection.getInput()));
        } else {
            ScriptLoader.registerCacheKey(cachePath);
        }
        if (cacheType == TYPE_FILE) {
            if (fileName == null) {
                throw new ConnectorException2("rsb:cache", "A file name should be specified to use feed caching.");
            }
            File file = new File(fileName);
          
            // A missing file is not an error: items stays unchanged and nothing is inserted at
            // index 0.
            if (fileName.length() > 0 && file.exists()) {
                lastModified = new Date(file.lastModified()).toGMTString();
                
                try {
                    XmlBuilder header = connection.getHeader();
                    XmlBuilder idTemplate = new XmlBuilder();
                    // idTemplate is the current item while the file is read and then goes to index
                    // 0 of items. Pushing this object as writer makes each cached entry arrive
                    // through writeTo.
                    connection.pushItem(idTemplate);
                    connection.pushHeader(header);
                    connection.pushWriter(this);

                    String convertedFileName = fileName;
                    if (convertedFileName.indexOf("://") == -1) {
                        convertedFileName = "file://" + convertedFileName;
                    }
                    new FileFeedSource(convertedFileName).read(connection, false);
                    // Inserted after reading, so it sits ahead of the entries appended by writeTo.
                    items.add(0, idTemplate);
                    
                } finally {
                    connection.popHeader();
                    connection.popItem();
                    connection.popWriter();
                }
                
            }
        
        }
    }
  
}
