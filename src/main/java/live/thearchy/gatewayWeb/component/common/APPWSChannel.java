package live.thearchy.gatewayWeb.component.common;

import io.netty.channel.ChannelId;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.util.concurrent.GlobalEventExecutor;
import io.netty.util.internal.PlatformDependent;

import java.util.concurrent.ConcurrentMap;

/**
 * Registry of open client channels, shared by every handler; DefaultChannelGroup drops a channel
 * by itself once it closes.
 */
public class APPWSChannel {
    public static final ChannelGroup channels = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
    // Channels that sent an auth command, keyed by their long text id
    public static final ConcurrentMap<String, ChannelId> channelsText = PlatformDependent.newConcurrentHashMap();

}
