package EvdeVan;

import java.io.File;
import java.net.URL;
import java.sql.Driver;

public class DriverReference {
    private final String className;

    private DriverReference(String className) {
        this.className = className;
    }

    public static DriverReference ofClass(String className) {
        return new DriverReference(className);
    }

    // With a driver path the driver is loaded child-first from it, so that its own libraries win over the application's.
    public Driver newDriver(String driverPath) throws Exception {
        ClassLoader loader = DriverReference.class.getClassLoader();
        if (!StringUtil.isNullOrEmpty(driverPath)) {
            String[] paths = driverPath.split(File.pathSeparator);
            URL[] urls = new URL[paths.length];
            for (int i = 0; i < paths.length; i++)
                urls[i] = new File(paths[i]).toURI().toURL();
            loader = new ChildFirstClassLoader(urls, loader);
        }
        return (Driver) Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
    }
}
