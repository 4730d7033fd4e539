/*
 * Turns each message from the input channel into one HTTP request and sends the result to the
 * output channel. Headers come from configured properties. The URL is a configured prefix and
 * suffix around a part evaluated from the message headers. The body is a fixed value, an
 * expression over the message, or the payload. The request goes through the RestTemplate bean. The
 * result is either the whole response or a configured expression applied to it. Any exception
 * along the way is logged and null is returned.
 */
package com.lanbenia.scs.customhttpclient;

import java.net.URI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.stream.annotation.EnableBinding;
import org.springframework.cloud.stream.annotation.StreamListener;
import org.springframework.cloud.stream.messaging.Processor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.messaging.Message;
import org.springframework.messaging.handler.annotation.SendTo;
import org.springframework.web.client.RestTemplate;

@Configuration
@EnableBinding(Processor.class)
@EnableConfigurationProperties(HttpClientProcessorProperties.class) 
@SpringBootApplication
public class ScsCustomHttpClientConfiguration {
  public static void main(String[] args) {
		SpringApplication.run(ScsCustomHttpClientConfiguration.class, args);
	}
	
	/**
	 * Builds the RestTemplate that is autowired back into this class and used by process for every
	 * outbound call.
	 */
	@Bean
	public RestTemplate restTemplate() {
		return new RestTemplate();
	}
	
	  private static final Log LOG = LogFactory.getLog(ScsCustomHttpClientConfiguration.class);
	
  

  @Autowired
  private HttpClientProcessorProperties properties;
  
  @Autowired
  private RestTemplate restTemplate;
  
  
  /**
   * Called once for each message on the input channel; the returned object is sent to the output
   * channel.
   */
  @StreamListener("input")
  @SendTo("output")
  public Object process(Message<?> message) {
	  
	  StringBuilder completeUrl = new StringBuilder();
	  
	  LOG.info("***************STARTING*V10**********");

      try {
    	  
    	  LOG.info("Content-Type  gtom message "+message.getHeaders().get("content-type"));
        
    	HttpHeaders headers = new HttpHeaders();
    	 
    	// Content-Type, appKey and Accept all come from configuration; the message's own
    	// content-type header is only logged, never forwarded.
    	headers.add(HttpHeaders.CONTENT_TYPE, this.properties.getContentType());
   	 
    	LOG.info("Content-Type  "+this.properties.getContentType());
   	 
  		headers.add("appKey", this.properties.getAppKey());
  		
  		// Logs "****" when a key is set and "null" when not, so the key itself never reaches the
  		// log.
  		LOG.info("appKey  "+(this.properties.getAppKey() != null ? "****" : null));

  		headers.add(HttpHeaders.ACCEPT, this.properties.getAccept());
  		
  		LOG.info("Accept  "+this.properties.getAccept());
  		LOG.info("********************messagePayload***************");
        LOG.info(headers.getAccept());
        LOG.info(headers.getContentType());
        LOG.info("********************body***************");
        
        Class<?> responseType = this.properties.getExpectedResponseType();
  		HttpMethod method = this.properties.getHttpMethod();
        // The middle of the URL is evaluated against the message headers, not the payload.
        String urlMiddlePart =  this.properties.getUrlExpression().getValue(message.getHeaders(), String.class);
        
        Object body = null;
        
        // A fixed body wins over a body expression, and an expression wins over the payload, so if
        // both body and bodyExpression are set, the expression is ignored.
        if (this.properties.getBody() != null) {
			body = this.properties.getBody();
		}
        else if (this.properties.getBodyExpression() != null ) {
			body = this.properties.getBodyExpression().getValue(message);
		}
		else {
			body = message.getPayload();
		}
      
      //construct final url combining all the parts
	  completeUrl.append(properties.getUrlPrefix()).append(urlMiddlePart).append(properties.getUrlSuffix());
        
        LOG.info("%%%%%%%%%  URI %%%%%%"+completeUrl.toString());
     
        
		// The URL is prefix, middle and suffix joined with no separator, e.g. "a/", "7" and "/x"
		// give "a/7/x"; a malformed result throws URISyntaxException, which reaches the catch
		// below.
		URI uri = new  URI(completeUrl.toString());
		
        RequestEntity<?> request = new RequestEntity(body,headers, method,  uri);
       
        LOG.info("$$$$$$$$$ TW REQUEST $$$$$$$");
        LOG.info(request.getMethod() + " " + request.getUrl());
        LOG.info("$$$$$$$$$ END TW RESPONSE $$$$$$$");
        // The response body is converted to the configured expected response type.
        ResponseEntity<?> response = restTemplate.exchange(request, responseType);
        LOG.info("$$$$$$$$$ TW RESPONSE $$$$$$$");
        LOG.info(response);
        LOG.info("$$$$$$$$$ END TW RESPONSE $$$$$$$");
  
        // With no reply expression the whole ResponseEntity (status, headers and body) is
        // returned; otherwise the expression is evaluated with the response as its root.
        if (this.properties.getReplyExpression() == null) {
			return response;
		}
		else {
			return this.properties.getReplyExpression().getValue(response);
		}
      
      }
      catch(Exception e) {
    	  // Failures are swallowed here rather than rethrown to the stream.
    	  LOG.warn("Error in HTTP request", e);
          return null;
      }
   
}

}
