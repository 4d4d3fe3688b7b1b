/*
 * Holds the gateway settings bound from properties under gatewayweb.constant, e.g.
 * gatewayweb.constant.port=8080 fills port; WebSocketServer binds to inetHost and port, and
 * WebSocketFrameHandler copies router into its replies.
 */
package live.thearchy.gatewayWeb.component.server;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "gatewayweb.constant")
public class WebSocketConstant {
	private String inetHost;
	private int port;
	/**
	 * Sent back as the router field of error replies, and put in the quit record built when an
	 * authenticated channel unregisters.
	 */
	private String router;
	/**
	 * Held as text; WebSocketServerInitializer turns it into seconds of idle time.
	 */
	private String timeOut;

	private String websocketPath;
	
	public String getInetHost() {
		return inetHost;
	}
	public void setInetHost(String inetHost) {
		this.inetHost = inetHost;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getRouter() {
		return router;
	}
	public void setRouter(String router) {
		this.router = router;
	}
	public String getTimeOut() {
		return timeOut;
	}
	public void setTimeOut(String timeOut) {
		this.timeOut = timeOut;
	}
	public String getWebsocketPath() {
		return websocketPath;
	}
	public void setWebsocketPath(String websocketPath) {
		this.websocketPath = websocketPath;
	}
	
}
