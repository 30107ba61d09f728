package org.daldelin.oak.example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.daldelin.oak.OakConfig;
import org.daldelin.oak.core.application.GeneralSession;
import org.daldelin.oak.core.connection.database.PreparedQuery;
import org.daldelin.oak.core.relay.AbstractInput;
import org.daldelin.oak.core.relay.DefaultResult;

/**
 * Example business procedure: adds the request parameter "note" (when given) to EXAMPLE_NOTE and
 * answers the number of notes as Ajax JSON, e.g. {"notes":3}. Schema: WEB-INF/example.sql.
 */
public class ExampleNoteProcedure extends GeneralSession {

	protected void execute() throws Throwable {
		// The table comes from the app's own schema file on first use.
		PreparedQuery schema = databaseConnection.prepareStatement(new String(Files.readAllBytes(
				Paths.get(OakConfig.getAppPath(), "example/WEB-INF/example.sql")), StandardCharsets.UTF_8));
		schema.executeUpdate();
		schema.close();
		String[] note = ((AbstractInput) input).getArray("note");
		if (note != null && note.length > 0 && note[0].length() > 0) {
			PreparedQuery insert = databaseConnection.prepareTagStatement("insert into EXAMPLE_NOTE (NOTE) values (:note)");
			insert.setString("note", note[0]);
			insert.executeUpdate();
			insert.close();
		}

		PreparedQuery count = databaseConnection.prepareTagStatement("select count(*) from EXAMPLE_NOTE");
		count.executeQuery();
		count.next();
		DefaultResult answer = new DefaultResult();
		answer.ajaxJson("{\"notes\":" + count.getInt(1) + "}");
		count.close();
		result = answer;
	}
}
