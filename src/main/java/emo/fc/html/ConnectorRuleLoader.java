/*
 * Reads connector attachment rules from an XML node and later applies them to shapes held by a
 * ShapeFactory. readRules fills the rules list with five-slot string arrays. applyConnectorRules
 * turns each array into shape indices. It then either sets the connector's start and end targets,
 * or, for model type 1 connectors with no parent object, stores the data in the layout's
 * connectorAimData map. readRules must run first, and applyConnectorRules discards the list in its
 * finally block, so each read feeds exactly one apply.
 */
package emo.fc.html;

import app.editor.ShapeObject;

import emo.commonkit.number.NumberUtil2;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.graphics.shapes.AbsConnector;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.Connector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import orge.dom4j.Element;
import orge.dom4j.Node;

public class ConnectorRuleLoader {

	/*
	 * 规则的数据结构：
	 * [0]：连接线id
	 * [1]：开始处附着的图形id
	 * [2]：开始处附着的索引
	 * [3]：结束处附着的图形id
	 * [4]：结束处附着的索引
	 */
	private ArrayList<String[]> rules;
	
	public ConnectorRuleLoader() {
	}
	
	/**
	 * Releasing the list makes applyConnectorRules return at once until readRules runs again.
	 */
	public void clearRules() {
		if (rules != null) {
			rules.clear();
			rules = null;
		}
	}
	
	public void readRules(Node ruleNode) {
		Node rulesNode = HtmlUtils.findChildNode(ruleNode, "RULES");
		if (rulesNode == null || rulesNode.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}
		// Only R children become rules; text nodes and other elements are skipped below, though
		// the list capacity counts them.
		List<Node> nodes = ((Element)rulesNode).content();
		if (nodes == null) {
			return;
		}
		int size = nodes.size();
		rules = new ArrayList<String[]>(size);
		
		for (int i = 0; i < size; i++) {
			Node node = nodes.get(i);
			if (node == null || !"R".equals(node.getName())) {
				continue;
			}
			String[] rule = new String[5];
			Element ruleElement = (Element)node;
			rule[0] = ruleElement.attributeValue("idref", true);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				List<Node> proxys = ruleElement.content();
				if (proxys == null) {
					continue;
				}
				int proxySize = proxys.size();
				for (int j = 0; j < proxySize; j++) {
					Node proxyNode = proxys.get(j);
					if (proxyNode == null || !"PROXY".equals(proxyNode.getName())) {
						continue;
					}
					Element proxy = (Element)proxyNode;
					String strStart = proxy.attributeValue("start", true);
					String strEnd = proxy.attributeValue("end", true);
					String idref = proxy.attributeValue("idref", true);
					String connectloc = proxy.attributeValue("connectloc", true);
					// start is tested first, so a proxy marked both start and end fills only the
					// start slots. A proxy with neither flag is ignored, and a later proxy with
					// the same flag overwrites an earlier one.
					if ("true".equals(strStart)) {
						rule[1] = idref;
						rule[2] = connectloc;
					} else if ("true".equals(strEnd)) {
						rule[3] = idref;
						rule[4] = connectloc;
					}
				}
				// The rule is added even when no PROXY matched, which leaves slots 1 to 4 null.
				rules.add(rule);
			}
		}
	}
	
	public void applyConnectorRules(int modelType, final ShapeFactory factory, final FcShapeLayout shapeLayout) {
		try {
			if (rules == null) {
				return;
			}
			int size = rules.size();
			if (size < 1) {
				return;
			}
			String[] rule;
			for (int i = 0; i < size; i++) {
				// Each rule has its own try, so a failing rule is printed and the remaining rules
				// still run.
				try {
				rule = rules.get(i);
				if (!HtmlUtils.isNotEmpty(rule[0])) {
					continue;
				}
				int connectorIndex = TagRegistry.parseIndexSuffix(rule[0], null);
				if (connectorIndex == -1) { // 找不到图形的 id 时，跳过这一条规则。
					continue;
				}
				// Each of these stays -1 when its shape id slot is empty.
				int startIndex = -1;
				int start = -1;
				int endIndex = -1;
				int end = -1;
				if (HtmlUtils.isNotEmpty(rule[1])) {
					startIndex = TagRegistry.parseIndexSuffix(rule[1], null);
					start = NumberUtil2.parseIntValue(rule[2]);
				}
				if (HtmlUtils.isNotEmpty(rule[3])) {
					endIndex = TagRegistry.parseIndexSuffix(rule[3], null);
					end = NumberUtil2.parseIntValue(rule[4]);
				}
				ShapeObject connectorShape = factory.getShape(connectorIndex);
				BaseShape baseShape = connectorShape.getShapeByPointer();
				int type = baseShape.getType();
				// only connector shape types are handled
				if (type < 32 || type > 40) {
					continue;
				}
				ShapeObject startShape = factory.getShape(startIndex);
				ShapeObject endShape = factory.getShape(endIndex);
				// In the deferred case the data is stored by object id instead of being applied:
				// start column, end column (-1 for a missing shape), then the two connection
				// indices.
				boolean failed = connectorShape.getParentObject() == null && 
						modelType == 1;
				if (failed) {
					if (shapeLayout.connectorAimData == null) {
						shapeLayout.connectorAimData = new HashMap<Integer, int[]>();
					}
					shapeLayout.connectorAimData.put(connectorShape.getObjectID(), new int[] {
							startShape == null ? -1 : startShape.getColumnNumber(), 
							endShape == null ? -1 : endShape.getColumnNumber(), 
							start, end});
				} else {
					// The cast relies on the shape type range check above.
					AbsConnector connector = (Connector)baseShape;
					connector.setStartAim(connectorShape, startShape, false);
					connector.setEndAim(connectorShape, endShape, false);
					connector.setStartIndex(start);
					connector.setEndIndex(end);
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The list is dropped even when applying fails, so calling again without readRules
			// does nothing.
			if (rules != null) {
				rules.clear();
				rules = null;
			}
		}
	}
}
