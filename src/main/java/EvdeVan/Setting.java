/*
 * Lists the setting keys that SettingsLookup stores and that SettingsOverride and
 * SettingsOverrideImpl look up.
 */
package EvdeVan;

public enum Setting {
    AllowEvaluateCriteria,
    AllowQueryPassThroughForSP,
    BatchOperationMode,
    CreateSchemaProcedures,
    ExpandAsteriskColumn,
    RebuildExecIntoCall,
    RebuildSPIntoCall,
    SourceResolvesFunctions,
    SupportNoTableQuery,
    SupportSchemaOnlyQuery,
    SupportsMultipleCatalogs,
    SupportsMultipleSchemas,
    SupportsOnlyCatalogOrSchema,
    UseStoredProcedureIdentifiers
}
