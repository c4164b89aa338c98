/*
 * Maps each ServiceConfig to the session id open for it, and can drop every key whose session id
 * equals a given one.
 */
package EvdeVan;

import java.util.Hashtable;
import java.util.Map;

// The open workbook session of each workbook.
public class SessionIdStore extends Hashtable<ServiceConfig, String> {
    public synchronized void removeSessionId(String sessionId) {
        // The entries are copied to an array first, so remove can run without altering the set
        // being walked; a session id held by several keys is removed from all of them.
        for (Map.Entry<ServiceConfig, String> entry : entrySet().toArray(new Map.Entry[0])) {
            if (entry.getValue().equals(sessionId))
                remove(entry.getKey());
        }
    }
}
