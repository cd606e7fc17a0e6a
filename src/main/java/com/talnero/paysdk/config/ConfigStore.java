/*
 * Mirrors string settings across preferences and two properties files under the app's files
 * directory, so a value lost from one store can be recovered from another. getValueOrDefault first
 * fills in both file paths through initPaths, then reads all three stores. It returns the first
 * non-empty value in the order prefs, first file, second file, and writes that value into any
 * store that holds something different. putValue writes to all three stores. The file paths are
 * static and set lazily, and file reads and writes are skipped while storage permission is not
 * granted.
 */
package com.talnero.paysdk.config;

import android.text.TextUtils;

import com.talnero.common.appertizers.Logger;
import com.talnero.common.lang.ObjectStore;
import com.talnero.common.utils.Utils;
import com.talnero.grant.PermissionsManager;
import com.talnero.paysdk.prefs.PreferenceStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * Keeps each key in three stores: preferences and two hidden files in the app's own files folder,
 * where no other app can write them. Reads prefer prefs, then the first file, then the second, and
 * copy the value found back to the other stores.
 */
public class ConfigStore {

    /**
     * Absolute path of the first file, inside a hidden subfolder of the files directory; it stays
     * null until initPaths sets it, and while it is null both file reads and file writes skip this
     * file.
     */
    private static String mFirstConfigPath = null;
    private static String mSecondConfigPath = null;
    /**
     * Written under the key "configDataVersion" to every store each time initPaths runs.
     */
    private static String mConfigDataVersion = "1.0";

    /**
     * 检查配置文件路径
     */
    private static void initPaths() {
        try {
            // Dots in the package name become underscores in the file name, so package a.b.c gives
            // the file name ".shareitpay_cfg_a_b_c".
            if (mFirstConfigPath == null) {
                String pkg = ObjectStore.getContext().getPackageName();
                String tail = pkg;
                if (!TextUtils.isEmpty(pkg)) {
                    tail = pkg.replace(".", "_");
                }
                // The first file goes in the hidden ".SHAREitPay" subfolder; the second file sits
                // directly in the files directory.
                File cfgFile = new File(ObjectStore.getContext().getFilesDir(), ".SHAREitPay" + File.separator + ".shareitpay_cfg_" + tail);
                mFirstConfigPath = cfgFile.getAbsolutePath();
            }

            if (mSecondConfigPath == null) {
                String pkg = ObjectStore.getContext().getPackageName();
                String tail = pkg;
                if (!TextUtils.isEmpty(pkg)) {
                    tail = pkg.replace(".", "_");
                }
                File cfgFile = new File(ObjectStore.getContext().getFilesDir(), ".shareitpay_cfg_" + tail);
                mSecondConfigPath = cfgFile.getAbsolutePath();
            }

            // Runs on every call, after the paths are known, so each getValueOrDefault also
            // rewrites the version key into prefs and both files.
            putValue("configDataVersion", mConfigDataVersion);

            Logger.d("SPConfigStore", "mFirstConfigPath=" + mFirstConfigPath + " mSecondConfigPath=" + mSecondConfigPath);
        } catch (Exception e) {
            // If an exception is thrown here, any path not yet set stays null and that file is
            // skipped by later reads and writes.
            Logger.w("SPConfigStore", "init config file path", e);
        }
    }

    /**
     * 向所有存储保存设置
     */
    public static void putValue(String key, String value) {
        // An empty key is ignored. A null or empty value is stored as "", which every reader
        // treats as missing, so putting "" makes getValue return the default.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (TextUtils.isEmpty(value)) {
            value = "";
        }

