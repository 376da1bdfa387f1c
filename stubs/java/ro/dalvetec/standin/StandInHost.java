/* Stand-in of the host: the browser-based XML editor that loads this plug-in. It reads
 * plugin.xml, starts the plug-in's extensions, opens documents in editing sessions, runs
 * operations and answers servlet requests. Its main method is the project's start. The host
 * licenses the XML (Author) compare: this stand-in always refuses it. */
package ro.dalvetec.standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ro.dalvetec.diff.api.AuthorDifferencePerformer;
import ro.dalvetec.diff.api.DiffException;
import ro.dalvetec.diff.api.DifferencePerformer;
import ro.dalvetec.ecss.extensions.api.ArgumentsMap;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorOperationWithResult;
import ro.dalvetec.ecss.extensions.api.webapp.WebappAuthorDocumentFactory;
import ro.dalvetec.ecss.extensions.api.webapp.access.InternalWebappPluginWorkspace;
import ro.dalvetec.ecss.extensions.api.webapp.access.WebappEditingSessionLifecycleListener;
import ro.dalvetec.ecss.extensions.api.webapp.access.WebappPluginWorkspace;
import ro.dalvetec.ecss.extensions.api.webapp.access.WebappPreloadProcessor;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.ServletPluginExtension;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.ServletException;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpServletRequest;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpServletResponse;
import ro.dalvetec.exml.plugin.PluginContext;
import ro.dalvetec.exml.plugin.PluginDescriptor;
import ro.dalvetec.exml.plugin.workspace.WorkspaceAccessPluginExtension;
import ro.dalvetec.exml.workspace.api.CompareUtilAccess;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.exml.workspace.api.standalone.StandalonePluginWorkspace;
import ro.dalvetec.servlet.ServletDocumentModelCache;

/**
 * The host with its workspace, editing sessions and servlets.
 */
