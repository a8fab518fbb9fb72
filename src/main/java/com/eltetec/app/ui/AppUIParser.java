/*
 * Parses an XML UI config into an AppUIHome. The stream becomes a DOM, and then the first tabs,
 * options-menu and my-setting elements each yield a list of items. Each item is built from the
 * name, type, page and icon attributes of an item element.
 */
package com.eltetec.app.ui;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppUIParser {

    public static AppUIHome parse(InputStream xml) {
        Document doc = getAppUIConfigDom(xml);
        if(doc == null){
            // Any parse failure ends here as null rather than an exception. That includes a
            // document that carries a DOCTYPE, which the factory refuses.
            return null;
        }
        AppUIHome appUIHome = new AppUIHome();

        Element rootNode = doc.getDocumentElement();

        //tab
        List<AppUIItem> items =getAppUIItems(rootNode ,"tabs");
        appUIHome.addTab(items);

        //option
        items =getAppUIItems(rootNode ,"options-menu");
        appUIHome.addOption(items);

        //my-setting
        items =getAppUIItems(rootNode ,"my-setting");
        appUIHome.addSetting(items);

        return appUIHome;
    }

    private static List<AppUIItem> getAppUIItems(Element rootNode, String nodeName ) {
        NodeList sectionNodes = rootNode.getElementsByTagName(nodeName);
        // getElementsByTagName searches all descendants, so only the first matching element
        // anywhere under the root is used; when there is none the result is null.
        Element sectionNode = (Element)sectionNodes.item(0);
        if(sectionNode == null){
            return Collections.emptyList();
        }

        List<AppUIItem> appUIItems = new ArrayList<AppUIItem>();
        // This is also a deep search, so item elements nested at any depth in the section all
        // count, in document order. An absent attribute reads as an empty string.
        NodeList nodeList = sectionNode.getElementsByTagName("item");
        for (int i =0; i< nodeList.getLength(); i++){
            Element elem = (Element)nodeList.item(i);
            AppUIItem appUIItem = new AppUIItem();
            appUIItem.setName(elem.getAttribute("name"));
            appUIItem.setType(elem.getAttribute("type"));
            appUIItem.setPage(elem.getAttribute("page"));
            appUIItem.setIcon(elem.getAttribute("icon"));
            appUIItems.add(appUIItem);
        }
        return appUIItems;
    }

    private static Document getAppUIConfigDom(InputStream xml) {
        Document doc = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // 禁止 DOCTYPE，防止外部实体注入；解析器不支持该特性时照常解析
            try {
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(xml);
        } catch (Exception e) {
            // Errors are printed and swallowed; the caller sees only the null document.
            e.printStackTrace();
        }
        return doc;
    }
}
