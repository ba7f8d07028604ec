/*
 * Deletes the contents of a directory tree, and optionally the starting directory, keeping or
 * removing each file according to a composed FileFilter. buildFilter always lets directories
 * through so the walk reaches every level, while a file must pass every chosen test: age, path
 * substrings, name suffixes and excluded suffixes. deleteRecursively deletes children before their
 * parent, because a directory can only be deleted once empty, so directories that still hold kept
 * files remain. The String overloads turn backslashes into slashes, and only the overload taking
 * pathContains counts deleted files.
 */
package com.torrerio.services.util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;

public class DeleteDirectoryUtils {

    /**
     * 删除指定文件夹及其下的全部文件
     */
    public static void deleteDirectory(String directoryName) {
        // No age limit and no exclusions: every file and directory under the path is deleted, the
        // root included.
        deleteDirectory(directoryName, true, new ArrayList<String>());
    }

    public static void deleteDirectory(String directoryName, boolean includeRoot) {
        deleteDirectory(directoryName, includeRoot, new ArrayList<String>());
    }

    /**
     * 删除目录及文件
     */
    public static void deleteDirectory(String directoryName, List<String> exclusions) {
        // exclusions are file-name suffixes to keep; for example, [".lock"] keeps "a.lock" and
        // therefore every directory above it.
        deleteDirectory(directoryName, 0, true, exclusions);
    }

    public static void deleteDirectory(String directoryName, boolean includeRoot, List<String> exclusions) {
        deleteDirectory(directoryName, 0, includeRoot, exclusions);
    }

    /**
     * 删除指定时间范围外的文件及目录
     * 
     * @param directoryName
     * @param days
     */
    public static void deleteDirectory(String directoryName, int days) {
        deleteDirectory(directoryName, days, true, new ArrayList<String>());
    }

    public static void deleteDirectory(String directoryName, int days, boolean includeRoot) {
        deleteDirectory(directoryName, days, includeRoot, new ArrayList<String>());
    }

    /**
     * Always asks to delete the root as well; a null or empty name or a missing path does nothing.
     */
    public static void deleteDirectory(String directoryName, int days, List<String> exclusions) {
        if (StringUtils.isNotEmpty(directoryName)) {
            File f = new File(directoryName.replaceAll("\\\\", "/"));
            if (f.exists()) {
                deleteRecursively(f, buildFilter(days, null, null, exclusions), true, null);
            }
        }
    }

    public static void deleteDirectory(String directoryName, int days, boolean includeRoot, List<String> exclusions) {
        if (StringUtils.isNotEmpty(directoryName)) {
            File f = new File(directoryName.replaceAll("\\\\", "/"));
            if (f.exists()) {
                deleteRecursively(f, buildFilter(days, null, null, exclusions), includeRoot, null);
            }
        }
    }

    /**
     * 删除指定时间范围外的文件及目录
     * 
     * @param directoryName
     * @param days 大于0时时间在days天以外的文件或路径被清理，小于等于0时，所有满足以上条件的文件或目录被清理。
     * @param pathContains 路径中包含其中任意一个字符串的文件才有可能被清理。
     * @param fileNameSuffix 文件名后缀。只有文件满足此条件的文件才有可能被删除。
     * @return 清理文件的个数
     */
    public static int deleteDirectory(String directoryName, int days, boolean includeRoot, List<String> pathContains,
            List<String> fileNameSuffix) {
        // A mutable counter passed through the recursion; only deleted files add to it, not
        // directories.
        AtomicInteger deleted = new AtomicInteger(0);
        if (StringUtils.isNotEmpty(directoryName)) {
            File f = new File(directoryName.replaceAll("\\\\", "/"));
            // Unlike the other String overloads, a missing path or a plain file throws here, while
            // a null or empty name still returns 0.
            if (f.exists() && f.isDirectory()) {
                deleteRecursively(f, buildFilter(days, pathContains, fileNameSuffix, null), includeRoot, deleted);
            } else {
                throw new IllegalArgumentException("directory not exist or not directory: " + directoryName);
            }
        }
        return deleted.get();
    }

    public static boolean deleteDirectory(File directory, FileFilter exclusions, boolean includeRoot) {
        // Here exclusions marks entries to keep; a directory is still listed and walked even when
        // exclusions matches it. Returns false if any deletion failed.
        return deleteRecursively(directory,
                new AnyOfFilterCollections(DirectoryFilter.INSTANCE, new NotFilter(exclusions)), includeRoot, null);
    }

    private static boolean deleteRecursively(File directory, FileFilter exclusions, boolean includeRoot,
            AtomicInteger deleted) {
        boolean result = true;
        if (directory != null && directory.exists()) {
            // listFiles returns null when the path is not a directory or cannot be read; then only
            // the directory itself is tried.
            File[] children = directory.listFiles(exclusions);
            if (children != null) {
                for (File each : children) {
                    if (each.isDirectory()) {
                        // Nested directories are always removed once emptied, since includeRoot
                        // applies only to the top call; the non-short-circuit &= keeps the walk
                        // going after a failure.
                        result &= deleteRecursively(each, exclusions, true, deleted);
                    } else if (each.isFile()) {
                        if (!each.delete()) {
                            result = false;
                        } else if (deleted != null) {
                            deleted.incrementAndGet();
                        }
                    } else {
                        // An entry that is neither a file nor a directory counts as a failure and
                        // is left in place.
                        result = false;
                    }
                }
            }
            if (includeRoot) {
                // Deleted after its children, since File.delete fails on a directory that still
                // holds entries.
                result &= directory.delete();
            }
        }
        return result;
    }