public class StandInHost implements StandalonePluginWorkspace, WebappPluginWorkspace,
    InternalWebappPluginWorkspace, CompareUtilAccess {

  /**
   * The context attribute that holds the id of a document's editing session.
   */
  private static final String DOC_ID_ATTR_NAME = "com.valtevik.docId";

  /**
   * The context attribute that holds, on a document opened from another, the opener's context.
   */
  private static final String PARENT_CONTEXT_ATTR_NAME = "parent.editing.context";

  /**
   * The package of the plug-in's operations.
   */
  private static final String OPERATIONS = "com.valtevik.webapp.diff.operations.";

  /**
   * The number of editing sessions started so far, which names the next one.
   */
  private static final AtomicInteger sessionsStarted = new AtomicInteger();

  /**
   * Hear of editing sessions starting and closing.
   */
  private final List<WebappEditingSessionLifecycleListener> sessionListeners = new CopyOnWriteArrayList<>();

  /**
   * Run on each document that opens.
   */
  private final List<WebappPreloadProcessor> preloadProcessors = new CopyOnWriteArrayList<>();

  /**
   * The plug-in's servlets by path.
   */
  private final Map<String, ServletPluginExtension> servlets = new HashMap<>();

  /**
   * The open documents by session id.
   */
  private final Map<String, AuthorDocumentModel> sessions = new ConcurrentHashMap<>();

  /**
   * The instances that the plug-in's extensions share, by type.
   */
  private final Map<Class<?>, Object> pluginContext = new HashMap<>();

  /**
   * Starts the host with the plug-in that a plugin.xml describes: creates the plug-in and each
   * extension, sets their {@link PluginContext} fields, starts the workspace extensions and
   * registers the servlets.
   *
   * @param pluginXml The plug-in descriptor.
   * @return The started host.
   * @throws IOException When the descriptor can't be read.
   * @throws SAXException When the descriptor can't be parsed.
   * @throws ReflectiveOperationException When a class it names can't be created.
   */
  public static StandInHost start(File pluginXml)
      throws IOException, SAXException, ReflectiveOperationException {
    StandInHost host = new StandInHost();
    PluginWorkspaceProvider.setPluginWorkspace(host);
    Element plugin;
    try {
      plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pluginXml).getDocumentElement();
    } catch (ParserConfigurationException e) {
      throw new SAXException(e);
    }
    Class.forName(plugin.getAttribute("class")).getConstructor(PluginDescriptor.class)
        .newInstance(new PluginDescriptor());

    List<WorkspaceAccessPluginExtension> workspaceExtensions = new ArrayList<>();
    NodeList extensions = plugin.getElementsByTagName("extension");
    for (int i = 0; i < extensions.getLength(); i++) {
      Element declaration = (Element) extensions.item(i);
      Object extension = Class.forName(declaration.getAttribute("class")).getConstructor().newInstance();
      for (Class<?> type = extension.getClass(); type != null; type = type.getSuperclass()) {
        for (Field field : type.getDeclaredFields()) {
          if (field.isAnnotationPresent(PluginContext.class)) {
            if (!host.pluginContext.containsKey(field.getType())) {
              host.pluginContext.put(field.getType(), field.getType().getConstructor().newInstance());
            }
            field.setAccessible(true);
            field.set(extension, host.pluginContext.get(field.getType()));
          }
        }
      }
      if ("WorkspaceAccess".equals(declaration.getAttribute("type"))) {
        workspaceExtensions.add((WorkspaceAccessPluginExtension) extension);
      } else if ("WebappServlet".equals(declaration.getAttribute("type"))) {
        ServletPluginExtension servlet = (ServletPluginExtension) extension;
        host.servlets.put(servlet.getPath(), servlet);
      }
    }
    for (WorkspaceAccessPluginExtension extension : workspaceExtensions) {
      extension.applicationStarted(host);
    }
    return host;
  }

  /**
   * Opens a document in a new editing session.
   *
   * @param url The URL of the document.
   * @param parameters The URL parameters, set as attributes of the editing context.
   * @param openerSessionId The session of the document it is opened from, or null.
   * @return The id of the new session.
   * @throws IOException When the document can't be read.
   * @throws SAXException When the document can't be parsed.
   */
  public String openDocument(String url, Map<String, Object> parameters, String openerSessionId)
      throws IOException, SAXException {
    String sessionId = "doc" + sessionsStarted.incrementAndGet();
    Map<String, Object> attributes = new HashMap<>(parameters);
    attributes.put(DOC_ID_ATTR_NAME, sessionId);
    if (openerSessionId != null) {
      attributes.put(PARENT_CONTEXT_ATTR_NAME, sessions.get(openerSessionId).getEditingContext());
    }
    AuthorDocumentModel model = WebappAuthorDocumentFactory.createAuthorDocumentInfo(url, attributes);
    XmlDocument document = model.getAuthorDocumentController();
    for (WebappPreloadProcessor processor : preloadProcessors) {
      processor.preprocessDocument(document.getAuthorDocumentNode(), model.getEditingContext(), document);
    }
    sessions.put(sessionId, model);
    for (WebappEditingSessionLifecycleListener listener : sessionListeners) {
      listener.editingSessionStarted(sessionId, model);
    }
    ServletDocumentModelCache.getInstance().put(sessionId, model);
    return sessionId;
  }

  /**
   * Closes an editing session.
   *
   * @param sessionId The id of the session.
   */
  public void closeDocument(String sessionId) {
    AuthorDocumentModel model = sessions.remove(sessionId);
    for (WebappEditingSessionLifecycleListener listener : sessionListeners) {
      listener.editingSessionClosed(sessionId, model);
    }
    ServletDocumentModelCache.getInstance().remove(sessionId);
  }

  /**
   * @param type A type.
   * @return The instance of the type that the plug-in's extensions share, or null.
   */
  public <T> T getPluginContext(Class<T> type) {
    return type.cast(pluginContext.get(type));
  }

  /**
   * @param sessionId The id of a session.
   * @return The document of the session, or null.
   */
  public AuthorDocumentModel getDocument(String sessionId) {
    return sessions.get(sessionId);
  }

  /**
   * Runs an operation on the document of a session, as the editor's client asks for it.
   *
   * @param sessionId The id of the session.
   * @param operationClass The operation's class name.
   * @param arguments The arguments.
   * @return The operation's result.
   * @throws AuthorOperationException When the operation fails.
   * @throws ReflectiveOperationException When the operation can't be created.
   */
  public String runOperation(String sessionId, String operationClass, Map<String, Object> arguments)
      throws AuthorOperationException, ReflectiveOperationException {
    AuthorOperationWithResult operation = (AuthorOperationWithResult) Class.forName(operationClass)
        .getConstructor().newInstance();
    return operation.doOperation(sessions.get(sessionId), new ArgumentsMap(arguments));
  }

  /**
   * Sends a request to the servlet at a path.
   *
   * @param method GET or POST.
   * @param path The servlet's path.
   * @param parameters The request parameters.
   * @param body The request body.
   * @return The response body.
   * @throws ServletException When the servlet can't answer.
   * @throws IOException When the request or response fails.
   */
  public String request(String method, String path, Map<String, String> parameters, String body)
      throws ServletException, IOException {
    ServletPluginExtension servlet = servlets.get(path);
    if (servlet == null) {
      throw new ServletException("No servlet at " + path);
    }
    HttpServletRequest request = new HttpServletRequest() {
      @Override
      public InputStream getInputStream() {
        return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
      }

      @Override
      public String getParameter(String name) {
        return parameters.get(name);
      }
    };
    StringWriter responseBody = new StringWriter();
    PrintWriter writer = new PrintWriter(responseBody);
    HttpServletResponse response = new HttpServletResponse() {
      @Override
      public void setStatus(int status) {
        // The stand-in answers with the body only.
      }

      @Override
      public void setHeader(String name, String value) {
        // The stand-in answers with the body only.
      }

      @Override
      public void setCharacterEncoding(String charset) {
        // The body is kept as characters.
      }

      @Override
      public PrintWriter getWriter() {
        return writer;
      }
    };
    if ("POST".equals(method)) {
      servlet.doPost(request, response);
    } else {
      servlet.doGet(request, response);
    }
    writer.flush();
    return responseBody.toString();
  }

  @Override
  public CompareUtilAccess getCompareUtilAccess() {
    return this;
  }

  @Override
  public DifferencePerformer createDiffPerformer() {
    return new TextDifferencePerformer();
  }

  /**
   * This stub always throws, whereas the host gives an XML (Author) compare performer when that
   * compare is licensed.
   */
  @Override
  public AuthorDifferencePerformer createAuthorDiffPerformer() throws DiffException {
    throw new DiffException("The XML (Author) compare is not licensed.");
  }

  @Override
  public void addEditingSessionLifecycleListener(WebappEditingSessionLifecycleListener listener) {
    sessionListeners.add(listener);
  }

  @Override
  public void addWebappPreloadProcessor(WebappPreloadProcessor processor) {
    preloadProcessors.add(processor);
  }

  /**
   * The start: <code>text-diff LEFT RIGHT [BASE] [--ignore-whitespaces]</code> or
   * <code>compare LEFT.xml RIGHT.xml [BASE.xml]</code>. Prints every response.
   *
   * @param args The command and its files.
   * @throws Exception When a step fails.
   */
  public static void main(String[] args) throws Exception {
    List<String> files = new ArrayList<>(List.of(args));
    boolean ignoreWhitespaces = files.remove("--ignore-whitespaces");
    if (files.size() < 3 || files.size() > 4) {
      System.out.println("Usage: text-diff LEFT RIGHT [BASE] [--ignore-whitespaces]"
          + " | compare LEFT.xml RIGHT.xml [BASE.xml]");
      return;
    }
    StandInHost host = start(new File("plugin.xml"));
    String base = files.size() == 4 ? files.get(3) : null;
    if ("compare".equals(files.get(0))) {
      host.compare(files.get(1), files.get(2), base);
    } else {
      ObjectNode body = new ObjectMapper().createObjectNode();
      body.put("leftEditorContent", Files.readString(Paths.get(files.get(1))));
      body.put("rightEditorContent", Files.readString(Paths.get(files.get(2))));
      body.put("baseEditorContent", base == null ? null : Files.readString(Paths.get(base)));
      body.put("ignoreWhitespaces", ignoreWhitespaces);
      print("POST compute-text-diffs", host.request("POST", "compute-text-diffs", Map.of(), body.toString()));
    }
  }

  /**
   * Compares two XML documents as the editor's client does, printing every response.
   *
   * @param left The left file.
   * @param right The right file.
   * @param base The base file, or null.
   * @throws Exception When a step fails.
   */
  private void compare(String left, String right, String base) throws Exception {
    String rightUrl = new File(right).toURI().toString();
    String leftId = openDocument(new File(left).toURI().toString(), Map.of("diffUrl", rightUrl), null);
    String rightId = openDocument(rightUrl, Map.of(), leftId);
    for (String id : List.of(leftId, rightId)) {
      AuthorDocumentModel model = sessions.get(id);
      XmlDocument document = model.getAuthorDocumentController();
      print("opened " + model.getEditorLocation() + " as " + id, "root pseudo-classes "
          + document.getPseudoClasses(document.getAuthorDocumentNode().getRootElement())
          + ", hide.filtered.content=" + model.getEditingContext().getAttribute("hide.filtered.content"));
    }
    print("SetRightDocContextOperation on " + rightId,
        runOperation(rightId, OPERATIONS + "SetRightDocContextOperation", Map.of()));
    if (base != null) {
      print("SetBaseDocOperation on " + leftId, runOperation(leftId, OPERATIONS + "SetBaseDocOperation",
          Map.of("diffBaseUrl", new File(base).toURI().toString())));
    }
    print("GetBaseDocContentOperation on " + leftId,
        runOperation(leftId, OPERATIONS + "GetBaseDocContentOperation", Map.of()));
    print("GET compute-diffs?docId=" + leftId,
        request("GET", "compute-diffs", Map.of("docId", leftId), ""));
    for (String id : List.of(leftId, rightId)) {
      print("ShowDiffsOperation on " + id, runOperation(id, OPERATIONS + "ShowDiffsOperation", Map.of()));
    }
  }

  /**
   * @param step What was done.
   * @param response What it answered.
   */
  private static void print(String step, String response) {
    System.out.println("== " + step);
    System.out.println(response);
  }
}
