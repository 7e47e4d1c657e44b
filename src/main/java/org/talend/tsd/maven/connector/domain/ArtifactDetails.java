/*
 * Immutable Maven coordinate of group, artifact and a whole-number version, which MavenJarClient
 * turns into a jar artifact.
 */
package org.talend.tsd.maven.connector.domain;

public class ArtifactDetails {

	private final String groupId;

	private final String artifactId;

	/**
	 * A null version reaches MavenJarClient as the text "null" through String.valueOf.
	 */
	private final Long version;

	public ArtifactDetails(String groupId, String artifactId, Long version) {
		this.groupId = groupId;
		this.artifactId = artifactId;
		this.version = version;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getArtifactId() {
		return artifactId;
	}

	public Long getVersion() {
		return version;
	}

	@Override
	public String toString() {
		return "ArtifactDetails{" +
				"groupId='" + groupId + '\'' +
				", artifactId='" + artifactId + '\'' +
				", version=" + version +
				'}';
	}
}