    private static FileFilter buildFilter(int days, List<String> pathContains, List<String> fileNameSuffix,
            List<String> exclusions) {
        List<FileFilter> innerFilters = new LinkedList<FileFilter>();
        // days counts back from now in calendar days: days 7 accepts files last modified before
        // the same clock time seven days ago. Zero or less adds no age test.
        if (days > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -days);
            innerFilters.add(new LastModifiedBeforeFilter(calendar.getTime()));
        }
        if (pathContains != null && !pathContains.isEmpty()) {
            innerFilters.add(new PathContainersFilter(pathContains));
        }
        if (fileNameSuffix != null && !fileNameSuffix.isEmpty()) {
            innerFilters.add(new FileNameSuffixesFilter(fileNameSuffix));
        }
        if (exclusions != null && !exclusions.isEmpty()) {
            // The NotFilter turns this suffix list into files to keep.
            innerFilters.add(new NotFilter(new FileNameSuffixesFilter(exclusions)));
        }
        // With no inner tests, AllOfFilterCollections accepts everything, so days 0 with no lists
        // deletes every file.
        return new AnyOfFilterCollections(DirectoryFilter.INSTANCE, new AllOfFilterCollections(
                innerFilters.toArray(new FileFilter[innerFilters.size()])));
    }

    public static class DirectoryFilter implements FileFilter {

        /**
         * Single shared instance; the private constructor prevents others.
         */
        public static final DirectoryFilter INSTANCE = new DirectoryFilter();

        private DirectoryFilter() {
            /*不需要实例化*/
        }

        @Override
        public boolean accept(File pathname) {
            return pathname.isDirectory();
        }

    }

    public static class AllOfFilterCollections implements FileFilter {

        private FileFilter[] filterCollection;

        public AllOfFilterCollections(FileFilter... filters) {
            this.filterCollection = Arrays.copyOf(filters, filters.length);
        }

        @Override
        public boolean accept(File pathname) {
            // Accepts only if every filter does, stopping at the first refusal; an empty array
            // accepts every file.
            boolean accept = true;
            for (FileFilter f : filterCollection) {
                if (!f.accept(pathname)) {
                    accept = false;
                    break;
                }
            }
            return accept;
        }

    }

    public static class AnyOfFilterCollections implements FileFilter {

        private FileFilter[] filterCollection;

        public AnyOfFilterCollections(FileFilter... filters) {
            // Copies the varargs array so later changes by the caller do not affect the filter.
            this.filterCollection = Arrays.copyOf(filters, filters.length);
        }

        @Override
        public boolean accept(File pathname) {
            // Accepts as soon as one filter does; an empty array accepts nothing.
            boolean accept = false;
            for (FileFilter f : filterCollection) {
                if (f.accept(pathname)) {
                    accept = true;
                    break;
                }
            }
            return accept;
        }

    }

    public static class NotFilter implements FileFilter {

        private FileFilter filter;

        public NotFilter(FileFilter filter) {
            this.filter = filter;
        }

        @Override
        public boolean accept(File pathname) {
            return !filter.accept(pathname);
        }

    }

    public static class PathContainersFilter implements FileFilter {
        private List<String> containStrings;

        public PathContainersFilter(List<String> containStrings) {
            this.containStrings = new ArrayList<String>(containStrings);
        }

        @Override
        public boolean accept(File pathname) {
            // Case-insensitive substring test on the whole path; for example, ["cache"] accepts
            // "/data/Cache/a.png".
            String path = pathname.getPath();
            boolean accept = false;
            for (String s : containStrings) {
                if (StringUtils.containsIgnoreCase(path, s)) {
                    accept = true;
                    break;
                }
            }
            return accept;
        }

    }

    public static class FileNameSuffixesFilter implements FileFilter {
        private List<String> fileNameSuffixes;

        public FileNameSuffixesFilter(List<String> fileNameSuffixes) {
            this.fileNameSuffixes = new ArrayList<String>(fileNameSuffixes);
            // Blank entries are removed through the iterator; a list with only blank entries
            // throws IllegalArgumentException, which also affects the exclusion overloads that
            // build this filter.
            IterableUtil.iterate(this.fileNameSuffixes, new IterableUtil.ModifVisitor<String>() {

                @Override
                public boolean visit(Iterator<String> iter, String value) {
                    if (StringUtils.isBlank(value)) {
                        iter.remove();
                    }
                    return false;
                }

            });
            if (this.fileNameSuffixes.isEmpty()) {
                throw new IllegalArgumentException();
            }
        }

        @Override
        public boolean accept(File pathname) {
            String fileName = pathname.getName();
            boolean accept = false;
            for (String each : fileNameSuffixes) {
                // Matches only the end of the name, ignoring case and without requiring a dot, so
                // "log" accepts both "app.LOG" and "catalog".
                if (StringUtils.endsWithIgnoreCase(fileName, each)) {
                    accept = true;
                    break;
                }
            }
            return accept;
        }
    }

    /**
     * 接受最后修改时间早于指定时间的文件。
     */
    public static class LastModifiedBeforeFilter implements FileFilter {
        private Date before;

        public LastModifiedBeforeFilter(Date before) {
            this.before = before;
        }

        @Override
        public boolean accept(File pathname) {
            // The test is strictly before the cutoff; File.lastModified returns 0 for a file that
            // is gone or unreadable, and that counts as older than any cutoff.
            return new Date(pathname.lastModified()).before(before);
        }

    }
}
