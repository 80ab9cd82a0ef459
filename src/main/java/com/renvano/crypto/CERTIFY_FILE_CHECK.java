/*
 * Package-private holder of three string fields with no behaviour.
 */
package com.renvano.crypto;

class CERTIFY_FILE_CHECK
{
	String crtID;
	String crtPassword;
	String crtNewPassword;
}
