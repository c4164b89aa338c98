/*
 * An ArrayList of ParamDef with index helpers.
 */
package EvdeVan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParamList extends ArrayList<ParamDef> {
    public ParamList() {
    }

    public ParamList(ParamDef[] params) {
        // Copies the array's elements, so later changes to the array do not show in the list.
        super(Arrays.asList(params));
    }

    public ParamDef getParam(int index) {
        return get(index);
    }

    public String getParamName(int index) {
        return get(index).getName();
    }

    public ParamDef[] getParams() {
        return toArray(new ParamDef[0]);
    }

    /**
     * Returns this list itself, so changes made through it change the list.
     */
    public List getParamList() {
        return this;
    }
}
