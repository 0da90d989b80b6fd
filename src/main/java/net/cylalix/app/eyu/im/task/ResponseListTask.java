/*
 * Batches acknowledgements. packageMsg copies code, type, content, action, cmid and msgId from
 * each held ResponseTask into one ResponseList protobuf, and postMsg sends it through
 * IMConnectorManager. setResponseTask must be called before postMsg, and incoming data is ignored.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;

import java.util.List;

import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message;

/**
 * @filename ResponseListTask.java<br/>
 *           响应请求<br/>
 */
public class ResponseListTask implements Task {

	private Context context;
	private int type = 1;
	/**
	 * A null or empty list still produces a frame, just one with no entries.
	 */
	private List<ResponseTask> responseTask;

	public ResponseListTask(Context context) {
		this.context = context;
	}

	@Override
	public NetMessageData packageMsg() {
		Message.ResponseList.Builder builder = Message.ResponseList.newBuilder();
		builder.setType(1);
		if (responseTask != null && responseTask.size() > 0) {
			for (ResponseTask resp : responseTask) {
				net.cylalix.app.eyu.im.protobuf.Message.Response.Builder response = net.cylalix.app.eyu.im.protobuf.Message.Response
						.newBuilder();
				response.setCode(resp.getCode());
				response.setType(resp.getType());
				// Each ResponseTask's content and msgId must be non-null, because generated
				// protobuf setters throw NullPointerException on null.
				response.setMsg(resp.getContent());
				response.setAction(resp.getAction());
				response.setCmid(resp.getCmsgId());
				response.setMsgid(resp.getMsgId());
				builder.addResponse(response);
			}
		}
		byte[] UserMsg = builder.build().toByteArray();
		// NetMessageData receives the encoded byte count, the RESPONSELIST package type and the
		// bytes.
		return new NetMessageData(UserMsg.length,
				Constant.PackageType.RESPONSELIST, UserMsg);
	}

	@Override
	public void postMsg() {
		IMConnectorManager.getInstance().send(packageMsg());
	}

	@Override
	public synchronized void parseMsg(byte[] data) {

	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<ResponseTask> getResponseTask() {
		return responseTask;
	}

	public void setResponseTask(List<ResponseTask> responseTask) {
		this.responseTask = responseTask;
	}

}
