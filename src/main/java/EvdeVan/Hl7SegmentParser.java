/*
 * Parses the header segment that opens an HL7 file, batch or message (FHS, BHS or MSH) and
 * supplies the fixed definitions of the header and trailer segments. The constructor builds six
 * shared SegmentDefinition objects once. parseSegment reads the delimiters from the segment's own
 * text, feeds a rewritten line to the shared MessageParser and returns the resulting AttributeMap.
 * The attach and add methods hang those same definition objects onto message maps. rootSegmentName
 * keeps the first header parsed until clearState empties it, and isFileHeader depends on it.
 */
package EvdeVan;

class Hl7SegmentParser extends Hl7ParserBase
{
    /**
     * One parser is shared across all segments; parseSegment drives it through beginSegment, parse
     * and endSegment, then reads its result.
     */
    private MessageParser parser;
    /**
     * One definition per supported segment type. getSegmentDefinition returns these same instances
     * and the attach methods add them to maps, so every map they are attached to shares one
     * object.
     */
    private SegmentDefinition fhsDefinition;
    private SegmentDefinition bhsDefinition;
    private SegmentDefinition mshDefinition;
    private SegmentDefinition txeDefinition;
    private SegmentDefinition btsDefinition;
    private SegmentDefinition ftsDefinition;
    /**
     * Name of the first header segment parsed since construction or the last clearState; empty
     * means none has been parsed yet.
     */
    private String rootSegmentName;

    public Hl7SegmentParser() {
        this.parser = new MessageParser();
        this.fhsDefinition = new SegmentDefinition();
        this.bhsDefinition = new SegmentDefinition();
        this.mshDefinition = new SegmentDefinition();
        this.txeDefinition = new SegmentDefinition();
        this.btsDefinition = new SegmentDefinition();
        this.ftsDefinition = new SegmentDefinition();
        this.rootSegmentName = "";
        // Segment names are set up before the definitions are built. The definitions are built
        // only here, so addField and addComponent read isValidating during construction.
        this.initSegmentNames();
        this.initSegmentDefinitions();
    }
    
    @Override
    public void resetState() {
        super.resetState();
        // The listener is removed from the shared parser, so it is no longer attached once the
        // state is reset.
        this.parser.setListener(null);
    }
    
    @Override
    public int getSeparatorCount() {
        return 5;
    }
    
    @Override
    public void setEncodingChars(final EncodingCharacters e) {
        // These are default delimiters written into the given object; parseSegment instead takes
        // them from positions 3 to 7 of each header it reads.
        e.setSegmentTerminator('\r');
        e.setFieldSeparator('|');
        e.setComponentSeparator('^');
        e.setRepetitionSeparator('~');
        e.setEscapeCharacter('\\');
        e.setSubcomponentSeparator('&');
    }
    
    @Override
    public void clearState() {
        super.clearState();
        this.parser.clear();
        // Emptying rootSegmentName lets the next parsed header become the root, so isFileHeader
        // starts over.
        this.rootSegmentName = "";
    }
    
    @Override
    public String getMessageControlId(final AttributeMap messageMap) {
        // Field indexes here are zero-based positions in the parsed map. With 10 or fewer fields
        // there is no index 10, so an empty string is returned instead.
        if (messageMap.getFieldCount() > 10) {
            return messageMap.getFieldValue(10);
        }
        return "";
    }
    
    @Override
    public String getControlId(final AttributeMap segment) {
        if (segment.getFieldCount() > 10) {
            return segment.getFieldValue(10);
        }
        return "";
    }
    
    @Override
    public String getMessageType(final AttributeMap group) {
        // No field count check is made here, so the result for a map with fewer than 10 fields
        // depends on getFieldValue.
        return group.getFieldValue(9);
    }
    
    @Override
    public String getTrailerId(final AttributeMap segment) {
        return "";
    }
    
