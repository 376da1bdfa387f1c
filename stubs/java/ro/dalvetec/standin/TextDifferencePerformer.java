/* Stand-in of the host's text compare engine. It hands the diff algorithm on to
 * java-diff-utils: lines first, then the words inside each changed block. */
package ro.dalvetec.standin;

import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;
import com.github.difflib.patch.Chunk;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.Position;

import ro.dalvetec.diff.api.DiffOptions;
import ro.dalvetec.diff.api.DiffProgressListener;
import ro.dalvetec.diff.api.Difference;
import ro.dalvetec.diff.api.DifferencePerformer;
import ro.dalvetec.diff.api.DifferenceType;
import ro.dalvetec.diff.text.DiffEntry;
import ro.dalvetec.diff.ui.files.DiffParentEntry;

/**
 * Compares texts line by line, and word by word inside each changed block of lines.
 */
public class TextDifferencePerformer implements DifferencePerformer {

  /**
   * A line with its terminator.
   */
  private static final Pattern LINE = Pattern.compile("[^\r\n]*(?:\r\n|\r|\n)|[^\r\n]+");

  /**
   * A word, a run of whitespace or a punctuation character.
   */
  private static final Pattern TOKEN = Pattern.compile("\\w+|\\s+|[^\\w\\s]");

  @Override
  public List<Difference> performDiff(Reader left, Reader right, Reader base,
      String leftSystemId, String rightSystemId, String baseSystemId,
      String contentType, DiffOptions options, DiffProgressListener listener) throws IOException {
    UnaryOperator<String> normal = options.isIgnoreWhitespaces()
        ? text -> text.replaceAll("\\s+", "") : text -> text;
    BiPredicate<String, String> equal = (a, b) -> normal.apply(a).equals(normal.apply(b));
    Units leftLines = new Units(read(left), LINE, 0);
    Units rightLines = new Units(read(right), LINE, 0);
    Units baseLines = new Units(read(base), LINE, 0);
    List<int[]> rightToBase = equalUnits(rightLines, baseLines, equal);

    List<Difference> parents = new ArrayList<>();
    for (AbstractDelta<String> block : DiffUtils.diff(leftLines.units, rightLines.units, equal).getDeltas()) {
      Chunk<String> leftChunk = block.getSource();
      Chunk<String> rightChunk = block.getTarget();
      int leftTo = leftChunk.getPosition() + leftChunk.size();
      int rightTo = rightChunk.getPosition() + rightChunk.size();
      String leftText = leftLines.text(leftChunk.getPosition(), leftTo);
      String rightText = rightLines.text(rightChunk.getPosition(), rightTo);
      String baseText = baseText(rightLines, rightChunk.getPosition(), rightTo, baseLines, rightToBase);
      DiffEntry parent = entry(leftLines, leftChunk.getPosition(), leftTo,
          rightLines, rightChunk.getPosition(), rightTo, type(leftText, rightText, baseText, normal));

      List<DiffEntry> children = new ArrayList<>();
      if (!options.isEnableHierarchicalDiff() || leftChunk.size() == 0 || rightChunk.size() == 0) {
        children.add(parent);
      } else {
        Units leftWords = new Units(leftText, TOKEN, parent.getLeftIntervalStart());
        Units rightWords = new Units(rightText, TOKEN, parent.getRightIntervalStart());
        Units baseWords = new Units(baseText, TOKEN, 0);
        List<int[]> rightWordsToBase = equalUnits(rightWords, baseWords, equal);
        for (AbstractDelta<String> words : DiffUtils.diff(leftWords.units, rightWords.units, equal).getDeltas()) {
          int leftFrom = words.getSource().getPosition();
          int rightFrom = words.getTarget().getPosition();
          int leftWordsTo = leftFrom + words.getSource().size();
          int rightWordsTo = rightFrom + words.getTarget().size();
          DifferenceType type = type(leftWords.text(leftFrom, leftWordsTo),
              rightWords.text(rightFrom, rightWordsTo),
              baseText(rightWords, rightFrom, rightWordsTo, baseWords, rightWordsToBase), normal);
          children.add(entry(leftWords, leftFrom, leftWordsTo, rightWords, rightFrom, rightWordsTo, type));
        }
      }
      parents.add(new DiffParentEntry(position(parent.getLeftIntervalStart()),
          position(parent.getLeftIntervalEnd()), position(parent.getRightIntervalStart()),
          position(parent.getRightIntervalEnd()), parent.getType(), children));
    }
    return parents;
  }

