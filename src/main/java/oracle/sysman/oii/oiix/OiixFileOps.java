package oracle.sysman.oii.oiix;

import java.io.File;
import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;

/**
 * File operations.
 */
public class OiixFileOps
{
	/**
	 * Deletes a file, or a directory with all it holds.
	 */
	public static void recdelete(File f)
	{
		File[] files = f.listFiles();
		for(int i = 0; files != null && i < files.length; i++)
			recdelete(files[i]);
		f.delete();
	}

	/**
	 * Copies the directory src with all it holds into dest.
	 * @throws IOException when src is no directory or a copy fails
	 */
	public static void copyDir(File src, File dest) throws IOException
	{
		File[] files = src.listFiles();
		if(files == null)
			throw new IOException(src.getPath() + " is not a directory");
		dest.mkdirs();
		for(int i = 0; i < files.length; i++)
		{
			File to = new File(dest, files[i].getName());
			if(files[i].isDirectory())
				copyDir(files[i], to);
			else
				copyFile(files[i].getPath(), to.getPath(), true);
		}
	}

	/**
	 * Copies a file with its permissions.
	 * @param overwrite whether an existing dest is replaced; when false, it makes the copy fail
	 */
	public static void copyFile(String src, String dest, boolean overwrite) throws IOException
	{
		CopyOption[] opts = overwrite
			? new CopyOption[] {StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING}
			: new CopyOption[] {StandardCopyOption.COPY_ATTRIBUTES};
		Files.copy(Paths.get(src), Paths.get(dest), opts);
	}

	/**
	 * @param mode octal mode, e.g. "0755"
	 */
	public static void setPermissions(String path, String mode) throws IOException
	{
		int bits = Integer.parseInt(mode, 8);
		// in the order owner, group, others: read, write, execute
		PosixFilePermission[] all = PosixFilePermission.values();
		Set perms = new HashSet();
		for(int i = 0; i < all.length; i++)
			if((bits & (0400 >> i)) != 0)
				perms.add(all[i]);
		Files.setPosixFilePermissions(Paths.get(path), perms);
	}
}
