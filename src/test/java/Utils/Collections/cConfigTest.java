/*
 * Writes a small CSV, reads it through cConfig.readCSV, and checks two things: that the callback
 * receives the same config, and that each cell becomes a key made of its row name and its column
 * name.
 */
package Utils.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wildtangent.webdriver.Engine;

class cConfigTest
{
	@Test
	void readsACsvWithNestedKeysAndQuotedCells(@TempDir Path dir) throws Exception
	{
		Path csv = dir.resolve("sounds.wdat");
		// The header row names the columns. The blank line must not break the rows after it, the
		// slash in hud/pop adds a level of nesting, and the quoted cell keeps its comma.
		Files.writeString(csv, "name,filename,volume\r\nclick,click.wwv,0.5\r\n\r\nhud/pop,\"pop, loud.wwv\",1\r\n");
		cConfig cfg = new cConfig();
		cConfig[] told = new cConfig[1];

		cfg.readCSV(new Engine(), csv.toString(), c -> told[0] = c, 2, false);

		assertSame(cfg, told[0]);
		assertEquals(0.5f, cfg.getFloat("click/volume"));
		assertEquals("pop, loud.wwv", cfg.getString("hud/pop/filename"));
		assertEquals(1, cfg.getInt("hud/pop/volume"));
	}
}
