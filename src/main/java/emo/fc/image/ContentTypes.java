package emo.fc.image;

import java.util.LinkedHashMap;
import java.util.Set;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;

/**
 * The content types of an OOXML package being written: a type per file extension (Default) and a
 * type per part name (Override), as the package's [Content_Types].xml lists them.
 */
public class ContentTypes {
	private static final String NAMESPACE = "http://schemas.openxmlformats.org/package/2006/content-types";

	private final LinkedHashMap<String, String> defaults = new LinkedHashMap<>();
	private final LinkedHashMap<String, String> overrides = new LinkedHashMap<>();

	/** Registers the type of every part whose name ends in "." + extension; a later call replaces it. */
	public void addDefault(String extension, String contentType) {
		defaults.put(extension, contentType);
	}

	/** Registers the type of one part; partName starts with "/", as in "/word/document.xml". */
	public void addOverride(String partName, String contentType) {
		overrides.put(partName, contentType);
	}

	public Set<String> getDefaultExtensions() {
		return defaults.keySet();
	}

	/** The [Content_Types].xml document: the defaults, then the overrides, in the order they were added. */
	public Document toDocument() {
		Document document = DocumentHelper.createDocument();
		Element types = document.addElement("Types", NAMESPACE);
		for (java.util.Map.Entry<String, String> e : defaults.entrySet()) {
			Element def = types.addElement("Default", NAMESPACE);
			def.addAttribute("Extension", e.getKey());
			def.addAttribute("ContentType", e.getValue());
		}
		for (java.util.Map.Entry<String, String> e : overrides.entrySet()) {
			Element over = types.addElement("Override", NAMESPACE);
			over.addAttribute("PartName", e.getKey());
			over.addAttribute("ContentType", e.getValue());
		}
		return document;
	}

	public void clear() {
		defaults.clear();
		overrides.clear();
	}
}
