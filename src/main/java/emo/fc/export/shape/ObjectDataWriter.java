/*
 * Builds a dom4j document of object data under one fixed namespace and copies referenced files
 * next to the export output. getOrCreateRoot lazily creates the document and its root element,
 * with the namespace, the context's xsi namespace and a schemaLocation attribute; getDocument
 * returns null until it has run. exportFile copies a file into the "data" folder under the
 * context's output directory, names the copy with a per-instance counter, and records the copy's
 * relative path through addPath. release drops every reference, so the writer can't be used
 * afterwards.
 */
package emo.fc.export.shape;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import emo.fc.export2.AbstractCellXmlWriter;
import emo.fc.html.HtmlUtils;
import emo.commonkit.BitFlags;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.Node;
import org.dom4j.QName;

/**
 * 对象数据集协助处理类。
 */
public class ObjectDataWriter {
	
	private Namespace namespace;
	private Document document;
	private Element rootElement; //根节点
	
	/**
	 * Counts the ids handed out by nextId; it lives for the whole instance, so names are unique
	 * only within one writer.
	 */
	private int counter;
	
	private StringBuffer idBuffer;
	private StringBuffer numberBuffer;
	
	private AbstractCellXmlWriter context;
	
	public ObjectDataWriter(AbstractCellXmlWriter context){
		this.context = context;
		
		initNamespace();
	}
	
	
	/**
	 *	初始化命名空间。
	 */
	private void initNamespace(){
		namespace = new Namespace("对象", "http://schemas.uof.org/cn/2009/objects");
	}
	
	/**
	 * 创建并初始化根节点。
	 * @return Element	根节点
	 */
	public Element getOrCreateRoot(){
		// A repeated call returns the same root and adds no second namespace declaration.
		if(rootElement != null){
			return rootElement;
		}
		document = DocumentHelper.createDocument();
		
		rootElement = document.addElement(new QName("对象数据集_D700", namespace));
		
		rootElement.add(namespace);
		rootElement.add(context.xsiNamespace);
		
		rootElement.addAttribute(new QName("schemaLocation", context.xsiNamespace), "http://schemas.uof.org/cn/2009/objects D:\\UOF\\uof2_schema\\对象数据集.xsd");
		
		return rootElement;
	}
	
	/**
	 * 释放资源
	 */
	public void release(){
		context = null;
		idBuffer = null;
		numberBuffer = null;
		
		if(namespace != null){
			namespace.dispose();
			namespace = null;
		}
		
		Node documentNode = document;
		if(documentNode != null){
			documentNode.dispose();
			document = null;
		}
		
		Node rootNode = rootElement;
		if(rootNode != null){
			rootNode.dispose();
			rootElement = null;
		}
	}
	
	/**
	 * 生成对象数据标识（五位以上、左侧补零的序号）
	 * @return	标识字符串（唯一）
	 */
	private String nextId(){
		// The counter is raised before formatting, so the first id is "00001"; once the count
		// reaches six digits, as in 123456, no zeros are added and the id is "123456".
		counter++;
		// Both buffers are reused and emptied on each call rather than reallocated.
		if(idBuffer == null){
			idBuffer = new StringBuffer(5);
		}else{
			idBuffer.delete(0, idBuffer.length());
		}
		if(numberBuffer == null){
			numberBuffer = new StringBuffer(1);
		}else{
			numberBuffer.delete(0, numberBuffer.length());
		}
		numberBuffer.append(counter);
		int len = numberBuffer.length();
		if(len < 5){
			int num = 5 - len;
			for(int i = 0; i < num; i++){
				idBuffer.append("0");
			}
		}
		idBuffer.append(numberBuffer);
		
		return idBuffer.toString();
	}

	/**
	 * 得到生成的DOM4j树。
	 * @return		DOM4j树
	 */
	public Document getDocument(){
		return document;
	}

	/**
	 * 复制文件到输出目录的 data 子目录，并添加路径节点。
	 * @param tag	父节点
	 * @param path	路径信息
	 */
	public void exportFile(Element tag, String path){
		// path must not be null here, unlike addPath; a path without any '.' is recorded as an
		// empty path element and nothing is copied.
		if(path.indexOf('.') < 0){ //没有后缀
			path = "";
		} else {
			String dir = context.outputDir + File.separator + "data";
			BitFlags.ensureDirectory(dir);

			String id = nextId();
			// Keeps the source extension: the first call for "img/logo.png" gives id "00001.png",
			// the copy data/00001.png, and the recorded path "/data/00001.png".
			id += path.substring(path.lastIndexOf('.'));
			String dst = dir + File.separator + id;
			
			File file = new File(path);
			if(file.exists()){
				HtmlUtils.copyFile(path, dst, false);
			} else { //文件不存在时按类路径资源读取
				try {
					InputStream is = this.getClass().getResourceAsStream(path);
					if(is != null){
						try {
							OutputStream os = new FileOutputStream(dst);
							try {
								byte[] bytes = new byte[4096];
								int count;
								// read returns -1 at end of stream, which ends the loop; both
								// streams are closed in finally blocks even when a write fails,
								// and any IOException is dropped.
								while((count = is.read(bytes)) > 0){
									os.write(bytes, 0, count);
								}
							} finally {
								os.close();
							}
						} finally {
							is.close();
						}
					}
				} catch (IOException e) { }
			}
			
			path = "/data/" + id;
		}
		
		addPath(tag, path);
	}
	
	/**
	 * 添加对象数据节点。
	 * @param tag				父节点
	 * @param identifier		ID标识
	 * @param embeded			是否内嵌
	 * @param publicType		公共类型
	 * @param privateType		私有类型
	 * @return					对象数据节点
	 */
	public Element addObjectData(Element tag, String identifier, boolean embeded, String publicType, String privateType){
		Element ele = tag.addElement(new QName("对象数据_D701", namespace));
		ele.addAttribute("标识符_D704", identifier);
		ele.addAttribute("是否内嵌_D705", embeded ? "true" : "false");
		// Null type arguments leave their attributes out instead of writing empty values.
		if(publicType != null){
			ele.addAttribute("公共类型_D706", publicType);
		}
		if(privateType != null){
			ele.addAttribute("私有类型_D707", privateType);
		}
		
		return ele;
	}
	
	/** 添加路径节点。*/
	public void addPath(Element tag, String path){
		if(path != null){
			tag.addElement(new QName("路径_D703", namespace)).addText(path);
		}
	}
}
