/*
 * Remote side of artifact transfer: findOne fetches an artifact's jar into a given folder, and
 * publish uploads a local jar. Both calls are timed under their own Micrometer metric names.
 */
package org.talend.tsd.maven.connector.repository;

import io.micrometer.core.annotation.Timed;

import jakarta.annotation.Nonnull;

import java.nio.file.Path;
import java.util.jar.JarFile;

import org.talend.tsd.maven.connector.domain.ArtifactDetails;

public interface JarClient {

	@Timed(value = "tsd_download")
	JarFile findOne(@Nonnull ArtifactDetails artifactDetails, @Nonnull Path targetFolder);

	@Timed(value = "tsd_publish")
	void publish(@Nonnull ArtifactDetails artifactDetails, @Nonnull Path jarFile, @Nonnull Path temporaryFolder);

}
