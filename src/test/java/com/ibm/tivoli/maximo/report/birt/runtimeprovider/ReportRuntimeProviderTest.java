/*
 * Tests the runtime provider end to end: each test starts the Activator, takes the task it
 * publishes through ReportExecutionTaskProvider, and stops the activator afterwards. Jobs built by
 * job() write into a per-test temporary folder and count their freeConnection calls in freed,
 * which tests compare with the number of jobs that reached a generator. The cancel tests run a
 * second thread that waits for the output file to grow, then cancels or removes the running job
 * while executeReport still blocks the test thread.
 */
package com.ibm.tivoli.maximo.report.birt.runtimeprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.tivoli.maximo.report.birt.runtime.ReportExecutionException;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportExecutionInputInfo;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportExecutionTask;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportExecutionTaskProvider;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportJdbcConnectionProvider;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportRuntimeTempLocation;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the bundle through its activator, runs jobs with the sample design under stubs/ on the
 * task it publishes, and stops it again.
 */
public class ReportRuntimeProviderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activator activator = new Activator();
	private ReportExecutionTask task;
	/**
	 * Counts calls to the overridden freeConnection over all jobs of one test; JUnit builds a new
	 * instance for each test, so it starts at zero every time.
	 */
	private int freed;

	@Before
	public void start() throws Exception {
		// As in a new host, so each start is the first to see the scripts library.
		System.clearProperty("user.projectclasspath");
		activator.start(null);
		// Read after start, because startPublishesTheGeneratorsAndStopClearsThem expects the
		// provider to hold null once the activator stops.
		task = ReportExecutionTaskProvider.getReportExecutionTask();
	}

	@After
	public void stop() throws Exception {
		// In startPublishesTheGeneratorsAndStopClearsThem this is the second stop, since that test
		// already stopped the activator itself.
		activator.stop(null);
	}

	private ReportExecutionInputInfo job(long jobId, String format, String fileName, String rows) {
		ReportExecutionInputInfo inputInfo = new ReportExecutionInputInfo();
		inputInfo.setReportJobId(jobId);
		inputInfo.setReportFileName("stubs/sample.rptdesign");
		inputInfo.setOutputFormat(format);
		inputInfo.setOutputFolderName(folder.getRoot().getPath());
		inputInfo.setOutputFileName(fileName);
		inputInfo.setLocaleString("en_US");
		inputInfo.setMxReportContext(Collections.singletonMap("USERNAME", "tester"));
		inputInfo.getReportExecutionParameterData().setParameter("title", "Quarterly");
		inputInfo.getReportExecutionParameterData().setParameter("rows", rows);
		// The null connection means nothing is closed; the override only counts, so each test can
		// assert how many jobs freed their connection.
		inputInfo.setJdbcConnectionProvider(new ReportJdbcConnectionProvider(null) {
			public void freeConnection() {
				freed++;
			}
		});
		return inputInfo;
	}

	private String read(String fileName) throws Exception {
		// ISO-8859-1 turns each byte into one char, so binary headers such as the xlsx and
		// spudsoft signatures compare byte for byte with startsWith.
		return new String(Files.readAllBytes(new File(folder.getRoot(), fileName).toPath()), "ISO-8859-1");
	}

	/** Once the job writes its rows, removes it first if asked, then cancels it. A cancel before
	 * the rows start can meet the engine's data session half set up. */
	private Future<?> cancelWhenWriting(String fileName, long jobId, boolean removeFirst) {
		File output = new File(folder.getRoot(), fileName);
		return Executors.newSingleThreadExecutor().submit(() -> {
			// File.length() gives 0 while the file does not exist yet, so this also waits out the
			// time before the engine creates it.
			while (output.length() < 10000) {
				Thread.sleep(10);
			}
			if (removeFirst) {
				task.removeReportJob(jobId);
			}
			task.cancelReportJob(jobId);
			return null;
		});
	}

	@Test
	public void startPublishesTheGeneratorsAndStopClearsThem() throws Exception {
		ReportExecutionTaskImpl taskImpl = (ReportExecutionTaskImpl) task;
		// Generators are looked up by the same format string a job carries in setOutputFormat.
		assertTrue(taskImpl.getReportGenerator("html") instanceof HTMLReportGenerator);
		assertTrue(taskImpl.getReportGenerator("pdf") instanceof PDFReportGenerator);
		assertTrue(taskImpl.getReportGenerator("xls") instanceof XLSReportGenerator);
		// Start must set the engine's project class path to the scripts library folder that the
		// @Before step cleared.
		assertEquals(ReportRuntimeTempLocation.getScriptsLibLocation(), System.getProperty("user.projectclasspath"));

		activator.stop(null);
		assertNull(taskImpl.getReportGenerator("html"));
		assertNull(taskImpl.getReportGenerator("pdf"));
		assertNull(taskImpl.getReportGenerator("xls"));
		assertNull(ReportExecutionTaskProvider.getReportExecutionTask());
	}

	@Test
	public void reportScriptsUseClassesFromTheScriptsLibrary() throws Exception {
		File source = new File(ReportRuntimeTempLocation.getScriptsLibLocation(), "LibraryGreeting.java");
		Files.write(source.toPath(), "public class LibraryGreeting { public static String text() { return \"from the library\"; } }".getBytes());
		// javac returns 0 on success; with no -d option the class file lands beside the source in
		// the scripts library folder.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));

		ReportExecutionInputInfo inputInfo = job(1, "html", "library.html", "1");
		// Replaces the sample design set by job() with one whose script calls LibraryGreeting.
		inputInfo.setReportFileName("src/test/resources/library.rptdesign");
		task.executeReport(inputInfo);
		assertTrue(read("library.html").contains("from the library"));
	}

	@Test
	public void htmlHoldsParameterAndReportContextWithImagesBeside() throws Exception {
		task.executeReport(job(2, "html", "report.html", "3"));
		String html = read("report.html");
		assertTrue(html.contains("Quarterly"));
		assertTrue(html.contains("tester"));
		// The report's images go to an image subfolder of the output folder, and the sample design
		// yields exactly one.
		assertEquals(1, new File(folder.getRoot(), "image").list().length);
		assertEquals(1, freed);
	}

	@Test
	public void pdfIsWritten() throws Exception {
		task.executeReport(job(3, "pdf", "report.pdf", "3"));
		assertTrue(read("report.pdf").startsWith("%PDF"));
		assertEquals(1, freed);
	}

	@Test
	public void excelFormatsReachTheRenderer() throws Exception {
		task.executeReport(job(4, "xls", "report.xls", "3"));
		task.executeReport(job(5, "xlsx", "report.xlsx", "3"));
		task.executeReport(job(6, "xls_spudsoft", "report_spudsoft.xls", "3"));
		assertTrue(read("report.xls").startsWith("<?xml"));
		assertTrue(read("report.xlsx").startsWith("PK"));
		assertTrue(read("report_spudsoft.xls").startsWith("\u00d0\u00cf\u0011\u00e0"));
		// Three jobs ran through generators, each freeing its connection once.
		assertEquals(3, freed);
	}

	@Test
	public void cancelEndsOnlyARunningJob() throws Exception {
		// Job 7 never ran, so this must return without throwing.
		task.cancelReportJob(7);

		Future<?> cancel = cancelWhenWriting("cancelled.html", 8, false);
		// A million rows keep the run going long enough for the cancel thread to see 10000 bytes,
		// so the last row must then be absent.
		task.executeReport(job(8, "html", "cancelled.html", "1000000"));
		// get rethrows any failure of the cancel thread as an ExecutionException, failing the
		// test.
		cancel.get();
		assertFalse(read("cancelled.html").contains("<div>1000000</div>"));
	}

	@Test
	public void removedJobCanNoLongerBeCancelled() throws Exception {
		Future<?> cancel = cancelWhenWriting("removed.html", 9, true);
		task.executeReport(job(9, "html", "removed.html", "200000"));
		cancel.get();
		// The remove ran first, so the cancel found no entry and the job wrote all 200000 rows.
		assertTrue(read("removed.html").contains("<div>200000</div>"));
	}

	@Test
	public void failedJobsRaiseLeaveNoEntryAndFreeTheConnection() throws Exception {
		try {
			// An unknown format is expected to fail as a RuntimeException naming the format, not
			// as a ReportExecutionException.
			task.executeReport(job(10, "csv", "report.csv", "1"));
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("csv"));
		}

		for (String format : new String[] {"html", "xls"}) {
			// Both formats reuse job id 11; each run must still fail on its own.
			ReportExecutionInputInfo missingDesign = job(11, format, "missing." + format, "1");
			missingDesign.setReportFileName("stubs/missing.rptdesign");
			try {
				task.executeReport(missingDesign);
				fail();
			} catch (ReportExecutionException e) {
			}
		}

		// The design opens, but a title that is not a string fails the run.
		ReportExecutionInputInfo badParameter = job(12, "pdf", "bad.pdf", "1");
		badParameter.getReportExecutionParameterData().setParameter("title", Integer.valueOf(5));
		try {
			task.executeReport(badParameter);
			fail();
		} catch (ReportExecutionException e) {
		}

		Field reportTasks = ReportExecutionTaskImpl.class.getDeclaredField("reportTasks");
		reportTasks.setAccessible(true);
		// After every failure the task's private job map must be empty, so failed runs leave no
		// entry behind.
		assertTrue(((Map) reportTasks.get(task)).isEmpty());
		// Each failed generator frees its connection; the unknown format reaches none.
		assertEquals(3, freed);
	}
}
