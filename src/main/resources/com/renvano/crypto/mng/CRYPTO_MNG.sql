-- Keys by index for mCryptoMngApi (plain keys) and mCryptoDBConnect (keys encrypted under its master key); CRYPTO_CURRENT 'Y' marks the key that encrypts
CREATE TABLE CRYPTO_MNG (
	CRYPTO_INDEX   VARCHAR(4)   NOT NULL,
	CRYPTO_KEY     VARCHAR(256) NOT NULL,
	CRYPTO_CURRENT CHAR(1)      NOT NULL
)
