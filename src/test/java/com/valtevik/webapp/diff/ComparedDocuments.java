package com.valtevik.webapp.diff;

import com.valtevik.webapp.diff.model.DiffModelBuilder;
import com.valtevik.webapp.diff.model.DiffModelImpl;
import com.valtevik.webapp.diff.model.DiffModelStorage;
import com.valtevik.webapp.diff.operations.SetRightDocContextOperation;
import com.valtevik.webapp.diff.operations.descriptors.DifferencesDescriptorsDetector;
import com.valtevik.webapp.diff.operations.parentdescriptor.AllDifferences;
import com.valtevik.webapp.diff.operations.parentdescriptor.DiffDescriptorsUtil;
import com.valtevik.webapp.diff.parent.ParentDiffsProvider;
import com.valtevik.webapp.diff.parent.diffs.ParentDiff;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;

import ro.dalvetec.diff.api.Difference;
import ro.dalvetec.diff.api.DifferenceType;
import ro.dalvetec.diff.merge.api.IntervalsPair;
import ro.dalvetec.diff.text.DiffEntry;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.standin.StandInHost;
import ro.dalvetec.standin.XmlDocument;

/**
 * Two documents opened through the stand-in host's sessions as the client opens them: the left
 * with <code>diffUrl</code> naming the right, the right from the left, then linked by
 * SetRightDocContextOperation.
 * <p>
 * The host refuses the XML compare as unlicensed, so the differences a licensed engine would
 * report are built here, and the plug-in's classes run on them as DiffPerformer.computeDiffsModel
 * and ComputeDiffsOperation.doOperationInternal join them.
 */
public class ComparedDocuments {

  public final StandInHost host;
  public final String leftId;
  public final String rightId;
  public final AuthorDocumentModel left;
  public final AuthorDocumentModel right;

  public DiffModelImpl model;
  public AllDifferences leftDiffs;
  public AllDifferences rightDiffs;

  public ComparedDocuments(String leftXml, String rightXml) throws Exception {
    // plugin.xml starts the plug-in's extensions with the host.
    host = StandInHost.start(new File("plugin.xml"));
    String rightUrl = url(rightXml);
    // The left must be opened first, because the right is opened with the left's session as its
    // parent.
    leftId = host.openDocument(url(leftXml), Map.of("diffUrl", rightUrl), null);
    rightId = host.openDocument(rightUrl, Map.of(), leftId);
    // Runs on the right only. On the left it fails with "Parent editing context not found."
    host.runOperation(rightId, SetRightDocContextOperation.class.getName(), Map.of());
    left = host.getDocument(leftId);
    right = host.getDocument(rightId);
  }

  /**
   * @return The URL of a temporary file holding the XML.
   */
  public static String url(String xml) throws IOException {
    File file = File.createTempFile("compare", ".xml");
    // The file is removed when the JVM exits.
    file.deleteOnExit();
    Files.writeString(file.toPath(), xml);
    return file.toURI().toString();
  }

  /**
   * A difference as the licensed engine reports it, on positions of the two documents.
   */
  public DiffEntry diff(int leftStart, int leftEnd, int rightStart, int rightEnd, DifferenceType type)
      throws BadLocationException {
    XmlDocument l = left.getAuthorDocumentController();
    XmlDocument r = right.getAuthorDocumentController();
    return new DiffEntry(l.createPositionInContent(leftStart), l.createPositionInContent(leftEnd),
        r.createPositionInContent(rightStart), r.createPositionInContent(rightEnd), type);
  }

  /**
   * Builds the model from the differences, keeps it as the temporary model of both documents and
   * describes each side.
   */
  public void compute(AuthorDocumentModel base, Difference... diffs) {
    List<ParentDiff> parents = new ParentDiffsProvider(left, right, List.of(diffs)).getParentDiffs();
    // base may be null for a two-way compare.
    model = new DiffModelBuilder().useStickyIntervalsOnLeft().setLeftDocument(left)
        .buildFromDifferenceParents(parents, new DifferencesDescriptorsDetector(left, right, base));
    // Stored as the temporary model on both sides. ShowDiffsOperation later makes it the shown
    // model and clears the temporary one.
    new DiffModelStorage(left).storeTempDiffModel(model);
    new DiffModelStorage(right).storeTempDiffModel(model);
    // The last argument is true for the left side and false for the right.
    leftDiffs = DiffDescriptorsUtil.getDiffHighlightsInfo(model.getParentDiffIntervals(IntervalsPair.Side.LEFT), left, true);
    rightDiffs = DiffDescriptorsUtil.getDiffHighlightsInfo(model.getParentDiffIntervals(IntervalsPair.Side.RIGHT), right, false);
  }

  /**
   * @return The response of ShowDiffsOperation on the document of a session.
   */
  public String show(String sessionId, boolean refreshHighlights) throws Exception {
    return host.runOperation(sessionId, "com.valtevik.webapp.diff.operations.ShowDiffsOperation",
        Map.of("refreshHighlights", refreshHighlights));
  }

  /**
   * @return The document written back, without the XML declaration.
   */
  public static String xml(AuthorDocumentModel model) {
    String xml = model.getAuthorDocumentController().toXml();
    // Drops everything up to the first newline, which is where the XML declaration ends.
    return xml.substring(xml.indexOf('\n') + 1);
  }
}
