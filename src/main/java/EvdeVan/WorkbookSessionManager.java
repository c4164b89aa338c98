/*
 * Manages workbook session IDs per drive-and-workbook config, keeping them in a SessionIdStore
 * held in the connection's cache so that managers built on the same connection share them.
 * getSessionIdOrCreate looks up an ID and, when it is missing and creation is allowed, posts a
 * createSession request and stores the returned ID. closeSession and clearAllSessions remove
 * entries and post closeSession requests, ignoring failures of those requests. Each
 * check-then-change on the store runs under a lock on the store object.
 */
package EvdeVan;

import java.util.Enumeration;
import java.util.List;

public class WorkbookSessionManager {
	private final ConnectionProperties2 context;
	private final Properties2 baseRequest;
	private final ConnectionContext connection;

	private final SessionIdStore sessionStore;

	public WorkbookSessionManager(ConnectionProperties2 context, Properties2 request)
			throws ConnectorException2 {
		this.context = context;
		this.baseRequest = request;
		this.connection = (ConnectionContext)context
				.getObject("connection");
		// The store is read from the cache under the key SessionIdStoreItem and created there on
		// first use.
		this.sessionStore = getSessionStore();
	}

	public String getSessionId(ServiceConfig driveInfo) throws ConnectorException2 {
		return getSessionIdOrCreate(driveInfo, true);
	}

	public String getSessionIdOrCreate(ServiceConfig driveInfo, boolean createNew) throws ConnectorException2 {
		if (!isValidConfig(driveInfo))
			return null;

		// The first lookup takes no lock. It is repeated under the lock so that a caller who
		// waited while another created a session reuses that ID instead of creating a second one.
		String sessionId = lookupSessionId(driveInfo);
		if (!SettingsUtil.isNullOrEmpty(sessionId))
			return sessionId;

		synchronized (this.sessionStore) {
			sessionId = lookupSessionId(driveInfo);

			if (!SettingsUtil.isNullOrEmpty(sessionId))
				return sessionId;

			// With createNew false, a missing session yields null and no request is sent.
			if (!createNew)
				return null;

			sessionId = requestSessionId(driveInfo);

			// A null or empty ID from the service is returned but not stored, so the next call
			// tries again.
			if (!SettingsUtil.isNullOrEmpty(sessionId))
				storeSessionId(driveInfo, sessionId);

			return sessionId;
		}
	}

	public void clearAllSessions() throws ConnectorException2 {
		synchronized (sessionStore) {
			Enumeration<?> driveEnum = sessionStore.keys();

			// Each key is closed through closeSession, which takes the same lock again; Java
			// monitors are reentrant, so this does not block.
			while (driveEnum.hasMoreElements()) {
				ServiceConfig drive = (ServiceConfig) driveEnum.nextElement();
				closeSession(drive);
			}
		}
	}

	public void closeSession(ServiceConfig driveInfo) throws ConnectorException2 {
		synchronized (sessionStore) {
			String sessionId = lookupSessionId(driveInfo);
			if (SettingsUtil.isNullOrEmpty(sessionId))
				return;

			// The entry is removed before the close request, so the ID is gone from the store even
			// if the request fails.
			sessionStore.remove(driveInfo);
			closeSessionQuietly(driveInfo, sessionId);
		}
	}

	public void removeSession(String sessionId) {
		if (SettingsUtil.isNullOrEmpty(sessionId))
			return;

		synchronized (sessionStore) {
			sessionStore.removeSessionId(sessionId);
		}
	}

	public static ServiceConfig getSessionConfigIfNeeded(ConnectionContext connection, String driveId, String itemId, String itemSize) {

		// Don't use sessions if the option is turned off
		if (!connection.getBoolean("UseSessions", true))
			return null;

		// itemSize is read as a byte count with default 0L. For example, 15728640 bytes is exactly
		// 15 MB and qualifies, while a size of 0 never does.
		double fileSizeMB = SettingsUtil.toLong(itemSize, 0L) / (1024.0 * 1024.0);

		// Only files of at least 15 MB use sessions
		if (fileSizeMB < 15)
			return null;

		return ServiceConfig.create(driveId, itemId);
	}

