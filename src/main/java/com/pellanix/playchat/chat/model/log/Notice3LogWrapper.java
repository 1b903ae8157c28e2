/*
 * Wraps a notice log whose message may be HTML, as a feed entry never counted as mine and never
 * sending.
 */
package com.pellanix.playchat.chat.model.log;

import android.text.Html;

import net.sylania.memberplay.model.log.Notice3;
import net.sylania.memberplay.model.log.Notice3Helper;

public class Notice3LogWrapper extends LogWrapper<Notice3> implements Feed {
	
	public Notice3LogWrapper(Notice3 log) {
		super(log);
	}
	
	@Override
	public String getMessage() {
		// HTML and HTML_TOAST notices are parsed with Html.fromHtml and returned as plain text
		// without markup; other types return the raw message.
		if (this.log.noticeType == Notice3Helper.Type.HTML || this.log.noticeType == Notice3Helper.Type.HTML_TOAST) {
			return Html.fromHtml(this.log.message).toString();
		} else {
			return this.log.message;
		}
	}
	
	@Override
	public boolean isMine() {
		return false;
	}
	
	@Override
	public boolean isSending() {
		return false;
	}
}
