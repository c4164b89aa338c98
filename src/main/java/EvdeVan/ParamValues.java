package EvdeVan;

import java.util.ArrayList;

// The values a statement's caller bound; positional ones are named ?1, ?2, ...
public class ParamValues extends ArrayList<ParamValue> {
    public static ParamValues of(Object[] values) {
        ParamValues params = new ParamValues();
        for (int i = 0; values != null && i < values.length; i++)
            params.add(new ParamValue("?" + (i + 1), values[i]));
        return params;
    }

    // The arguments of EXEC or CALL: a named one by its name without @, a positional one as ?n; a ? takes the caller's next value.
    public static ParamValues ofCall(QueryPlan plan, Object[] values) {
        ParamValues params = new ParamValues();
        int next = 0;
        ColumnList<ColumnEntry> columns = plan.getStatement().getColumns();
        for (int i = 0; i < columns.size(); i++) {
            ParamRef ref = (ParamRef) columns.get(i);
            String name = plan.getExecArgs() == null ? "" : plan.getExecArgs().getArgs().get(i).getName();
            Object value = ref.getName() == null ? ref.getParameterValue() : next < values.length ? values[next++] : null;
            params.add(new ParamValue(StringUtil.isNullOrEmpty(name) ? "?" + (i + 1) : name.startsWith("@") ? name.substring(1) : name, value));
        }
        return params;
    }

    public Object[] toValues() {
        Object[] values = new Object[size()];
        for (int i = 0; i < values.length; i++)
            values[i] = get(i).getValue();
        return values;
    }
}
