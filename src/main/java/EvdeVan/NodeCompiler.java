package EvdeVan;

public class NodeCompiler {
    static final NameSet RICH_TEMPLATE_NAMES = new NameSet("rich_template", "rsb:rich_template", "api:rich_template", "arc:rich_template");
    static final NameSet DIRECTIVE_PREFIXES = new NameSet("rsb", "api", "arc");

    /**
     * The first matching tag set wins, so the order of these checks decides which directive a tag
     * gets.
     */
    public static void compile(ScriptNode node) throws ConnectorException2 {
        String tag = node.getTag();
        if (PrintElement.PRINT_NAMES.contains(tag)) {
            node.directive = new PrintElement(node);
        } else if (ScriptElement.SCRIPT_NAMES.contains(tag) || ScriptElement.BLOCK_NAMES.contains(tag)) {
            node.directive = new ScriptElement(node);
        } else if (SetDirective.SET_NAMES.contains(tag)) {
            node.directive = new SetDirective(node);
        } else if (InfoDirective.INFO_NAMES.contains(tag)) {
            node.directive = new InfoDirective(node);
        } else if (CallDirective.CALL_NAMES.contains(tag) || CallDirective.PUSH_NAMES.contains(tag)) {
            node.directive = new CallDirective(node);
        } else if (SelectDirective.SELECT_NAMES.contains(tag)) {
            node.directive = new SelectDirective(node);
        } else if (NamespacedNode.DEFAULT.contains(tag)) {
            node.directive = new NamespacedNode(node);
        } else if (IncludeDirective.INCLUDE_NAMES.contains(tag)) {
            node.directive = new IncludeDirective(node);
        } else if (ImportTag.IMPORT_NAMES.contains(tag)) {
            node.directive = new ImportTag(node);
            // Keywords of a library imported under a literal prefix are known to the rest of the script.
            String prefix = node.getAttribute("prefix");
            // A prefix containing '[' is not treated as literal and is not declared; without ns
            // there is nothing to declare.
            if (prefix != null && prefix.indexOf('[') == -1 && node.getAttribute("ns") != null) {
                NamespaceRegistry.declare(prefix, node.getAttribute("ns"));
            }
        } else if (ContinueTag.CONTINUE_TAG.contains(tag)) {
            node.directive = new ContinueTag(node);
        } else if (AttributeMapper.MAP_NAMES.contains(tag)) {
            node.directive = new AttributeMapper(node);
        } else if (ExistsFilter.existOperators.contains(tag)) {
            node.directive = new ExistsFilter(node);
        } else if (RICH_TEMPLATE_NAMES.contains(tag)) {
            // The object is created but never assigned to node.directive.
            new UnsupportedTemplate(node.source == null ? null : node.source.baseUri, node.text.toString());
        } else if (!node.getPrefix().equals("") && NamespaceRegistry.getNamespaces().containsKey(node.getPrefix())) {
            node.directive = new KeywordTag(node);
        } else if (DIRECTIVE_PREFIXES.contains(node.getPrefix())) {
            throw new InvalidNodeException(tag, "Unknown directive " + tag + ".", node);
        }
    }
}
