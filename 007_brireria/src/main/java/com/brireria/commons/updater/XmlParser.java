package com.brireria.commons.updater;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Wraps a single DOM document parsed at construction and offers XPath reads and simple in-place
 * edits; every failure surfaces as a RuntimeException.
 */
public class XmlParser {

	private static final Logger logger = Logger.getLogger(XmlParser.class);

	/**
	 * Set once by a constructor; all XPath lookups with a null context node run against this
	 * document.
	 */
	protected Document doc;
	/**
	 * Created in createFactory, so it is only available after one of the constructors has parsed
	 * successfully.
	 */
	private XPathFactory xfactory;

	/**
	 * Parses XML String to DOM representation with non-namespace aware parser
	 * 
	 * @param actionDefinitionXML
	 *            XML definition
	 */
	public XmlParser(String actionDefinitionXML) {
		this(actionDefinitionXML, false);
	}

	/**
	 * Parses XML String to DOM representation
	 * 
	 * @param actionDefinitionXML
	 * @param namespaceAware
	 */
	public XmlParser(String actionDefinitionXML, boolean namespaceAware) {
		try {
			// getBytes() uses the platform default charset, so a string whose XML declaration
			// names another encoding can be decoded differently from how it was encoded.
			InputStream byteArrayInputStream = new ByteArrayInputStream(
					actionDefinitionXML.getBytes());
			// Any parse failure, including a null string, is logged and rethrown unchecked, so no
			// instance with a null document is ever returned.
			doc = createFactory(namespaceAware).parse(byteArrayInputStream);
		} catch (Throwable t) {
			logger.error("Cannot create parser", t);
			throw new RuntimeException(t);
		}
	}

	/**
	 * Reads given XML file to DOM representation. Non-namespace aware parser.
	 * 
	 * @param stream
	 *            InputStream instance
	 */
	public XmlParser(InputStream stream) {
		this(stream, false);
	}

	/**
	 * Reads given XML file to DOM representation.
	 * 
	 * @param stream
	 * @param namespaceAware
	 */
	public XmlParser(InputStream stream, boolean namespaceAware) {
		try {
			doc = createFactory(namespaceAware).parse(stream);
		} catch (Throwable t) {
			logger.error("Cannot create parser", t);
			throw new RuntimeException(t);
		}
	}

	/**
	 * Parses file to DOM representation.
	 * 
	 * @param url
	 *            URL to the file
	 */
	public XmlParser(URL url) {
		try {
			// The URL is passed as a system id, so relative references inside the document resolve
			// against it.
			doc = createFactory(false).parse(url.toString());
		} catch (Throwable t) {
			logger.error("Cannot create parser", t);
			throw new RuntimeException(t);
		}
	}

	/**
	 * Despite the name, this returns a configured DocumentBuilder and also initialises the XPath
	 * factory as a side effect.
	 */
	private DocumentBuilder createFactory(boolean namespaceAware) {
		DocumentBuilder builder;
		try {
			logger.trace("Parsing actionsDefinition file.");
			// Create document factory
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			logger.trace("Building DOM tree.");
			factory.setNamespaceAware(namespaceAware);
			// Do not resolve external entities
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			// Parameter entities are disabled too, so external DTD subsets cannot pull in content
			// through them.
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			builder = factory.newDocumentBuilder();
			xfactory = XPathFactory.newInstance();
			logger.trace("DOM tree for action definition created.");
		} catch (Throwable t) {
			logger.error("Cannot build DOM tree for action definition", t);
			throw new RuntimeException(t);
		}

		return builder;
	}

	/**
	 * Gets value from XPath expression.
	 * 
	 * @param path
	 *            XPath expression
	 * @param toEvaluate
	 *            Element in context
	 * @return trimmed value
	 */
	public String getValue(String path, Node toEvaluate) {
		String value;
		try {
			XPath xpath = xfactory.newXPath();
			// The namespace context resolves no prefix, so prefixed expressions cannot match
			// namespaced nodes unless a subclass overrides getNamespaceContext.
			xpath.setNamespaceContext(getNamespaceContext());
			// A null context node means evaluate from the document root.
			value = xpath.evaluate(path, (toEvaluate == null) ? doc
					: toEvaluate);
			// String evaluation yields an empty string for no match, so a missing node reads as ""
			// rather than null.
			if (value != null)
				value = value.trim();
		} catch (XPathExpressionException e) {
			logger.error("Cannot obtain value for xpath: " + path);
			throw new RuntimeException(e);
		}

		return value;
	}

