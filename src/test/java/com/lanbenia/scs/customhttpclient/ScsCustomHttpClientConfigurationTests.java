/*
 * Boots the application with the test binder and points it at an in-process JDK HTTP server. The
 * server records each request it gets in seen and answers got plus the body, or status 500 for the
 * path /error. Tests push a payload with a path header into the input, read the reply from the
 * output, and compare both the reply and what the server saw.
 */
package com.lanbenia.scs.customhttpclient;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cloud.stream.binder.test.InputDestination;
import org.springframework.cloud.stream.binder.test.OutputDestination;
import org.springframework.cloud.stream.binder.test.TestChannelBinderConfiguration;
import org.springframework.context.annotation.Import;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.MessageBuilder;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import com.sun.net.httpserver.HttpServer;

@SpringBootTest(properties = { "httpclient.url-expression=['path']", "httpclient.url-suffix=?q=1",
		"httpclient.http-method=PUT", "httpclient.content-type=text/plain", "httpclient.accept=text/plain",
		"httpclient.app-key=k1", "httpclient.reply-expression=body.toUpperCase()" })
@Import(TestChannelBinderConfiguration.class)
class ScsCustomHttpClientConfigurationTests {

	// Static because the handler is built in a static method and runs on the server's thread; each
	// request overwrites it, so it holds only the latest one.
	static String seen;

	@DynamicPropertySource
	static void server(DynamicPropertyRegistry registry) throws Exception {
		// Port 0 asks the system for a free port, which is read back below once the server is
		// bound.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes());
			seen = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + " "
					+ exchange.getRequestHeaders().getFirst("Accept") + " "
					+ exchange.getRequestHeaders().getFirst("appKey") + " " + body;
			byte[] reply = ("got " + body).getBytes();
			// Only the exact path /error fails, so the error test can use the same handler.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/error") ? 500 : 200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		// The prefix ends in a slash, so the path header is joined straight onto it.
		registry.add("httpclient.url-prefix", () -> "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@Autowired
	private InputDestination input;

	@Autowired
	private OutputDestination output;

	@Autowired
	private HttpClientProcessorProperties properties;

	private String send(String path, String payload) {
		this.input.send(MessageBuilder.withPayload(payload.getBytes()).setHeader("path", path).build());
		// Waits up to 3000 ms; null means the application sent nothing.
		Message<byte[]> reply = this.output.receive(3000, "output");
		return reply == null ? null : new String(reply.getPayload());
	}

	@Test
	void forwardsTheMessageAsTheConfiguredRequest() {
		assertThat(send("items", "hello")).isEqualTo("GOT HELLO");
		// PUT with prefix plus items plus ?q=1, the three configured headers, then the payload.
		assertThat(seen).isEqualTo("PUT /items?q=1 text/plain text/plain k1 hello");
	}

	@Test
	@DirtiesContext
	void fixedBodyWinsOverBodyExpressionWhichWinsOverPayload() {
		this.properties.setReplyExpression(null);
		this.properties.setBodyExpression(new SpelExpressionParser().parseExpression("headers['path']"));
		// The body comes from the path header, not the payload, and with no reply expression the
		// serialized response carries statusCodeValue.
		assertThat(send("items", "hello")).contains("got items", "\"statusCodeValue\":200");
		this.properties.setBody("fixed");
		assertThat(send("items", "hello")).contains("got fixed");
	}

	@Test
	void failuresSendNothingAndTheNextMessageIsStillAnswered() {
		assertThat(send("error", "a")).isNull();
		// A space is not allowed in a URI, so this request fails before it is sent.
		assertThat(send("bad path", "b")).isNull();
		// Proves that the two failures above did not stop later messages.
		assertThat(send("items", "c")).isEqualTo("GOT C");
	}
}
