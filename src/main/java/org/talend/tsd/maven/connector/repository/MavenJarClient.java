/*
 * Fetches and publishes jar artifacts against one Maven repository through the Maven resolver.
 * Each call opens its own session whose local repository is a folder the caller passes in, so
 * downloaded or staged files land there rather than in a user's default local repository. The
 * session is closed when the call returns. ArtifactDetails is mapped to a jar coordinate by
 * toArtifact, and resolver or I/O failures are logged and rethrown as JarException.
 */
package org.talend.tsd.maven.connector.repository;

import jakarta.annotation.Nonnull;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarFile;

import org.eclipse.aether.RepositorySystem;
import org.eclipse.aether.RepositorySystemSession.CloseableSession;
import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.artifact.DefaultArtifact;
import org.eclipse.aether.deployment.DeployRequest;
import org.eclipse.aether.deployment.DeploymentException;
import org.eclipse.aether.repository.RemoteRepository;
import org.eclipse.aether.resolution.ArtifactRequest;
import org.eclipse.aether.resolution.ArtifactResolutionException;
import org.eclipse.aether.supplier.RepositorySystemSupplier;
import org.eclipse.aether.supplier.SessionBuilderSupplier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.tsd.maven.connector.domain.ArtifactDetails;
import org.talend.tsd.maven.connector.exception.JarException;

public class MavenJarClient implements JarClient {

	private final Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * Built once per client and shared by every session it opens.
	 */
	private final RepositorySystem repositorySystem = new RepositorySystemSupplier().get();

	private final RemoteRepository repository;

	public MavenJarClient(@Nonnull String repositoryUrl) {
		// Repository id "tsd" with the default layout; the URL can be a file: URI, as the tests
		// use.
		this.repository = new RemoteRepository.Builder("tsd", "default", repositoryUrl).build();
	}

	@Override
	public JarFile findOne(@Nonnull ArtifactDetails artifactDetails, @Nonnull Path targetFolder) {
		try (CloseableSession session = newSession(targetFolder)) {
			ArtifactRequest request = new ArtifactRequest(toArtifact(artifactDetails), List.of(repository), null);
			// The resolver downloads into the session's local repository under targetFolder; the
			// returned JarFile is open and the caller has to close it.
			return new JarFile(repositorySystem.resolveArtifact(session, request).getArtifact().getPath().toFile());
		} catch (ArtifactResolutionException | IOException e) {
			log.error("Resolution of jar has failed", e);
			throw new JarException("Resolution of jar has failed", e);
		}
	}

	@Override
	public void publish(@Nonnull ArtifactDetails artifactDetails, @Nonnull Path jarFile, @Nonnull Path temporaryFolder) {
		try (CloseableSession session = newSession(temporaryFolder)) {
			DeployRequest request = new DeployRequest();
			request.setRepository(repository);
			// Resolver artifacts are immutable, so setPath returns a new artifact, and that result
			// is the one added.
			request.addArtifact(toArtifact(artifactDetails).setPath(jarFile));
			repositorySystem.deploy(session, request);
		} catch (DeploymentException e) {
			log.error("Publication of jar has failed", e);
			throw new JarException("Publication of jar has failed", e);
		}
	}

	private CloseableSession newSession(Path localRepository) {
		// The given folder becomes the local repository base for this session only.
		return new SessionBuilderSupplier(repositorySystem).get().withLocalRepositoryBaseDirectories(localRepository).build();
	}

	private Artifact toArtifact(ArtifactDetails artifactDetails) {
		// Packaging is fixed to jar with no classifier; String.valueOf turns version 1 into "1".
		return new DefaultArtifact(artifactDetails.getGroupId(), artifactDetails.getArtifactId(), "jar",
				String.valueOf(artifactDetails.getVersion()));
	}
}
