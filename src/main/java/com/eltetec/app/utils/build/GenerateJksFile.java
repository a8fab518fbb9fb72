/*
 * Generates a signing keystore by running keytool through the Windows shell with fixed
 * distinguished-name fields and one password. main() fills the map, and buildKeyAndSaveToJksFile()
 * turns it into an RSA 2048-bit SHA256withRSA key pair under alias key0, valid for 36500 days. The
 * file is named with the current milliseconds, so each run writes a new file.
 */
package com.eltetec.app.utils.build;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class GenerateJksFile {

    public static void main(String[] args) {
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("CN", "示例科技");
        stringMap.put("OU", "示例科技");
        stringMap.put("O", "示例科技");
        stringMap.put("L", "深圳");
        stringMap.put("ST", "广东");
        stringMap.put("C", "中国");
        stringMap.put("PW", "<KEYSTORE_PASSWORD>");
        buildKeyAndSaveToJksFile(stringMap);
    }

    /**
     * exec(String[]) passes each element as one argument and returns without waiting. keytool's
     * output and exit code are not read, and only launch failures are printed.
     */
    private static void executeCommand(String[] cmd) {
        try {
            Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void buildKeyAndSaveToJksFile(Map<String, String> stringMap) {
        // Each DN value is wrapped in parentheses, and the same PW entry is used for both -keypass
        // and -storepass.
        String[] cmds = new String[]{"cmd ", "/c", "keytool", "-genkeypair", "-alias", "key0", "-keyalg", "RSA",
                "-keysize", "2048", "-sigalg", "SHA256withRSA", "-dname", "CN=(" + stringMap.get("CN") + "), OU=(" + stringMap.get("OU") +
                "), O=(" + stringMap.get("O") + "), L=(" + stringMap.get("L") + "), ST=(" + stringMap.get("ST") +
                "), C=(" + stringMap.get("C") + ")", "-validity", "36500", "-keypass", stringMap.get("PW"), "-keystore", "d:/keyStore_" + System.currentTimeMillis() +
                ".jks", "-storepass", stringMap.get("PW"), "-v"};

        executeCommand(cmds);
    }

}
