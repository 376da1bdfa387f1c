/* Stand-in of the host: an XML document held as a content of offsets, as the host's editor holds
 * it. Each element takes one offset for its start marker and one for its end marker, each
 * character of text one offset; the document node's markers come first and last. Review comments
 * are the processing instructions comment-start and comment-end. */
package ro.dalvetec.standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.SAXException;

import ro.dalvetec.ecss.css.Styles;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.AuthorListener;
import ro.dalvetec.ecss.extensions.api.DocumentContentDeletedEvent;
import ro.dalvetec.ecss.extensions.api.DocumentContentInsertedEvent;
import ro.dalvetec.ecss.extensions.api.content.OffsetInformation;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlightsListener;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorReviewController;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorParentNode;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorIdIndex;

/**
 * An XML document as a content of offsets, with its nodes, positions and review comments.
 */
public class XmlDocument implements AuthorDocumentController, AuthorReviewController {

  /**
   * The character that holds the offset of a start marker.
   */
  private static final char START = '\uE000';

  /**
   * The character that holds the offset of an end marker.
   */
  private static final char END = '\uE001';

  /**
   * The elements that the default stylesheet displays inline; all others are blocks.
   */
  private static final Set<String> INLINE_ELEMENTS = Set.of(
      "b", "i", "u", "em", "strong", "span", "a", "code", "sub", "sup", "q", "ph", "term", "xref");

  /**
   * A pseudo-attribute of a processing instruction.
   */
  private static final Pattern PSEUDO_ATTRIBUTE =
      Pattern.compile("([\\w:.-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

  /**
   * The content, one character per offset.
   */
  private final StringBuilder content = new StringBuilder();

  /**
   * The name, attributes and pseudo-classes of each start marker, in document order; the first is
   * the document's.
   */
  private final List<ElementInfo> elements = new ArrayList<>();

  /**
   * The review comments.
   */
  private final List<Comment> comments = new ArrayList<>();

  /**
   * The positions given out, which follow the edits.
   */
  private final Set<Mark> marks = Collections.newSetFromMap(new WeakHashMap<>());

  /**
   * Hear of the edits.
   */
  private final List<AuthorListener> listeners = new CopyOnWriteArrayList<>();

  /**
   * The document node, rebuilt after each edit.
   */
  private DocumentNode document;

  /**
   * The ids of the elements in document order, renewed when the nodes are rebuilt.
   */
  private AuthorIdIndex<AuthorNode> nodeIndexer;

  /**
   * Reads an XML document.
   *
   * @param in The XML.
   * @return The document.
   * @throws IOException When the XML can't be read.
   * @throws SAXException When the XML can't be parsed.
   */
  public static XmlDocument parse(InputStream in) throws IOException, SAXException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setCoalescing(true);
    Node dom;
    try {
      dom = factory.newDocumentBuilder().parse(in);
    } catch (ParserConfigurationException e) {
      throw new SAXException(e);
    }
    XmlDocument document = new XmlDocument();
    document.content.append(START);
    document.elements.add(new ElementInfo((Element) null));
    document.load(dom, new ArrayDeque<>());
    document.content.append(END);
    document.comments.removeIf(comment -> comment.end == null);
    document.rebuild();
    return document;
  }

