package EvdeVan;

import java.util.Hashtable;

// The named values a prepared request carries beside its statement.
public class ParamBindings {
    private Hashtable paramMap = new Hashtable();
    private QueryPlan query;

    public Hashtable getParamMap() {
        return paramMap;
    }

    public void setParamMap(Hashtable paramMap) {
        this.paramMap = paramMap;
    }

    public void setQuery(QueryPlan query) {
        this.query = query;
    }
}
