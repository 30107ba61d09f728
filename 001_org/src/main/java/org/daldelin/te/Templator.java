package org.daldelin.te;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import biz.source_code.miniTemplator.MiniTemplator;

/**
 * A page template with ${name} variables, read from a Reader (MiniTemplator underneath).
 * Values are inserted as they are, not escaped.
 */
public class Templator {

	private final MiniTemplator template;

	public Templator(Reader reader) throws IOException {
		StringWriter text = new StringWriter();
		reader.transferTo(text);
		template = MiniTemplator.builder().build(
				new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
	}

	public void setVariable(String name, String value) throws MiniTemplator.VariableNotDefinedException {
		template.setVariable(name, value);
	}

	public String generateOutput() throws IOException {
		return template.generateOutput();
	}
}