  /**
   * Appends the children of a DOM node to the content.
   *
   * @param parent The DOM node.
   * @param openComments The comments started and not yet ended.
   */
  private void load(Node parent, Deque<Comment> openComments) {
    boolean hasElements = false;
    boolean hasText = false;
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      hasElements |= child.getNodeType() == Node.ELEMENT_NODE;
      hasText |= child.getNodeType() == Node.TEXT_NODE && !child.getNodeValue().isBlank();
    }
    boolean elementOnly = hasElements && !hasText;
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        content.append(START);
        elements.add(new ElementInfo((Element) child));
        load(child, openComments);
        content.append(END);
      } else if (child.getNodeType() == Node.TEXT_NODE) {
        if (!elementOnly || !child.getNodeValue().isBlank()) {
          content.append(child.getNodeValue());
        }
      } else if (child.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
        ProcessingInstruction instruction = (ProcessingInstruction) child;
        if ("comment-start".equals(instruction.getTarget())) {
          Comment comment = new Comment(mark(content.length()), instruction.getData());
          comments.add(comment);
          openComments.push(comment);
        } else if ("comment-end".equals(instruction.getTarget()) && !openComments.isEmpty()) {
          openComments.pop().end = mark(content.length() - 1);
        }
      }
    }
  }

  /**
   * Builds the nodes and their ids from the content.
   */
  private void rebuild() {
    Deque<ParentNode> open = new ArrayDeque<>();
    AuthorIdIndex<AuthorNode> ids = new AuthorIdIndex<>();
    int element = 0;
    for (int offset = 0; offset < content.length(); offset++) {
      char c = content.charAt(offset);
      if (c == START) {
        ElementInfo info = elements.get(element++);
        ParentNode node;
        if (open.isEmpty()) {
          document = new DocumentNode(offset);
          node = document;
        } else {
          node = new ElementNode(open.peek(), offset, info);
          open.peek().children.add(node);
          ids.getId(node);
        }
        open.push(node);
      } else if (c == END) {
        open.pop().end = offset;
      }
    }
    nodeIndexer = ids;
  }

  /**
   * Writes the document back as XML.
   *
   * @return The XML.
   */
  public String toXml() {
    StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    Deque<String> open = new ArrayDeque<>();
    int element = 0;
    for (int offset = 0; offset < content.length(); offset++) {
      for (Comment comment : comments) {
        if (comment.getStartOffset() == offset) {
          out.append("<?comment-start");
          comment.properties.forEach((name, value) -> out.append(' ').append(name)
              .append("=\"").append(escape(value)).append('"'));
          out.append("?>");
        }
      }
      char c = content.charAt(offset);
      if (c == START) {
        ElementInfo info = elements.get(element++);
        open.push(info.name == null ? "" : info.name);
        if (info.name != null) {
          out.append('<').append(info.name);
          info.attributes.forEach((name, value) -> out.append(' ').append(name)
              .append("=\"").append(escape(value)).append('"'));
          out.append('>');
        }
      } else if (c == END) {
        String name = open.pop();
        if (!name.isEmpty()) {
          out.append("</").append(name).append('>');
        }
      } else {
        out.append(escape(String.valueOf(c)));
      }
      for (Comment comment : comments) {
        if (comment.getEndOffset() == offset) {
          out.append("<?comment-end?>");
        }
      }
    }
    return out.toString();
  }

  /**
   * @param text Text or an attribute value.
   * @return The text escaped for XML.
   */
  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;");
  }

  /**
   * Replaces a range of this document with a copy of a range of another document, element markers
   * included. The positions follow the edit; a position at the insertion point does not move.
   *
   * @param start The start of the range to replace.
   * @param end The end of the range to replace, exclusive.
   * @param source The document to copy from.
   * @param sourceStart The start of the range to copy.
   * @param sourceEnd The end of the range to copy, exclusive.
   * @throws BadLocationException When an offset is outside the content or the result would not be
   *         well-formed.
   */
  public void replace(int start, int end, XmlDocument source, int sourceStart, int sourceEnd)
      throws BadLocationException {
    check(start);
    check(end);
    source.check(sourceStart);
    source.check(sourceEnd);
    String inserted = source.content.substring(sourceStart, sourceEnd);
    if (!isWellFormed(new StringBuilder(content).replace(start, end, inserted))) {
      throw new BadLocationException("The copy would not be well-formed.", start);
    }
    int firstElement = countStartMarkers(content, 0, start);
    int sourceFirstElement = countStartMarkers(source.content, 0, sourceStart);
    List<ElementInfo> copied = source.elements.subList(sourceFirstElement,
        sourceFirstElement + countStartMarkers(inserted, 0, inserted.length()))
        .stream().map(ElementInfo::new).collect(Collectors.toList());
    if (end > start) {
      DocumentContentDeletedEvent event = new DocumentContentDeletedEvent();
      listeners.forEach(listener -> listener.beforeContentDelete(event));
      elements.subList(firstElement, firstElement + countStartMarkers(content, start, end)).clear();
      content.delete(start, end);
      for (Mark mark : marks) {
        mark.offset = mark.offset >= end ? mark.offset - (end - start) : Math.min(mark.offset, start);
      }
      listeners.forEach(listener -> listener.contentDeleted(event));
    }
    if (!inserted.isEmpty()) {
      DocumentContentInsertedEvent event = new DocumentContentInsertedEvent();
      listeners.forEach(listener -> listener.beforeContentInsert(event));
      elements.addAll(firstElement, copied);
      content.insert(start, inserted);
      for (Mark mark : marks) {
        if (mark.offset > start) {
          mark.offset += inserted.length();
        }
      }
      listeners.forEach(listener -> listener.contentInserted(event));
    }
    rebuild();
  }

  /**
   * @param text A content.
   * @param from The start of the range.
   * @param to The end of the range, exclusive.
   * @return The number of start markers in the range.
   */
  private static int countStartMarkers(CharSequence text, int from, int to) {
    int count = 0;
    for (int i = from; i < to; i++) {
      if (text.charAt(i) == START) {
        count++;
      }
    }
    return count;
  }

  /**
   * @param text A content.
   * @return Whether it is one document node holding one root element, with balanced markers.
   */
  private static boolean isWellFormed(CharSequence text) {
    int depth = 0;
    int roots = 0;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (i > 0 && depth == 0) {
        return false;
      }
      if (c == START) {
        roots += depth == 1 ? 1 : 0;
        depth++;
      } else if (c == END) {
        depth--;
      } else if (depth < 2) {
        return false;
      }
    }
    return depth == 0 && roots == 1;
  }

  /**
   * @param offset An offset.
   * @throws BadLocationException When the offset is outside the content.
   */
  private void check(int offset) throws BadLocationException {
    if (offset < 0 || offset >= content.length()) {
      throw new BadLocationException("Offset outside the content.", offset);
    }
  }

  /**
   * @param offset An offset.
   * @return A new position at the offset.
   */
  private Mark mark(int offset) {
    Mark mark = new Mark(offset);
    marks.add(mark);
    return mark;
  }

  /**
   * @param node A node.
   * @return The node's styles in the default stylesheet.
   */
  public Styles getStyles(AuthorNode node) {
    if (!(node instanceof ElementNode)) {
      return new Styles("block", false, false, false);
    }
    String name = ((ElementNode) node).info.name;
    boolean inTable = false;
    for (AuthorNode ancestor = node.getParent(); ancestor instanceof ElementNode;
        ancestor = ancestor.getParent()) {
      inTable |= "table".equals(((ElementNode) ancestor).info.name);
    }
    return new Styles(INLINE_ELEMENTS.contains(name) ? "inline" : "block", inTable,
        "li".equals(name), "tr".equals(name) || "row".equals(name));
  }

  /**
   * @param element An element.
   * @return The element's pseudo-classes.
   */
  public Set<String> getPseudoClasses(AuthorElement element) {
    return Collections.unmodifiableSet(((ElementNode) element).info.pseudoClasses);
  }

  /**
   * @return The ids of the elements in document order.
   */
  public AuthorIdIndex<AuthorNode> getNodeIndexer() {
    return nodeIndexer;
  }

  @Override
  public AuthorDocument getAuthorDocumentNode() {
    return document;
  }

  @Override
  public AuthorNode getNodeAtOffset(int offset) throws BadLocationException {
    check(offset);
    ParentNode node = document;
    ParentNode child = node.childHolding(offset);
    while (child != null) {
      node = child;
      child = node.childHolding(offset);
    }
    return node;
  }

  @Override
  public AuthorNode getCommonParentNode(AuthorDocument documentNode, int start, int end)
      throws BadLocationException {
    List<AuthorNode> ancestors = new ArrayList<>();
    for (AuthorNode node = getNodeAtOffset(start); node != null; node = node.getParent()) {
      ancestors.add(node);
    }
    AuthorNode common = getNodeAtOffset(end);
    while (!ancestors.contains(common)) {
      common = common.getParent();
    }
    return common;
  }

  @Override
  public OffsetInformation getContentInformationAtOffset(int offset) throws BadLocationException {
    AuthorNode node = getNodeAtOffset(offset);
    char c = content.charAt(offset);
    if (c == START) {
      return new OffsetInformation(1, getNodeAtOffset(offset + 1), node);
    }
    return c == END ? new OffsetInformation(2, node, node) : new OffsetInformation(0, null, node);
  }

  @Override
  public List<AuthorNode> getNodesToSelect(int start, int end) throws BadLocationException {
    check(start);
    check(end);
    List<AuthorNode> nodes = new ArrayList<>();
    document.collectInside(start, end, nodes);
    return nodes;
  }

  @Override
  public Position createPositionInContent(int offset) throws BadLocationException {
    check(offset);
    return mark(offset);
  }

  @Override
  public boolean inInlineContext(int offset) throws BadLocationException {
    return "inline".equals(getStyles(getNodeAtOffset(offset)).getDisplay());
  }

  @Override
  public void setPseudoClass(String pseudoClass, AuthorElement element) {
    ((ElementNode) element).info.pseudoClasses.add(pseudoClass);
  }

  @Override
  public void addAuthorListener(AuthorListener listener) {
    listeners.add(listener);
  }

  @Override
  public void addAuthorPersistentHighlightListener(AuthorPersistentHighlightsListener listener) {
    // The stand-in's review comments never change, so there is nothing to tell.
  }

  @Override
  public List<AuthorPersistentHighlight> getAllHighlights() {
    List<AuthorPersistentHighlight> all = new ArrayList<>(comments);
    all.sort(Comparator.comparingInt(AuthorPersistentHighlight::getStartOffset));
    return all;
  }

  /**
   * A position that follows the edits.
   */
  private static final class Mark implements Position {

    /**
     * The offset.
     */
    private int offset;

    /**
     * @param offset The offset.
     */
    private Mark(int offset) {
      this.offset = offset;
    }

    @Override
    public int getOffset() {
      return offset;
    }
  }

  /**
   * What a start marker stands for.
   */
  private static final class ElementInfo {

    /**
     * The element name, null for the document.
     */
    private final String name;

    /**
     * The attributes.
     */
    private final Map<String, String> attributes = new LinkedHashMap<>();

    /**
     * The pseudo-classes.
     */
    private final Set<String> pseudoClasses = new LinkedHashSet<>();

    /**
     * @param element The DOM element, null for the document.
     */
    private ElementInfo(Element element) {
      this.name = element == null ? null : element.getTagName();
      if (element != null) {
        NamedNodeMap domAttributes = element.getAttributes();
        for (int i = 0; i < domAttributes.getLength(); i++) {
          attributes.put(domAttributes.item(i).getNodeName(), domAttributes.item(i).getNodeValue());
        }
      }
    }

    /**
     * @param other The element to copy; its pseudo-classes belong to its editor and stay there.
     */
    private ElementInfo(ElementInfo other) {
      this.name = other.name;
      this.attributes.putAll(other.attributes);
    }
  }

  /**
   * A node between its start and end markers.
   */
  private abstract static class ParentNode implements AuthorParentNode {

    /**
     * The parent, null for the document.
     */
    private final ParentNode parent;

    /**
     * The offset of the start marker.
     */
    private final int start;

    /**
     * The offset of the end marker.
     */
    private int end;

    /**
     * The child elements.
     */
    private final List<AuthorNode> children = new ArrayList<>();

    /**
     * @param parent The parent, null for the document.
     * @param start The offset of the start marker.
     */
    private ParentNode(ParentNode parent, int start) {
      this.parent = parent;
      this.start = start;
    }

    /**
     * @param offset An offset.
     * @return The child with start &lt; offset &lt;= end, or null.
     */
    ParentNode childHolding(int offset) {
      for (AuthorNode child : children) {
        if (child.getStartOffset() < offset && offset <= child.getEndOffset()) {
          return (ParentNode) child;
        }
      }
      return null;
    }

    /**
     * Collects the outermost descendants lying wholly inside an interval.
     *
     * @param from The start of the interval.
     * @param to The end of the interval, inclusive.
     * @param into The collected nodes.
     */
    void collectInside(int from, int to, List<AuthorNode> into) {
      for (AuthorNode child : children) {
        if (from <= child.getStartOffset() && child.getEndOffset() <= to) {
          into.add(child);
        } else if (child.getStartOffset() <= to && child.getEndOffset() >= from) {
          ((ParentNode) child).collectInside(from, to, into);
        }
      }
    }

    @Override
    public AuthorNode getParent() {
      return parent;
    }

    @Override
    public int getStartOffset() {
      return start;
    }

    @Override
    public int getEndOffset() {
      return end;
    }

    @Override
    public List<AuthorNode> getContentNodes() {
      return Collections.unmodifiableList(children);
    }
  }

  /**
   * An element.
   */
  private static final class ElementNode extends ParentNode implements AuthorElement {

    /**
     * What the element's start marker stands for.
     */
    private final ElementInfo info;

    /**
     * @param parent The parent.
     * @param start The offset of the start marker.
     * @param info What the start marker stands for.
     */
    private ElementNode(ParentNode parent, int start, ElementInfo info) {
      super(parent, start);
      this.info = info;
    }

    @Override
    public int getType() {
      return 0;
    }
  }

  /**
   * The document node.
   */
  private static final class DocumentNode extends ParentNode implements AuthorDocument {

    /**
     * @param start The offset of the start marker.
     */
    private DocumentNode(int start) {
      super(null, start);
    }

    @Override
    public int getType() {
      return 2;
    }

    @Override
    public AuthorElement getRootElement() {
      return (AuthorElement) getContentNodes().get(0);
    }

    @Override
    public int getLength() {
      return getEndOffset() + 1;
    }
  }

  /**
   * A review comment over the text between its comment-start and comment-end instructions.
   */
  private static final class Comment implements AuthorPersistentHighlight {

    /**
     * The start.
     */
    private final Position start;

    /**
     * The end, inclusive; null until the comment-end instruction is read.
     */
    private Position end;

    /**
     * The pseudo-attributes of the comment-start instruction.
     */
    private final LinkedHashMap<String, String> properties = new LinkedHashMap<>();

    /**
     * @param start The start.
     * @param data The data of the comment-start instruction.
     */
    private Comment(Position start, String data) {
      this.start = start;
      Matcher matcher = PSEUDO_ATTRIBUTE.matcher(data);
      while (matcher.find()) {
        properties.put(matcher.group(1),
            matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
      }
    }

    @Override
    public PersistentHighlightType getType() {
      return PersistentHighlightType.COMMENT;
    }

    @Override
    public int getStartOffset() {
      return start.getOffset();
    }

    @Override
    public int getEndOffset() {
      return end.getOffset();
    }

    @Override
    public LinkedHashMap<String, String> getClonedProperties() {
      return new LinkedHashMap<>(properties);
    }

    @Override
    public String getProperty(String name) {
      return properties.get(name);
    }
  }
}
