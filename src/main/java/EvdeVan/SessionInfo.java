/*
 * Gives each instance a random UUID string as its id, fixed at creation.
 */
package EvdeVan;

import java.util.UUID;

public class SessionInfo {
    private final String id = UUID.randomUUID().toString();

    public String getId() {
        return id;
    }
}
