package EvdeVan;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// How an answer becomes items: the paths that repeat, the extra names by path, and the parser that applies them.
public class ResponseMapping {
    public final Map<String, String> elementMap = new LinkedHashMap<String, String>();
    public final List<String> repeatPaths = new ArrayList<String>();
    public Object parser;
}
