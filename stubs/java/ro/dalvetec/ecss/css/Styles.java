/* Stand-in of the host's API: the styles of a node, from the stand-in host's small default
 * stylesheet. */
package ro.dalvetec.ecss.css;

/**
 * The styles of a node.
 */
public class Styles {

  /**
   * The CSS display.
   */
  private final String display;

  /**
   * Whether the node is inside a table.
   */
  private final boolean inTable;

  /**
   * Whether the node is a list item.
   */
  private final boolean listItem;

  /**
   * Whether the node is a table row.
   */
  private final boolean tableRow;

  /**
   * Constructor.
   *
   * @param display The CSS display.
   * @param inTable Whether the node is inside a table.
   * @param listItem Whether the node is a list item.
   * @param tableRow Whether the node is a table row.
   */
  public Styles(String display, boolean inTable, boolean listItem, boolean tableRow) {
    this.display = display;
    this.inTable = inTable;
    this.listItem = listItem;
    this.tableRow = tableRow;
  }

  /**
   * @return The CSS display.
   */
  public String getDisplay() {
    return display;
  }

  /**
   * @return Whether the node is inside a table.
   */
  public boolean isInTable() {
    return inTable;
  }

  /**
   * @return Whether the node is a list item.
   */
  public boolean isListItem() {
    return listItem;
  }

  /**
   * @return Whether the display changes with the context; the stand-in has no such display.
   */
  public boolean isMorphDisplay() {
    return false;
  }

  /**
   * @return Whether the node is a table row.
   */
  public boolean isTableRow() {
    return tableRow;
  }
}
