/*
 * Runs the round trip by hand. It builds the semantic artifact service over a MavenJarClient and
 * publishes a folder. It then fetches the folder back through the IndexProvider view and prints
 * each extracted file and the jar size gauge.
 */
package org.talend.tsd.maven.connector;

import io.micrometer.core.instrument.simple.SimpleMeterRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.talend.tsd.maven.connector.config.ConnectorProperties;
import org.talend.tsd.maven.connector.domain.SemanticArtifactDetails;
import org.talend.tsd.maven.connector.repository.MavenJarClient;
import org.talend.tsd.maven.connector.service.IndexProvider;
import org.talend.tsd.maven.connector.service.JarService;
import org.talend.tsd.maven.connector.service.SemanticArtifactService;
import org.talend.tsd.utils.RandomFolderNameProvider;

/**
 * Publishes a content folder as a tenant's semantics artifact, then fetches it back into a target folder.
 * Arguments: repository URL, content folder, tenant id, version, target folder.
 */
public class Example {

	public static void main(String[] args) throws IOException {
		SimpleMeterRegistry meterRegistry = new SimpleMeterRegistry();
		SemanticArtifactService service = new SemanticArtifactService(new JarService(), new ConnectorProperties(),
				new MavenJarClient(args[0]), new RandomFolderNameProvider(), meterRegistry);
		// args[2] is the tenant id; args[3] has to parse as a long, or Long.valueOf throws
		// NumberFormatException.
		SemanticArtifactDetails details = new SemanticArtifactDetails(args[2], Long.valueOf(args[3]));

		service.packageAndPush(details, Paths.get(args[1]));
		// The IndexProvider type calls the Path overload, which leaves the extracted files in
		// targetFolder for the listing below.
		IndexProvider indexProvider = service;
		Path targetFolder = Paths.get(args[4]);
		indexProvider.getAndExtract(details, targetFolder);

		try (Stream<Path> files = Files.walk(targetFolder)) {
			files.filter(Files::isRegularFile).forEach(System.out::println);
		}
		// The gauge is read from the registry given to the service; Micrometer's get throws when
		// no meter has that name.
		System.out.println("tsd_jar_size = " + meterRegistry.get("tsd_jar_size").gauge().value());
	}
}
