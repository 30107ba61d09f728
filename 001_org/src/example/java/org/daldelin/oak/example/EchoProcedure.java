/*
 * Builds an ajax JSON answer that echoes the text parameter and lists any uploaded files. The
 * outcome and page parameters then set the result's flags and its next page.
 */
package org.daldelin.oak.example;

import java.io.File;
import java.util.List;

import org.daldelin.oak.core.relay.AbstractInput;
import org.daldelin.oak.core.relay.CallProcedure;
import org.daldelin.oak.core.relay.DefaultResult;
import org.daldelin.oak.core.relay.Input;
import org.daldelin.oak.core.relay.RemoteData;
import org.daldelin.oak.core.relay.RemoteLogicException;
import org.daldelin.oak.core.relay.Result;
import org.daldelin.oak.core.relay.UploadRemoteData;
import org.daldelin.oak.core.utils.CommonUtil;

/**
 * Example procedure: answers {"echo": text, "files": [uploaded files and sizes]} for ajax;
 * outcome=error, warning or fail marks the result, page=N picks nextPageName<N>.
 */
public class EchoProcedure implements CallProcedure {

	public Result callProcedure(Input input) throws RemoteLogicException {
		AbstractInput in = (AbstractInput) input;
		DefaultResult result = new DefaultResult();
		StringBuilder files = new StringBuilder();
		RemoteData top = input.getTopOfInputDataList();
		// Files are listed only when the top input data is an upload; otherwise the answer has
		// "files":[].
		if (top instanceof UploadRemoteData) {
			List paths = ((UploadRemoteData) top).getPathList();
			for (int i = 0; i < paths.size(); i++) {
				File file = new File((String) paths.get(i));
				// Each entry is the quoted pair name:size, with a comma before every entry after
				// the first. A path with no file behind it reports size 0.
				files.append(i > 0 ? "," : "").append(CommonUtil.quote(file.getName() + ":" + file.length()));
			}
		}
		result.ajaxJson("{\"echo\":" + CommonUtil.quote(in.getString("text", "")) + ",\"files\":[" + files + "]}");
		String outcome = in.getString("outcome", "");
		if (outcome.equals("fail")) {
			// The thrown exception carries the result with its JSON already set.
			throw new RemoteLogicException(result);
		}
		result.setExceptionData(outcome.equals("error"));
		result.setWarningData(outcome.equals("warning"));
		// With outcome=warning and page=2, only the warning flag is set and the next page is 2.
		// Without a page parameter the next page is 0.
		result.setNextPageID(in.getInt("page", 0));
		return result;
	}
}
