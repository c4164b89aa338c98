/*
 * Settings holder whose three path fields all start as the absolute JVM working directory at
 * construction. ScriptLoader resolves relative and ~ paths against appDirectory.
 */
package EvdeVan;

import java.io.File;

public class RuntimeSettings {
    public String appRoot = new File(System.getProperty("user.dir")).getAbsolutePath();
    public String appDirectory = appRoot;
    public String appBin = appRoot;
    public String serialNumber = null;
    public boolean copyOnPush = true;
    public boolean concurrent = false;
}