	/**
	 * Gets value from XPath expression.
	 * 
	 * @param path
	 *            XPath expression
	 * @return trimmed value
	 */
	public String getValue(String path) {
		return getValue(path, null);
	}

	/**
	 * Gets list of nodes from XPath expression.
	 * 
	 * @param path
	 *            XPath expression
	 * @param toEvaluate
	 *            Element in context
	 * @return matching nodes
	 */
	public NodeList getNodeList(String path, Node toEvaluate) {
		NodeList paramsNodes;
		try {
			XPath xpath = xfactory.newXPath();
			xpath.setNamespaceContext(getNamespaceContext());
			// Never null on success; no match gives an empty list.
			paramsNodes = (NodeList) xpath.evaluate(path,
					(toEvaluate == null) ? doc : toEvaluate,
					XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			logger.error("Cannot obtain value for xpath: " + path);
			throw new RuntimeException(e);
		}

		return paramsNodes;
	}

	/**
	 * Gets list of nodes from XPath expression.
	 * 
	 * @param path
	 *            XPath expression
	 * @return matching nodes
	 */
	public NodeList getNodeList(String path) {
		return getNodeList(path, null);
	}

	/**
	 * Gets one node from XPath expression.
	 * 
	 * @param path
	 *            XPath expression
	 * @param toEvaluate
	 *            Element in context
	 * @return first matching node
	 */
	public Node getNode(String path, Node toEvaluate) {
		Node value;
		try {
			XPath xpath = xfactory.newXPath();
			xpath.setNamespaceContext(getNamespaceContext());
			// Returns the first node in document order, or null when nothing matches.
			value = (Node) xpath.evaluate(path, (toEvaluate == null) ? doc
					: toEvaluate, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			logger.error("Cannot obtain value for xpath: " + path);
			throw new RuntimeException(e);
		}

		return value;
	}

	/**
	 * Gets one node from XPath expression.
	 * 
	 * @param path
	 *            XPath expression
	 * @return first matching node
	 */
	public Node getNode(String path) {
		return getNode(path, null);
	}

	/**
	 * Sets value of selected attribute. If such attribute does not exist, new
	 * one is created with given name and value at given path.
	 * 
	 * @param pathToAttr
	 *            e.g. node/@attribute.
	 * @param value
	 * @return if successful
	 */
	public boolean setAttribute(String pathToAttr, String value) {
		// The full path must select an attribute node for the update branch to apply.
		Node attr = getNode(pathToAttr, null);
		boolean result = false;
		if (attr == null) {
			// bad luck - there is no node.
			// We need to parse path, get parent node and create the attribute.
			// Really bad luck if parent doesn't exist.
			String attrName = pathToAttr.substring(pathToAttr.lastIndexOf("/")
					+ 1, pathToAttr.length());
			attrName = attrName.substring(attrName.lastIndexOf("@") + 1,
					attrName.length());
			// An attribute node can belong to one element only, so each matched parent gets its own
			// copy.
			attr = doc.createAttribute(attrName);
			attr.setTextContent(value);

			String parentsPath = pathToAttr.substring(0,
					pathToAttr.lastIndexOf("/"));

			NodeList parents = getNodeList(parentsPath);

			// Returns false only when no parent matches the path; nothing is created in that case.
			for (int i = 0; i < parents.getLength(); i++) {
				parents.item(i).getAttributes().setNamedItem(attr.cloneNode(true));
				result = true;
			}
		} else {
			attr.setTextContent(value);
			result = true;
		}

		return result;
	}

	/**
	 * Sets or creates node for xml. Method behaves same as {@link #setAttribute}
	 * but works with xml elements instead.
	 * 
	 * @param pathToNode
	 *            e.g. node/subnode
	 * @param value
	 * @return if successful
	 */
	public boolean setTextContent(String pathToNode, String value) {
		Node node = getNode(pathToNode, null);
		boolean result = false;
		if (node == null) {
			// Really bad luck - there is no node.
			// We need to parse path, get parent node and create the node.
			// Really bad luck if parent doesn't exist.
			String nodeName = pathToNode.substring(pathToNode.lastIndexOf("/")
					+ 1, pathToNode.length());

			node = doc.createElement(nodeName);
			node.setTextContent(value);

			String parentsPath = pathToNode.substring(0,
					pathToNode.lastIndexOf("/"));

			NodeList parents = getNodeList(parentsPath);

			for (int i = 0; i < parents.getLength(); i++) {
				// appendChild would move an already attached node, so each matching parent gets
				// its own copy of the new element.
				parents.item(i).appendChild(node.cloneNode(true));
				result = true;
			}
		} else {
			node.setTextContent(value);
			result = true;
		}

		return result;
	}

	/**
	 * Appends new child node.
	 * 
	 * @param pathToParentNode
	 * @param child
	 * @return false if the parent node does not exist
	 */
	public boolean addChildNode(String pathToParentNode, Node child) {
		Node parent = getNode(pathToParentNode, null);
		if (parent != null) {
			// The child must belong to this document, for example created via getDocument(), or
			// the DOM rejects it.
			parent.appendChild(child);
			return true;
		}
		return false;
	}

	/**
	 * Returns XML representation after parsing. Useful after performing setters
	 * 
	 * @return String XML
	 * @throws TransformerException
	 */
	public String getXml() throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();

		// Indenting can add blank lines; the replaceAll below collapses those runs, including
		// CRLF, into single newlines.
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");

		StreamResult result = new StreamResult(new StringWriter());
		DOMSource source = new DOMSource(doc);
		transformer.transform(source, result);
		String xmlString = result.getWriter().toString();

		// Collapse runs of line breaks into a single newline
		xmlString = xmlString.replaceAll("[\r\n]+", "\n");

		return xmlString;
	}

	/**
	 * Validates parsed document versus provided XML Schema document
	 * 
	 * @param schemaDoc
	 *            Document with XML Schema
	 * @throws SAXException
	 *             for errors of SAX parser - invalid file format etc.
	 * @throws IOException
	 *             for errors reading XML document or schema document
	 */
	public void validate(Document schemaDoc) throws SAXException, IOException {
		SchemaFactory schemaFactory = SchemaFactory
				.newInstance("http://www.w3.org/2001/XMLSchema");
		Schema schema = schemaFactory.newSchema(new DOMSource(schemaDoc));
		Validator validator = schema.newValidator();
		// The handler throws on warnings as well as errors, so any schema diagnostic aborts
		// validation with a RuntimeException rather than a SAXException.
		validator.setErrorHandler(new SimpleErrorHandler());
		validator.validate(new DOMSource(doc));
		// Reached only when the validator reported nothing at all.
		logger.debug("XML is valid");
	}

	/**
	 * Returns the document
	 * 
	 * @return the doc
	 */
	public Document getDocument() {
		return doc;
	}

	/**
	 * Custom error handler for validation process.
	 * 
	 */
	private class SimpleErrorHandler implements ErrorHandler {

		public void error(SAXParseException exception) {
			logger.error(exception.getMessage());
			throw new RuntimeException(exception);
		}

		public void fatalError(SAXParseException exception) {
			logger.fatal(exception.getMessage());
			throw new RuntimeException(exception);
		}

		public void warning(SAXParseException exception) {
			logger.warn(exception.getMessage());
			throw new RuntimeException(exception);
		}

	}

	/**
	 * Subclasses override this to map prefixes; the default maps nothing.
	 */
	protected NamespaceContext getNamespaceContext() {
		NamespaceContext nc = new NamespaceContext() {

			public String getNamespaceURI(String prefix) {
				return null;
			}

			@SuppressWarnings("rawtypes")
			public Iterator getPrefixes(String val) {
				return null;
			}

			public String getPrefix(String uri) {
				return null;
			}

		};

		return nc;
	}

}
