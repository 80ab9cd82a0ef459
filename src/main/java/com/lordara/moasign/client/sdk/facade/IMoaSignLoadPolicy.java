package com.lordara.moasign.client.sdk.facade;

import com.lordara.moasign.client.sdk.data.MoaSignPolicy;
import com.lordara.moasign.client.sdk.exception.MoaSignClientSdkException;

/**
 * MoaSign Policy Loading Interface
 * 
 *
 */
public interface IMoaSignLoadPolicy {
	
	/**
	 * Policy loading은 비동기 방식으로 동작한다. 로딩이 종료되고 Policy instance
	 * 가 완전한 상태가 되면 로딩을 요청한 개체에게 로딩이 완료되었음을 통지와 함께 완성된
	 * Policy instance를 전달한다.
	 * 
	 * @param moaSignPolicy
	 */
	abstract void policyDidFinishLoading(MoaSignPolicy moaSignPolicy);

	/**
	 * Policy loading 중 오류가 발생하면 Policy 객체를 요청한 모듈에게
	 * 발생한 Exception을 전달한다.
	 * 
	 */
	abstract void policyLoadingError(MoaSignClientSdkException e);
}