    @Override
    public String getSecurityValue(final AttributeMap segment) {
        // Joins the first two components of field index 7 with an underscore. Components "HIGH"
        // and "LAB" give "HIGH_LAB", a single component gives just that component, and none gives
        // the empty string. A third or later component is ignored.
        final Attribute sec = segment.getField(7);
        String security = "";
        if (sec.getComponentCount() > 0) {
            security = sec.getComponent(0);
            if (sec.getComponentCount() > 1) {
                security = security + "_" + sec.getComponent(1);
            }
        }
        return security;
    }
    
    @Override
    public void validateMshSegment(final AttributeMap msh) {
        // Segments with any other name are ignored, so only an MSH updates the version id.
        if ("MSH".equals(msh.getName())) {
            // At least 12 fields are needed so that index 11, the version field, exists.
            if (msh.getFieldCount() < 12) {
                throw new ArchiveException(1102, "Invalid segment: Missing elements in MSH or MSH too short.");
            }
            final Attribute versionField = msh.getField(11);
            // The version is taken from the first component when the field has components, and
            // from the whole field value otherwise.
            if (versionField.getComponentCount() > 0) {
                this.setVersionId(versionField.getComponent(0));
            }
            else {
                this.setVersionId(versionField.getValue());
            }
        }
    }
    
    @Override
    public boolean supportsBatching() {
        return true;
    }
    
    @Override
    public boolean isFileHeader() {
        // True only when the first header parsed since the last clear was FHS, even after BHS or
        // MSH segments follow.
        return "FHS".equals(this.rootSegmentName);
    }
    
    @Override
    public boolean isStreaming() {
        return false;
    }
    
    @Override
    public boolean hasContent(final AttributeMap message) {
        // A message with no fields at all counts as having no content.
        return message.getFieldCount() > 0;
    }
    
    @Override
    public boolean isRepeatable() {
        return false;
    }
    
    @Override
    protected void initEncoding(final EncodingCharacters encodingCharacters) {
        super.initEncoding(encodingCharacters);
    }
    
    @Override
    public AttributeMap parseSegment(final MessageSource segmentSource, final String rawMessage) throws ArchiveException {
        // Only the three header segments can start parsing. Any other prefix fails with code 1003
        // before any state is changed.
        if (!rawMessage.startsWith("FHS") && !rawMessage.startsWith("BHS") && !rawMessage.startsWith("MSH")) {
            throw new ArchiveException(1003, "Did not find MSH segment.");
        }
        // A length of at least 10 guarantees that positions 3 to 7, read below as delimiters,
        // exist. A shorter header fails with code 1102.
        if (rawMessage.length() < 10) {
            throw new ArchiveException(1102, "Invalid segment: Missing elements in MSH or MSH too short.");
        }
        final EncodingCharacters encoding = new EncodingCharacters();
        // The settings are applied before the delimiters are set, so the values read from the text
        // replace any delimiters the settings carry. The segment terminator is always a carriage
        // return.
        encoding.applySettings(this.getParserSettings());
        encoding.setSegmentTerminator('\r');
        // Delimiters come from the header itself. In "MSH|^~\&|APP", position 3 is the field
        // separator '|', and positions 4 to 7 are '^', '~', '\' and '&'.
        encoding.setFieldSeparator(rawMessage.charAt(3));
        encoding.setComponentSeparator(rawMessage.charAt(4));
        encoding.setRepetitionSeparator(rawMessage.charAt(5));
        encoding.setEscapeCharacter(rawMessage.charAt(6));
        encoding.setSubcomponentSeparator(rawMessage.charAt(7));
        final String segname = rawMessage.substring(0, 3);
        // Only the first header since the last clear is recorded, so a BHS or MSH that follows an
        // FHS leaves the root as FHS.
        if (this.rootSegmentName.length() <= 0) {
            this.rootSegmentName = segname;
        }
        this.parser.beginSegment();
        this.parser.setEncoding(encoding);
        // segname can only be FHS, BHS or MSH at this point, so the lookup never yields null.
        this.parser.setSegmentDefinition(this.getSegmentDefinition(segname));
        // The first two fields are left empty here and filled in with the separators after parsing
        String nextSegment = segname + encoding.getFieldSeparator();
        nextSegment += encoding.getFieldSeparator();
        // Two separators follow the name, and the text from position 8 on already starts with a
        // separator. "MSH|^~\&|APP" becomes "MSH|||APP", so APP lands at field index 2, and the
        // encoding characters never reach the parser, which would otherwise read them as
        // delimiters.
        nextSegment += rawMessage.substring(8);
        this.parser.parse(segmentSource, nextSegment);
        this.parser.endSegment();
        // The encoding detected from this header is passed to the base class only after parsing
        // has finished.
        this.initEncoding(encoding);
        final AttributeMap segment = this.parser.getSegment();
        // Field 0 receives the field separator and field 1 the other four delimiters. This matches
        // the 1-character and exactly 4-character sizes defined for the first two fields of every
        // header definition.
        segment.getField(0).setValue("" + encoding.getFieldSeparator());
        segment.getField(1).setValue("" + encoding.getComponentSeparator() + encoding.getRepetitionSeparator() + encoding.getEscapeCharacter() + encoding.getSubcomponentSeparator());
        return segment;
    }
    