	private SessionIdStore getSessionStore() {
		CacheManager cacheManager = connection.getCache();
		SessionIdStore sessionStore = (SessionIdStore) cacheManager.get("SessionIdStoreItem");

		if (sessionStore == null) {
			sessionStore = new SessionIdStore();
			cacheManager.put("SessionIdStoreItem", sessionStore);
		}

		return sessionStore;
	}

	private String requestSessionId(ServiceConfig driveInfo) throws ConnectorException2 {
		Properties2 request = buildCreateRequest(driveInfo);

		RequestExecutor2 executor = new RequestExecutor2(context, request, new ExcelOnlineReader());
		List<Properties2> responses = executor.execute();

		// Only the first response row's sessionId is used, and an empty or null response list
		// yields null.
		if (responses != null && responses.size() > 0)
			return ((Properties2) responses.get(0)).getValue("sessionId");
		return null;
	}

	private Properties2 buildCreateRequest(ServiceConfig driveInfo) throws ConnectorException2 {
		Properties2 request = XmlNodeFactory.copyAsRoot(baseRequest);

		String baseUrl = ExcelTableQuery.buildDriveUrl(driveInfo.getDriveId(), connection, null);

		String fullUrl = baseUrl + "/items/" + driveInfo.getWorkbookId() + "/workbook/createSession";

		configureRequest(request, fullUrl);
		return request;
	}

	private void configureRequest(Properties2 request, String url) throws ConnectorException2 {
		request.setValue("url", url);
		request.setValue("requesttype", "post");

		// Tells the reader to take json/id from the response and expose it as sessionId, which
		// requestSessionId reads.
		request.setValue("repeatelementxpath", "/json/");
		request.setValue("elementpath", "json/id");
		request.setValue("elementname", "sessionId");
		request.setValue("postdata", buildPostData());

		// Clears any sessionId taken over from the base request so the create call is sent without
		// one.
		request.setValue("sessionId", (String) null);
	}

	private String buildPostData() throws ConnectorException2 {
		JsonBuilder json = new JsonBuilder();
		// The request body sets persistChanges to the boolean true.
		json.put("/json/persistChanges", "true", JsonType.BOOLEAN);
		return json.toString();
	}

	private void closeSessionQuietly(ServiceConfig driveInfo, String sessionId) {
		try {
			Properties2 request = buildCloseRequest(driveInfo, sessionId);
			new RequestExecutor2(context, request, new ExcelOnlineReader()).execute();
		} catch (ConnectorException2 ex) {
			// closing a session is best effort
		}
	}

	private Properties2 buildCloseRequest(ServiceConfig driveInfo, String sessionId) throws ConnectorException2 {
		Properties2 request = XmlNodeFactory.copyAsRoot(baseRequest);

		String baseUrl = ExcelTableQuery.buildDriveUrl(driveInfo.getDriveId(), connection, null);
		String fullUrl = baseUrl + "/items/" + driveInfo.getWorkbookId() + "/workbook/closeSession";

		request.setValue("url", fullUrl);
		request.setValue("requesttype", "post");
		request.setValue("sessionId", sessionId);

		return request;
	}

	private String lookupSessionId(ServiceConfig driveInfo) {
		return sessionStore.get(driveInfo);
	}

	private void storeSessionId(ServiceConfig driveInfo, String sessionId) {
		sessionStore.put(driveInfo, sessionId);
	}

	private boolean isValidConfig(ServiceConfig driveInfo) {
		// A config needs a non-empty drive ID and workbook ID. Otherwise getSessionIdOrCreate
		// returns null without touching the store.
		return driveInfo != null 
			&& !SettingsUtil.isNullOrEmpty(driveInfo.getDriveId()) 
			&& !SettingsUtil.isNullOrEmpty(driveInfo.getWorkbookId());
	}
}
