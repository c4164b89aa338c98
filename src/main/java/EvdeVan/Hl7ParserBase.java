package EvdeVan;

abstract class Hl7ParserBase {
    protected String[] segmentNames = new String[0];
    private EncodingCharacters encoding = new EncodingCharacters();
    private final MessageParser bodyParser = new MessageParser();
    private String versionId = "";
    private boolean validating = false;

    public void resetState() {
        clearState();
    }

    public void clearState() {
        encoding = new EncodingCharacters();
        setEncodingChars(encoding);
        versionId = "";
    }

    protected void initEncoding(EncodingCharacters encodingCharacters) {
        encoding = encodingCharacters;
    }

    public Object getParserSettings() {
        return encoding;
    }

    public boolean isValidating() {
        return validating;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    /**
     * Parses an ER7 text: one message, or a batch or file of messages. Every message becomes a group
     * under the batch or file it stands in, and the header and trailer segments go to their own group.
     */
    public MessageGroup parse(MessageSource source, String text) throws ArchiveException {
        clearState();
        MessageGroup root = new MessageGroup("");
        AttributeMap file = new AttributeMap("");
        AttributeMap batch = new AttributeMap("");
        AttributeMap message = new AttributeMap("");
        attachFhsGroup(file);
        attachBhsGroup(batch);
        addMshGroup(root, "", message);
        attachTxeGroup(root, message, file, 0);
        attachBtsGroup(message, batch, 0);
        attachFtsGroup(message, file, 0);
        MessageGroup fileGroup = root;
        MessageGroup batchGroup = root;
        MessageGroup messageGroup = null;
        for (String raw : text.split("[" + encoding.getSegmentTerminator() + "\n]+")) {
            if (raw.trim().length() == 0) {
                continue;
            }
            String name = raw.length() < 3 ? raw : raw.substring(0, 3);
            SegmentDefinition definition = getSegmentDefinition(name);
            AttributeMap segment;
            if (opens(file, definition)) {
                segment = parseSegment(source, raw);
                fileGroup = new MessageGroup(name);
                root.groups.add(fileGroup);
                fileGroup.segments.add(segment);
                batchGroup = fileGroup;
                messageGroup = null;
            } else if (opens(batch, definition)) {
                segment = parseSegment(source, raw);
                batchGroup = new MessageGroup(name);
                fileGroup.groups.add(batchGroup);
                batchGroup.segments.add(segment);
                messageGroup = null;
            } else if (opens(message, definition) || root.groups.isEmpty()) {
                segment = parseSegment(source, raw);
                validateMshSegment(segment);
                messageGroup = new MessageGroup(getMessageType(segment));
                batchGroup.groups.add(messageGroup);
                messageGroup.segments.add(segment);
            } else {
                segment = parseBody(source, raw, definition);
                if (batch.closingSegments.contains(definition)) {
                    batchGroup.segments.add(segment);
                    batchGroup = fileGroup;
                    messageGroup = null;
                } else if (file.closingSegments.contains(definition)) {
                    fileGroup.segments.add(segment);
                    fileGroup = root;
                    batchGroup = root;
                    messageGroup = null;
                } else if (messageGroup != null) {
                    messageGroup.segments.add(segment);
                } else {
                    batchGroup.segments.add(segment);
                }
            }
            onSegmentEnd(segment);
        }
        return root;
    }

    private static boolean opens(AttributeMap group, SegmentDefinition definition) {
        return definition != null && group.segments.size() > 0 && group.segments.get(0) == definition;
    }

    private AttributeMap parseBody(MessageSource source, String raw, SegmentDefinition definition) {
        bodyParser.beginSegment();
        bodyParser.setEncoding(encoding);
        bodyParser.setSegmentDefinition(definition);
        bodyParser.parse(source, raw);
        bodyParser.endSegment();
        return bodyParser.getSegment();
    }

    public abstract int getSeparatorCount();

    public abstract void setEncodingChars(EncodingCharacters encoding);

    public abstract String getMessageControlId(AttributeMap messageMap);

    public abstract String getControlId(AttributeMap segment);

    public abstract String getMessageType(AttributeMap msh);

    public abstract String getTrailerId(AttributeMap segment);

    public abstract String getSecurityValue(AttributeMap segment);

    public abstract void validateMshSegment(AttributeMap msh);

    public abstract boolean supportsBatching();

    public abstract boolean isFileHeader();

    public abstract boolean isStreaming();

    public abstract boolean hasContent(AttributeMap message);

    public abstract boolean isRepeatable();

    public abstract AttributeMap parseSegment(MessageSource segmentSource, String rawMessage) throws ArchiveException;

    public abstract SegmentDefinition getSegmentDefinition(String segmentName);

    public abstract String getSegmentNamePrefix();

    public abstract void attachFhsGroup(AttributeMap file);

    public abstract void attachBhsGroup(AttributeMap batch);

    public abstract void addMshGroup(MessageGroup parentGroup, String groupName, AttributeMap message);

    public abstract void attachTxeGroup(MessageGroup messageGroup, AttributeMap message, AttributeMap fhs, int batchIndex);

    public abstract void attachBtsGroup(AttributeMap message, AttributeMap bhs, int batchIndex);

    public abstract void attachFtsGroup(AttributeMap message, AttributeMap fhs, int fileIndex);

    public abstract void onSegmentEnd(AttributeMap segment);
}
