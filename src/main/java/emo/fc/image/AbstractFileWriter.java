package emo.fc.image;

import emo.commonkit.BitFlags;
import emo.doors.SharedAttrLib;
import emo.fc.h.effect.EffectWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.io.OutputFormat;
import orge.dom4j.io.XMLWriter;
import org.dom4j.QName;

/**
 * Base of the OOXML package writers (xlsx, docx, pptx). A writer lays the package's parts out as
 * files under a temp folder; OoxmlZipExporter then has it add the metadata, the root
 * relationships and the content types, waits for the part files, and zips the folder.
 * Part files are written on a thread pool (createXmlFile); the same pool later compresses the
 * zip entries.
 */
public abstract class AbstractFileWriter {
	public static final String REL_TYPE_CORE_PROPERTIES =
			"http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties";
	public static final String REL_TYPE_EXTENDED_PROPERTIES =
			"http://schemas.openxmlformats.org/officeDocument/2006/relationships/extended-properties";
	private static final String PACKAGE_RELS_NAMESPACE = "http://schemas.openxmlformats.org/package/2006/relationships";

	/** DrawingML main (a:). */
	public Namespace appNameSpace = OfficeNamespaces.DRAWINGML;
	/** Relationship ids (r:id). */
	public Namespace relNameSpace = OfficeNamespaces.RELATIONSHIPS;
	/** Word 2010 (w14:). */
	public Namespace w14NameSpace = OfficeNamespaces.WORD_INK;
	/** DrawingML pictures (pic:). */
	public Namespace picNameSpace = new Namespace("pic", "http://schemas.openxmlformats.org/drawingml/2006/picture");
	/** Word processing groups (wpg:). */
	public Namespace wpgNameSpace = new Namespace("wpg", "http://schemas.microsoft.com/office/word/2010/wordprocessingGroup");
	/** Word processing shapes (wps:). */
	public Namespace wpsNameSpace = new Namespace("wps", "http://schemas.microsoft.com/office/word/2010/wordprocessingShape");

	/** The document kind as OoxmlZipExporter numbers it: 0 workbook, 1 text document, 2 presentation. */
	public int appType;
	/** The temp folder the package's parts are laid out in. */
	public String folder;
	/** Where the package goes. */
	public String filePath;
	public File file;
	/** The folder of a text document's parts (folder/word); its media go to wordFolder/media. */
	public String wordFolder;
	/** The package's own relationships (_rels/.rels). */
	public Relationships rootRelShip = new Relationships();
	/** The relationships of the part being written. */
	public Relationships mainRelShip;
	public ContentTypes contentType = new ContentTypes();
	/** Media files already in the package: source path -> media name. */
	public HashMap<String, String> pics = new HashMap<>();
	/** The attribute library of the document being written. */
	public SharedAttrLib sharedAttrLib;

	private EffectWriter property;
	private ExecutorService createXmlFileThreadPool;
	private final List<Future<Boolean>> futures = new ArrayList<>();

	protected AbstractFileWriter(int type, File file, String filePath) {
		this.appType = type;
		this.file = file;
		this.filePath = filePath;
		this.folder = BitFlags.getTempDir() + "ooxmlWrite" + File.separator + System.nanoTime();
		new File(folder).mkdirs();
		contentType.addDefault("rels", "application/vnd.openxmlformats-package.relationships+xml");
		contentType.addDefault("xml", "application/xml");
	}

	/**
	 * Writes the document's parts under folder and adds the main part to rootRelShip and
	 * contentType; false when the document can't be written.
	 */
	public abstract boolean processMain();

	public synchronized ExecutorService getCreateXmlFileThreadPool() {
		if (createXmlFileThreadPool == null) {
			createXmlFileThreadPool = Executors.newFixedThreadPool(
					Math.max(2, Runtime.getRuntime().availableProcessors()));
		}
		return createXmlFileThreadPool;
	}

	/** Writes the document to path (making its folder) on the pool; waitForAllFutureGet waits for it. */
	public void createXmlFile(final String path, final Document document) {
		Future<Boolean> future = getCreateXmlFileThreadPool().submit(() -> writeXml(path, document));
		synchronized (futures) {
			futures.add(future);
		}
	}

