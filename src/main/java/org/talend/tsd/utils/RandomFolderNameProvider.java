/*
 * Creates a subfolder, named by a random UUID, under the parent folder.
 */
package org.talend.tsd.utils;

import java.nio.file.Paths;
import java.util.UUID;

public class RandomFolderNameProvider {

	public TemporaryFolder newOne(String parentFolder) {
		return new TemporaryFolder(Paths.get(parentFolder, UUID.randomUUID().toString()));
	}
}
