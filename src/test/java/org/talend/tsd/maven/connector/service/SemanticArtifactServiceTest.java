/*
 * Integration tests of SemanticArtifactService against a Maven repository stored as plain files
 * inside the JUnit temporary directory. Before each test, a two-file content tree is published as
 * tenant 42, version 1. Each test then fetches it back in its own way and checks the extracted
 * files. Some also check the jar size gauge, that nothing is left in the temporary repository
 * folder, the name of the downloaded jar, or that an unpublished version fails.
 */
package org.talend.tsd.maven.connector.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.micrometer.core.instrument.simple.SimpleMeterRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarFile;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.tsd.maven.connector.config.ConnectorProperties;
import org.talend.tsd.maven.connector.domain.SemanticArtifactDetails;
import org.talend.tsd.maven.connector.exception.JarException;
import org.talend.tsd.maven.connector.repository.MavenJarClient;
import org.talend.tsd.utils.RandomFolderNameProvider;
import org.talend.tsd.utils.TemporaryFolder;

class SemanticArtifactServiceTest {

	/**
	 * Tenant "42" at version 1 is stored at 42/semantics/1/semantics-1.jar in the repository, as
	 * the size check reads it.
	 */
	private final SemanticArtifactDetails details = new SemanticArtifactDetails("42", 1L);

	private final SimpleMeterRegistry meterRegistry = new SimpleMeterRegistry();

	@TempDir
	Path temp;

	private ConnectorProperties properties;

	private SemanticArtifactService service;

	@BeforeEach
	void publish() throws IOException {
		Path content = Files.createDirectories(temp.resolve("content/nested"));
		Files.writeString(temp.resolve("content/top.txt"), "top");
		Files.writeString(content.resolve("inner.txt"), "inner");
		properties = new ConnectorProperties(temp.resolve("tsd").toString());
		service = new SemanticArtifactService(new JarService(), properties,
				new MavenJarClient(temp.resolve("repository").toUri().toString()), new RandomFolderNameProvider(), meterRegistry);
		service.packageAndPush(details, temp.resolve("content"));
	}

	@Test
	void packageAndPushThenGetAndExtract() throws IOException {
		service.getAndExtract(details, new TemporaryFolder(temp.resolve("target")));

		assertPublishedContent(temp.resolve("target"));
		assertNothingLeftInTemporaryRepoFolder();
		// Maven layout: group folder 42, artifact semantics, version 1, file semantics-1.jar.
		long jarSize = Files.size(temp.resolve("repository/42/semantics/1/semantics-1.jar"));
		assertTrue(jarSize > 0);
		// The gauge value is a double; jarSize is widened, so both are compared as doubles.
		assertEquals(jarSize, meterRegistry.get("tsd_jar_size").gauge().value());
	}

	@Test
	void getAndExtractThroughM2Folder() throws IOException {
		// Set on the same properties object the service was built with, after setup has already
		// published.
		properties.useFolderAsM2 = true;
		service.getAndExtract(details, new TemporaryFolder(temp.resolve("target")));

		assertPublishedContent(temp.resolve("target"));
		assertNothingLeftInTemporaryRepoFolder();
	}

	@Test
	void indexProviderLeavesFilesInTargetFolder() throws IOException {
		IndexProvider indexProvider = service;
		// No TemporaryFolder is made here, because the IndexProvider view takes a plain Path.
		indexProvider.getAndExtract(details, temp.resolve("target"));

		assertPublishedContent(temp.resolve("target"));
	}

	@Test
	void downloadJarIsNamedAfterTenantAndVersion() throws IOException {
		Path jarPath = service.downloadJar(details, new TemporaryFolder(temp.resolve("target")));

		// The jar is named tenant-version, here 42-1.jar, directly in the given folder rather than
		// in Maven layout.
		assertEquals(temp.resolve("target/42-1.jar"), jarPath);
		try (JarFile jar = new JarFile(jarPath.toFile())) {
			new JarService().extract(jar, temp.resolve("extracted"));
		}
		assertPublishedContent(temp.resolve("extracted"));
	}

	@Test
	void getAndExtractOfAnUnpublishedVersionFails() {
		// Created outside the lambda, so only getAndExtract can raise the expected exception.
		TemporaryFolder target = new TemporaryFolder(temp.resolve("target"));

		// Version 2 was never published, so resolution fails, and MavenJarClient rethrows that as
		// JarException.
		assertThrows(JarException.class, () -> service.getAndExtract(new SemanticArtifactDetails("42", 2L), target));
	}

	private void assertPublishedContent(Path folder) throws IOException {
		assertEquals("top", Files.readString(folder.resolve("top.txt")));
		assertEquals("inner", Files.readString(folder.resolve("nested/inner.txt")));
	}

	private void assertNothingLeftInTemporaryRepoFolder() throws IOException {
		// The stream from Files.list holds the directory open until closed; zero entries means the
		// fetch left no working folder behind.
		try (var left = Files.list(Paths.get(properties.getTemporaryRepoFolder()))) {
			assertEquals(0, left.count());
		}
	}
}