        // If initPaths has not run yet, both paths are still null, so only prefs receive the
        // value.
        putValueToPrefs(key, value);
        writeValueToFile(key, value, mFirstConfigPath);
        writeValueToFile(key, value, mSecondConfigPath);
    }

    /**
     * 向prefs中保存数据
     */
    private static void putValueToPrefs(String key, String value) {
        PreferenceStore.putString(key, value);
    }

    /**
     * 从prefs中读取数据
     */
    private static String getValueFromPrefs(String key) {
        return PreferenceStore.getString(key);
    }

    /**
     * 从文件中读取数据
     */
    private static String readValueFromFile(String key, String filePath) {
        // Returns "" rather than null when permission is denied; getValueOrDefault treats both the
        // same, as a missing value.
        if (isStorageDenied()) {
            return "";
        }

        if (filePath == null) {
            Logger.d("SPConfigStore", "getValFromFile filepath is empty");
            return null;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            Logger.d("SPConfigStore", "getValFromFile file is not exist");
            return null;
        }

        try {
            // loadProperties returns an empty Properties when the file cannot be read, so an
            // unreadable file looks like a missing key.
            Properties prop = loadProperties(file);
            String val = prop.getProperty(key);
            if (TextUtils.isEmpty(val)) {
                Logger.d("SPConfigStore", "getValFromFile id is empty!");
                return null;
            }

            return val;
        } catch (Throwable e) {
            Logger.w("SPConfigStore", "getValFromFile failed, file path:" + filePath, e);
            return null;
        }
    }

    private static boolean isStorageDenied() {
        return !PermissionsManager.getInstance().hasStoragePermission(ObjectStore.getContext());
    }

    public static String getValue(String configKey) {
        return getValueOrDefault(configKey, null);
    }

    /**
     * A missing value or a non-numeric one makes parseInt throw, which yields defValue; for
     * example, "42" gives 42 and "abc" gives defValue.
     */
    public static int getIntValue(String name, int defValue) {
        int ret;
        try {
            String val = getValue(name);
            ret = Integer.parseInt(val);
        } catch (Exception e) {
            ret = defValue;
        }
        return ret;
    }

    public static String getValueOrDefault(String configKey, String defaultValue) {
        // Must run first, so that both file paths are set before the reads below.
        initPaths();
        // 1 从Prefs中取
        String valInPref = getValueFromPrefs(configKey);
        // 2 从第一个文件中取
        String valInFirstFile = readValueFromFile(configKey, mFirstConfigPath);
        // 3 从第二个文件中取
        String valInSecondFile = readValueFromFile(configKey, mSecondConfigPath);

        Logger.d("SPConfigStore", "key=" + configKey + " valInPref="
                + valInPref + " valInFirstFile=" + valInFirstFile + " valInSecondFile=" + valInSecondFile);

        // All three stores agree, so nothing is written.
        if (!TextUtils.isEmpty(valInPref) && TextUtils.equals(valInPref, valInFirstFile) && TextUtils.equals(valInPref, valInSecondFile)) {
            return valInPref;
        } else if (!TextUtils.isEmpty(valInPref)) {
            if (!TextUtils.equals(valInPref, valInFirstFile)) {
                writeValueToFile(configKey, valInPref, mFirstConfigPath);
            }

            if (!TextUtils.equals(valInPref, valInSecondFile)) {
                writeValueToFile(configKey, valInPref, mSecondConfigPath);
            }
            return valInPref;
        } else if (!TextUtils.isEmpty(valInFirstFile)) {

            if (!TextUtils.equals(valInFirstFile, valInPref)) {
                putValueToPrefs(configKey, valInFirstFile);
            }

            if (!TextUtils.equals(valInFirstFile, valInSecondFile)) {
                writeValueToFile(configKey, valInFirstFile, mSecondConfigPath);
            }

            return valInFirstFile;
        } else if (!TextUtils.isEmpty(valInSecondFile)) {

            if (!TextUtils.equals(valInSecondFile, valInPref)) {
                putValueToPrefs(configKey, valInSecondFile);
            }

            if (!TextUtils.equals(valInSecondFile, valInFirstFile)) {
                writeValueToFile(configKey, valInSecondFile, mFirstConfigPath);
            }

            return valInSecondFile;
        }

        // Reached only when all three stores are empty; nothing is written.
        return defaultValue;
    }

    /**
     * 向不同的目录文件中写入配置
     */
    private static void writeValueToFile(String key, String val, String filePath) {
        // Same permission gate as reads; when permission is denied the write silently does
        // nothing.
        if (isStorageDenied()) {
            return;
        }

        if (filePath == null) {
            Logger.d("SPConfigStore", "putValToFile filepath is empty");
            return;
        }

        FileOutputStream outputStream = null;
        try {
            File file = new File(filePath);
            // Creates the parent folders. A directory standing at the file's path is deleted (this
            // only works if it is empty), and then an empty file is created so that loadProperties
            // can open it.
            if (!file.exists() || file.isDirectory()) {
                Logger.d("SPConfigStore", "putValToFile file is not exist");
                file.getParentFile().mkdirs();
                if (file.isDirectory()) {
                    file.delete();
                }
                file.createNewFile();
            }

            // Existing keys are loaded first, so only this key changes when the whole file is
            // written back.
            Properties prop = loadProperties(file);
            prop.put(key, val);
            // Opening the stream truncates the file; store then writes every property, including
            // the one just added.
            outputStream = new FileOutputStream(filePath);
            prop.store(outputStream, "shareitpay_config");
        } catch (Throwable e) {
            Logger.w("SPConfigStore", "putValToFile failed, file path:" + filePath, e);
        } finally {
            // Closed in finally, so the stream is released even when the write fails.
            Utils.close(outputStream);
        }
    }

    /**
     * 从文件中读配置
     */
    private static Properties loadProperties(File file) {
        FileInputStream inputStream = null;
        try {
            Properties prop = new Properties();
            inputStream = new FileInputStream(file);
            prop.load(inputStream);

            return prop;
        } catch (Throwable e) {
            Logger.w("SPConfigStore", "getProperty failed, file path:" + file.getAbsolutePath(), e);
        } finally {
            Utils.close(inputStream);
        }
        // Never returns null: any read or parse failure yields a fresh empty Properties.
        return new Properties();
    }
}
