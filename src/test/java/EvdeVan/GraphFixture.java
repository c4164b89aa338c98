package EvdeVan;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

// The Graph stand-in on a free local port, the driver's Graph and login URL for the tests of a class that extends this.
abstract class GraphFixture {
    static GraphStandIn graph;
    static String sharePoint;

    @BeforeAll
    static void startGraph() throws Exception {
        // Port 0 takes a free port, so the actual URL is only known from getUrl.
        graph = GraphStandIn.start(0, Paths.get("stubs/graph-data.txt"));
        System.setProperty("excelonline.graph.url", graph.getUrl());
        System.setProperty("excelonline.login.url", graph.getUrl());
        // The string ends in ";" so tests can append further properties directly, such as Drive=.
        sharePoint = "SharepointURL=" + graph.getUrl() + "sites/Finance;SharepointAccessToken=sp;";
    }

    @AfterAll
    static void stopGraph() {
        graph.stop();
        System.clearProperty("excelonline.graph.url");
        System.clearProperty("excelonline.login.url");
    }

    static Connection connect(String properties) throws SQLException {
        return DriverManager.getConnection("jdbc:excelonline:InitiateOAuth=OFF;OAuthAccessToken=token;" + properties);
    }

    interface Use {
        void run(GraphStandIn other) throws Exception;
    }

    // runs use against another stand-in on the given data file text (null: stubs/graph-data.txt), then points the driver back at the shared one
    static void withGraph(String data, long cellLimit, Use use) throws Exception {
        // A temporary file is written only when data is given. Only that file is deleted, never
        // the shared stubs file.
        Path file = data == null ? Paths.get("stubs/graph-data.txt") : Files.writeString(Files.createTempFile("graph", ".txt"), data);
        GraphStandIn other = GraphStandIn.start(0, file, cellLimit);
        System.setProperty("excelonline.graph.url", other.getUrl());
        try {
            use.run(other);
        } finally {
            other.stop();
            System.setProperty("excelonline.graph.url", graph.getUrl());
            if (data != null)
                Files.delete(file);
        }
    }
}