  /**
   * @param reader A text.
   * @return All the text.
   * @throws IOException When the text can't be read.
   */
  private static String read(Reader reader) throws IOException {
    StringWriter text = new StringWriter();
    reader.transferTo(text);
    return text.toString();
  }

  /**
   * Aligns two unit lists on their equal units.
   *
   * @param first The first list.
   * @param second The second list.
   * @param equal Tells equal units.
   * @return The index pairs of the equal units, in order.
   */
  private static List<int[]> equalUnits(Units first, Units second, BiPredicate<String, String> equal) {
    List<int[]> pairs = new ArrayList<>();
    int i = 0;
    int j = 0;
    for (AbstractDelta<String> delta : DiffUtils.diff(first.units, second.units, equal).getDeltas()) {
      for (; i < delta.getSource().getPosition(); i++, j++) {
        pairs.add(new int[] {i, j});
      }
      i += delta.getSource().size();
      j += delta.getTarget().size();
    }
    for (; i < first.units.size(); i++, j++) {
      pairs.add(new int[] {i, j});
    }
    return pairs;
  }

  /**
   * Finds the base text at a range of the right text: the base units between the equal units that
   * surround the range.
   *
   * @param right The right units.
   * @param from The start of the range.
   * @param to The end of the range, exclusive.
   * @param base The base units.
   * @param rightToBase The index pairs of the equal right and base units.
   * @return The base text at the range.
   */
  private static String baseText(Units right, int from, int to, Units base, List<int[]> rightToBase) {
    int baseFrom = 0;
    int baseTo = base.units.size();
    for (int[] pair : rightToBase) {
      if (pair[0] < from) {
        baseFrom = pair[1] + 1;
      } else if (pair[0] >= to) {
        baseTo = pair[1];
        break;
      }
    }
    return base.text(baseFrom, baseTo);
  }

  /**
   * @param left The left text of a difference.
   * @param right The right text.
   * @param base The base text.
   * @param normal Normalizes the texts before comparing them.
   * @return LEFT_CHANGED where the base equals the right, RIGHT_CHANGED where it equals the left,
   *         BOTH_CHANGED otherwise.
   */
  private static DifferenceType type(String left, String right, String base, UnaryOperator<String> normal) {
    String normalBase = normal.apply(base);
    if (normalBase.equals(normal.apply(right))) {
      return DifferenceType.LEFT_CHANGED;
    }
    return normalBase.equals(normal.apply(left)) ? DifferenceType.RIGHT_CHANGED : DifferenceType.BOTH_CHANGED;
  }

  /**
   * @return A difference over ranges of units, with absolute offsets.
   */
  private static DiffEntry entry(Units left, int leftFrom, int leftTo, Units right, int rightFrom,
      int rightTo, DifferenceType type) {
    return new DiffEntry(position(left.offset(leftFrom)), position(left.offset(leftTo)),
        position(right.offset(rightFrom)), position(right.offset(rightTo)), type);
  }

  /**
   * @param offset An offset.
   * @return A position at the offset; the texts are not edited.
   */
  private static Position position(int offset) {
    return () -> offset;
  }

  /**
   * A text cut into units (lines or words) that cover it.
   */
  private static final class Units {

    /**
     * The units.
     */
    private final List<String> units = new ArrayList<>();

    /**
     * The absolute start offset of each unit, and the end offset last.
     */
    private final List<Integer> offsets = new ArrayList<>();

    /**
     * @param text The text.
     * @param unit A unit.
     * @param start The absolute offset of the text.
     */
    private Units(String text, Pattern unit, int start) {
      Matcher matcher = unit.matcher(text);
      while (matcher.find()) {
        units.add(matcher.group());
        offsets.add(start + matcher.start());
      }
      offsets.add(start + text.length());
    }

    /**
     * @param index A unit index, or the number of units.
     * @return The absolute start offset of the unit, or the end offset of the text.
     */
    private int offset(int index) {
      return offsets.get(index);
    }

    /**
     * @param from The first unit.
     * @param to The end unit, exclusive.
     * @return The text of the units.
     */
    private String text(int from, int to) {
      return String.join("", units.subList(from, to));
    }
  }
}
