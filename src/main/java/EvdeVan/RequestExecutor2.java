/*
 * Runs a reader through the connection properties' call and collects what it pushes. For each
 * record, the callback stores a new RssItemWrapper around XmlBuilder.copy of that record's item.
 * It then hands the original record to the visitor, if one was given. The list is returned once
 * call completes.
 */
package EvdeVan;

import java.util.ArrayList;
import java.util.List;

// Runs a reader on a request and gives back the items it pushed, handing each to the visitor as it comes.
public class RequestExecutor2 {
    private final ConnectionProperties2 context;
    private final Properties2 request;
    private final ResponseVisitor reader;
    private final RequestVisitor visitor;

    public RequestExecutor2(ConnectionProperties2 context, Properties2 request, ResponseVisitor reader) {
        this(context, request, reader, null);
    }

    public RequestExecutor2(ConnectionProperties2 context, Properties2 request, ServiceConfig session, ResponseVisitor reader) {
        this(context, request, reader, null);
    }

    public RequestExecutor2(ConnectionProperties2 context, Properties2 request, ServiceConfig session, ResponseVisitor reader, RequestVisitor visitor) {
        this(context, request, reader, visitor);
    }

    public RequestExecutor2(ConnectionProperties2 context, Properties2 request, ResponseVisitor reader, RequestVisitor visitor) {
        this.context = context;
        this.request = request;
        this.reader = reader;
        this.visitor = visitor;
    }

    public List<Properties2> execute() throws ConnectorException2 {
        List<Properties2> items = new ArrayList<Properties2>();
        context.call(reader, request, record -> {
            // Each pushed record must be an RssItemWrapper, or the cast throws ClassCastException.
            items.add(new RssItemWrapper(XmlBuilder.copy(((RssItemWrapper) record).getItem(), true), true));
            if (visitor != null)
                visitor.processRecord(record);
        });
        return items;
    }
}
