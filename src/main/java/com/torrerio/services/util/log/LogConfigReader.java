/*
 * Loads a Java properties file and copies chosen entries into a LogConfig; the keys to look up
 * come from a LogConfigParam passed to readConfig. The constructor checks the path once, then
 * readConfig reopens the file on each call. Any failure while reading or parsing gives null
 * instead of an exception.
 */
package com.torrerio.services.util.log;

import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

class LogConfigReader {

    private String filePath;

    /**
     * 构造函数
     *
     * @param filePath 要读取的文件的路径
     */
    LogConfigReader(String filePath) {
        // Rejects null, empty or non-existent paths at construction; readConfig checks existence
        // again because the file may later disappear.
        if (filePath == null || filePath.length() == 0) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                    "CommonUtil.checkArgument.null", "filePath"));
        }
        File file = new File(filePath);
        if (!file.exists()) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage("File.notFound", filePath));
        }
        this.filePath = filePath;
    }

    /**
     * 读取配置文件，并转换为日志配置对象。
     * @param config 解析所需要的日志配置参数，该参数仅需要设置各个属性的key值，具体请参看 LogConfigParam中的各个属性。
     * @return 转换后的日志配置对象。如果失败，则返回null。
     */
    LogConfig readConfig(LogConfigParam config) {
        // A null config returns null; a file missing at read time returns a new LogConfig with
        // none of these fields set.
        LogConfig logConfig = null;
        if (config != null) {
            logConfig = new LogConfig();
            File file = new File(filePath);
            FileInputStream fis = null;
            if (file.exists()) {
                try {
                    Properties p = new Properties();
                    fis = new FileInputStream(file);
                    p.load(fis);
                    Map<String, String> props = new HashMap<String, String>();
                    // Copies entries into a String map so values can be looked up by the key names
                    // held in config.
                    for (Map.Entry<Object, Object> entry : p.entrySet()) {
                        props.put(entry.getKey().toString(), entry.getValue().toString());
                    }
                    // Unlike the other fields, config.logType is the enum constant name itself,
                    // not a property key; an unknown or null name throws and readConfig returns
                    // null.
                    logConfig.logType = LogType.valueOf(config.logType);
                    logConfig.consoleLevel = props.get(config.consoleThreadshold);
                    logConfig.fileLevel = props.get(config.logThreadshold);
                    logConfig.logFile = props.get(config.logFilePath);
                    logConfig.maxFileSize = parseFileSize(props.get(config.logMaxFileSize));
                } catch (Exception e) {
                    return null;
                } finally {
                    IOUtils.closeQuietly(fis);
                }
            }
        }
        return logConfig;
    }

    /**
     * Drops the last two characters as a unit suffix; values ending in "kb" are divided by 1000
     * with a floor of 1, e.g. "5000KB" gives 5, "500kb" gives 1, "10mb" gives 10.
     */
    private int parseFileSize(String fileSize) {
        String sizeStr = fileSize.toLowerCase(Locale.getDefault());
        int value = Integer.parseInt(sizeStr.substring(0, sizeStr.length() - 2));
        if (sizeStr.endsWith("kb")) {
            if (value < 1000) {
                value = 1;
            } else {
                value = value / 1000;
            }
        }
        return value;

    }

}