    @Override
    public SegmentDefinition getSegmentDefinition(final String messageName) {
        // Returns the shared instance for a known segment name, and null for any other name,
        // including the empty string.
        if ("FHS".equals(messageName)) {
            return this.fhsDefinition;
        }
        if ("BHS".equals(messageName)) {
            return this.bhsDefinition;
        }
        if ("MSH".equals(messageName)) {
            return this.mshDefinition;
        }
        if ("TXE".equals(messageName)) {
            return this.txeDefinition;
        }
        if ("BTS".equals(messageName)) {
            return this.btsDefinition;
        }
        if ("FTS".equals(messageName)) {
            return this.ftsDefinition;
        }
        return null;
    }
    
    @Override
    public String getSegmentNamePrefix() {
        return "";
    }
    
    @Override
    public void attachFhsGroup(final AttributeMap m) {
        // FHS and BHS are added to the given map as ordinary segments, not as closing ones.
        m.addSegment(this.fhsDefinition);
    }
    
    @Override
    public void attachBhsGroup(final AttributeMap m) {
        m.addSegment(this.bhsDefinition);
    }
    
    @Override
    public void addMshGroup(final MessageGroup parentGroup, final String groupName, final AttributeMap m) {
        m.addSegment(this.mshDefinition);
        // The MSH definition is one shared object, so each call replaces the parent group set by
        // the previous call.
        this.mshDefinition.setParentGroup(parentGroup);
    }
    
    @Override
    public void attachTxeGroup(final MessageGroup messageGroup, final AttributeMap m, final AttributeMap fhs, final int batchIndex) {
        // The TXE definition goes onto the given file-level map, not onto m.
        fhs.addSegment(this.txeDefinition);
    }
    
    @Override
    public void attachBtsGroup(final AttributeMap m, final AttributeMap bhs, final int batchIndex) {
        // Trailers are added as closing segments of the header map they end: BTS closes the batch
        // header map here, and FTS closes the file header map below.
        bhs.addClosingSegment(this.btsDefinition);
    }
    
    @Override
    public void attachFtsGroup(final AttributeMap m, final AttributeMap fhs, final int fileIndex) {
        fhs.addClosingSegment(this.ftsDefinition);
    }
    
    @Override
    public void onSegmentEnd(final AttributeMap segment) {
    }
    
    private void addField(final SegmentDefinition segmentDefinition, final String name, final int type, final int minSize, final int maxSize, final boolean optional, final String comment) {
        // The new field is always the last one, so index getFieldCount() - 1 finds it for
        // validator registration. This method passes 0 to the validator, and addComponent passes
        // 1.
        segmentDefinition.addField(name, type, minSize, maxSize, optional, comment);
        if (this.isValidating()) {
            Hl7Validator.register(0, segmentDefinition.getField(segmentDefinition.getFieldCount() - 1), comment);
        }
    }
    
    private void addComponent(final FieldDefinition fieldDefinition, final int type, final int minSize, final int maxSize, final boolean optional, final String comment) {
        fieldDefinition.addComponent(type, minSize, maxSize, optional, comment);
        if (this.isValidating()) {
            Hl7Validator.register(1, fieldDefinition.getComponent(fieldDefinition.getComponentCount() - 1), comment);
        }
    }
    
