/*
 * Tests a key-managing crypto wrapper that reads its keys from an in-memory H2 database, reached
 * through a TCP server started once for the whole class. Each test creates a named database whose
 * CRYPTO_MNG rows hold an index, a key and a current flag. It then loads the wrapper with
 * MvCrypto_Create and MvCrypto_Set and checks return codes and round trips. Data that must come
 * from a key outside the wrapper is made with a standalone mCryptoApi engine set to a given index
 * and key. The test's own connection stays open in try-with-resources for the whole test, which
 * keeps the in-memory database alive while the wrapper reads it.
 */
package com.renvano.crypto.mng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.renvano.crypto.mCryptoApi;

import org.h2.tools.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;

/** The key tables live in an H2 server on 127.0.0.1 that the middleware and Oracle stand-ins reach. */
public class mCryptoMngApiTest {
	/**
	 * Shared by every test; its port is passed to the wrapper on each load.
	 */
	private static Server server;
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass public static void startServer() throws Exception {
		// Port 0 lets the operating system pick a free port, which is read back later through
		// getPort().
		server = Server.createTcpServer("-tcpPort", "0").start();
	}

	@AfterClass public static void stopServer() {
		// Runs once after the last test, so tests never start or stop the server themselves.
		server.stop();
	}

	/** Database aDb with CRYPTO_MNG holding rows of (index, key, current); it lives while the connection is open. */
	private static Connection keys(String aDb, String... aRows) throws Exception {
		Properties info = new Properties();
		info.setProperty("user", "crypto");
		info.setProperty("password", "secret");
		// A named in-memory database; the same name is later passed to MvCrypto_Set as the
		// database to load from.
		Connection c = new org.h2.Driver().connect("jdbc:h2:mem:" + aDb, info);
		// The table schema comes from the CRYPTO_MNG.sql resource next to mCryptoMngApi, read as
		// UTF-8 and run in one execute call.
		c.createStatement().execute(new String(mCryptoMngApi.class.getResourceAsStream("CRYPTO_MNG.sql").readAllBytes(), StandardCharsets.UTF_8));
		PreparedStatement insert = c.prepareStatement("INSERT INTO CRYPTO_MNG VALUES (?, ?, ?)");
		// aRows is a flat list of triples, so ("1", "key-one", "N", "2", "key-two", "Y") inserts
		// two rows; a length that is not a multiple of three throws when i + 1 or i + 2 runs past
		// the end.
		for (int i = 0; i < aRows.length; i += 3) {
			insert.setString(1, aRows[i]);
			insert.setString(2, aRows[i + 1]);
			insert.setString(3, aRows[i + 2]);
			insert.executeUpdate();
		}
		return c;
	}

	/**
	 * With a null aIndex no index is set, so the engine works with the key alone, as the file
	 * check in the last test needs.
	 */
	private static mCryptoApi engine(String aIndex, String aKey) {
		mCryptoApi e = new mCryptoApi();
		e.MvCrypto_CreateObject("test", "test");
		e.MvCrypto_SetKey(aKey);
		if (aIndex != null) e.MvCrypto_SetIndex(aIndex);
		return e;
	}

	/**
	 * Reads the key index embedded in an encrypted string, so a test can see which key the wrapper
	 * chose.
	 */
	private static String index(String aEncrypted) {
		mCryptoApi e = new mCryptoApi();
		e.MvCrypto_GetStrIndex(aEncrypted);
		return e.getIndexValue();
	}

	/**
	 * Zero is the success code for both calls; any other code fails the test here.
	 */
	private static mCryptoMngApi loaded(String aDb) throws Exception {
		mCryptoMngApi api = new mCryptoMngApi();
		assertEquals(0, api.MvCrypto_Create("app", "licence"));
		assertEquals(0, api.MvCrypto_Set("127.0.0.1", server.getPort(), "crypto", "secret", aDb));
		return api;
	}

	@Test public void setLoadsEveryKeyAndEncryptsWithTheCurrentOne() throws Exception {
		// Encrypted under index 1 before the wrapper loads, so decrypting it proves the wrapper
		// finds a non-current key by the string's index.
		mCryptoApi old = engine("1", "key-one");
		old.MvCrypto_EncStr2Str("old", 0);
		try (Connection c = keys("load", "1", "key-one", "N", "2", "key-two", "Y")) {
			mCryptoMngApi api = loaded("load");
			assertEquals(0, api.MvCrypto_DecStr(old.getEncStrValue()));
			assertEquals("old", api.getDecStrValue());
			assertEquals(0, api.MvCrypto_EncStr("new", 0));
			// New data is encrypted with the row flagged current, index 2.
			assertEquals("2", index(api.getEncStrValue()));
			assertEquals(0, api.MvCrypto_Close());
		}
	}

