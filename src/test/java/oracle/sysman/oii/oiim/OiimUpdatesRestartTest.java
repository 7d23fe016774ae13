/*
 * Checks OiimUpdatesRestart by running installers that are shell scripts writing each argument in
 * brackets to a file beside them, so every restart is judged by that file. It covers a plain
 * restart, a restart into a downloaded installer with an ini merge and an OPatch copy to scratch,
 * updateOPatch, and an OiixIniFile parse failure. Folder names with spaces make a path split into
 * two arguments show as two brackets.
 */
package oracle.sysman.oii.oiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import oracle.sysman.oii.oiix.OiixIniFile;
import oracle.sysman.oii.oiix.OiixIniParsingException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OiimUpdatesRestartTest
{
	// an installer that records the arguments it was run with
	private static final String RECORDER = "#!/bin/sh\nprintf '[%s]' \"$@\" > \"$0.args\"\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(File dir, String name, String text) throws Exception
	{
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	private String read(File f) throws Exception
	{
		// Trimmed so the file's trailing newline doesn't count in comparisons.
		return new String(Files.readAllBytes(f.toPath())).trim();
	}

	@Test
	public void plainRestartRunsTheInstallerWithTheRestartArguments() throws Exception
	{
		File inst = tmp.newFolder("inst dir");
		write(inst, "runInstaller", RECORDER).setExecutable(true);
		File ini = write(tmp.getRoot(), "job.ini", "[ORACLE]\n");
		String scratch = tmp.newFolder("scratch dir").getPath();
		System.setProperty("oracle.installer.installerLocation", inst.getPath());
		String[] args = {"-scratchPath", scratch, "-timestamp", "ts1", "-paramFile", ini.getPath(), "-silent"};
		OiimUpdatesRestart r = new OiimUpdatesRestart();
		// No download dir, ini or versions: the arguments must start with scratch path and
		// timestamp under -r names, then -rstartupLoc, and keep -paramFile and -silent after
		// -restart.
		assertTrue(r.restartOUI(args, null, null, -1, -1));
		assertFalse(r.isOUIUpdate());
		String got = read(new File(inst, "runInstaller.args"));
		assertTrue(got, got.startsWith("[-rscratchPath][" + scratch + "][-rtimestamp][ts1][-rstartupLoc]["));
		assertTrue(got, got.indexOf("][-restart][-paramFile][" + ini + "][-silent][-jreLoc][") > 0);
	}

	@Test
	public void installerUpdateRunsTheDownloadedInstaller() throws Exception
	{
		File dl = tmp.newFolder("dl dir");
		File disk = new File(dl, "Shiphome/11/x/Disk1");
		write(disk, "install/runInstaller", RECORDER);
		write(disk, "install/unzip", "");
		write(disk, "install/oraparam.ini", "# new\n[Oracle]\nJRE_LOCATION=../jre\nOUI_VERSION=11.2\n");
		write(dl, "Shiphome/12/OPatch/opatch", "x");
		File ini = write(tmp.getRoot(), "job.ini", "[ORACLE]\nJRE_LOCATION=old\nNAME=a\n");
		File scratch = tmp.newFolder("scratch dir");
		String[] args = {"-scratchPath", scratch.getPath(), "-timestamp", "ts1"};
		OiimUpdatesRestart r = new OiimUpdatesRestart();
		assertTrue(r.restartOUI(args, dl.getPath(), ini.getPath(), 11, 12));
		assertTrue(r.isOUIUpdate());
		// Expected merge: job.ini's header and order stay, JRE_LOCATION takes oraparam's "../jre",
		// OUI_VERSION is added after NAME=a, and BOOTSTRAP_COMPS is added empty; oraparam's
		// comment and [Oracle] header are not copied.
		assertEquals("[ORACLE]\nJRE_LOCATION=../jre\nNAME=a\nOUI_VERSION=11.2\nBOOTSTRAP_COMPS=",
			read(new File(scratch, "temp.ini")));
		// OPatch comes from Shiphome/12, the folder named by the last version argument, into
		// scratch.
		assertTrue(new File(scratch, "OPatch/opatch").isFile());
		String got = read(new File(disk, "install/runInstaller.args"));
		assertTrue(got, got.indexOf("][-restart][-ouifromLocation][" + disk + "/stage/products.xml][-ouiResponseFile]["
			+ disk + "/stage/Response/oracle.swd.Complete.rsp][-oPatchUpdate][-paramFile][" + scratch + "/temp.ini]") > 0);
		// a stage with no Disk1
		assertFalse(new OiimUpdatesRestart().restartOUI(args, dl.getPath(), ini.getPath(), 12, -1));
	}

	@Test
	public void updateOPatchCopiesTheScratchOPatchIntoTheHome() throws Exception
	{
		File scratch = tmp.newFolder("scratch");
		write(scratch, "OPatch/opatch", "x");
		File home = tmp.newFolder("home");
		System.setProperty("oracle.installer.scratchPath", scratch.getPath());
		// The scratch folder comes from oracle.installer.scratchPath; with no OPatch there the
		// result is false.
		assertTrue(OiimUpdatesRestart.updateOPatch(home.getPath()));
		assertTrue(new File(home, "OPatch/opatch").isFile());
		System.setProperty("oracle.installer.scratchPath", home.getPath() + "/none");
		assertFalse(OiimUpdatesRestart.updateOPatch(home.getPath()));
	}

	@Test(expected = OiixIniParsingException.class)
	public void readFileRejectsALineThatIsNoIni() throws Exception
	{
		// "no pair here" is neither header, comment nor pair, so readFile throws.
		new OiixIniFile(write(tmp.getRoot(), "bad.ini", "[ORACLE]\nno pair here\n").getPath(), true).readFile();
	}
}
