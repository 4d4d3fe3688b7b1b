/*
 * Netty handler for a WebSocket connection: it adds the channel to the shared group on activation,
 * parses each text frame as a MessageRouter and echoes it back as JSON, and records channels whose
 * command contains "auth" in APPWSChannel.channelsText. The seq and reqCmd fields remember the
 * last frame that got past parsing, so exceptionCaught can answer a malformed frame with code 2
 * and keep the connection open. Any other failure, such as a non-text frame, removes the channel
 * from the registries and closes it, and channelUnregistered clears the same registries when the
 * channel goes away.
 */
package live.thearchy.gatewayWeb.component.handler;

import com.google.gson.JsonSyntaxException;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelId;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import live.thearchy.gatewayWeb.component.common.APPWSChannel;
import live.thearchy.gatewayWeb.component.pojo.MessageRouter;
import live.thearchy.gatewayWeb.component.server.WebSocketConstant;
import live.thearchy.stone.commmon.util.JsonUtil;
import live.thearchy.stone.commmon.util.ValueUtils;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WebSocketFrameHandler extends SimpleChannelInboundHandler<WebSocketFrame> {
    protected final Logger logger = LogManager.getLogger(WebSocketFrameHandler.class);
    private WebSocketConstant webSocketConstant;

    /**
     * Set only after a frame parses, so a failed parse leaves the previous frame's seq here for
     * the error reply.
     */
    private long seq;
    private String reqCmd;
    public WebSocketConstant getWebSocketConstant() {
        return webSocketConstant;
    }

    public void setWebSocketConstant(WebSocketConstant webSocketConstant) {
        this.webSocketConstant = webSocketConstant;
    }
    @Override
    public void channelActive(final ChannelHandlerContext ctx) throws Exception {
        // Added before passing the event on, so every connected channel is in the group whether or
        // not it later authenticates.
        APPWSChannel.channels.add(ctx.channel());
        super.channelActive(ctx);
    }
    @Override
    protected void channelRead0(ChannelHandlerContext ctx, WebSocketFrame frame) throws Exception {
        if (frame instanceof TextWebSocketFrame) {
            String request = ((TextWebSocketFrame) frame).text();
            MessageRouter mr = JsonUtil.fromJson(request, MessageRouter.class);
            String clientId = this.getClientIdString(ctx);
            String remoteAddress = ctx.channel().remoteAddress().toString();
            this.seq = mr.getSeq();
            Map<String, Object> dataJson = ValueUtils.isNull(mr.getSerializedData())?new HashMap<>(): JsonUtil.json2Map(mr.getSerializedData());
            dataJson.put("cmd", mr.getCmd());
            dataJson.put("seq", this.seq);
            dataJson.put("clientId", clientId);
            dataJson.put("remoteAddress", remoteAddress);

            this.reqCmd = ValueUtils.isStringNull(mr.getCmd());
            // A command beginning with "url", e.g. "url@page@open", is kept as just "url" in
            // reqCmd; the echoed message keeps its full command.
            if(this.reqCmd.startsWith("url")){
                this.reqCmd ="url";
            }
            // A substring match, so "user@login@auth" registers the channel under its long text
            // id, the same key getClientIdString and the cleanup paths use.
            if(this.reqCmd.contains("auth")){
                final ChannelId channelId = ctx.channel().id();
                APPWSChannel.channelsText.put(channelId.asLongText(),channelId);
            }

            // The reply is the parsed MessageRouter serialized again, so only its five fields come
            // back, carrying the client's values.
            ctx.writeAndFlush(new TextWebSocketFrame(JsonUtil.toJson(mr)));
            return;
        }

        // Binary, ping and other non-text frames end up in exceptionCaught, which closes the
        // connection.
        String message = "unsupported frame type: " + frame.getClass().getName();
        throw new UnsupportedOperationException(message);
    }


    protected String getClientIdString(final ChannelHandlerContext ctx) throws IOException {
        return ctx.channel().id().asLongText();
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) {

        ctx.flush();
    }

    @Override
    public void exceptionCaught(final ChannelHandlerContext ctx, final Throwable cause) {

        final MessageRouter mr = new MessageRouter();
        mr.setSeq(ValueUtils.isLongNull(seq, 0l));
        mr.setRouter(ValueUtils.isStringNull(webSocketConstant.getRouter()));
        mr.setCmd(ValueUtils.isStringNull(reqCmd));
        // Code 2 marks a JSON syntax error; the channel stays open, and the reply carries the
        // configured router with the seq and cmd of the last frame that parsed.
        if(cause instanceof JsonSyntaxException) {
            mr.setCode(2);

            ctx.writeAndFlush(new TextWebSocketFrame(JsonUtil.toJson(mr)));

            return;
        }

        final ChannelId client = APPWSChannel.channelsText.remove(ctx.channel().id().asLongText());
        APPWSChannel.channels.remove(client);
        ctx.close();

        logger.error(ExceptionUtils.getMessage(cause));
    }

    @Override
    public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
        final ChannelId client = APPWSChannel.channelsText.remove(ctx.channel().id().asLongText());
        APPWSChannel.channels.remove(client);
        super.channelUnregistered(ctx);
        // client is non-null only for channels recorded by an auth command.
        if(ValueUtils.isNull(client)){
            return;
        }
        String clientId = this.getClientIdString(ctx);

        Map<String, Object> dataJson = new HashMap<>();

        dataJson.put("cmd", "ws@quit@destroy");
        dataJson.put("router", getWebSocketConstant().getRouter());
        dataJson.put("seq", -1);
        dataJson.put("clientId", clientId);
    }


}