	@Test public void encryptsAndDecryptsStringBytesAndFile() throws Exception {
		try (Connection c = keys("roundtrip", "1", "key-one", "Y")) {
			mCryptoMngApi api = loaded("roundtrip");
			api.MvCrypto_EncStr("text", 0);
			api.MvCrypto_DecStr(api.getEncStrValue());
			assertEquals("text", api.getDecStrValue());
			api.MvCrypto_EncData("data", 0);
			api.MvCrypto_DecData(api.getEncDataValue());
			// MvCrypto_DecData puts its result in the same string getter that MvCrypto_DecStr
			// uses.
			assertEquals("data", api.getDecStrValue());
			api.MvCrypto_EncByte(new byte[] {1, 2, 3}, 0);
			api.MvCrypto_DecByte(api.getEncDataValue());
			// Byte decryption is read back through getDecDataValue, while its input comes from
			// getEncDataValue, the same getter used for data encryption.
			assertArrayEquals(new byte[] {1, 2, 3}, api.getDecDataValue());
			File plain = tmp.newFile(), enc = tmp.newFile(), dec = tmp.newFile();
			Files.write(plain.toPath(), "file".getBytes());
			assertEquals(0, api.MvCrypto_EncFile(plain.getPath(), enc.getPath(), 0));
			assertEquals(0, api.MvCrypto_DecFile(enc.getPath(), dec.getPath()));
			assertEquals("file", new String(Files.readAllBytes(dec.toPath())));
		}
	}

	@Test public void unknownIndexAndPlainFileGiveTheirCodes() throws Exception {
		mCryptoApi other = engine("9", "key-nine");
		other.MvCrypto_EncStr2Str("x", 0);
		try (Connection c = keys("errors", "1", "key-one", "Y")) {
			mCryptoMngApi api = loaded("errors");
			// Code 32 is returned for an index that has no row in the table.
			assertEquals(32, api.MvCrypto_DecStr(other.getEncStrValue()));
			File plain = tmp.newFile(), copy = tmp.newFile();
			Files.write(plain.toPath(), "plain".getBytes());
			// Code 7 is returned for an input that is not encrypted, and the next line shows the
			// plain content was still copied to the output.
			assertEquals(7, api.MvCrypto_DecFile(plain.getPath(), copy.getPath()));
			assertEquals("plain", new String(Files.readAllBytes(copy.toPath())));
		}
	}

	@Test public void aRefusedKeyIsTriedAgainNotSkipped() throws Exception {
		mCryptoApi old = engine("1", "key-one");
		old.MvCrypto_EncStr2Str("old", 0);
		// Row 2 is current but has an empty key, while row 1 still holds a usable key.
		try (Connection c = keys("refused", "1", "key-one", "N", "2", "", "Y")) {
			mCryptoMngApi api = loaded("refused");
			assertEquals(0, api.MvCrypto_DecStr(old.getEncStrValue()));
			int refused = api.MvCrypto_EncStr("new", 0);
			assertNotEquals(0, refused);
			// A second attempt returns the same code, so the failing current key is looked up
			// again instead of being dropped or replaced by another key.
			assertEquals(refused, api.MvCrypto_EncStr("new", 0));
		}
	}

	@Test public void currentSetSwitchesTheEncryptionKey() throws Exception {
		try (Connection c = keys("current", "1", "key-one", "Y", "2", "key-two", "N")) {
			mCryptoMngApi api = loaded("current");
			// The flag changes only in the database; the wrapper keeps using its loaded keys until
			// MvCrypto_CurrentSet reloads them.
			c.createStatement().executeUpdate("UPDATE CRYPTO_MNG SET CRYPTO_CURRENT = CASE CRYPTO_INDEX WHEN '2' THEN 'Y' ELSE 'N' END");
			assertEquals(0, api.MvCrypto_CurrentSet("127.0.0.1", server.getPort(), "crypto", "secret", "current"));
			api.MvCrypto_EncStr("x", 0);
			assertEquals("2", index(api.getEncStrValue()));
			// Data encrypted with the new current key still decrypts after the reload.
			assertEquals(0, api.MvCrypto_DecStr(api.getEncStrValue()));
		}
	}

	@Test public void dbConnectEncryptsAFileWithTheOracleKey() throws Exception {
		// The master key is read from a system property; the key row stores the file key encrypted
		// under it with index 7.
		System.setProperty("mcrypto.master.key", "master key");
		mCryptoApi master = engine("7", "master key");
		master.MvCrypto_EncStr2Str("file-key", 0);
		try (Connection c = keys("oracle", "7", master.getEncStrValue(), "Y")) {
			mCryptoDBConnect db = new mCryptoDBConnect();
			// The database is given as one "host:port/name" string instead of separate host, port
			// and name arguments.
			assertEquals(0, db.MvCrypto_Set("127.0.0.1:" + server.getPort() + "/oracle", "crypto", "secret"));
			File plain = tmp.newFile(), enc = tmp.newFile(), dec = tmp.newFile();
			Files.write(plain.toPath(), "file".getBytes());
			assertEquals(0, db.MvCrypto_EncFile("app", tmp.getRoot().getPath(), plain.getPath(), enc.getPath()));
			assertEquals(0, db.MvCrypto_CloseDBObject());
			// The output is checked with the plain file key and no index, so the file must have
			// been encrypted with the decrypted row key.
			mCryptoApi check = engine(null, "file-key");
			assertEquals(0, check.MvCrypto_DecFile2File(enc.getPath(), dec.getPath()));
			assertEquals("file", new String(Files.readAllBytes(dec.toPath())));
		}
	}
}