    private void addDataTypeField(final SegmentDefinition segmentDefinition, final String name, final boolean optional, final String comment, final String dataType) {
        // The composite field is appended and then fetched back at the last index, so its
        // components can be added to it.
        segmentDefinition.addCompositeField(dataType, optional, comment);
        final FieldDefinition fieldDefinition = segmentDefinition.getCompositeField(segmentDefinition.getFieldCount() - 1);
        // Each known data type gets a fixed list of components. For example, HD yields three
        // components, and only the first, Namespace ID, is required. A type that matches no branch
        // leaves the field without components.
        if (DataTypeMatcher.matches(dataType, "HD")) {
            this.addComponent(fieldDefinition, 3, 1, 20, false, "Namespace ID");
            this.addComponent(fieldDefinition, 3, 1, 199, true, "Universal ID");
            this.addComponent(fieldDefinition, 3, 1, 6, true, "Universal ID Type");
        }
        else if (DataTypeMatcher.matches(dataType, "TS")) {
            this.addComponent(fieldDefinition, 6, 1, 24, false, "Time");
            this.addComponent(fieldDefinition, 1, 1, 1, true, "Degree Of Precision");
        }
        else if (DataTypeMatcher.matches(dataType, "MSG")) {
            this.addComponent(fieldDefinition, 1, 1, 3, false, "Message Code");
            // Trigger Event allows a minimum length of 0, while every other required component
            // here has a minimum of 1.
            this.addComponent(fieldDefinition, 1, 0, 3, false, "Trigger Event");
            this.addComponent(fieldDefinition, 1, 1, 7, true, "Message Structure");
        }
        else if (DataTypeMatcher.matches(dataType, "PT")) {
            this.addComponent(fieldDefinition, 1, 1, 3, false, "Processing Id");
            this.addComponent(fieldDefinition, 1, 1, 3, true, "Processing Mode");
        }
        else if (DataTypeMatcher.matches(dataType, "VID")) {
            this.addComponent(fieldDefinition, 1, 1, 8, false, "Version ID");
        }
        else if (DataTypeMatcher.matches(dataType, "CWE")) {
            this.addComponent(fieldDefinition, 1, 1, 20, false, "Identifier");
            this.addComponent(fieldDefinition, 1, 1, 199, true, "Text");
            this.addComponent(fieldDefinition, 1, 1, 20, true, "Name Of Coding System");
            this.addComponent(fieldDefinition, 1, 1, 20, true, "Alternate Identifier");
            this.addComponent(fieldDefinition, 1, 1, 199, true, "Alternate Text");
            this.addComponent(fieldDefinition, 1, 1, 20, true, "Name Of Alternate Coding System\n");
        }
        else if (DataTypeMatcher.matches(dataType, "EI")) {
            this.addComponent(fieldDefinition, 1, 1, 199, true, "Entity Identifier");
            this.addComponent(fieldDefinition, 1, 1, 20, true, "Namespace ID");
            this.addComponent(fieldDefinition, 1, 1, 199, true, "Universal ID");
            this.addComponent(fieldDefinition, 1, 1, 6, true, "Universal ID Type");
        }
        else if (DataTypeMatcher.matches(dataType, "XON")) {
            this.addComponent(fieldDefinition, 1, 1, 50, true, "Organization Name");
        }
        // The name is set after the components, and it is set the same way for every data type,
        // including one that matched no branch.
        fieldDefinition.setName(name);
    }
    
    private void initSegmentNames() {
        // This order matches the order in which initSegmentDefinitions defines the segments.
        this.segmentNames = new String[] { "FHS", "BHS", "MSH", "TXE", "BTS", "FTS" };
    }
    
    private void initSegmentDefinitions() {
        this.fhsDefinition.reset();
        this.bhsDefinition.reset();
        this.mshDefinition.reset();
        this.txeDefinition.reset();
        this.btsDefinition.reset();
        this.ftsDefinition.reset();
        // Within each definition, the fields follow the call order in defineSegment. That order
        // fixes the field indexes read by getSecurityValue, validateMshSegment and the id getters.
        this.defineSegment("FHS", this.fhsDefinition);
        this.defineSegment("BHS", this.bhsDefinition);
        this.defineSegment("MSH", this.mshDefinition);
        this.defineSegment("TXE", this.txeDefinition);
        this.defineSegment("BTS", this.btsDefinition);
        this.defineSegment("FTS", this.ftsDefinition);
    }
    
