/*
 * Supplies the WebSocketServerInitializer bean that WebSocketServer installs as its child handler,
 * handing it the bound WebSocketConstant; the @ConditionalOnMissingBean guard lets another bean of
 * that type take its place.
 */
package live.thearchy.gatewayWeb.component.server;

import live.thearchy.gatewayWeb.component.handler.WebSocketServerInitializer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WebSocketConfiguration {

	@Autowired
	private WebSocketConstant webSocketConstant;
	
	@Bean
	@ConditionalOnMissingBean(WebSocketServerInitializer.class)
	public WebSocketServerInitializer webSocketServerInitializer(){
		WebSocketServerInitializer webSocketServerInitializer = new WebSocketServerInitializer();
		webSocketServerInitializer.setWebSocketConstant(webSocketConstant);
		return webSocketServerInitializer;
		
	}

}
