package org.talend.tsd.maven.connector.service;

import java.nio.file.Path;

import org.talend.tsd.maven.connector.domain.ArtifactDetails;

public interface IndexProvider {
	
	/**
	 * Fetches the artifact and unpacks its content into targetFolder.
	 */
	void getAndExtract(ArtifactDetails artifactDetails, Path targetFolder);

}
