/*
 * Checks LrcRead.Read on a small lyric file written in gb2312. Only lines with time tags become
 * LyricContent entries, and they come back sorted by time in milliseconds. A path that names no
 * file raises FileNotFoundException.
 */
package com.ralsadex.familycloud.local.music;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

public class LrcReadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void parsesTimeTagsSortedSkippingOtherTags() throws Exception {
		File f = tmp.newFile("a.lrc");
		FileOutputStream out = new FileOutputStream(f);
		// gb2312 text, a line sung twice, a two-digit fraction and a tag that is not a time
		out.write("[ar:Singer]\n[00:10.5][01:00]again\n[00:02.25]\u4f60\u597d\nno tag\n".getBytes("gb2312"));
		out.close();
		List<LyricContent> l = new LrcRead().Read(f.getPath());
		// The [ar:Singer] line and the untagged line give nothing, while the line with two time
		// tags gives two entries, so there are three in all.
		assertEquals(3, l.size());
		// [00:02.25] is 2 s plus 25 hundredths, 2250 ms. [00:10.5] is 10500 ms and [01:00] is
		// 60000 ms, so the line written first ends up both second and last.
		assertEquals(2250, l.get(0).getLyricTime());
		assertEquals("\u4f60\u597d", l.get(0).getLyric());
		assertEquals(10500, l.get(1).getLyricTime());
		assertEquals(60000, l.get(2).getLyricTime());
		assertEquals("again", l.get(2).getLyric());
	}

	@Test(expected = FileNotFoundException.class)
	public void noLyricFileThrows() throws Exception {
		// An empty path names no file, and the test expects Read to throw rather than return an
		// empty list.
		new LrcRead().Read("");
	}
}
