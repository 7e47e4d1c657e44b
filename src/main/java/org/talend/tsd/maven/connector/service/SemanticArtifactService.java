/*
 * Semantic-artifact variant of ArtifactService that also serves as an IndexProvider. Every
 * constructor argument goes straight to the parent. The single override adapts the Path-taking
 * getAndExtract to the inherited overload that takes a TemporaryFolder.
 */
package org.talend.tsd.maven.connector.service;

import io.micrometer.core.instrument.MeterRegistry;

import java.nio.file.Path;

import org.talend.tsd.maven.connector.config.ConnectorProperties;
import org.talend.tsd.maven.connector.domain.ArtifactDetails;
import org.talend.tsd.maven.connector.repository.JarClient;
import org.talend.tsd.utils.RandomFolderNameProvider;
import org.talend.tsd.utils.TemporaryFolder;

public class SemanticArtifactService extends ArtifactService implements IndexProvider {

	public SemanticArtifactService(JarService jarService, ConnectorProperties properties, JarClient jarClient,
			RandomFolderNameProvider randomFolderNameProvider, MeterRegistry meterRegistry) {
		super(jarService, properties, jarClient, randomFolderNameProvider, meterRegistry);
	}

	/**
	 * Wrapping the path creates targetFolder, and any missing parents, before the inherited
	 * overload runs.
	 */
	@Override
	public void getAndExtract(ArtifactDetails artifactDetails, Path targetFolder) {
		// Not closed: the caller's folder keeps what was extracted
		getAndExtract(artifactDetails, new TemporaryFolder(targetFolder));
	}
}
