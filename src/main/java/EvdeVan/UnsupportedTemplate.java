/*
 * Placeholder CompiledScript whose constructor always throws a ConnectorException2 saying the
 * feature is not supported. execute, open and load throw the same exception, while getResult
 * returns null.
 */
package EvdeVan;

import java.io.InputStream;

class UnsupportedTemplate implements CompiledScript {
    public UnsupportedTemplate(String base, String tpl) throws ConnectorException2 {
        throw new ConnectorException2("rsb:rich_template", "Not supported in this edition.");
    }

    @Override
    public ScriptResult getResult() {
        // Returns null instead of throwing, so a caller gets no result object.
        return null;
    }

    @Override
    public void execute(ConnectionHandle context)
            throws ConnectorException2
    {
        throw new ConnectorException2("rsb:rich_template", "Not supported in this edition.");
    }

    public void open() throws ConnectorException2 {
        throw new ConnectorException2("rsb:rich_template", "Not supported in this edition.");
    }

    public void load(InputStream istream) throws ConnectorException2 {
        throw new ConnectorException2("rsb:rich_template", "Not supported in this edition.");
    }
}
