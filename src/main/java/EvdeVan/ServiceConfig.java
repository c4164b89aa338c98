/*
 * Identifies an Excel Online workbook by drive id and workbook id, compared case-insensitively.
 * Instances come only from create, which requires both ids to be non-empty, or fromProperties,
 * which reads them from a property table's other:driveid and other:workbookid attributes and
 * returns null for a null table.
 */
package EvdeVan;

/**
 * Configuration keys for an Excel Online client session.
 */
public class ServiceConfig {
    private final String driveId;
    private final String workbookId;
    
    private ServiceConfig(String driveId, String workbookId) {
        this.driveId = driveId;
        this.workbookId = workbookId;
    }
    
    /**
     * Static factory method.
     * @param driveId
     * @param workbookId
     * @return the new instance, or null if either id is empty
     */
    public static ServiceConfig create(String driveId, String workbookId) {
        ServiceConfig sessionKey = null;
        if (!StringUtil.isNullOrEmpty(driveId) && !StringUtil.isNullOrEmpty(workbookId)) {
            sessionKey = new ServiceConfig(driveId, workbookId);
        }
        return sessionKey;
    }
    
    public static ServiceConfig fromProperties(PropertyTable props) {
        if (props == null) {
            return null;
        }
        return create(props.getAttribute("other:driveid"),
                props.getAttribute("other:workbookid"));
    }
    
    public String getDriveId() {
        return driveId;
    }
    
    public String getWorkbookId() {
        return workbookId;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ServiceConfig)) {
            return false;
        }

        ServiceConfig that = (ServiceConfig) o;

        // Ids compare ignoring case, so two configs naming the same drive and workbook in
        // different case are equal.
        return StringUtil.equalsIgnoreCase(this.driveId, that.driveId) &&
                StringUtil.equalsIgnoreCase(this.workbookId, that.workbookId);
                
    }
    
    @Override
    public int hashCode() {
        int result = 17;
        // Each id is lower-cased before hashing so that configs equal under the case-insensitive
        // equals also hash alike; an empty id contributes 0.
        result = 31 * result + (StringUtil.isNullOrEmpty(driveId) ? 0 : driveId.toLowerCase().hashCode());
        result = 31 * result + (StringUtil.isNullOrEmpty(workbookId) ? 0 : workbookId.toLowerCase().hashCode());
        return result;
    }
    
    @Override
    public String toString() {
        return "SessionKey{" +
                "driveId='" + driveId + '\'' +
                ", workbookId='" + workbookId + '\'' +
                '}';
    }

}
