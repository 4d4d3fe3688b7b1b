/*
 * Boots the Spring context and then starts the Netty WebSocket server from it: main runs Spring
 * Boot, fetches the WebSocketServer bean and calls start, which blocks the main thread until the
 * server channel closes.
 */
package live.thearchy.gatewayWeb.component.common;

import live.thearchy.gatewayWeb.component.server.WebSocketServer;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration;
import org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.ImportResource;

@SpringBootApplication
@EnableAspectJAutoProxy(proxyTargetClass = true, exposeProxy = true)
@ImportResource(value = { "classpath*:config/*.xml" })
@ComponentScan(basePackages = {"live.thearchy.gatewayWeb"})
@EnableAutoConfiguration(exclude = { SecurityAutoConfiguration.class, DataSourceAutoConfiguration.class,
        DataSourceTransactionManagerAutoConfiguration.class})
public class Application {

    public static void main(String[] args) throws Exception {
        ConfigurableApplicationContext context = SpringApplication.run(Application.class, args);
        final WebSocketServer wss = context.getBean(WebSocketServer.class);
        wss.start();
    }

}
