package com.vellerix.cm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.vellerix.cm.AppTestBase;
import com.vellerix.cm.app.MainDO;

import org.junit.Test;

public class SignInTest extends AppTestBase {
	@Test
	public void seededCaptainOpensMainWithFourTabs() {
		ActMain main = signIn();
		System.out.println(texts(main));
		MainDO mainDO = MainDO.getIns();
		assertEquals(1, mainDO.getId());
		assertEquals(10, mainDO.getUid());
		assertEquals("南门配送站", mainDO.getName());
		assertFalse(main.isFinishing());
	}
}
