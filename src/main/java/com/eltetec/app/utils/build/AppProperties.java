/*
 * Holds build-time settings for three app variants, selected by the integer constants. For a
 * variant, getProperties() returns the source paths of replacement icons, strings and colors, plus
 * a map of keys that AutoBuildApk writes into gradle.properties. The static APP_* paths name the
 * project files those sources overwrite. The returned Properties is an inner non-static class, so
 * it can only be created through an AppProperties instance, which is why callers construct one
 * first.
 */
package com.eltetec.app.utils.build;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class AppProperties {

    /**
     * Variant selectors passed to getProperties(); any other value falls to the default branch.
     */
    public static final int APP_GXT = 1;
    public static final int APP_GX = 2;
    public static final int APP_ZXAK = 3;


    /**
     * App icon路径
     */
    public static final String APP_ICON_DIR = "D:\\guanxin\\guanxin_v2\\app\\src\\main\\res\\drawable-hdpi";
    /**
     * App string路径
     */
    public static final String APP_STRINGS_PATH = "D:\\guanxin\\guanxin_v2\\app\\src\\main\\res\\values\\strings.xml";
    /**
     * App color路径
     */
    public static final String APP_COLORS_PATH = "D:\\guanxin\\guanxin_v2\\app\\src\\main\\res\\values\\colors.xml";
    /**
     * gradle.properties路径
     */
    public static final String APP_GRADLE_PROPERTIES = "D:\\guanxin\\guanxin_v2\\gradle.properties";

    /**
     * 获取对应APP的属性
     */
    public Properties getProperties(int appType) {
        // Each call builds a fresh object and map, so results for different variants never share
        // state.
        Properties properties = new Properties();
        Map<String, String> properMap = new HashMap<>();
        // The map is attached before the switch fills it, so the returned object sees every put
        // below.
        properties.properties = properMap;
        // Every variant sets all three paths and the same eight map keys: application id,
        // registration address, IM server and port, and the four signing entries. updateProperties
        // therefore overwrites the same gradle.properties keys whichever variant is built.
        switch (appType) {
            case APP_GX:
                properties.iconDir = "C:\\Users\\user\\Desktop\\guanxin app\\guanxin\\icon";
                properties.stringPath = "C:\\Users\\user\\Desktop\\guanxin app\\guanxin\\strings.xml";
                properties.colorPath = "C:\\Users\\user\\Desktop\\guanxin app\\guanxin\\colors.xml";
                properMap.put("APPLICATION_ID", "com.eltetec.oa");//包名
                properMap.put("REG_ADDRESS", "http://reg.beta.example/");//纳加服务器
                properMap.put("IM_SERVER", "im.beta.example");//aim服务器
                properMap.put("IM_PORT", "7200");//aim端口号
                properMap.put("KEY_ALIAS", "key0");//key别名(KEY_ALIAS)
                properMap.put("STORE_FILE", "D:\\guanxin\\key_eltetec.jks");//key生成文件(STORE_FILE)
                properMap.put("KEY_PASSWORD", "<GX_KEY_PASSWORD>");//key密码(KEY_PASSWORD)
                properMap.put("STORE_PASSWORD", "<GX_KEY_PASSWORD>");//key密码(STORE_PASSWORD)
                break;
            case APP_GXT:
                properties.iconDir = "C:\\Users\\user\\Desktop\\guanxin app\\guanxuntong\\icon";
                properties.stringPath = "C:\\Users\\user\\Desktop\\guanxin app\\guanxuntong\\strings.xml";
                properties.colorPath = "C:\\Users\\user\\Desktop\\guanxin app\\guanxuntong\\colors.xml";
                properMap.put("APPLICATION_ID", "com.hzhuaxin.oa");
                properMap.put("REG_ADDRESS", "http://reg.alpha.example/");//纳加服务器
                properMap.put("IM_SERVER", "im.alpha.example");//aim服务器
                properMap.put("IM_PORT", "7200");//aim端口号
                properMap.put("KEY_ALIAS", "key0");
                properMap.put("STORE_FILE", "D:\\keyStore_gxt.jks");
                properMap.put("KEY_PASSWORD", "<GXT_KEY_PASSWORD>");
                properMap.put("STORE_PASSWORD", "<GXT_KEY_PASSWORD>");
                break;
            case APP_ZXAK:
                properties.iconDir = "C:\\Users\\user\\Desktop\\guanxin app\\zxak\\icon";
                properties.stringPath = "C:\\Users\\user\\Desktop\\guanxin app\\zxak\\strings.xml";
                properties.colorPath = "C:\\Users\\user\\Desktop\\guanxin app\\zxak\\colors.xml";
                properMap.put("APPLICATION_ID", "com.zxak.oa");
                properMap.put("REG_ADDRESS", "http://ehs_reg.gamma.example/");//纳加服务器
                properMap.put("IM_SERVER", "ehs_aim.gamma.example");//aim服务器
                properMap.put("IM_PORT", "8010");
                properMap.put("KEY_ALIAS", "key0");//key别名(KEY_ALIAS)
                properMap.put("STORE_FILE", "D:\\guanxin\\key_eltetec.jks");//key生成文件(STORE_FILE)
                properMap.put("KEY_PASSWORD", "<GX_KEY_PASSWORD>");//key密码(KEY_PASSWORD)
                properMap.put("STORE_PASSWORD", "<GX_KEY_PASSWORD>");//key密码(STORE_PASSWORD)
                break;
            // An unknown appType leaves all three paths null and the map empty, so callers must
            // not pass such paths on without checking them.
            default:
                break;
        }
        return properties;
    }

    /**
     * Plain holder filled by getProperties(). Its properties map pairs gradle.properties keys with
     * the values written for the variant.
     */
    public class Properties {
        public String iconDir;
        public String stringPath;
        public String colorPath;
        public Map<String, String> properties;
    }

}
