/*
 * Starts the Netty server that accepts WebSocket connections: start picks a transport by operating
 * system, configures a ServerBootstrap with the Spring-provided WebSocketServerInitializer as
 * child handler, binds to the configured host and port, then blocks until the server channel
 * closes and shuts both event loop groups down afterwards.
 */
package live.thearchy.gatewayWeb.component.server;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.epoll.EpollChannelOption;
import io.netty.channel.epoll.EpollEventLoopGroup;
import io.netty.channel.epoll.EpollServerSocketChannel;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;

import live.thearchy.gatewayWeb.component.handler.WebSocketServerInitializer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public final class WebSocketServer {
    private Channel channel;
    @Autowired
    private WebSocketConstant webSocketConstant;
	@Autowired
	private WebSocketServerInitializer webSocketServerInitializer;
    public void start() throws Exception {
        String os = System.getProperty("os.name");

        EventLoopGroup bossGroup = null;
        EventLoopGroup workerGroup = null;
        // An os.name beginning with "win" or "Win" selects NIO; anything else uses the Linux epoll
        // transport. Thread counts scale with cores: on 4 processors the boss group gets 40
        // threads and the worker group 8.
        if (os.startsWith("win") || os.startsWith("Win")) {
            bossGroup = new NioEventLoopGroup(Runtime.getRuntime().availableProcessors() * 10);
            workerGroup = new NioEventLoopGroup(Runtime.getRuntime().availableProcessors() * 2);
        } else {
            bossGroup = new EpollEventLoopGroup(Runtime.getRuntime().availableProcessors() * 10);
            workerGroup = new EpollEventLoopGroup(Runtime.getRuntime().availableProcessors() * 2);
        }

        try {
            ServerBootstrap b = new ServerBootstrap();
            b.group(bossGroup, workerGroup);
            if (os.startsWith("win") || os.startsWith("Win")) {
                b.channel(NioServerSocketChannel.class);
            } else {
                // SO_REUSEPORT is an epoll option, so it is set only on this branch.
                b.channel(EpollServerSocketChannel.class).option(EpollChannelOption.SO_REUSEPORT, true);
            }

            b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 120000).option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT)
                    .childOption(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT).childOption(ChannelOption.TCP_NODELAY, true).childOption(ChannelOption.SO_KEEPALIVE, true);

            b.handler(new LoggingHandler(LogLevel.INFO)).childHandler(this.webSocketServerInitializer);

            // sync waits for the bind to finish and rethrows its failure, so an occupied port
            // surfaces as an exception from start.
            this.channel = b.bind(this.webSocketConstant.getInetHost(), this.webSocketConstant.getPort()).sync().channel();

            // Blocks the calling thread, here the main thread, for the life of the server.
            this.channel.closeFuture().sync();
        } finally {

            // Runs after the channel closes or binding fails, releasing the event loop threads.
            bossGroup.shutdownGracefully();
            workerGroup.shutdownGracefully();
        }
    }

}
