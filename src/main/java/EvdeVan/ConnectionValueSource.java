package EvdeVan;

import java.io.File;

public class ConnectionValueSource implements ValueSource {
    private ConnectionHandle connection;

    public ConnectionValueSource(ConnectionHandle connection) {
        this.connection = connection;
    }

    @Override
    public boolean exists(String path, String baseDirectory) throws Exception {
        String resolved = ScriptLoader.resolvePath(connection, path);
        // A relative path is joined to baseDirectory only when one is given; otherwise File
        // resolves it against the process working directory.
        if (!new File(resolved).isAbsolute() && !ScriptLoader.isEmpty(baseDirectory)) {
            resolved = SettingsUtil.combinePath(baseDirectory, resolved);
        }
        // isFile, so a directory at that path counts as missing.
        return new File(resolved).isFile();
    }
}
