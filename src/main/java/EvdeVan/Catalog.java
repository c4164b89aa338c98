/*
 * Exposes procedure scripts as catalog procedures. getTable and getProcedureParams read a script's
 * info directive for its title, description, inputs and outputs. runProcedure maps call values to
 * inputs, fills in defaults for required inputs, runs the script and turns the items it pushes
 * into typed rows. prepare and run form the parse-then-execute path for a call.
 */
package EvdeVan;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

// The procedures of the schema catalog: their parameters, and running their scripts.
public class Catalog {
    private final ConnectionContext connection;

    public Catalog(ConnectionContext connection, Object options) {
        this.connection = connection;
    }

    public TableDef getTable(String name, int kind) throws ConnectorException2 {
        // The name is uppercased and must already carry its extension, as getProcedureParams shows
        // by passing the name plus .rsb; the method returns null when there is no such schema.
        String script = name.toUpperCase();
        if (!SchemaCatalog.getDefault().hasSchema(script))
            return null;
        XmlBuilder attributes = connection.getScriptInfo(script).getAttributes();
        return new TableDef(ConnectionContext.CATALOG, ConnectionContext.STATIC_SCHEMA, attributes.getValue("title", false), "PROCEDURE",
                attributes.getValue("description", false));
    }

    public QueryPlan prepare(String sql, ParamBindings bindings) throws ConnectorException2 {
        // The parsed plan is also handed to the bindings before it is returned.
        QueryPlan plan = new SqlParser(null).parse(sql);
        bindings.setQuery(plan);
        return plan;
    }

    public QueryResult run(QueryPlan prepared, TableDef table) throws Exception {
        // Runs the procedure named by the table with no positional values.
        return runProcedure(table.getName(), ParamValues.ofCall(prepared, new Object[0]), prepared);
    }

    public ParamDef[] getProcedureParams(String schema, String catalog, String name) throws ConnectorException2 {
        if (getTable(name + ".rsb", 2) == null)
            throw new ConnectorException2("PROCEDURE_NOT_FOUND", "The procedure '" + name + "' does not exist.");
        InfoDirective info = connection.getScriptInfo(name.toUpperCase() + ".RSB");
        List<ParamDef> params = new ArrayList<ParamDef>();
        // Inputs come first with kind 1, then outputs with kind 3, and the ordinals run on across
        // both: two inputs and one output get ordinals 1, 2 and 3.
        for (XmlBuilder input : info.getInputs())
            params.add(paramOf(params.size() + 1, name, input, 1));
        for (XmlBuilder output : info.getOutputs())
            params.add(paramOf(params.size() + 1, name, output, 3));
        return params.toArray(new ParamDef[0]);
    }

    private static ParamDef paramOf(int ordinal, String procedure, XmlBuilder parameter, int kind) {
        java.util.Hashtable<String, String> attributes = new java.util.Hashtable<String, String>();
        // Attribute names become lowercase keys. The flags passed are true, whether a default
        // exists, and whether required equals "true" ignoring case.
        for (Object key : parameter.getNames(null, false))
            attributes.put(((String) key).toLowerCase(), parameter.getValue((String) key, false));
        String name = parameter.getValue("name", false);
        return new ParamDef(ordinal, name, ConnectionContext.CATALOG, ConnectionContext.STATIC_SCHEMA, procedure, name,
                ConnectionContext.sqlTypeOf(parameter.getValue("xs:type", false)), 0, 0, 0, true, parameter.getValue("default", false) != null,
                "true".equalsIgnoreCase(parameter.getValue("required", false)), kind, procedure, attributes);
    }

    // The input a value goes to: a named value to the input of that name, a ?n value to the n-th input.
    static String inputName(String procedure, String name, InfoDirective info) throws ConnectorException2 {
        if (!name.startsWith("?"))
            return name;
        // ?n counts from 1, so ?2 maps to the name of the second input, and ?3 against two inputs
        // throws PARAMETER_COUNT.
        int index = Integer.parseInt(name.substring(1)) - 1;
        if (index >= info.getInputs().size())
            throw new ConnectorException2("PARAMETER_COUNT", "The procedure " + procedure + " takes " + info.getInputs().size() + " parameters.");
        return info.getInputs().get(index).getValue("name", false);
    }

    // Named values go to the inputs of that name, ?n values to the n-th input; the script's pushed items are the rows.
    public QueryResult runProcedure(String name, ParamValues values, QueryPlan plan) throws Exception {
        String script = name.toUpperCase() + ".RSB";
        InfoDirective info = connection.getScriptInfo(script);
        XmlBuilder input = new XmlBuilder();
        for (ParamValue value : values) {
            // Null values are skipped and leave their input unset, so a required input then falls
            // back to its default.
            if (value.getValue() == null || value.getValue() == ValueFactory.nullValue())
                continue;
            input.setValue(inputName(name, value.getName(), info), value.getValue().toString());
        }
        for (XmlBuilder parameter : info.getInputs()) {
            String inputName = parameter.getValue("name", false);
            // Only required inputs that are still unset get filled; an optional input that was
            // left out stays absent.
            if ("true".equalsIgnoreCase(parameter.getValue("required", false)) && input.getValue(inputName, false) == null) {
                if (parameter.getValue("default", false) == null)
                    throw new ConnectorException2("MISSING_PARAMETER", "The procedure " + name + " requires the input " + inputName + ".");
                input.setValue(inputName, parameter.getValue("default", false));
            }
        }
        // The script runs as a GET with the filled input, and each item it pushes becomes one row.
        Vector<XmlBuilder> items = connection.runScript(script, "GET", input, plan);
        ColumnMetaSet columns = new ColumnMetaSet();
        for (XmlBuilder output : info.getOutputs())
            columns.add(new ColumnMeta(output.getValue("name", false), ConnectionContext.sqlTypeOf(output.getValue("xs:type", false)), 2000));
        // When no outputs are declared, the first item's names become VARCHAR columns, so names
        // that appear only in later items are dropped.
        if (columns.isEmpty() && !items.isEmpty()) {
            for (Object item : items.get(0).getNames(null, false))
                columns.add(new ColumnMeta((String) item, Types.VARCHAR, 2000));
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        for (XmlBuilder item : items) {
            Object[] row = new Object[columns.size()];
            for (int i = 0; i < row.length; i++)
                row[i] = ConnectionContext.toValue(item.getValue(columns.get(i).getName(), false), columns.get(i).getSqlType());
            rows.add(row);
        }
        return new QueryResult(columns, rows);
    }
}
