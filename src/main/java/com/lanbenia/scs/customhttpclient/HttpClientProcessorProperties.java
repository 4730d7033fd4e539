/*
 * Holds the settings, bound from the httpclient prefix, that turn each incoming message into one
 * HTTP request and its answer into a reply. The URL is the prefix, then the value of
 * urlExpression, then the suffix. The request body is the fixed body when set, otherwise the value
 * of bodyExpression, otherwise the payload. Method, content type, accept and appKey become the
 * request line and headers, and replyExpression shapes what is sent on.
 */
package com.lanbenia.scs.customhttpclient;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.expression.Expression;
import org.springframework.http.HttpMethod;

@ConfigurationProperties("httpclient")
public class HttpClientProcessorProperties {

	private String urlPrefix = "";
	private Expression urlExpression;
	private String urlSuffix = "";
	private HttpMethod httpMethod = HttpMethod.POST;
	private String contentType;
	private String accept;
	/**
	 * Sent as the request header named appKey.
	 */
	private String appKey;
	private String body;
	private Expression bodyExpression;
	/**
	 * String by default, so a reply expression can call string methods such as toUpperCase() on
	 * the body.
	 */
	private Class<?> expectedResponseType = String.class;
	/**
	 * With body.toUpperCase(), a response body of got hello becomes GOT HELLO; when null, the
	 * whole response entity is sent, status fields included.
	 */
	private Expression replyExpression;

	public String getUrlPrefix() { return urlPrefix; }
	public void setUrlPrefix(String urlPrefix) { this.urlPrefix = urlPrefix; }
	public Expression getUrlExpression() { return urlExpression; }
	public void setUrlExpression(Expression urlExpression) { this.urlExpression = urlExpression; }
	public String getUrlSuffix() { return urlSuffix; }
	public void setUrlSuffix(String urlSuffix) { this.urlSuffix = urlSuffix; }
	public HttpMethod getHttpMethod() { return httpMethod; }
	public void setHttpMethod(HttpMethod httpMethod) { this.httpMethod = httpMethod; }
	public String getContentType() { return contentType; }
	public void setContentType(String contentType) { this.contentType = contentType; }
	public String getAccept() { return accept; }
	public void setAccept(String accept) { this.accept = accept; }
	public String getAppKey() { return appKey; }
	public void setAppKey(String appKey) { this.appKey = appKey; }
	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }
	public Expression getBodyExpression() { return bodyExpression; }
	public void setBodyExpression(Expression bodyExpression) { this.bodyExpression = bodyExpression; }
	public Class<?> getExpectedResponseType() { return expectedResponseType; }
	public void setExpectedResponseType(Class<?> expectedResponseType) { this.expectedResponseType = expectedResponseType; }
	public Expression getReplyExpression() { return replyExpression; }
	public void setReplyExpression(Expression replyExpression) { this.replyExpression = replyExpression; }
}
