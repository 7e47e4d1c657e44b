/*
 * Moves artifact jars between local folders and the JarClient. packageAndPush builds
 * groupId-version.jar from a content folder through JarService, inside a fresh folder under the
 * repo folder. publishJar then uploads it and records the jar's byte size in a gauge.
 * getAndExtract fetches a jar with findOne and unpacks it into the caller's folder, staging the
 * download in a random folder or, when useFolderAsM2 is set, in one fixed m2 folder. downloadJar
 * keeps the jar instead, moving it into the target folder under the groupId-version.jar name.
 * Read-side I/O failures surface as JarException.
 */
package org.talend.tsd.maven.connector.service;

import io.micrometer.core.annotation.Timed;
import io.micrometer.core.instrument.MeterRegistry;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicLong;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.tsd.maven.connector.config.ConnectorProperties;
import org.talend.tsd.maven.connector.domain.ArtifactDetails;
import org.talend.tsd.maven.connector.exception.JarException;
import org.talend.tsd.maven.connector.repository.JarClient;
import org.talend.tsd.utils.RandomFolderNameProvider;
import org.talend.tsd.utils.TemporaryFolder;

public abstract class ArtifactService {

	private final Logger log = LoggerFactory.getLogger(this.getClass());

	private final JarService jarService;

	private final ConnectorProperties properties;

	private final JarClient jarClient;

	private final RandomFolderNameProvider randomFolderNameProvider;

	/**
	 * Holds the last published jar size. Without a registry it is a detached counter, so
	 * publishJar works the same either way.
	 */
	private final AtomicLong jarSizeMetric;

	public ArtifactService(JarService jarService, ConnectorProperties properties, JarClient jarClient,
            RandomFolderNameProvider randomFolderNameProvider, MeterRegistry meterRegistry) {
        this.jarService = jarService;
        this.properties = properties;
        this.jarClient = jarClient;
        this.randomFolderNameProvider = randomFolderNameProvider;
        // Micrometer's gauge returns the AtomicLong it registers, so later set calls are what the
        // tsd_jar_size gauge reports.
        this.jarSizeMetric = meterRegistry != null ? meterRegistry.gauge("tsd_jar_size", new AtomicLong(0L)) : new AtomicLong(0L);
    }

	public void packageAndPush(ArtifactDetails artifactDetails, Path contentFolder) {
		log.debug("Package and publish {} - {}", artifactDetails, contentFolder);
		// The jar is built inside a folder from the provider, and that folder is closed only after
		// publishing has finished.
		try (TemporaryFolder temporaryFolder = randomFolderNameProvider.newOne(properties.getTemporaryRepoFolder())) {

			// For example, group id acme and version 7 give acme-7.jar.
			Path jarFile = temporaryFolder.resolve(artifactDetails.getGroupId() + "-" + artifactDetails.getVersion() + ".jar");
			jarService.toJar(jarFile, contentFolder);
			publishJar(artifactDetails, jarFile, temporaryFolder);
		}
	}

	public void publishJar(ArtifactDetails artifactDetails, Path jarFile, TemporaryFolder temporaryFolder) {

		jarClient.publish(artifactDetails, jarFile, temporaryFolder.asPath());

		// The size is read after the upload. If the file can't be opened, the error is only
		// logged, the upload stands, and the gauge keeps its previous value.
		try (FileChannel jar = FileChannel.open(jarFile)) {
			jarSizeMetric.set(jar.size());
		} catch (IOException e) {
			log.error("File not found, no metrics to push.", e);
		}
	}


	public void uploadJar(ArtifactDetails artifactDetails, Path jarFile, TemporaryFolder temporaryFolder) {
		publishJar(artifactDetails, jarFile, temporaryFolder);
	}
	

	@Timed(value = "tsd_get_and_extract")
	public void getAndExtract(ArtifactDetails artifactDetails, TemporaryFolder targetFolder) {
		log.debug("Download artifact " + artifactDetails);
		// The flag picks the staging folder for the download: the fixed m2 folder when set,
		// otherwise a new random one per call.
		if(properties.useFolderAsM2) {
			useM2(artifactDetails, targetFolder);
		} else {
			useTemporaryFolder(artifactDetails, targetFolder);
		}
	}

	private void useTemporaryFolder(ArtifactDetails artifactDetails, TemporaryFolder targetFolder) {
		// Resources close in reverse order, so the JarFile is closed before its staging folder.
		try (TemporaryFolder temporaryFolder = randomFolderNameProvider.newOne(properties.getTemporaryRepoFolder());
				JarFile jar = jarClient.findOne(artifactDetails, temporaryFolder.asPath())) {
			jarService.extract(jar, targetFolder.asPath());
		} catch (IOException e) {
			log.error("Jar access error", e);
			throw new JarException("Jar access error", e);
		}
	}
	
	public Path downloadJar(ArtifactDetails artifactDetails, TemporaryFolder targetFolder) {
	    // Returns the file name of the jar that findOne fetched into targetFolder. That JarFile is
	    // already closed here, so the move below works on a released file.
	    String name = download(artifactDetails, targetFolder);
	    Path jarPath = targetFolder.resolve(artifactDetails.getGroupId() + "-" + artifactDetails.getVersion() + ".jar");
	    Path sourceFile = Paths.get(name);
        try {
            // Without options, Files.move fails with an IOException if jarPath already exists as a
            // different file; that failure is rethrown as JarException.
            Files.move(sourceFile, jarPath);
            log.debug("Successfully copied jar file in path" + jarPath);
            return jarPath;
        } catch (IOException e) {
            log.error("Copy of jar has failed", e);
            throw new JarException("Copy of jar has failed", e);
        }
    }
	
	private String download(ArtifactDetails artifactDetails, TemporaryFolder targetFolder) {
        try (JarFile jar = jarClient.findOne(artifactDetails, targetFolder.asPath())) {
            return jar.getName();
        } catch (IOException e) {
            log.error("Downloading of jar has failed", e);
            throw new JarException("Downloading of jar has failed", e);
        }
    }

	private void useM2(ArtifactDetails artifactDetails, TemporaryFolder targetFolder) {
		// The same folder is used on every call, for example /tmp/tsd/repo/m2, so successive
		// downloads land in one place instead of random folders.
		Path m2Path = Paths.get(properties.getTemporaryRepoFolder()).resolve("m2");

		try (TemporaryFolder temporaryFolder = new TemporaryFolder(m2Path);
				JarFile jar = jarClient.findOne(artifactDetails, temporaryFolder.asPath())) {
			jarService.extract(jar, targetFolder.asPath());
		} catch (IOException e) {
			log.error("Jar access error", e);
			throw new JarException("Jar access error", e);
		}
	}

}
