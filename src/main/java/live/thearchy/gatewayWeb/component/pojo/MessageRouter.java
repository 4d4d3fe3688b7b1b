/*
 * Message envelope read from and written to WebSocket text frames as JSON: seq is echoed back to
 * the client, cmd names the command, code is set to 2 on a JSON syntax error, and serializedData
 * holds a nested JSON string that WebSocketFrameHandler decodes into a map; main prints a sample
 * auth message.
 */
package live.thearchy.gatewayWeb.component.pojo;

import live.thearchy.stone.commmon.util.JsonUtil;

public class MessageRouter {
	private long seq;
	private String router;
	private String cmd;
	private int code;
	private String serializedData;
	public long getSeq() {
		return seq;
	}
	public void setSeq(long seq) {
		this.seq = seq;
	}
	public String getRouter() {
		return router;
	}
	public void setRouter(String router) {
		this.router = router;
	}
	public String getCmd() {
		return cmd;
	}
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getSerializedData() {
		return serializedData;
	}
	public void setSerializedData(String serializedData) {
		this.serializedData = serializedData;
	}
	
	public static void main(String[] args) {
		MessageRouter message = new MessageRouter();
		
		message.setCmd("user@login@auth");
		message.setSerializedData("");
		
		System.out.println(JsonUtil.toJson(message));
	}
}