	private static boolean writeXml(String path, Document document) throws Exception {
		File target = new File(path);
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputFormat format = new OutputFormat();
		format.setEncoding("UTF-8");
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
			XMLWriter writer = new XMLWriter(out, format);
			writer.write(document);
			writer.flush();
		}
		return true;
	}

	/** Waits for every part file; false if one of them failed. */
	public boolean waitForAllFutureGet() {
		boolean ok = true;
		while (true) {
			Future<Boolean> future;
			synchronized (futures) {
				if (futures.isEmpty()) {
					break;
				}
				future = futures.remove(0);
			}
			try {
				if (!Boolean.TRUE.equals(future.get())) {
					ok = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ok = false;
			}
		}
		return ok;
	}

	/**
	 * Writes the relationships of the part named name in folder dir to dir/_rels/name.rels; the
	 * package's own relationships are name "" (folder/_rels/.rels).
	 */
	public void writeRelsFile(String dir, String name, Relationships rels) {
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("Relationships", PACKAGE_RELS_NAMESPACE);
		for (Relationship r : rels.getRelationships()) {
			Element rel = root.addElement("Relationship", PACKAGE_RELS_NAMESPACE);
			rel.addAttribute("Id", r.getId());
			rel.addAttribute("Type", r.getType());
			rel.addAttribute("Target", r.getTarget());
			if (r.getTargetMode() != null) {
				rel.addAttribute("TargetMode", r.getTargetMode());
			}
		}
		createXmlFile(dir + File.separator + "_rels" + File.separator + name + ".rels", document);
	}

	/** Writes folder/[Content_Types].xml. */
	public void writeContentType() {
		createXmlFile(folder + File.separator + "[Content_Types].xml", contentType.toDocument());
	}

	/** Writes the core and extended properties (docProps) and names them in the package's relationships. */
	public void processMetaData() {
		String now = w3cdtf(new Date());
		String cpNs = "http://schemas.openxmlformats.org/package/2006/metadata/core-properties";
		String dcTermsNs = "http://purl.org/dc/terms/";
		Document core = DocumentHelper.createDocument();
		Element props = core.addElement("cp:coreProperties", cpNs);
		props.addNamespace("dc", "http://purl.org/dc/elements/1.1/");
		props.addNamespace("dcterms", dcTermsNs);
		props.addNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		for (String name : new String[] {"created", "modified"}) {
			Element date = props.addElement("dcterms:" + name, dcTermsNs);
			date.addAttribute("xsi:type", "dcterms:W3CDTF");
			date.setText(now);
		}
		createXmlFile(folder + File.separator + "docProps" + File.separator + "core.xml", core);
		contentType.addOverride("/docProps/core.xml", "application/vnd.openxmlformats-package.core-properties+xml");
		rootRelShip.addRelationship(REL_TYPE_CORE_PROPERTIES, "docProps/core.xml", null);

		Document app = DocumentHelper.createDocument();
		app.addElement("Properties", "http://schemas.openxmlformats.org/officeDocument/2006/extended-properties");
		createXmlFile(folder + File.separator + "docProps" + File.separator + "app.xml", app);
		contentType.addOverride("/docProps/app.xml", "application/vnd.openxmlformats-officedocument.extended-properties+xml");
		rootRelShip.addRelationship(REL_TYPE_EXTENDED_PROPERTIES, "docProps/app.xml", null);
	}

	private static String w3cdtf(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	/** The writer of shapes' outlines, fills and effects, made on first use. */
	public EffectWriter getProperty() {
		if (property == null) {
			property = new EffectWriter(this);
		}
		return property;
	}

	/** Adds a DrawingML (a:) child named name to parent. */
	public Element addAElement(Element parent, String name) {
		return parent.addElement(new QName(name, appNameSpace));
	}

	/** Stops the pool and removes the temp folder. */
	public void dispose() {
		if (createXmlFileThreadPool != null) {
			createXmlFileThreadPool.shutdownNow();
			createXmlFileThreadPool = null;
		}
		if (property != null) {
			property.release();
			property = null;
		}
		if (folder != null) {
			deleteTree(new File(folder));
			folder = null;
		}
		rootRelShip = null;
		mainRelShip = null;
		contentType = null;
		pics = null;
		sharedAttrLib = null;
	}

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		f.delete();
	}
}
