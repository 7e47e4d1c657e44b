/*
 * Holds the connector's settings: a base temporary folder, by default /tmp/tsd, from which a repo
 * subfolder path is derived, and a flag that makes ArtifactService stage downloads in one fixed m2
 * folder.
 */
package org.talend.tsd.maven.connector.config;

import jakarta.annotation.Nonnull;

import java.io.File;

public class ConnectorProperties {

	private String temporaryFolder = "/tmp/tsd";

	public boolean useFolderAsM2 = false;

	public ConnectorProperties() { }

	public ConnectorProperties(@Nonnull String temporaryFolder) {
		this.temporaryFolder = temporaryFolder;
	}
	
	public String getTemporaryRepoFolder() {
		// For the default folder this yields /tmp/tsd/repo on systems that use a slash separator.
		return this.temporaryFolder + File.separator + "repo";
	}

	public String getTemporaryFolder() {
		return temporaryFolder;
	}
	
	public void setTemporaryFolder(String temporaryFolder) {
	    this.temporaryFolder = temporaryFolder;
	}

	@Override
	public String toString() {
		return "ConnectorProperties{" +
				"temporaryFolder='" + temporaryFolder + '\'' +
				'}';
	}
}
