/*
 * Fixes the middle constructor argument to "semantics" and exposes the group id as the tenant id.
 */
package org.talend.tsd.maven.connector.domain;

public class SemanticArtifactDetails extends ArtifactDetails {

	public SemanticArtifactDetails(String tenantId, Long version) {
		super(tenantId, "semantics", version);
	}

	public String getTenantId() {
		return getGroupId();
	}
}
