package com.lordara.moasign.client.sdk.facade;

/**
 * 해당 인터페이스는 HTTP 통신 후 결과를 처리할 핸들러를 사용자가 구현하는 인터페이스입니다.
 */
public interface MoaSignResponseHandler {
	/**
	 * HTTP 수행이 끝난 후 결과를 Argument로 넘깁니다.
	 * @param responseBody
	 */
	void handleResponse(String responseBody);
	/**
	 * HTTP 수행시 에러 발생 시 해당 메소드가 호출됩니다.
	 * @param errorMsg
	 */
	void handleError(String errorMsg);

}
