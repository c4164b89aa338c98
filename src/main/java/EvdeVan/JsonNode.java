/*
 * Holds a parsed JSON document as a navigable tree and exposes its current element through getters
 * and named config items. loadJson parses a buffer into outputTree and positions it at /json.
 * Every getter reads outputTree at its current path, so a setPath call, or an XPath assignment,
 * moves the cursor that later reads see. Construction and refreshState both reset the two trees
 * and clear the writer buffer.
 */
package EvdeVan;

import java.util.Vector;

public abstract class JsonNode extends ComponentBase {
   private DataBuffer jsonWriter;
   protected DocumentTree sourceTree;
   protected DocumentTree outputTree;

   public JsonNode(Object owner, Object context) {
      super(owner, context);
      this.jsonWriter = new DataBuffer();
      this.sourceTree = new DocumentTree(owner, context);
      this.outputTree = new DocumentTree(owner, context);
      this.refresh();
   }

   /**
    * Both trees are put back into mode 3 and enabled, so a refreshed node holds no parsed data.
    */
   private void refresh() {
      this.resetSource();
      this.resetOutput();
      this.jsonWriter.clear();
   }

   public Vector getChildren() {
      return this.outputTree.getChildren();
   }

   public int getChildCount() {
      return this.outputTree.getChildCount();
   }

   public String getElementName() {
      return this.outputTree.getElementName();
   }

   public String getParentName() {
      return this.outputTree.getParent();
   }

   public String getPath() {
      return this.outputTree.getPath();
   }

   public void setPath(String path) {
      this.outputTree.setPath(path);
   }

   public String getSubTree() {
      return this.outputTree.getSubTree();
   }

   public String getText() {
      return this.outputTree.getText();
   }

   @Override
   public void refreshState() {
      super.refreshState();
      this.refresh();
   }

   @Override
   protected String resolveValue(ConfigItem item) throws ArchiveException {
      String result = "";
      // Each X name answers only queries, returning "" otherwise; XPath is the one name that also
      // accepts a value.
      if(item.hasName("XChildCount")) {
         if(item.isQuery()) {
            result = "" + this.getChildCount();
         }
      } else if(item.hasName("XChildName")) {
         if(item.isQuery()) {
            int index = item.getIndex();
            // An out-of-range child index leaves the result as "" rather than failing.
            if(index >= 0 && index < this.getChildCount()) {
               result = ((TreeElement)this.getChildren().get(index)).getName();
            }
         }
      } else if(item.hasName("XChildXText")) {
         if(item.isQuery()) {
            int index = item.getIndex();
            if(index >= 0 && index < this.getChildCount()) {
               result = ((TreeElement)this.getChildren().get(index)).getText();
            }
         }
      } else if(item.hasName("XElement")) {
         if(item.isQuery()) {
            result = this.getElementName();
         }
      } else if(item.hasName("XParent")) {
         if(item.isQuery()) {
            result = this.getParentName();
         }
      } else if(item.hasName("XPath")) {
         if(item.isQuery()) {
            result = this.getPath();
         } else {
            // Assigning XPath moves the output tree's cursor, which changes what every later
            // getter returns.
            String path = item.getValue();
            this.setPath(path);
         }
      } else if(item.hasName("XSubTree")) {
         if(item.isQuery()) {
            result = this.getSubTree();
         }
      } else {
         // Names outside this set fall through to the base class, which resolves the item itself.
         if(!item.hasName("XText")) {
            result = super.resolveValue(item);
            return result;
         }

         if(item.isQuery()) {
            result = this.getText();
         }
      }

      return result;
   }

   @Override
   protected void loadJson(DataBuffer buffer) {
      this.resetOutput();
      // An empty buffer leaves the output tree reset with no path set.
      if(buffer.length() != 0) {
         this.outputTree.input(buffer.toBytes());
         this.outputTree.endInput();
         this.outputTree.setPath("/json");
      }
   }

   void resetSource() {
      this.sourceTree.reset();
      this.sourceTree.setEnabled(true);
      this.sourceTree.setMode(3);
   }

   void resetOutput() {
      this.outputTree.reset();
      this.outputTree.setEnabled(true);
      this.outputTree.setMode(3);
   }

   boolean isNullText() {
      // True only when the current element's text is the literal string null.
      return compare("null", this.getText()) == 0;
   }

   void setIndexedPath(String prefix, int index, String suffix) {
      // For prefix /json/values, index 2 and suffix /id this builds /json/values/[2]/id.
      this.setPath(prefix + "/" + '[' + index + ']' + suffix);
   }

   boolean copyValue(String path, DataBuffer buffer) {
      return this.extractValue(path, false, buffer);
   }

   /**
    * Appends the text at path to buffer when the path exists, skipping text equal to null when
    * skipNull is set; returns false when nothing is appended.
    */
   boolean extractValue(String path, boolean skipNull, DataBuffer buffer) {
      String savedPath = this.outputTree.getPath();
      boolean found = false;
      if(this.hasPath(path)) {
         if(!skipNull || !this.isNullText()) {
            buffer.append(this.outputTree.getText());
            found = true;
         }
         // Restoring the saved path after a successful tryPath keeps the caller's cursor position
         // unchanged.
         this.outputTree.setPath(savedPath);
      }

      return found;
   }

   boolean hasPath(String path) {
      return this.outputTree.tryPath(path);
   }
}
