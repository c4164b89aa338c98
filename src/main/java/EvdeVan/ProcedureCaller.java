/*
 * Lets script code reach a connection's operations and documents. It wraps the connection's input,
 * result and auxiliary XML documents as RssItemWrapper items and forwards calls, queries and
 * object lookups to ConnectionHandle. The call and invoke methods check that an operation was
 * named, replace a null input with an empty item, accept only RssItemWrapper items, and pass those
 * items' XML documents to connection.invoke. setValue builds up the input item, push sends it to
 * the callback and then removes its fields, and getValue reads the result item.
 */
package EvdeVan;

import java.util.Vector;

public class ProcedureCaller
  implements ConnectionProperties2
{
  /**
   * Receives the input document on push; push throws if this is null.
   */
  private NodeWriter callback = null;
  private ConnectionHandle connection = null;
  /**
   * Read by getValue, getIndexedValue and getValueCountFor; unlike the input and aux items, it is
   * never made writable here.
   */
  private RssItemWrapper resultItem = null;
  private RssItemWrapper auxItem = null;
  private RssItemWrapper inputItem = null;

  /**
   * A document the connection returns as null leaves its wrapper field null; the input and aux
   * wrappers are made writable, the result wrapper is not.
   */
  public ProcedureCaller(ConnectionHandle connection)
  {
    this.connection = connection;
    XmlBuilder inputDoc = connection.getInputDocument();
    if (inputDoc != null) {
      this.inputItem = new RssItemWrapper(inputDoc);
      this.inputItem.setWritable(true);
    }
    XmlBuilder resultDoc = connection.getResultDocument();
    if (resultDoc != null) {
      this.resultItem = new RssItemWrapper(resultDoc);
    }
    XmlBuilder auxDoc = connection.getAuxDocument();
    if (auxDoc != null) {
      this.auxItem = new RssItemWrapper(auxDoc);
      this.auxItem.setWritable(true);
    }
    this.callback = connection.getCallback();
  }

  /**
   * setWritable is called on inputItem and auxItem directly, so neither may be null in this form.
   */
  public ProcedureCaller(ConnectionHandle connection, RssItemWrapper resultItem, RssItemWrapper inputItem, RssItemWrapper auxItem, NodeWriter callback)
  {
    this.connection = connection;
    this.inputItem = inputItem;
    this.inputItem.setWritable(true);
    this.resultItem = resultItem;
    this.auxItem = auxItem;
    this.auxItem.setWritable(true);
    this.callback = callback;
  }

  @Override
  public void call(String operation)
    throws ConnectorException2
  {
    // Only the operation is passed on; the input, callback, output and aux arguments are all null.
    if (operation == null) {
      throw new ConnectorException2("rsb:call", "The operation must be specified.");
    }
    this.connection.invoke(operation, null, null, null, null);
  }

  @Override
  public void call(ResponseVisitor operation) throws ConnectorException2
  {
    if (operation == null) {
      throw new ConnectorException2("rsb:call", "The operation must be specified.");
    }
    this.connection.invoke(operation, null, null, null, null);
  }

  @Override
  public void call(ResponseVisitor operation, Properties2 input) throws ConnectorException2
  {
    // Delegates with a null name, so the ResponseVisitor form of invoke is used.
    invokeOperation(null, operation, input);
  }

  public void invokeOperation(String operationName, ResponseVisitor operation, Properties2 inputItem) throws ConnectorException2
  {
    RssItemWrapper ri = null;
    // When both a name and a visitor are given, operationName is the one invoked.
    if ((operationName == null) && (operation == null)) {
      throw new ConnectorException2("rsb:call", "The operation must be specified.");
    }
    // A null input becomes an empty item, so an operation can be called without arguments.
    if (inputItem == null) {
      inputItem = new RssItemWrapper(new XmlBuilder());
    }
    // Only RssItemWrapper items carry an XML document to pass on, so any other Properties2 is
    // rejected.
    if ((inputItem instanceof RssItemWrapper))
    {
      ri = (RssItemWrapper)inputItem;
      if (operationName != null)
        this.connection.invoke(operationName, ri.getItem(), null, null, null);
      else
        this.connection.invoke(operation, ri.getItem(), null, null, null);
    }
    else {
      throw new ConnectorException2("rsb:call", "The input item used with the call is not a valid Acme item.");
    }
  }

  @Override
  public void call(ResponseVisitor operation, Properties2 inputItem, RequestVisitor callback) throws ConnectorException2
  {
    invokeWithCallback(null, operation, inputItem, callback);
  }

  public void invokeWithCallback(String operationName, ResponseVisitor operation, Properties2 inputItem, RequestVisitor callback) throws ConnectorException2
  {
    RssItemWrapper ri = null;

    if ((operationName == null) && (operation == null)) {
      throw new ConnectorException2("rsb:call", "The operation must be specified.");
    }
    if (inputItem == null) {
      inputItem = new RssItemWrapper(new XmlBuilder());
    }
    if ((inputItem instanceof RssItemWrapper))
    {
      ri = (RssItemWrapper)inputItem;
      // The RequestVisitor is wrapped in a VisitorCallback before being handed to invoke.
      VisitorCallback pc = new VisitorCallback(callback);
      if (operationName != null)
        this.connection.invoke(operationName, ri.getItem(), pc, null, null);
      else
        this.connection.invoke(operation, ri.getItem(), pc, null, null);
    }
    else {
      throw new ConnectorException2("rsb:call", "The input item used with the call is not a valid Acme item.");
    }
  }

  @Override
  public void call(String operationName, Properties2 inputItem, RequestVisitor callback, Properties2 outputItem, Properties2 auxItem) throws ConnectorException2
  {
    invokeWithOutputs(operationName, null, inputItem, callback, outputItem, auxItem);
  }

  public void invokeWithOutputs(String operationName, ResponseVisitor operation, Properties2 inputItem, RequestVisitor callback, Properties2 outputItem, Properties2 auxItem) throws ConnectorException2
  {
    RssItemWrapper ri = null;
    RssItemWrapper ro = null;
    RssItemWrapper ra = null;

    if ((operationName == null) && (operation == null)) {
      throw new ConnectorException2("rsb:call", "The operation must be specified.");
    }
    if (inputItem == null) {
      inputItem = new RssItemWrapper(new XmlBuilder());
    }
    // Missing output and aux items are created writable, so they always pass the writability
    // checks below.
    if (outputItem == null) {
      outputItem = new RssItemWrapper(new XmlBuilder());
      ((RssItemWrapper)outputItem).setWritable(true);
    }
    if (auxItem == null) {
      auxItem = new RssItemWrapper(new XmlBuilder());
      ((RssItemWrapper)auxItem).setWritable(true);
    }
    if ((inputItem instanceof RssItemWrapper))
    {
      ri = (RssItemWrapper)inputItem;
      if ((outputItem instanceof RssItemWrapper))
      {
        ro = (RssItemWrapper)outputItem;
        if ((auxItem instanceof RssItemWrapper))
        {
          ra = (RssItemWrapper)auxItem;
          // Output and aux targets must be writable; an item never marked writable is refused.
          if (!ro.isWritable()) {
            throw new ConnectorException2("rsb:call", "Input item cannot be used as an output item for another operation.");
          }

          if (!ra.isWritable()) {
            throw new ConnectorException2("rsb:call", "Input item cannot be used as an output item for another operation.");
          }

          VisitorCallback pc = null;
          pc = new VisitorCallback(callback);
          if (operationName != null)
            this.connection.invoke(operationName, ri.getItem(), pc, ro.getItem(), ra.getItem());
          else
            this.connection.invoke(operation, ri.getItem(), pc, ro.getItem(), ra.getItem());
        }
        else {
          throw new ConnectorException2("rsb:call", "The input item used with the call is not a valid Acme item.");
        }

      }
      else {
        throw new ConnectorException2("rsb:call", "The input item used with the call is not a valid Acme item.");
      }

    }
    else
      throw new ConnectorException2("rsb:call", "The input item used with the call is not a valid Acme item.");
  }

  public void removeField(String field)
    throws ConnectorException2
  {
    // push calls this with '*' after every send.
    this.inputItem.removeValue(field);
  }

  @Override
  public Properties2 createItem()
  {
    // New items are writable, so they can serve as output or aux targets in invokeWithOutputs.
    XmlBuilder doc = new XmlBuilder();
    RssItemWrapper wrapper = new RssItemWrapper(doc);
    wrapper.setWritable(true);
    return wrapper;
  }

  public ConnectionHandle getConnection()
  {
    return this.connection;
  }

  @Override
  public Properties2[] query(String title, Properties2 inputItem)
    throws ConnectorException2
  {
    // Uses the URI on top of the connection's base URI stack; peek leaves the stack unchanged.
    FeedCache fc = new FeedCache(this.connection, this.connection.baseUriStack.peek(), title);
    return fetchItems(fc, inputItem, null);
  }

  @Override
  public Properties2[] query(String title, Properties2 inputItem, Properties2 auxItem)
    throws ConnectorException2
  {
    FeedCache fc = new FeedCache(this.connection, this.connection.baseUriStack.peek(), title);
    return fetchItems(fc, inputItem, auxItem);
  }

  @Override
  public String getValue(String field)
    throws ConnectorException2
  {
    return this.resultItem.getValue(field);
  }

  @Override
  public String getIndexedValue(String field, int index)
    throws ConnectorException2
  {
    return this.resultItem.getIndexedValue(field, index);
  }

  @Override
  public int getValueCountFor(String field)
    throws ConnectorException2
  {
    return this.resultItem.getValueCountFor(field);
  }

  @Override
  public Properties2 getResultItem()
  {
    return this.resultItem;
  }

  @Override
  public Properties2 getAuxItem()
  {
    return this.auxItem;
  }

  @Override
  public Properties2 getInputItem()
  {
    return this.inputItem;
  }

  @Override
  public void push()
    throws ConnectorException2
  {
    if (this.callback == null) {
      throw new ConnectorException2("rsb:push", "Callback can't be null.");
    }
    try
    {
      // With copyOnPush set, the callback receives a copy made by XmlBuilder.copy instead of the
      // live input document.
      XmlBuilder inDoc = this.inputItem.getItem();
      if (this.connection.settings.copyOnPush) {
        inDoc = XmlBuilder.copy(inDoc, true);
      }
      this.callback.writeTo(this.connection, inDoc);
    }
    finally {
      // The '*' removal runs in finally, so it happens even when writeTo throws.
      removeField("*");
    }
  }

  @Override
  public void push(String title, String description)
    throws ConnectorException2
  {
    // title and description are written into the input item, so the push below sends them and then
    // removes them with the other fields.
    this.inputItem.setValue("rss:title", title);
    this.inputItem.setValue("rss:description", description);

    push();
  }

  @Override
  public void setValue(String field, String value)
    throws ConnectorException2
  {
    this.inputItem.setValue(field, value);
  }

  @Override
  public Object findObject(String key)
  {
    return this.connection.findObject(key);
  }

  @Override
  public Object getObject(String key)
    throws ConnectorException2
  {
    return this.connection.getObject(key);
  }

  @Override
  public void setObject(String key, Object value) throws ConnectorException2
  {
    this.connection.setObject(key, value);
  }

  @Override
  public Object getPagination()
  {
    // Read from the 'pagination' key, the same key that setPagination writes.
    return this.connection.findObject("pagination");
  }

  @Override
  public void setPagination(Pagination pagination) throws ConnectorException2
  {
    // Storing comes before running, so pagination.run can already reach the object through
    // getPagination.
    this.connection.setObject("pagination", pagination);
    pagination.run(this);
  }

  @Override
  public Properties2[] query(ResponseVisitor operation, Properties2 inputItem)
    throws ConnectorException2
  {
    FeedCache fc = new FeedCache(this.connection, this.connection.baseUriStack.peek(), operation);
    return fetchItems(fc, inputItem, null);
  }

  private Properties2[] fetchItems(FeedCache fc, Properties2 inputItem, Properties2 dataItem) throws ConnectorException2
  {
    XmlBuilder inDoc = null;
    RssItemWrapper ri = null;
    if (inputItem != null) {
      // Cast without a type check, so an item that is not an RssItemWrapper throws
      // ClassCastException.
      ri = (RssItemWrapper)inputItem;
      inDoc = ri.getItem();
    }
    XmlBuilder dataDoc = null;
    Vector items = null;
    if (dataItem != null) {
      ri = (RssItemWrapper)dataItem;
      dataDoc = ri.getItem();
    }
    XmlBuilder outDoc = null;
    // The aux item's document, when present, is passed to fetch as the output document.
    if (this.auxItem != null) {
      outDoc = this.auxItem.getItem();
    }
    items = this.connection.fetch(fc, inDoc, dataDoc, outDoc);

    // Each returned XmlBuilder is wrapped as an item, in the vector's order.
    Properties2[] iItems = new Properties2[items.size()];
    for (int i = 0; i < items.size(); i++) {
      iItems[i] = new RssItemWrapper((XmlBuilder)items.get(i));
    }
    return iItems;
  }

  @Override
  public ItemReader openReader(ResponseVisitor operation, Properties2 inputItem)
    throws ConnectorException2
  {
    return new RecordStream(this, operation, inputItem);
  }
}
