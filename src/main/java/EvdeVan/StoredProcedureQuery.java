/*
 * Executes a stored-procedure query. The target name is resolved to a TableReference. Declared
 * parameters are loaded lazily from metadata, narrowed to one overload and matched by position to
 * the call's arguments. Argument values are renamed to the declared parameter names and bound. A
 * listed system procedure then runs from its .rsb script through the Catalog; any other procedure
 * goes to the RequestExecutor. rewriteQuery can first turn SP or EXEC syntax into a CALL statement
 * with buildCall, which fills missing inputs with null. In pass-through mode, rewriting and
 * binding are skipped and the parameter lists come from the result metadata instead. The table
 * reference, system-procedure state and parameter lists are each cached after first use.
 */
package EvdeVan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class StoredProcedureQuery extends BaseQuery
{
    // Procedures that run from their .rsb script in the catalog instead of the request executor.
    private static final String[] SYS_PROCEDURES;
    /**
     * allParams holds the declared parameters after overload filtering, with any "*" wildcard
     * removed. inputParams holds those of kind 1, 4 or 2. resultParams holds the input parameters
     * actually supplied by the call. paramRefs holds the matching select-list references at the
     * same indexes.
     */
    protected ParamList allParams;
    protected ParamList inputParams;
    protected ParamList resultParams;
    protected List<ParamRef> paramRefs;
    private TableReference tableRef;
    /**
     * -1 means not yet checked, 0 means a listed system procedure, and 1 means any other
     * procedure.
     */
    private int sysProcState;

    private boolean rewriteDone;
    protected boolean hasWildcard;
    /**
     * When set, loadParams does not query metadata, which leaves allParams null and inputParams
     * empty.
     */
    private boolean skipMetadata;

    public void setSkipMetadata(boolean skipMetadata) {
        this.skipMetadata = skipMetadata;
    }

    public boolean isSkipMetadata() {
        return skipMetadata;
    }

    public StoredProcedureQuery() {
        this.sysProcState = -1;
        this.skipMetadata = false;
        this.rewriteDone = false;
    }

    /**
     * Each of these getters triggers loadParams on first use. One successful load fills all four
     * lists.
     */
    public ParamList getAllParams() throws Exception {
        if (this.allParams == null) {
            this.loadParams();
        }
        return this.allParams;
    }

    public ParamList getInputParams() throws Exception {
        if (this.inputParams == null) {
            this.loadParams();
        }
        return this.inputParams;
    }

    public ParamList getResultParams() throws Exception {
        if (this.resultParams == null) {
            this.loadParams();
        }
        return this.resultParams;
    }

    public List<ParamRef> getParamRefs() throws Exception {
        if (this.paramRefs == null) {
            this.loadParams();
        }
        return this.paramRefs;
    }

    public boolean isWildcard() {
        return this.hasWildcard;
    }

    @Override
    public QueryResult doExecute() throws Exception {
        QueryResult queryResult;
        // Binding runs first so that both execution paths see parameter values renamed to their
        // declared names.
        this.bindParams();
        if (0 == this.getSysProcState()) {
            queryResult = this.executeSysProc();
        }
        else {
            final RequestExecutor requestExecutor = this.getExecutor();
            // The statement is reused only while both it and the compiled form exist. The SpName
            // and DataMetadata entries are added on every run, to the existing map or to a new
            // one.
            if (this.statement == null || this.compiled == null) {
                this.statement = this.createStatement(requestExecutor, new RequestContext(this.query, this.getProperties(), null, null));
                if (this.statement instanceof QueryAware) {
                    ((QueryAware)this.statement).setProcedureQuery(this);
                }
            }
            Hashtable params = this.statement.getParams().getParamMap();
            if (params == null) {
                params = new Hashtable();
            }
            this.statement.getParams().setParamMap(params);
            this.statement.getParams().getParamMap().put("SpName", this.getTableRef());
            this.statement.getParams().getParamMap().put("DataMetadata", this.getMetadataProvider());
            queryResult = requestExecutor.execute(this.statement, this.parameters, this.getOptions());
            // A null result from the executor is reported as an unknown procedure.
            if (queryResult == null) {
                throw ExceptionWrapper.create(ErrorCode.STMT, "The \"{0}\" Stored Procedure is not found.", new Object[] { this.query.getName() });
            }
        }
        // The cache is reset only after a create-schema procedure. A failure here is logged at
        // level 3 and does not fail the query.
        if (this.isCreateSchemaProc()) {
            try {
                this.resetCache();
            }
            catch (Exception e) {
                this.connection.log(3, LogCategory.DEFAULT, "Resetting cache in CREATE SCHEMA procedure is failed. Error: " + StringUtil.getMessage(e));
            }
        }
        return queryResult;
    }

    @Override
    public void finishQuery() throws Exception {
        super.finishQuery();
        if (this.executeFlag) {
            this.addKeyword(32, "EXECUTE");
        }
    }

    @Override
    public void rewriteQuery() throws Exception {
        // Pass-through queries are sent unchanged.
        if (this.isPassThrough()) {
            return;
        }
        CallStatement call = null;
        // With RebuildSPIntoCall, SP syntax is rebuilt from the bound parameter values; with
        // RebuildExecIntoCall, EXEC syntax is rebuilt from its written arguments. The new CALL
        // plan replaces the query and is also set on any existing statement.
        if (this.connection.getBoolean(Setting.RebuildSPIntoCall, false) && this.query.getQueryType() == QueryType.SP) {
            call = buildCall(this.connection.getConnectionInfo(), this.getTableRef(), this.getAllParams(), this.parameters);
        }
        else if (this.connection.getBoolean(Setting.RebuildExecIntoCall, false) && this.query.getQueryType() == QueryType.EXEC) {
            call = buildCall(this.connection.getConnectionInfo(), this.getTableRef(), this.getAllParams(), this.query.getExecArgs());
        }
        if (call != null) {
            this.query = new QueryPlan(this.query.getName(), call, QueryType.CALL);
            if (this.statement != null) {
                this.statement.getParams().setQuery(this.query);
            }
        }
        this.rewriteOnce();
        // Renames each select-list reference that pairs with a supplied parameter to the declared
        // name with an "@" prefix. For example, parameter "id" gives "@id", and "@id" stays as it
        // is. The cast assumes every select-list entry is a ParamRef.
        if (this.query.getStatement() instanceof CallStatement) {
            final ParamList resultParams = this.getResultParams();
            final List<ParamRef> paramRefs = this.getParamRefs();
            final ColumnList selectList = this.query.getStatement().getColumns();
            for (int i = 0; i < selectList.size(); ++i) {
                final ParamRef paramRef = (ParamRef)selectList.get(i);
                final int index = paramRefs.indexOf(paramRef);
                if (index > -1) {
                    final String paramName = resultParams.getParamName(index);
                    if (paramName.startsWith("@")) {
                        selectList.set(i, paramRef.setName(paramName));
                    }
                    else {
                        selectList.set(i, paramRef.setName("@" + paramName));
                    }
                }
            }
        }
    }

    @Override
    public int getKind() {
        // System procedures report kind 0 whatever the base class would return.
        if (0 == this.getSysProcState()) {
            return 0;
        }
        return super.getKind();
    }

    /**
     * The flag is set in finally, so it is set on the first call even if the pass-through check
     * throws, and every later call returns at once.
     */
    protected void rewriteOnce() throws Exception {
        if (this.rewriteDone) {
            return;
        }
        try {
            if (!this.isPassThrough()) {
                return;
            }
        }
        finally {
            this.rewriteDone = true;
        }
    }

    protected TableReference getTableRef() {
        if (this.tableRef != null) {
            return this.tableRef;
        }
        TableReference tableRef;
        // A parsed statement supplies the table directly. Otherwise the query name is parsed, and
        // the whole name becomes the table name if parsing fails.
        if (this.query.getStatement() != null) {
            tableRef = this.query.getStatement().getTable();
        }
        else {
            final String name = this.query.getName();
            try {
                if (this.connection.hasSetting(Setting.UseStoredProcedureIdentifiers)) {
                    // With UseStoredProcedureIdentifiers, the name is parsed into at most three
                    // parts. Otherwise the parsed reference is rebuilt from its schema, catalog
                    // and table parts.
                    tableRef = SpecParser.parseTableName(SpecParser.parseName(new SpecInput(name), 3));
                }
                else {
                    final TableReference parsed = SpecParser.parseTableReference(new SpecInput(name));
                    tableRef = TableReference.builderWith(parsed.getSchemaName(), parsed.getCatalogName(), parsed.getTableName()).build();
                }
            }
            catch (Exception ex) {
                tableRef = TableReference.newBuilder(name).build();
            }
        }
        return this.tableRef = tableRef;
    }

    protected void bindParams() throws Exception {
        if (this.isPassThrough()) {
            return;
        }
        final BaseStatement statement = this.query.getStatement();
        if (this.parameters != null) {
            // A null entry fails with its index. Names starting with "?" are looked up among the
            // supplied parameters with offset 1. Other names are looked up through the select-list
            // references, but only when a statement exists. A match renames the value to the
            // declared parameter name before it is bound.
            for (int i = 0; i < this.parameters.size(); ++i) {
                final ParamValue paramValue = this.parameters.get(i);
                if (paramValue == null) {
                    throw ExceptionWrapper.create(ErrorCode.STMT, "Unable to bind the parameter: {0}.", i);
                }
                ParamDef paramDef = null;
                final String name = paramValue.getName();
                if (name != null && name.startsWith("?")) {
                    paramDef = this.findResultParam(name, 1);
                }
                else if (statement != null) {
                    paramDef = this.findInputParam(name, 0);
                }
                if (paramDef != null) {
                    paramValue.setName(paramDef.getName());
                }
            }
            if (this.query.getStatement() != null) {
                // Binding through the statement happens only when the plan has a parsed statement,
                // using the connection's case sensitivity.
                this.bindParameters(this.query, this.parameters, this.connection.getCaseSensitive());
            }
        }
    }

    /**
     * Returns the first declared parameter whose name matches, or null when none does.
     */
    protected ParamDef findParam(final String name, final int offset) throws Exception {
        final ParamList allParams = this.getAllParams();
        for (int i = 0; i < allParams.size(); ++i) {
            final ParamDef paramDef = allParams.get(i);
            if (StringUtil.matchesName(paramDef.getName(), 0, name, offset)) {
                return paramDef;
            }
        }
        return null;
    }

    /**
     * The position of the matching reference in paramRefs is the position of its parameter in
     * resultParams, because loadParams adds the two in pairs. The bounds check guards the
     * pass-through case, where paramRefs is empty.
     */
    protected ParamDef findInputParam(final String name, final int offset) throws Exception {
        final List<ParamRef> paramRefs = this.getParamRefs();
        for (int i = 0; i < paramRefs.size(); ++i) {
            if (StringUtil.matchesName(paramRefs.get(i).getName(), 1, name, offset)) {
                final ParamList resultParams = this.getResultParams();
                if (i < resultParams.size()) {
                    return resultParams.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Returns the first supplied parameter whose name matches with the given offset, or null.
     */
    protected ParamDef findResultParam(final String name, final int offset) throws Exception {
        final ParamList resultParams = this.getResultParams();
        for (int i = 0; i < resultParams.size(); ++i) {
            final ParamDef paramDef = resultParams.get(i);
            if (StringUtil.matchesName(paramDef.getName(), 0, name, offset)) {
                return paramDef;
            }
        }
        return null;
    }

    private boolean isCreateSchemaProc() throws Exception {
        // Compares the table name, ignoring case, with each configured entry after any ".rsb"
        // suffix is removed. For example, "CreateSchema.rsb" matches a procedure named
        // CreateSchema.
        final String[] array = (String[])SettingsLookup.get(Setting.CreateSchemaProcedures);
        if (array != null) {
            final TableReference tableRef = this.getTableRef();
            if (tableRef != null && tableRef.getTableName() != null) {
                for (int i = 0; i < array.length; ++i) {
                    if (StringUtil.equalsIgnoreCase(tableRef.getTableName(), stripRsbSuffix(array[i]))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private int getSysProcState() {
        // Computed once from the table name, ignoring case. The state stays 1 when there is no
        // table reference.
        if (-1 == this.sysProcState) {
            this.sysProcState = 1;
            final TableReference tableRef = this.getTableRef();
            if (tableRef != null) {
                for (String procName : StoredProcedureQuery.SYS_PROCEDURES) {
                    if (StringUtil.equalsIgnoreCase(procName, tableRef.getTableName())) {
                        this.sysProcState = 0;
                    }
                }
            }
        }
        return this.sysProcState;
    }

    private QueryResult executeSysProc() throws Exception {
        final TableReference tableRef = this.getTableRef();
        final Catalog catalog = new Catalog(this.connection, null);
        // The script is looked up as "<name>.rsb", and a missing script fails the query.
        final TableDef table = catalog.getTable(tableRef.getTableName() + "." + "rsb", 2);
        if (table == null) {
            throw ExceptionWrapper.create(ErrorCode.STMT, "The procedure '{0}' does not exist.", new Object[] { tableRef.getTableName() });
        }
        final Hashtable hashtable = new Hashtable();
        // Each argument is keyed by its input name, resolved through the script's info and
        // lowercased, so that the generated procedure SQL can find it.
        if (this.parameters != null) {
            final InfoDirective info = this.connection.getScriptInfo(tableRef.getTableName().toUpperCase() + ".RSB");
            for (int size = this.parameters.size(), i = 0; i < size; ++i) {
                final ParamValue paramValue = this.parameters.get(i);
                hashtable.put(Catalog.inputName(tableRef.getTableName(), paramValue.getName(), info).toLowerCase(), paramValue.getValue());
            }
        }
        catalog.run(catalog.prepare(ProcedureSql.build(tableRef.getTableName(), hashtable), new ParamBindings()), table);
        // The script's output is not returned; the caller gets an empty result with no columns.
        return new ResultBuilder(this.connection, null).withColumns(new ColumnMeta[0], new Vector<Vector>()).build();
    }

    protected void loadParams() throws Exception {
        // Runs the one-time step first. The body does nothing once allParams is set.
        this.rewriteOnce();
        if (this.allParams == null) {
            // In pass-through mode the supplied parameters are built from the result metadata,
            // numbered from 1, and the other three lists stay empty.
            if (this.isPassThrough()) {
                this.resultParams = new ParamList();
                int n = 1;
                if (this.getResultMetadata() != null) {
                    for (final ParamMeta paramMeta : this.getResultMetadata().getColumnInfos()) {
                        final ParamDef paramDef = new ParamDef(n++, paramMeta.name, "", "", "", paramMeta.name, paramMeta.type, paramMeta.length, paramMeta.precision, paramMeta.scale, paramMeta.nullable, paramMeta.hasDefault, false, null, null, null);
                        this.resultParams.add(paramDef);
                    }
                }
                this.allParams = new ParamList();
                this.inputParams = new ParamList();
                this.paramRefs = new ArrayList<ParamRef>();
                return;
            }
            try {
                final TableReference tableRef = this.getTableRef();
                final String schemaName = tableRef.getSchemaName();
                final String catalogName = tableRef.getCatalogName();
                final String tableName = tableRef.getTableName();
                this.inputParams = new ParamList();
                if (!this.skipMetadata) {
                    this.allParams = new ParamList(this.getMetadataProvider().getProcedureParams(schemaName, catalogName, tableName));
                    this.allParams = this.filterParams(this.allParams);
                    if (this.allParams != null) {
                        for (final ParamDef paramDef : this.allParams.getParams()) {
                            // A kind-1 parameter named "*" is not kept as a parameter; it only
                            // sets hasWildcard.
                            if ("*".equals(paramDef.getName()) && paramDef.getKind() == 1) {
                                this.hasWildcard = true;
                                this.allParams.remove(paramDef);
                            }
                            else if (paramDef.getKind() == 1 || paramDef.getKind() == 4 || paramDef.getKind() == 2) {
                                this.inputParams.add(paramDef);
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
                throw ExceptionWrapper.wrap(ex, ErrorCode.STMT);
            }
            // With no parsed statement, or with EXEC syntax, every input parameter counts as
            // supplied. resultParams then refers to the same list object as inputParams.
            if (this.query == null || this.query.getStatement() == null || this.query.getQueryType() == QueryType.EXEC) {
                this.resultParams = this.inputParams;
                this.paramRefs = new ArrayList<ParamRef>();
                return;
            }
            // Pairs input parameters with select-list entries by position; absent entries are
            // skipped. Inputs beyond the end of the select list must have a default or be
            // optional. For example, with 3 inputs and 2 arguments, the third input fails the
            // query only if it is required and has no default.
            final int size = this.inputParams.size();
            final ColumnList selectList = this.query.getStatement().getColumns();
            this.resultParams = new ParamList();
            this.paramRefs = new ArrayList<ParamRef>(size);
            final boolean matchArguments = 1 != 0;
            if (matchArguments) {
                for (int i = 0; i < size; ++i) {
                    if (i < selectList.size()) {
                        final ParamRef paramRef = (ParamRef)selectList.get(i);
                        if (paramRef != null && paramRef.isPresent()) {
                            final ParamDef resultParam = this.inputParams.get(i);
                            this.resultParams.add(resultParam);
                            this.paramRefs.add(paramRef);
                        }
                    }
                    else {
                        final ParamDef missingParam = this.inputParams.get(i);
                        if (missingParam.isRequired() && missingParam.getAttribute("default") == null) {
                            throw ExceptionWrapper.create(ErrorCode.STMT, "The number of parameters specified does not match the number of required parameters to execute this procedure.");
                        }
                    }
                }
            }
        }
    }

    private boolean isPassThrough() {
        // Both the connection setting and the QueryPassthrough property must be true.
        return this.connection.getBoolean(Setting.AllowQueryPassThroughForSP, false) && this.connection.getBoolean("QueryPassthrough", false);
    }

    // Groups the parameters by overload and keeps the group whose size matches the call's argument count.
    private ParamList filterParams(final ParamList params) throws Exception {
        // Consecutive definitions whose group keys are equal, ignoring case, form one overload
        // group. Definitions of kind 0, 5 or 3 are left out of the group, although such a
        // definition can still start a new group.
        final List paramList = params.getParamList();
        final List<List<ParamDef>> groups = new ArrayList<List<ParamDef>>();
        String groupKey = null;
        List<ParamDef> group = null;
        for (int j = 0; j < paramList.size(); ++j) {
            final ParamDef paramDef = (ParamDef)paramList.get(j);
            final boolean skipped = paramDef.getKind() == 0 || paramDef.getKind() == 5 || paramDef.getKind() == 3;
            if (j <= 0 || !StringUtil.equalsIgnoreCase(groupKey, paramDef.getGroupKey())) {
                groupKey = paramDef.getGroupKey();
                group = new ArrayList<ParamDef>(paramList.size());
                if (!skipped) {
                    group.add(paramDef);
                }
                groups.add(group);
            }
            else {
                if (skipped) {
                    continue;
                }
                group.add(paramDef);
            }
        }
        // With a single group, or no statement to count arguments from, the list is returned
        // unchanged.
        if (groups.size() <= 1 || this.query == null || this.query.getStatement() == null) {
            return params;
        }
        final ColumnList selectList = this.query.getStatement().getColumns();
        // The first group whose size equals the argument count wins. For example, with groups of
        // sizes 1 and 3 and a call with 3 arguments, the second group is chosen. When no group
        // matches, the query fails.
        for (int i = 0; i < groups.size(); ++i) {
            final List candidate = groups.get(i);
            if (selectList.size() == candidate.size()) {
                return new ParamList((ParamDef[])candidate.toArray(new ParamDef[candidate.size()]));
            }
        }
        throw ExceptionWrapper.create(ErrorCode.STMT, "The number of parameters specified does not match the number of required parameters to execute this procedure.");
    }

    private static String stripRsbSuffix(final String name) {
        // The suffix check ignores case, and exactly the 4 characters of ".rsb" are removed.
        if (StringUtil.endsWith(name, ".rsb", true)) {
            return name.substring(0, name.length() - 4);
        }
        return name;
    }

    public static CallStatement buildCall(final ConnectionInfo connectionInfo, final TableReference entity, final ParamList params, final ParamValues values) throws Exception {
        // Keys are the lowercased value names, and null entries are skipped. Each value becomes a
        // named parameter reference, so binding still supplies the actual value.
        final HashMap<String, ParamRef> map = new HashMap<String, ParamRef>();
        for (final ParamValue paramValue : values) {
            if (paramValue == null) {
                continue;
            }
            final String name = paramValue.getName();
            map.put(name.toLowerCase(), new ParamRef(name));
        }
        return buildCallMap(connectionInfo, entity, params, map);
    }

    public static CallStatement buildCall(final ConnectionInfo connectionInfo, final TableReference tableReference, final ParamList params, final ExecArgs execArgs) throws Exception {
        final ColumnList<ColumnEntry<ParamRef>> args = execArgs.getArgs();
        // The arguments count as positional when there are none or the first has no name;
        // otherwise every argument must be named.
        final boolean positional = (args.size() == 0) ? true : StringUtil.isNullOrEmpty(((ColumnRef)args.get(0)).getName());
        if (positional) {
            return buildCall(connectionInfo, tableReference, params, args);
        }
        final HashMap<String, ParamRef> map = new HashMap<String, ParamRef>();
        for (final ColumnEntry<ParamRef> columnEntry : args) {
            if (StringUtil.isNullOrEmpty(columnEntry.getName())) {
                throw ExceptionWrapper.create(ErrorCode.STMT, "Error converting EXEC query to CALL syntax: {0}", new Object[] { "Cannot mix named and positional EXEC parameters" });
            }
            // Named arguments are matched to declared names ignoring case, after a leading "@" is
            // removed. For example, "@Id" is stored as "id".
            String lowerCase = columnEntry.getName().toLowerCase();
            if (lowerCase.startsWith("@")) {
                lowerCase = lowerCase.substring(1);
            }
            map.put(lowerCase, columnEntry.getValue());
        }
        return buildCallMap(connectionInfo, tableReference, params, map);
    }

    private static CallStatement buildCallMap(final ConnectionInfo connectionInfo, final TableReference table, final ParamList params, final HashMap<String, ParamRef> map) throws Exception {
        final CallStatement callStatement = new CallStatement(connectionInfo);
        callStatement.setTable(table);
        callStatement.setName(table.getTableName());
        final ColumnList<ColumnEntry> callArgs = new ColumnList<ColumnEntry>();
        // Produces one argument per input parameter, in declared order, with null for any input
        // not given. For example, inputs a and b with only b named give [null, b].
        for (int i = 0; i < params.size(); ++i) {
            if (isInputParam(params.getParam(i))) {
                final String lowerCase = params.getParamName(i).toLowerCase();
                if (map.containsKey(lowerCase)) {
                    callArgs.add(map.get(lowerCase));
                }
                else {
                    callArgs.add(new ParamRef(ValueFactory.nullValue()));
                }
            }
        }
        callStatement.setColumns(callArgs);
        return callStatement;
    }

    private static CallStatement buildCall(final ConnectionInfo connectionInfo, final TableReference table, final ParamList params, final ColumnList<ColumnEntry<ParamRef>> args) throws Exception {
        final CallStatement callStatement = new CallStatement(connectionInfo);
        callStatement.setTable(table);
        callStatement.setName(table.getTableName());
        // Counts the input parameters. Only that many leading arguments are used, any extras are
        // ignored, and missing ones are padded with null. For example, 3 inputs and 1 argument
        // give [arg, null, null]. A named entry among the used arguments fails the conversion.
        int n = 0;
        for (int i = 0; i < params.size(); ++i) {
            if (isInputParam(params.getParam(i))) {
                ++n;
            }
        }
        final ColumnList<ColumnEntry> callArgs = new ColumnList<ColumnEntry>();
        for (final ColumnEntry<ParamRef> columnEntry : args) {
            if (n == 0) {
                continue;
            }
            --n;
            if (!StringUtil.isNullOrEmpty(columnEntry.getName())) {
                throw ExceptionWrapper.create(ErrorCode.STMT, "Error converting EXEC query to CALL syntax: {0}", new Object[] { "Cannot mix named and positional EXEC parameters" });
            }
            callArgs.add(columnEntry.getValue());
        }
        while (n > 0) {
            callArgs.add(new ParamRef(ValueFactory.nullValue()));
            --n;
        }
        callStatement.setColumns(callArgs);
        return callStatement;
    }

    private static boolean isInputParam(final ParamDef paramDef) {
        // Uses the same kinds, 1, 4 and 2, that loadParams treats as input parameters.
        return paramDef.getKind() == 1 || paramDef.getKind() == 4 || paramDef.getKind() == 2;
    }

    static {
        // Entries are compared with the table name ignoring case.
        SYS_PROCEDURES = new String[] { "sys_installtriallicense", "sys_activatelicense" };
    }
}
