/*
 * Wraps a directory that is created when the object is built and deleted, with everything in it,
 * on close, so try-with-resources bounds its lifetime.
 */
package org.talend.tsd.utils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

public class TemporaryFolder implements AutoCloseable {

	private final Path folder;

	public TemporaryFolder(Path folder) {
		this.folder = folder;
		try {
			// Also creates missing parents and does not fail when the directory already exists.
			Files.createDirectories(folder);
		} catch (IOException e) {
			throw new UncheckedIOException("Can't create folder " + folder, e);
		}
	}

	public Path asPath() {
		return folder;
	}

	public Path resolve(String other) {
		return folder.resolve(other);
	}

	@Override
	public void close() {
		try (Stream<Path> paths = Files.walk(folder)) {
			// Reverse order puts each child before its parent, so every directory is empty when
			// deleted: for /t and /t/a.txt, /t/a.txt goes first.
			for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(path);
			}
		} catch (IOException e) {
			throw new UncheckedIOException("Can't delete folder " + folder, e);
		}
	}
}
