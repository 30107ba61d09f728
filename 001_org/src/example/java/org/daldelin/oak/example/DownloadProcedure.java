/*
 * Writes the request's text parameter into a new, uniquely named temp file and returns a result
 * with one download entry for that file. The entry keeps the file's real directory and name for
 * reading it back, while the user gets it as a plain-text UTF-8 attachment named report.txt.
 */
package org.daldelin.oak.example;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.daldelin.oak.OakConfig;
import org.daldelin.oak.core.relay.AbstractInput;
import org.daldelin.oak.core.relay.CallProcedure;
import org.daldelin.oak.core.relay.DefaultResult;
import org.daldelin.oak.core.relay.DownloadFieldContainerData;
import org.daldelin.oak.core.relay.Input;
import org.daldelin.oak.core.relay.Result;

/**
 * Example procedure: writes the request's text to a file in the work folder and hands it to
 * the user as report.txt.
 */
public class DownloadProcedure implements CallProcedure {

	/**
	 * The input must be an AbstractInput. A missing text parameter writes an empty file.
	 */
	public Result callProcedure(Input input) throws java.rmi.RemoteException {
		try {
			File file = File.createTempFile("report", ".txt", new File(OakConfig.getTmpDir()));
			Files.write(file.toPath(), ((AbstractInput) input).getString("text", "").getBytes(StandardCharsets.UTF_8));
			DownloadFieldContainerData download = new DownloadFieldContainerData();
			download.setDirectory(file.getParent());
			download.setFileName(file.getName());
			download.setSaveAsFileName("report.txt");
			download.setContentType("text/plain; charset=UTF-8");
			download.setDispositionType("attachment");
			DefaultResult result = new DefaultResult();
			result.addResultDataList(download);
			return result;
		} catch (IOException e) {
			// A failure to create or write the file is thrown as a RemoteException, with the
			// IOException as its cause.
			throw new java.rmi.RemoteException("download", e);
		}
	}
}
