/*
 * Derives identifiers for the running machine: a short hash of the host name, and an instance id
 * read from the board asset tag. Each method returns null on any failure instead of throwing.
 */
package EvdeVan;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

public class NodeInfo {
    public static String getNodeId() {
        try {
            return toNodeId(InetAddress.getLocalHost().getHostName());
        } catch (Exception ex) {
            return null;
        }
    }

    public static String toNodeId(String source) {
        try {
            // The id is the first 8 of the 32 SHA-256 bytes as uppercase hex, so it is 16
            // characters long; a null source fails and gives null.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                id.append(String.format("%02X", digest[i]));
            }
            return id.toString();
        } catch (Exception ex) {
            return null;
        }
    }

    // An EC2 instance names its id in the board asset tag.
    public static String getEc2InstanceId() {
        try {
            String tag = Files.readString(Path.of("/sys/devices/virtual/dmi/id/board_asset_tag")).trim();
            // Only a tag starting with "i-" is returned; a missing file or any other tag gives
            // null.
            return tag.startsWith("i-") ? tag : null;
        } catch (Exception ex) {
            return null;
        }
    }
}
