/*
 * Desktop build script, run through main() rather than inside the app, that rebrands the project
 * for one variant and then runs a Gradle task. The order is fixed. updateRes() copies icons,
 * copies string and color values from the variant's XML files into the project's resource files,
 * and rewrites gradle.properties. Only then does buildApk() start the task through the Windows
 * shell and echo its output. updateProperties() stores the OUTPUT_DIR it reads into the static
 * outputDir, which buildApk() prints on success, so that message depends on the earlier call.
 */
package com.eltetec.app.utils.build;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.eltetec.app.utils.DateUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@RequiresApi(api = Build.VERSION_CODES.O)
@SuppressWarnings("ALL")
@Deprecated
public class AutoBuildApk {

    /**
     * Shell prefix ending in the Gradle bin folder. buildApk appends a task string, giving for
     * example CMD_PRO + "gradle assembleRelease".
     */
    private static final String CMD_PRO = "cmd.exe /c C:\\Users\\user\\.gradle\\wrapper\\dists\\gradle-4.6-all\\bcst21l2brirad8k2ben1letg\\gradle-4.6\\bin\\";
    private static final String CMD_PATH = "C:\\Users\\user\\.gradle\\wrapper\\dists\\gradle-4.6-all\\bcst21l2brirad8k2ben1letg\\gradle-4.6\\bin\\";
    private static final String BUILD_ALL = "gradle build";
    private static final String BUILD_DEBUG = "gradle assembleDebug";
    private static final String BUILD_RELEASE = "gradle assembleRelease";
    /**
     * Set only by updateProperties(). It stays null if gradle.properties cannot be read or lacks
     * OUTPUT_DIR.
     */
    private static String outputDir;

    public static void main(String[] args) {
        // The work runs on a new thread, so main returns at once. Elapsed time is printed in whole
        // seconds by integer division; for example, 95400 ms prints 95.
        new Thread() {
            @Override
            public void run() {
                long buildStartTime = System.currentTimeMillis();
                System.out.println("start update res at time = " + DateUtil.getTime(buildStartTime, "hh:mm:ss"));
                updateRes();
                buildApk(BUILD_RELEASE);
                long buildEndTime = System.currentTimeMillis();
                System.out.println("build time = " + (buildEndTime - buildStartTime) / 1000 + "秒");
            }
        }.start();
    }

    /**
     * 修改各种资源字符串
     */
    private static void updateRes() {
        AppProperties appProperties = new AppProperties();
        AppProperties.Properties properties = appProperties.getProperties(AppProperties.APP_GX);//选择要打包成哪个APP(GXT/GX/ZXAK)
        // One exception from the icon or XML steps skips the rest of this block.
        // updateProperties() below still runs because it sits outside the try.
        try {
            //替换icon
            replaceResFile(properties.iconDir);
            //修改string字符串值
            Map<String, String> stringMap = getXmlValues(properties.stringPath);
            setXmlValues(stringMap, AppProperties.APP_STRINGS_PATH);
            //修改color色值
            Map<String, String> colorMap = getXmlValues(properties.colorPath);
            setXmlValues(colorMap, AppProperties.APP_COLORS_PATH);
        } catch (ParserConfigurationException | TransformerException | SAXException | IOException e) {
            e.printStackTrace();
        }
        updateProperties(properties.properties);
    }