    private void defineSegment(final String messageName, final SegmentDefinition segmentDefinition) {
        // Both the type and the name are the segment name; DataTypeMatcher then selects which
        // field list is appended.
        segmentDefinition.setSegmentType(messageName);
        segmentDefinition.setName(messageName);
        if (DataTypeMatcher.matches(messageName, "FHS")) {
            this.addField(segmentDefinition, "FHS.1", 3, 1, 1, false, "File Field Separator");
            // The second field of each header holds exactly 4 characters, the four delimiters that
            // parseSegment writes into it.
            this.addField(segmentDefinition, "FHS.2", 1, 4, 4, false, "File Encoding Characters");
            this.addDataTypeField(segmentDefinition, "FHS.3", true, "File Sending Application", "HD");
            this.addDataTypeField(segmentDefinition, "FHS.4", true, "File Sending Facility", "HD");
            this.addDataTypeField(segmentDefinition, "FHS.5", true, "File Receiving Application", "HD");
            this.addDataTypeField(segmentDefinition, "FHS.6", true, "File Receiving Facility", "HD");
            this.addField(segmentDefinition, "FHS.7", 6, 1, 24, true, "File Creation Date/Time");
            this.addField(segmentDefinition, "FHS.8", 1, 0, 40, true, "File Security");
            this.addField(segmentDefinition, "FHS.9", 1, 0, 20, true, "File Name/ID");
            this.addField(segmentDefinition, "FHS.10", 1, 0, 80, true, "File Header Comment");
            this.addField(segmentDefinition, "FHS.11", 1, 0, 20, true, "File Control ID");
            this.addField(segmentDefinition, "FHS.12", 1, 0, 20, true, "Reference File Control ID");
            this.addDataTypeField(segmentDefinition, "FHS.13", true, "File Sending Network Address", "HD");
            this.addDataTypeField(segmentDefinition, "FHS.14", true, "File Receiving Network Address", "HD");
        }
        else if (DataTypeMatcher.matches(messageName, "BHS")) {
            this.addField(segmentDefinition, "BHS.1", 3, 1, 1, false, "Batch Field Separator");
            this.addField(segmentDefinition, "BHS.2", 1, 4, 4, false, "Batch Encoding Characters");
            this.addDataTypeField(segmentDefinition, "BHS.3", true, "Batch Sending Application", "HD");
            this.addDataTypeField(segmentDefinition, "BHS.4", true, "Batch Sending Facility", "HD");
            this.addDataTypeField(segmentDefinition, "BHS.5", true, "Batch Receiving Application", "HD");
            this.addDataTypeField(segmentDefinition, "BHS.6", true, "Batch Receiving Facility", "HD");
            this.addField(segmentDefinition, "BHS.7", 6, 1, 24, true, "Batch Creation Date/Time");
            this.addField(segmentDefinition, "BHS.8", 1, 0, 40, true, "Batch Security");
            this.addField(segmentDefinition, "BHS.9", 1, 0, 20, true, "Batch Name/ID");
            this.addField(segmentDefinition, "BHS.10", 1, 0, 80, true, "Batch Header Comment");
            this.addField(segmentDefinition, "BHS.11", 1, 0, 20, true, "Batch Control ID");
            this.addField(segmentDefinition, "BHS.12", 1, 0, 20, true, "Reference Batch Control ID");
            this.addDataTypeField(segmentDefinition, "BHS.13", true, "Batch Sending Network Address", "HD");
            this.addDataTypeField(segmentDefinition, "BHS.14", true, "Batch Receiving Network Address", "HD");
        }
        else if (DataTypeMatcher.matches(messageName, "MSH")) {
            this.addField(segmentDefinition, "MSH.1", 3, 1, 1, false, "Field Separator");
            this.addField(segmentDefinition, "MSH.2", 1, 4, 4, false, "Encoding Characters");
            this.addDataTypeField(segmentDefinition, "MSH.3", true, "Sending Application", "HD");
            this.addDataTypeField(segmentDefinition, "MSH.4", true, "Sending Facility", "HD");
            this.addDataTypeField(segmentDefinition, "MSH.5", true, "Receiving Application", "HD");
            this.addDataTypeField(segmentDefinition, "MSH.6", true, "Receiving Facility", "HD");
            this.addDataTypeField(segmentDefinition, "MSH.7", true, "Date/Time Of Message", "TS");
            this.addField(segmentDefinition, "MSH.8", 3, 0, 40, true, "Security");
            // Message Type, Message Control ID, Processing ID and Version ID are the only required
            // MSH fields after the two delimiter fields.
            this.addDataTypeField(segmentDefinition, "MSH.9", false, "Message Type", "MSG");
            this.addField(segmentDefinition, "MSH.10", 3, 0, 20, false, "Message Control ID");
            this.addDataTypeField(segmentDefinition, "MSH.11", false, "Processing ID", "PT");
            this.addDataTypeField(segmentDefinition, "MSH.12", false, "Version ID", "VID");
            this.addField(segmentDefinition, "MSH.13", 4, 0, 15, true, "Sequence Number");
            this.addField(segmentDefinition, "MSH.14", 1, 0, 180, true, "Continuation Pointer");
            this.addField(segmentDefinition, "MSH.15", 1, 0, 2, true, "Accept Acknowledgment Type");
            this.addField(segmentDefinition, "MSH.16", 1, 0, 2, true, "Application Acknowledgment Type");
            this.addField(segmentDefinition, "MSH.17", 1, 0, 2, true, "Country Code");
            this.addField(segmentDefinition, "MSH.18", 1, 0, 6, true, "Character Set");
            this.addDataTypeField(segmentDefinition, "MSH.19", true, "Principal Language Of Message", "CWE");
            this.addField(segmentDefinition, "MSH.20", 1, 3, 13, true, "Alternate Character Set Handling Scheme");
            this.addDataTypeField(segmentDefinition, "MSH.21", true, "Message Profile Identifier", "EI");
            this.addDataTypeField(segmentDefinition, "MSH.22", true, "Sending Responsible Organization", "XON");
            this.addDataTypeField(segmentDefinition, "MSH.23", true, "Receiving Responsible Organization", "XON");
            this.addDataTypeField(segmentDefinition, "MSH.24", true, "Sending Network Address", "HD");
            this.addDataTypeField(segmentDefinition, "MSH.25", true, "Receiving Network Address", "HD");
            this.addDataTypeField(segmentDefinition, "MSH.26", true, "Security Classification Tag", "CWE");
            this.addDataTypeField(segmentDefinition, "MSH.27", true, "Security Handling Instructions", "CWE");
            this.addField(segmentDefinition, "MSH.28", 3, 1, 1, true, "Special Access Restriction Instructions");
        }
        else if (DataTypeMatcher.matches(messageName, "TXE")) {
            // The two TXE fields are added with empty names, so they can be told apart only by
            // position.
            this.addField(segmentDefinition, "", 4, 1, 10, false, "Number of Included Segments");
            this.addField(segmentDefinition, "", 4, 1, 5, false, "Number of Included Functional Groups");
        }
        else if (DataTypeMatcher.matches(messageName, "BTS")) {
            // Every BTS and FTS field is required, unlike most header fields.
            this.addField(segmentDefinition, "BTS.1", 4, 1, 10, false, "Batch Message Count");
            this.addField(segmentDefinition, "BTS.2", 1, 1, 80, false, "Batch Comment");
            this.addField(segmentDefinition, "BTS.3", 4, 1, 100, false, "Batch Totals");
        }
        else if (DataTypeMatcher.matches(messageName, "FTS")) {
            this.addField(segmentDefinition, "FTS.1", 4, 1, 10, false, "File Batch Count");
            this.addField(segmentDefinition, "FTS.2", 1, 1, 80, false, "File Trailer Comment");
        }
    }
}
