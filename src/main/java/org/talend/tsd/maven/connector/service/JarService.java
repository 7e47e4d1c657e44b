/*
 * Converts between a folder tree and a jar. toJar walks the content folder recursively through
 * addToJar, which dispatches to addFolder or addFile. Each entry is named by its path relative to
 * the content folder, and directory names end with the slash separator. extract goes the other
 * way: it resolves each entry name under the target folder, refuses names that escape it, creates
 * parent folders and copies file bytes. I/O errors in either direction are rethrown as the
 * unchecked JarException.
 */
package org.talend.tsd.maven.connector.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.tsd.maven.connector.exception.JarException;

public class JarService {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    public static final String JAR_SEPARATOR = "/";

    /**
     * Entries are relative to content, which gets no entry of its own: content/a/b.txt yields a/
     * then a/b.txt. If content isn't a readable folder, listFiles gives null and an empty jar is
     * written.
     */
    public void toJar(Path jarFile, Path content) {
        ensureParentFolderExist(jarFile);
        // Closing the stream at the end of the try block finishes the zip structure; an
        // IOException during that close also becomes a JarException.
        try (JarOutputStream output = new JarOutputStream(new FileOutputStream(jarFile.toFile()))) {
            File[] files = content.toFile().listFiles();

            if (null != files) {
                for (File file : files) {
                    addToJar(output, file, "");
                }
            }

        } catch (IOException e) {
            throw new JarException("To jar error", e);
        }
    }

    private void ensureParentFolderExist(Path jarFile) {
        Path parentFolder = jarFile.getParent();
        if (!Files.exists(parentFolder)) {
            try {
                Files.createDirectories(parentFolder);
            } catch (IOException e) {
                throw new JarException("Can't create parent folder", e);
            }
        }
    }

    /**
     * filePath is the prefix built so far and is either empty or ends with the separator, so
     * appending the file name gives the full entry name.
     */
    private void addToJar(JarOutputStream output, File file, String filePath) {
        if (file.isDirectory()) {
            addFolder(filePath, file, output);
        } else {
            addFile(filePath, file, output);
        }
    }

    private void addFile(String filePath, File file, JarOutputStream output) {
        log.debug("Add file {}{}", filePath, file.getName());
        JarEntry entry = toJarEntry(filePath, file);
        try {
            output.putNextEntry(entry);
            writeFile(file, output);
        } catch (IOException e) {
            throw new JarException("Write jar error", e);
        }
    }

    /**
     * Copies the file's modification time onto the entry so it is kept in the jar.
     */
    private JarEntry toJarEntry(String filePath, File file) {
        JarEntry entry = new JarEntry(filePath + file.getName());
        entry.setTime(file.lastModified());
        return entry;
    }

    /**
     * Copies the file in 1 KB chunks into the entry opened by the caller, then closes that entry
     * once the whole file is written.
     */
    private void writeFile(File file, JarOutputStream output) throws IOException {
        try (FileInputStream input = new FileInputStream(file)) {
            int count;
            byte[] buffer = new byte[1024];
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            output.closeEntry();
        }
    }

    private void addFolder(String filePath, File file, JarOutputStream output) {
        log.debug("Add folder {}{}", filePath, file.getName());
        File[] children = file.listFiles();

        // The trailing separator marks a directory entry. It is written and closed before any
        // child, so a folder always precedes its contents in the jar.
        JarEntry entry = new JarEntry(filePath + file.getName() + JAR_SEPARATOR);
        entry.setTime(file.lastModified());
        try {
            output.putNextEntry(entry);
            output.closeEntry();
        } catch (IOException e) {
            throw new JarException("Write jar error", e);
        }

        if (null != children) {
            for (File child : children) {
                // Children get the folder's path as their prefix; for example, folder c inside a
                // gives the prefix a/c/.
                addToJar(output, child, filePath + file.getName() + JAR_SEPARATOR);
            }
        }
    }

    public void extract(JarFile jar, Path targetFolder) {
        Enumeration<JarEntry> enumEntries = jar.entries();
        // Both sides are normalized so the check compares resolved paths: with target /t, entry
        // ../x resolves to /x and is rejected.
        Path normalizedTarget = targetFolder.normalize();
        while (enumEntries.hasMoreElements()) {
            JarEntry file = enumEntries.nextElement();
            Path path = targetFolder.resolve(file.getName());
            // Reject entries that would be written outside of the target folder
            if (!path.normalize().startsWith(normalizedTarget)) {
                throw new JarException("Jar entry outside of target folder: " + file.getName(), null);
            }
            try {
                // Only the entry's parent folders are created here. A directory entry doesn't
                // create its own folder, while file entries create the folders they need.
                ensureContentFolder(path);
                if (!file.isDirectory()) {
                    copy(jar, file, path);
                }
            } catch (IOException e) {
                throw new JarException("Jar extraction exception", e);
            }
        }
    }

    private void ensureContentFolder(Path path) throws IOException {
        Path parent = path.getParent();
        if (!Files.exists(parent)) {
            Files.createDirectories(parent);
        }
    }

    private void copy(JarFile jar, JarEntry file, Path path) throws IOException {
        try (InputStream input = jar.getInputStream(file)) {
            // Files.copy without options throws FileAlreadyExistsException if the file is already
            // present, and extract rethrows that as JarException, so each entry expects no
            // existing file at its path.
            Files.copy(input, path);
        }
    }

}
