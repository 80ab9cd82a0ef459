/*
 * Declares one callback, finish, through which an implementer receives a CMPResult.
 */
package com.lordara.moasign.client.sdk.facade;

import com.lordara.xsafe.iniplugin.CMPResult;

public interface ICertCenterResponseHandler {
	abstract void finish(CMPResult cmpResult);
}
