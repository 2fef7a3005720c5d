package Utils.Script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import Utils.Collections.cConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wildtangent.webdriver.Engine;

class WTScriptTest
{
	@Test
	void anEventBlockRunsItsActionsAndNestedBlocksOnceItsConditionHolds(@TempDir Path dir) throws Exception
	{
		Path file = dir.resolve("level.txt");
		Files.writeString(file, "# waits for go\nevent(cfg.getBool(\"go\"))\n{\ncfg.putObject(\"fired\",\"yes\")\n"
				+ "ifb(cfg.getBool(\"go\"))\n{\ncfg.putObject(\"nested\",\"yes\")\n}\n}\n");
		cConfig cfg = new cConfig();
		cfg.putObject("go", "false");
		WTScript script = new WTScript();
		script.setEvaluator(new WTEvaluator(name -> cfg));
		script.loadScriptFile(new Engine(), file.toString(), 2);

		script.update(1);
		assertNull(cfg.getString("fired"));

		cfg.putObject("go", "true");
		script.update(1);
		assertEquals("yes", cfg.getString("fired"));
		assertEquals("yes", cfg.getString("nested"));

		cfg.putObject("fired", "again?");
		script.update(1);
		assertEquals("again?", cfg.getString("fired"));
	}
}
