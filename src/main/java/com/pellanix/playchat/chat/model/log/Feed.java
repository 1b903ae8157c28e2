package com.pellanix.playchat.chat.model.log;

/**
 * 피드성 로그를 표시하는 마커 인터페이스.
 */
public interface Feed {
}