    /**
     * 取得源string.xml的字符串(HashMap格式)
     *
     * @param sourcePath 源string资源文件夹路径(包含xml文件的完整路径)
     * @return HashMap格式的节点-内容
     */
    private static Map<String, String> getXmlValues(String sourcePath) throws ParserConfigurationException, IOException, SAXException {
        File sourceFile = new File(sourcePath);
        Map<String, String> xmlResult = new LinkedHashMap<>();
        // A missing source file yields an empty map, so setXmlValues() then changes no entry
        // values.
        if (!sourceFile.exists()) {
            return xmlResult;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // DOCTYPE declarations are rejected, so a file containing one fails to parse with a
        // SAXException.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(sourceFile);
        Element root = document.getDocumentElement();
        NodeList nodeList = root.getChildNodes();
        String name;
        String content;
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            // Only element children of the root are read; whitespace text and comments between
            // entries are skipped.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                NamedNodeMap namedNodeMap = node.getAttributes();
                // The key is the value of item(0) in the element's attribute map, which returns
                // null for an element without attributes. The content is all text inside the
                // element.
                name = namedNodeMap.item(0).getTextContent();
                content = node.getTextContent();
                // A repeated name replaces the earlier value but keeps its first position in the
                // LinkedHashMap.
                xmlResult.put(name, content);
                System.out.println("name = " + name + ", content = " + content);
            }
        }
        // Derived entries are added after the loop, so they override same-named entries from the
        // file. For example, app_name "Demo" yields sys_number "Demo号" and sys_cus_svc "Demo客服".
        String appName = xmlResult.get("app_name");
        if (appName != null && !appName.isEmpty()) {
            xmlResult.put("sys_number", appName + "号");
            xmlResult.put("sys_cus_svc", appName + "客服");
        }
        return xmlResult;
    }

    /**
     * 修改xml资源文件
     *
     * @param stringMap  要写入的节点-内容
     * @param sourcePath 目标xml文件的完整路径
     */
    private static void setXmlValues(Map<String, String> stringMap, String sourcePath) throws ParserConfigurationException, IOException, SAXException, TransformerException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(new File(sourcePath));
        document.normalize();
        Element root = document.getDocumentElement();
        // For each key, the root's children are scanned from the start, and only the first element
        // whose first attribute matches gets the new text. Keys absent from the target are not
        // added.
        for (String key : stringMap.keySet()) {
            NodeList rootNodeList = root.getChildNodes();
            for (int i = 0; i < rootNodeList.getLength(); i++) {
                Node node = rootNodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    NamedNodeMap namedNodeMap = node.getAttributes();
                    if (key.equals(namedNodeMap.item(0).getTextContent())) {
                        node.setTextContent(stringMap.get(key));
                        break;
                    }
                }
            }
        }
        TransformerFactory tFactory = TransformerFactory.newInstance();
        Transformer transformer = tFactory.newTransformer();
        DOMSource source = new DOMSource(document);
        StreamResult result = new StreamResult(new File(sourcePath));
        transformer.transform(source, result);
    }

    /**
     * 从源文件夹中复制文件替换掉目标文件夹中的同名文件
     *
     * @param sourceDirPath 源icon文件夹
     */
    private static void replaceResFile(String sourceDirPath) throws IOException {
        File iconDir = new File(sourceDirPath);
        // Missing source or target folders only print a message and return, so the build goes on
        // with the old icons.
        if (!iconDir.exists()) {
            System.out.println("原文件不存在");
            return;
        }
        File targetDir = new File(AppProperties.APP_ICON_DIR);
        if (!targetDir.exists()) {
            System.out.println("目标文件不存在");
            return;
        }
        if (iconDir.isDirectory()) {
            File[] sources = iconDir.listFiles();
            for (File tSource : sources) {
                File target = new File(AppProperties.APP_ICON_DIR, tSource.getName());
                // Existing targets are deleted first because copyFile() calls Files.copy without
                // REPLACE_EXISTING, which throws FileAlreadyExistsException if the target is still
                // present. A failed delete therefore ends in that exception.
                if (target.exists()) {
                    boolean delSuccess = target.delete();
                    System.out.println("文件：" + target.getAbsolutePath() + " 删除" + (delSuccess ? "成功" : "失败"));
                }
                copyFile(tSource, target);
            }
        }
    }

    private static void copyFile(File sourceFile, File targetFile) throws IOException {
        Files.copy(sourceFile.toPath(), targetFile.toPath());
    }

    /**
     * 修改gradle.properties文件
     *
     * @param properMap 要写入的属性键值
     */
    private static void updateProperties(Map<String, String> properMap) {
        Properties prop = new Properties();
        FileInputStream fis;
        try {
            // If loading fails, prop stays empty and the store below writes only the entries from
            // properMap into the file.
            fis = new FileInputStream(AppProperties.APP_GRADLE_PROPERTIES);
            prop.load(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //取得打包输出目录
        outputDir = prop.getProperty("OUTPUT_DIR");
        for (String key : properMap.keySet()) {
            prop.setProperty(key, properMap.get(key));
        }
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(AppProperties.APP_GRADLE_PROPERTIES);
            // Properties.store writes keys in no fixed order, adds a timestamp comment and drops
            // the file's earlier comments and layout.
            prop.store(fos, null);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打包指定 BUILD_TYPE 的 apk(BUILD_ALL/BUILD_DEBUG/BUILD_RELEASE)
     *
     * @param buildType 要执行的gradle任务
     */
    private static void buildApk(String buildType) {
        System.out.println("start build apk at time = " + DateUtil.getTime(System.currentTimeMillis(), "hh:mm:ss"));
        //指定编译类型(debug/release/all)
        //编译并签名
        Runtime runtime = Runtime.getRuntime();
        try {
            // Runtime.exec(String) splits the command on whitespace, so the shell receives the
            // Gradle path and the task words as separate arguments.
            Process process = runtime.exec(CMD_PRO + buildType);
            InputStream input = process.getInputStream();
            InputStream error = process.getErrorStream();
            BufferedReader brInput = new BufferedReader(new InputStreamReader(input));
            BufferedReader brError = new BufferedReader(new InputStreamReader(error));
            System.out.println("OUTPUT");
            String line;
            while ((line = brInput.readLine()) != null) System.out.println(line);
            System.out.println("ERROR");
            while ((line = brError.readLine()) != null) System.out.println(line);
            int exitVal = process.waitFor();
            System.out.println("exit value: " + exitVal);
            // Exit code 0 counts as success. Any other code, or any exception including an
            // interrupted wait, prints a failure line.
            if (exitVal == 0) {
                System.out.println("build apk success. apk output dir = " + outputDir);
            } else {
                System.out.println("build apk failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("build apk failed");
        }
    }

}
