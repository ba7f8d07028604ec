/*
 * Rejects query strings that contain a semicolon or any configured banned word. The configuration
 * sits in two public static fields shared by every caller in the JVM. filterSQL does nothing until
 * queryFilterEnabled is set, and it reads the semicolon-separated word list from
 * queryFilterString. filterString turns each word into a regular expression and reports a hit by
 * returning an empty string, which filterSQL turns into IllegalArgumentException.
 */
package com.torrerio.services.util;

import java.util.regex.Pattern;

/**
 * 剔除查询语句中非法SQL字符工具类
 * 
 */
public class SQLStrFilterUtils {
    public static boolean queryFilterEnabled = false;
    public static String queryFilterString = "";
    
    public static void setQueryFilterEnabled(boolean queryFilterEnabled) {
        SQLStrFilterUtils.queryFilterEnabled = queryFilterEnabled;
    }
    
    public static void setQueryFilterString(String queryFilterString) {
        SQLStrFilterUtils.queryFilterString = queryFilterString;
    }
    
    /**
     *查询语句中非法字符检查
     *
     * queryFilterEnabled 的值表示是否对停用词进行过滤
     * queryFilterString  的内容表示要过滤的停用词，以分号分隔
     */
    public static String filterSQL(String sqlQueryStr) {
        
        // Null or empty input, or a disabled filter, returns the input unchanged.
        if (queryFilterEnabled && (!(null == sqlQueryStr || "".equals(sqlQueryStr)))) {
            
            // A semicolon anywhere is refused before the word list is consulted, e.g. "a=1;drop
            // table t".
            if (sqlQueryStr.contains(";")) {
                throw new IllegalArgumentException("AttributeFilter contains the illegal characters or expressions the server specified");
            } else {
                String sqlSpecFilterContent = queryFilterString;
                if (null != sqlSpecFilterContent) {
                    // 获取需要过滤的语句项
                    String[] words = sqlSpecFilterContent.split(";");
                    if (words.length > 0) {// 有配置待过滤的语句，则执行过滤过程
                        sqlQueryStr = filterString(sqlQueryStr, words);
                        if ("".equals(sqlQueryStr)) {// 过滤算法过滤的结果是空字符串说明，sqlQueryStr中含有用户设置的非法关键词
                            throw new IllegalArgumentException("AttributeFilter contains the illegal characters or expressions the server specified");
                        }
                    }
                }
            }
        }
        // Input that passes every check is returned unchanged, not lowercased.
        return sqlQueryStr;
    }

    /**
     * @param sqlQueryStr 输入的SQL查询语句
     * @param words 配置的关键词
     * 含有关键词时返回空字符串，否则原样返回
     */
    public static String filterString(String sqlQueryStr, String[] words) {
        // Matching is case-insensitive because both query and words are lowered. The original
        // string is returned when nothing matches.
        String lowerQueryStr = sqlQueryStr.toLowerCase();
        if (null != words) {
            // 首尾加空格，便于匹配边界
            String paddedQuery = " " + lowerQueryStr + " ";
            for (int i = 0; i < words.length; i++) {
                // 去掉关键词中的空白
                String word = words[i].replaceAll("\\s", "").toLowerCase();

                if ("".equals(word)) {
                    continue;
                }
                // 保存需要过滤的词正则表达式
                StringBuffer sbRegExp = new StringBuffer("[[\\*+-/<>%!=]|\\s{1,}]");
                // 需要过滤的词
                char[] wordLtrs = word.toCharArray();
                // 去除特殊字符后的词
                String wordWithoutSpecials = word.replaceAll("[\\*+-/<>%!=]", "");
                // 如果敏感词中含有特殊字符，而且敏感词不少于3个字符，逐字符构造正则表达式
                if (wordWithoutSpecials.length() < word.length() && word.length() >= 3) {
                    for (int j = 0; j < wordLtrs.length; j++) {
                        char wordLetter = wordLtrs[j];
                        // []*+?等为正则表达式特殊字符，需要转义
                        if ("[]*+?^$|(){}\\".indexOf(wordLetter) != -1) {
                            wordLetter = '\\';
                            sbRegExp.append(wordLetter);
                            sbRegExp.append(wordLtrs[j]);
                        }
                        else if ('.' == wordLetter) {
                            sbRegExp.append("\\S{1,}"); // 敏感词中的"."为非空的匹配方式
                        }
                        else {
                            sbRegExp.append(wordLetter);
                        }
                        // 当前循环的敏感词的字符不在最后
                        if (j != wordLtrs.length - 1) {
                            // Allows whitespace between characters, so "1=1" also matches "1 =1".
                            sbRegExp.append("\\s{0,}");
                        }
                        // 添加截至符号
                        else {
                            sbRegExp.append("[[\\*+-/<>%!=]|\\s{1,}]");
                        }
                    }
                }
                //如果敏感词只有1或2个字符，而且含特殊字符，则"*"转义，否则按原字符匹配
                else if ((word.replaceAll("[\\*+-/<>%!=|\\W]", "").length() < word.length() ) 
                         && word.length() <= 2) {
                    // Short words with a sign or non-word character are matched literally
                    // anywhere, without separators; "--" matches any two adjacent hyphens.
                    if ("*".equals(word)){
                        sbRegExp = new StringBuffer("\\" + word);
                    } else {
                        sbRegExp = new StringBuffer(Pattern.quote(word));
                    }
                }
                // 如果敏感词有2个以上字符，且部分字符匹配的是特殊符号，则直接抄原来的字符串
                else if ( word.length() >= 2 &&  (word.replaceAll("[\\*+-/<>%!=]", "").length() < word.length()) &&
                          (word.replaceAll("\\W", "").length() < word.length())){
                    sbRegExp = new StringBuffer(word);
                }
                else {
                    // Plain words must stand alone: "drop" matches " drop table" but not
                    // "dropped".
                    sbRegExp.append(word);
                    sbRegExp.append("[[\\*+-/<>%!=]|\\s{1,}]");
                }

                // 替换后语句变短，则说明查询语句中含有需要过滤的关键词
                if (paddedQuery.length() > paddedQuery.replaceAll(sbRegExp.toString(), "").length()) {
                    sqlQueryStr = "";
                    break;
                }
            }
        }
        return sqlQueryStr;
    }
}
