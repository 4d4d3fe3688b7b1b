/*
 * Closes WebSocket connections that have gone quiet: on an ALL_IDLE IdleStateEvent, such as
 * Netty's IdleStateHandler fires, it drops the channel from the shared APPWSChannel registries and
 * closes it.
 */
package live.thearchy.gatewayWeb.component.handler;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelId;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import live.thearchy.gatewayWeb.component.common.APPWSChannel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HeartBeatHandler extends ChannelDuplexHandler {
    protected final Logger logger = LogManager.getLogger(this.getClass());
    @Override
    public void userEventTriggered(final ChannelHandlerContext ctx, final Object evt) throws Exception {
        // Forwarded first, so handlers further down the pipeline still see every user event.
        super.userEventTriggered(ctx, evt);
        if (evt instanceof IdleStateEvent) {
            final IdleStateEvent e = (IdleStateEvent) evt;

            // ALL_IDLE means neither a read nor a write happened within the configured all-idle
            // time.
            if (e.state() == IdleState.ALL_IDLE) {
                final ChannelId client = APPWSChannel.channelsText.remove(ctx.channel().id().asLongText());
                APPWSChannel.channels.remove(client);
                ctx.channel().close();
            }
        }
    }
}
