package EvdeVan;

// The mapping of a JSON answer, read from the request: repeatelementxpath, one path a value or separated by ';'.
public class JsonResponseMapping extends ResponseMapping {
    public JsonResponseMapping(ConnectionProperties2 context, boolean rows) throws ConnectorException2 {
        parser = new JsonRowParser();
        Properties2 request = context.getResultItem();
        for (int i = 0; i < request.getValueCount("repeatelementxpath"); i++) {
            for (String path : StringUtil.split(request.getIndexedValue("repeatelementxpath", i), ";")) {
                if (!StringUtil.isNullOrEmpty(path))
                    repeatPaths.add(path.trim());
            }
        }
        if (repeatPaths.isEmpty())
            repeatPaths.add("/json");
    }

    public void prepare() {
        ((JsonRowParser) parser).setRepeatPaths(repeatPaths);
    }
}
