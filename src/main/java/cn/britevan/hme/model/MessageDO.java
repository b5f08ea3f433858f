/*
 * Holds one message with its description, content, type, send time, uri and status; strings start
 * empty and numbers start at 0.
 */
package cn.britevan.hme.model;

import java.io.Serializable;

/**
 * 消息数据对象
 * 
 * 
 */
public class MessageDO implements Serializable{
	public long id;
	public String mesDesc;
	public String content;
	public String mesType;
	public String sendTime;
	public String uri;
	public int status;

	public MessageDO() {
		this.id = 0;
		this.mesDesc = "";
		this.content = "";
		this.mesType = "";
		this.sendTime = "";
		this.uri = "";
		this.status = 0;
	}
}
