/*
 * Tests JarService on real files under a JUnit temporary directory. One test packs a nested folder
 * tree into a jar and checks that extracting it gives back the same bytes. The other checks that
 * an entry whose name climbs out of the target folder is rejected and writes nothing.
 */
package org.talend.tsd.maven.connector.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.tsd.maven.connector.exception.JarException;

class JarServiceTest {

	private final JarService jarService = new JarService();

	@TempDir
	Path temp;

	@Test
	void toJarThenExtractGivesBackTheSameFiles() throws Exception {
		Path content = Files.createDirectories(temp.resolve("content/nested"));
		Files.writeString(temp.resolve("content/top.txt"), "top");
		Files.writeString(content.resolve("inner.txt"), "inner");
		// The test never creates out, so it relies on toJar creating the jar's parent folder.
		Path jarFile = temp.resolve("out/content.jar");

		jarService.toJar(jarFile, temp.resolve("content"));
		// extract is given a JarFile that is already open; the test owns it and closes it here.
		try (JarFile jar = new JarFile(jarFile.toFile())) {
			jarService.extract(jar, temp.resolve("extracted"));
		}

		assertArrayEquals("top".getBytes(), Files.readAllBytes(temp.resolve("extracted/top.txt")));
		assertArrayEquals("inner".getBytes(), Files.readAllBytes(temp.resolve("extracted/nested/inner.txt")));
	}

	@Test
	void extractRefusesAnEntryOutsideTheTargetFolder() throws Exception {
		Path jarFile = temp.resolve("evil.jar");
		try (JarOutputStream output = new JarOutputStream(new FileOutputStream(jarFile.toFile()))) {
			// From temp/target this name resolves to temp/evil.txt, one level above the target
			// folder.
			output.putNextEntry(new JarEntry("../evil.txt"));
			output.write("evil".getBytes());
			output.closeEntry();
		}

		try (JarFile jar = new JarFile(jarFile.toFile())) {
			assertThrows(JarException.class, () -> jarService.extract(jar, temp.resolve("target")));
		}
		// Checks that the rejection comes before anything is written outside the target folder,
		// not only that an exception is thrown.
		assertFalse(Files.exists(temp.resolve("evil.txt")));
	}
}
